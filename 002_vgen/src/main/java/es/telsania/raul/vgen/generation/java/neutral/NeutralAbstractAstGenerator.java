/*
 * Writes the AbstractAST base class for grammars built without a parser generator, through the
 * file generation of NodeClassGenerationTask, with the grammar's AST category as its symbol. The
 * imports come from the given finder together with the fixed classes the template uses, including
 * Token from the given token package. The body is fixed text: the position fields with the span
 * widening, and helpers that generated node constructors use to turn untyped arguments into lists,
 * optionals and parsed values.
 */
package es.telsania.raul.vgen.generation.java.neutral;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.java.nodes.NodeClassGenerationTask;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.generation.java.packagesfinder.FinderDecorator;
import es.telsania.raul.vgen.generation.java.packagesfinder.PackagesFinder;
import es.telsania.raul.vgen.notifications.NotificationException;

import java.util.stream.Stream;

/**
 * Generates the AbstractAST base class when no parser generator is used. It has the same members
 * as the one for ANTLR4, so the same node classes compile against either, but it works over the
 * generated Token and needs no ANTLR: with no parser contexts, unwrapIfContext leaves its argument
 * as it is.
 */
public class NeutralAbstractAstGenerator extends NodeClassGenerationTask {

    private PackagesFinder packagesFinder;

    public NeutralAbstractAstGenerator(PackageMapper packager, String tokenPackage, PackagesFinder finder,
            Repository repository) {
        super(packager, repository);
        // These are the classes the template text refers to; they go to FinderDecorator together
        // with the given finder, so the generated file imports them along with what the finder
        // supplies.
        this.packagesFinder = new FinderDecorator(finder,
                "java.util.List",
                "java.util.ArrayList",
                "java.util.Arrays",
                "java.util.Optional",
                "java.util.function.Function",
                tokenPackage + ".Token");
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        // Only one file is written, named AbstractAST.
        generateFileFor("AbstractAST", grammar.getASTCategory());
    }

    @Override
    protected Stream<String> doGetImports(Symbol symbol) {
        return packagesFinder.classesToImport(symbol);
    }

    @Override
    protected void doGenerateTypeDeclaration(Symbol symbol, String className, CodeWriter out) {
        // The class is abstract and has no superclass; the node classes build on it.
        out.print("public abstract class AbstractAST implements AST");
    }

    @Override
    protected void doWriteExtraMethods(Symbol symbol, CodeWriter out) {
        // The whole body comes from the fixed text below, and nothing in it is taken from the
        // grammar.
        out.println(ABSTRACT_AST_METHODS);
    }

    /**
     * The template's updatePositions only widens the span: a new start is kept only if it is
     * smaller, a new end only if it is larger, and nulls are skipped. A Token covers its column up
     * to column plus text length, so "while" at 3:5 spans 3:5 to 3:10. castList turns null into a
     * new empty ArrayList and maps a list into an unmodifiable one, and throws for anything else.
     * castOptional passes an Optional through after checking its content's type; otherwise it maps
     * the value and wraps it, and null gives an empty Optional. parseIfString parses only Strings.
     */
    private static final String ABSTRACT_AST_METHODS = """

            // ------------------------------------------------------------
            //$ Methods for handling node Positions
            //

            private Position start, end;

            @Override
            public Position start() { return start; }

            @Override
            public Position end() { return end; }

            @Override
            public void updatePositions(Position newStart, Position newEnd) {
                if (newStart != null && (this.start == null || newStart.lessThan(this.start)))
                    this.start = newStart;

                if (newEnd != null && (this.end == null || newEnd.greaterThan(this.end)))
                    this.end = newEnd;
            }

            @Override
            public void updatePositions(Object... children) {
                updatePositions(Arrays.asList(children));
            }

            private void updatePositions(Object obj) {

                if (obj instanceof AST ast)
                    updatePositions(ast.start(), ast.end());

                else if (obj instanceof Token token)
                    updatePositions(
                            new Position(token.getLine(), token.getColumn()),
                            new Position(token.getLine(), token.getColumn() + token.getText().length()));

                else if (obj instanceof Position position)
                    updatePositions(position, position);

                else if (obj instanceof List<?> list)
                    list.stream().forEach(this::updatePositions);
            }

            // ------------------------------------------------------------
            //$ Helper methods used in generated constructors(Object)
            //

            protected <T> List<T> castList(Object obj, Function<Object, T> mapping) {
                if (obj == null)
                    return new ArrayList<>();

                if (!(obj instanceof List<?> list))
                    throw new IllegalArgumentException("Argument should be a `List`. Received: " + obj.getClass());

                return list.stream().map(mapping).toList();
            }

            // There are no parser contexts to unwrap.
            protected static Function<Object, Object> unwrapIfContext = obj -> obj;

            protected static Function<Object, Object> unwrapIfToken = obj -> (obj instanceof Token t) ? t.getText() : obj;

            protected Object parseIfString(Object obj, Function<String, Object> parser) {
                if (!(obj instanceof String s))
                    return obj;
                return parser.apply(s);
            }

            @SuppressWarnings("unchecked")
            protected <T> Optional<T> castOptional(Object obj, Function<Object, Object> mapping, Class<T> elementType) {

                if (obj instanceof Optional<?> opt) {
                    if (opt.isPresent() && !elementType.isInstance(opt.get()))
                        throw new IllegalArgumentException("Optional<%s> expected".formatted(elementType.getName()));
                    return (Optional<T>) opt;
                }

                return Optional.ofNullable(elementType.cast(mapping.apply(obj)));
            }

            protected <T> Optional<T> castOptional(Object obj, Class<T> elementType) {
                return castOptional(obj, value -> value, elementType);
            }

        """;
}
