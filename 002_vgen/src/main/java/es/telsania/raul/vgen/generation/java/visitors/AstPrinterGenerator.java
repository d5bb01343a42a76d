/*
 * Writes ASTPrinter into the visitor package: a Visitor whose generated visit methods print the
 * node and then hand each child and attribute to fixed helpers. The integer passed as param is the
 * indentation level, started at 0 by print and raised by one for each level of children. The
 * prologue text supplies the constructor and the entry points, and the epilogue supplies the
 * helpers that the visit bodies call; both are copied verbatim.
 */
package es.telsania.raul.vgen.generation.java.visitors;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.java.modelextension.MemberExtension;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.notifications.NotificationException;

import java.util.stream.Stream;

/**
 * Generates ASTPrinter, a Visitor that prints a tree: each node's class and position, its children
 * indented below it (lists item by item) and its attributes with their values.
 */
public class AstPrinterGenerator extends VisitorGenerationTask {
    private String visitorPackage;
    private String astPackage;

    public AstPrinterGenerator(String visitorPackage, String astPackage, PackageMapper packager,
        Repository repository) {
        super(packager, repository);
        this.visitorPackage = visitorPackage;
        this.astPackage = astPackage;
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        // The name passed here is not used by the declaration, which writes ASTPrinter itself, so
        // the two must be changed together.
        this.createVisitor(grammar, visitorPackage, "ASTPrinter");
    }

    @Override
    protected Stream<String> doGetClassesToImport(Grammar grammar) {
        // The wildcard import reaches AST and the node classes; PrintWriter, List and Optional are
        // used by the prologue and epilogue text.
        return Stream.concat(
            Stream.concat(Stream.of(astPackage + ".*"), super.doGetClassesToImport(grammar)),
            Stream.of("java.io.PrintWriter", "java.util.List", "java.util.Optional"));
    }

    @Override
    protected void doWriteClassDeclaration(String className, CodeWriter out) {
        // CLASS_COMMENT is printed first so that its Javadoc sits directly above the class header.
        out.print(CLASS_COMMENT + "public class ASTPrinter implements Visitor");
    }

    @Override
    protected void doWriteClassPrologue(CodeWriter out) {
        out.println(PROLOGUE);
    }

    @Override
    protected void doWriteVisitBody(Node node, String nodeReference, CodeWriter out) {
        // The param is the indentation level of the node.
        out.twoTabs("printNode((Integer) param, %s);", nodeReference);
        // Children go one level deeper than their node. For a root visited with 0, a child node
        // prints its name at indent 1 and is visited with 2, which is eight spaces.
        node.allChildren().forEach(child -> out.twoTabs("printChild((Integer) param + 1, \"%s\", %s);",
            child.getName(), MemberExtension.getterInvocation(nodeReference, child)));
        // Attributes are printed after all children, at the same level, and are never visited.
        node.allAttributes().forEach(attribute -> out.twoTabs("printAttribute((Integer) param + 1, \"%s\", %s);",
            attribute.getName(), MemberExtension.getterInvocation(nodeReference, attribute)));
        // The printer ignores the result of each visit, so null is returned.
        out.twoTabs("return null;");
    }

    @Override
    protected void doWriteClassEpilogue(CodeWriter out) {
        out.println(EPILOGUE);
    }

    private static final String CLASS_COMMENT = """
        /**
         * Prints an AST as a tree. For example: ASTPrinter.toConsole(ast);
         */
        """;

    /**
     * The constructor is private, so a printer exists only inside print, which starts at
     * indentation 0 and flushes the writer; toConsole only wraps System.out.
     */
    private static final String PROLOGUE = """

            private static final String INDENT = "    ";

            private PrintWriter out;

            private ASTPrinter(PrintWriter out) {
                this.out = out;
            }

            public static void toConsole(AST ast) {
                print(ast, new PrintWriter(System.out));
            }

            public static void print(AST ast, PrintWriter out) {
                ast.accept(new ASTPrinter(out), 0);
                out.flush();
            }
        """;

    /**
     * printChild unwraps an Optional and retries, so an empty one ends as name = null through
     * printAttribute; list items that are nodes are visited, and other items are described. In
     * describe, the doubled backslash becomes \" in the generated source to quote strings, and
     * positions adds nothing when start() is null.
     */
    private static final String EPILOGUE = """
            // ------------------------------------------------------------
            // Helpers

            private void printNode(int indent, AST node) {
                print(indent, node.getClass().getSimpleName() + positions(node));
            }

            /** Child nodes are visited; lists, item by item. */
            private void printChild(int indent, String name, Object child) {
                if (child instanceof Optional<?> optional)
                    printChild(indent, name, optional.orElse(null));
                else if (child instanceof AST node) {
                    print(indent, name + ":");
                    node.accept(this, indent + 1);
                } else if (child instanceof List<?> list) {
                    print(indent, name + ": " + list.size() + " item(s)");
                    for (Object item : list)
                        if (item instanceof AST node)
                            node.accept(this, indent + 1);
                        else
                            print(indent + 1, describe(item));
                } else
                    printAttribute(indent, name, child);
            }

            /** Attributes are not visited, so that references between nodes are not followed. */
            private void printAttribute(int indent, String name, Object value) {
                print(indent, name + " = " + describe(value));
            }

            private String describe(Object value) {
                if (value instanceof AST node)
                    return node.getClass().getSimpleName() + positions(node);
                if (value instanceof String text)
                    return "\\"" + text + "\\"";
                if (value instanceof List<?> list)
                    return list.stream().map(this::describe).toList().toString();
                if (value instanceof Optional<?> optional)
                    return optional.map(this::describe).orElse("empty");
                return String.valueOf(value);
            }

            private String positions(AST node) {
                return node.start() == null ? "" : "  (" + node.start() + " - " + node.end() + ")";
            }

            private void print(int indent, String text) {
                out.println(INDENT.repeat(indent) + text);
            }
        """;
}
