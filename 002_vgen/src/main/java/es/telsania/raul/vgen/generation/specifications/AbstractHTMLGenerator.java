/*
 * Writes one HTML page for a grammar by wrapping content that subclasses produce between a fixed
 * page head and a closing footer. The constructor fixes the file name, the title, extra head
 * markup, and the markup placed right after the body opens and right before it closes. doProcess
 * then writes these in that order around the output of doGenerate. The helper methods turn symbols
 * and their children into styled HTML fragments whose CSS classes are defined in
 * DEFAULT_HEADER_CONTENT.
 */
package es.telsania.raul.vgen.generation.specifications;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.member.Child;
import es.telsania.raul.vgen.ast.membertypes.PrimitiveType;
import es.telsania.raul.vgen.ast.membertypes.StringType;
import es.telsania.raul.vgen.ast.symbol.AbstractSymbol;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.common.tasks.RepositoryWriteTask;
import es.telsania.raul.vgen.notifications.NotificationException;

import java.util.stream.Collectors;

abstract class AbstractHTMLGenerator extends RepositoryWriteTask {

    private String fileName;
    private String pageTitle;
    private String headerContent;
    private String bodyStart;
    private String bodyEnd;

    AbstractHTMLGenerator(String fileName, String pageTitle, String headerContent, String bodyStart, String bodyEnd, Repository repository) {
        super(repository);
        this.fileName = fileName;
        this.pageTitle = pageTitle;
        this.headerContent = headerContent;
        this.bodyStart = bodyStart;
        this.bodyEnd = bodyEnd;
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        // Checked before anything is written, so a null grammar fails before createFile is
        // reached.
        Precondition.notNull(grammar);

        // HTML_BEGIN takes the title, the head markup and the body start as its three positional
        // slots, and HTML_END takes bodyEnd. Subclasses therefore write only what goes between
        // them, such as table rows when bodyStart opens a table.
        createFile(fileName, out -> {
            // header
            out.println(HTML_BEGIN, pageTitle, headerContent, bodyStart);

            // content
            doGenerate(grammar, out);

            // footer
            out.println(HTML_END, bodyEnd);
        });
    }

    /**
     * Called once per doProcess with the same writer, after the page head and bodyStart have been
     * printed and before bodyEnd.
     */
    protected abstract void doGenerate(Grammar grammar, CodeWriter out);

    /**
     * The content is inserted unchanged, so callers may pass markup; createRule wraps text, and
     * childTags builds its result from several such spans.
     */
    String span(String cssClass, String content) {
        return "<span class=\"%s\">%s</span>".formatted(cssClass, content);
    }

    /**
     * A name is shown when it was declared explicitly or when the type is a string or primitive;
     * otherwise only the type appears. For example, a declared child left of type Expr yields the
     * att-name span, a colon, then the att-type span. An undeclared child of a symbol type yields
     * just the type span.
     */
    String childTags(Child child) {
        boolean printChildName = child.getDeclaredName().isPresent()
                || child.getType() instanceof StringType
                || child.getType() instanceof PrimitiveType;
        String childType = span("att-type", child.getType().asAbstractType());
        if (printChildName) {
            return span("att-name", child.getName()) + ":" + childType;
        } else {
            return childType;
        }
    }

    String createRule(Symbol symbol) {
        // The grammar's AST category is left out of the parent list. If nothing remains, the
        // collector yields an empty string, so no parents span appears. With parents A and B, the
        // text becomes a parents span holding ":A, B".
        String parentsText = symbol.parents()
                .filter(cat -> cat != symbol.getGrammar().getASTCategory())
                .map(AbstractSymbol::getName)
                .collect(Collectors.collectingAndThen(Collectors.joining(", "), 
                        text -> text.isEmpty() ? "" : span("parents", ":" + text)));
        String childrenText = symbol.allChildren()
                .map(this::childTags)
                .collect(Collectors.joining(" "));
        // A symbol with no children gets the epsilon entity instead, so a childless symbol Empty
        // renders as "Empty → ε".
        return "<span class=\"symbol-name\">%1$s</span>%2$s &rarr; %3$s"
                .formatted(symbol.getName(), parentsText, childrenText.isBlank() ? "&epsilon;" : childrenText);
    }

    /**
     * Default head markup: it preconnects to and loads a web font, styles tables and the
     * table-header row, and defines the CSS classes that span, childTags and createRule emit.
     */
    protected static final String DEFAULT_HEADER_CONTENT = """

            <link rel="preconnect" href="https://fonts.googleapis.com">
            <link rel="preconnect" href="https://fonts.gstatic.com" crossorigin>
            <link href="https://fonts.googleapis.com/css2?family=Source+Sans+Pro&display=swap" rel="stylesheet">

            <style type="text/css">
                body {
                    font-family: 'Source Sans Pro', sans-serif;
                    font-size: 14px;
                    color: #595959;
                }

                table {
                    border-collapse: collapse;
                }

                td {
                    padding: 5px 10px 5px 10px;
                    border: 1px solid #595959;
                    vertical-align: top;
                }

                .table-header {
                    color: #FFFFFF;
                    background-color: #2980B9;
                }

                .symbol-name {
                    font-weight: bold;
                }

                .parents {
                    color: #A6A6A6;
                }

                .att-name {
                    color: #F28A3E;
                    font-size: 12px;
                }

                .att-type {
                    color: #595959;
                    padding-right: 3px;
                }

            </style>

            """;
    private static final String HTML_BEGIN = """
            <!DOCTYPE html>
            <html>

            <head>
                <meta charset="utf-8" />
                <meta http-equiv="X-UA-Compatible" content="IE=edge">
                <title>%1$s</title>
                <meta name="viewport" content="width=device-width, initial-scale=1">

                %2$s

            </head>

            <body>

            %3$s

            """;
    private static final String HTML_END = """

            %s

            </body>

            </html>
            """;

}
