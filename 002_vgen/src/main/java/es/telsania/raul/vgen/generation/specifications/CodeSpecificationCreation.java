/*
 * Builds the code-specification HTML page: a two-column table with one row per code function,
 * where each row holds one template line per node that the function handles. Nodes whose only
 * parent is the grammar's AST category each get a row of their own first. Every other category
 * then gets a row covering all its descendant nodes. Rows are numbered by functionsCounter in the
 * order they are written.
 */
package es.telsania.raul.vgen.generation.specifications;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;

import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class CodeSpecificationCreation extends AbstractHTMLGenerator {

    /**
     * BODY_START opens the table and its header row and BODY_END closes the table, so the rows
     * from doGenerate land inside it.
     */
    public CodeSpecificationCreation(Repository repository) {
        super("Code Specification.template.html", "Code Specification", 
                DEFAULT_HEADER_CONTENT, BODY_START, BODY_END, repository);
    }

    @Override
    protected void doGenerate(Grammar grammar, CodeWriter out) {
        // nodes not belonging to any category    
        grammar.nodes()
                .filter(node -> node.getParents().size() == 1 
                        && node.getParents().get(0) == grammar.getASTCategory())
                .sorted(Comparator.comparingInt(Symbol::getOrder))
                .forEach(node -> generateRow(node.getName(), Stream.of(node), out));
        
        // categories
        grammar.categories()
                .filter(cat -> cat != grammar.getASTCategory())
                .sorted(Comparator.comparingInt(Symbol::getOrder))
                .forEach(cat -> generateRow(cat.getName(), cat.allDescendantNodes(), out));
    }

    private void generateRow(String functionParameter, Stream<Node> nodes, CodeWriter out) {
        // Each rule is prefixed with the current function number. For example, with the counter at
        // 2, a node's rule becomes "ƒ₂⟦rule⟧ =" followed by two line breaks, and all rules of the
        // row are concatenated into one cell.
        String codeTemplates = nodes
                .sorted(Comparator.comparingInt(Node::getOrder))
                .map(this::createRule)
                .map(rule -> "&fnof;<sub>%1$s</sub>\u27e6%2$s\u27e7 = <br><br>"
                        .formatted(String.valueOf(functionsCounter), rule))
                .collect(Collectors.joining());
        out.println(FUNCTION_ROW, String.valueOf(functionsCounter), 
                functionParameter, codeTemplates);
        // Incremented only after the row is printed, so the row label and its templates share one
        // number. doGenerate never resets it, so numbering continues across calls on the same
        // instance.
        functionsCounter++;
    }

    private int functionsCounter = 0;

    private static final String BODY_START = """
                <h2>Code Specification</h2>

                <table>
                    <tr class="table-header">
                        <td>Functions</td>
                        <td>Code Templates</td>
                    </tr>

            """;
    private static final String FUNCTION_ROW = """
                    <tr>
                        <td>&fnof;<sub>%1$s</sub>\u27e6<span class="symbol-name">%2$s</span>\u27e7</td>
                        <td>%3$s</td>
                    </tr>
            """;
    private static final String BODY_END = """
                </table>
            """;
}
