/*
 * Generates the Java source of the abstract base class shared by the AST nodes. The class is built
 * from the grammar's AST category, with the fixed name AbstractAST, and the header it writes
 * declares it as implementing AST. The constructor wraps the supplied finder so that the imports
 * needed by the emitted helper code are always added. doGetImports, doGenerateTypeDeclaration and
 * doWriteExtraMethods supply the imports, the class header and a fixed block of methods. That
 * block handles start and end positions and converts the raw ANTLR values passed to generated
 * constructors.
 */
package es.telsania.raul.vgen.generation.java.antlr4;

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

public class Antlr4AbstractAstGenerator extends NodeClassGenerationTask {

    /**
     * Decorated finder: it yields the symbol's own imports plus the fixed list given in the
     * constructor.
     */
    private PackagesFinder packagesFinder;

    public Antlr4AbstractAstGenerator(PackageMapper packager, PackagesFinder finder, Repository repository) {
        super(packager, repository);
        // These imports match exactly the types that the ABSTRACT_AST_METHODS text refers to: the
        // list classes, Optional, Function, joining (used in the error message) and
        // ParserRuleContext and Token (used for unwrapping). If a helper in that text starts using
        // another type, it must be added here, or the generated file will not compile.
        this.packagesFinder = new FinderDecorator(finder,
                "java.util.List",
                "java.util.ArrayList",
                "java.util.Arrays",     // For Arrays.asList
                "java.util.Optional",
                "java.util.function.Function",
                "static java.util.stream.Collectors.joining",
                "org.antlr.v4.runtime.ParserRuleContext",
                "org.antlr.v4.runtime.Token");
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        // The AST category is the symbol passed through to the other hooks, and "AbstractAST" is
        // the file name. The class header written in doGenerateTypeDeclaration hardcodes the same
        // name, so the two must stay in step.
        generateFileFor("AbstractAST", grammar.getASTCategory());
    }

    @Override
    protected Stream<String> doGetImports(Symbol symbol) {
        return packagesFinder.classesToImport(symbol);
    }

    @Override
    protected void doGenerateTypeDeclaration(Symbol symbol, String className, CodeWriter out) {
        // The className argument is ignored and the header is fixed text, so renaming the file in
        // doProcess also requires changing this string.
        out.print("public abstract class AbstractAST implements AST");
    }

    @Override
    protected void doWriteExtraMethods(Symbol symbol, CodeWriter out) {
        out.println(ABSTRACT_AST_METHODS);
    }

    // =====================================================================================================
    // Metodos auxiliares
    //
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
                            new Position(token.getLine(), token.getCharPositionInLine() + 1),
                            new Position(token.getLine(), token.getCharPositionInLine() + 1 + token.getText().length()));

                else if (obj instanceof ParserRuleContext context)
                    updatePositions(unwrapANTLRContext(context));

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

            protected static Object unwrapANTLRContext(ParserRuleContext context) {
                var returnNames = List.of("ast", "value", "val", "ret");
                for (String name : returnNames) {
                    try {
                        return context.getClass().getField(name).get(context);
                    } catch (Exception e) {
                        // El campo no existe: probar el siguiente
                    }
                }

                throw new IllegalArgumentException(
                        "Return value <name> in ANTLR 'returns[<type> <name>]' is not valid. Allowed names are: "
                                + returnNames.stream().map(name -> "'" + name + "'").collect(joining(", ")));
            }

            protected static Function<Object, Object> unwrapIfContext = obj -> (obj instanceof ParserRuleContext context)
                    ? unwrapANTLRContext(context)
                    : obj;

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
                    return (Optional<T>) opt; // Este unckeck cast es seguro porque se han comprobado los tipos con los ifs
                }

                // Si no se ha pasado un Optional, meter el obj dentro de uno haciendo antes el
                // mapping indicado
                return Optional.ofNullable(elementType.cast(mapping.apply(obj)));
            }

            protected <T> Optional<T> castOptional(Object obj, Class<T> elementType) {
                return castOptional(obj, value -> value, elementType);  // No mapping needed for obj
            }

        """;
}
