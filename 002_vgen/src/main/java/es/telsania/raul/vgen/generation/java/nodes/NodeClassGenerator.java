/*
 * Writes one class per node of the grammar, named after its Java type. The header takes the first
 * parent as superclass through its abstract class and the other parents as interfaces, while
 * accessors and fields come from NodeClassGenerationTask. Two constructors are written: one typed
 * after the children and, when there are children, one taking Objects whose arguments pass through
 * conversion expressions built on the AbstractAST helpers. Both call the child setters and then
 * updatePositions on the parameters.
 */
package es.telsania.raul.vgen.generation.java.nodes;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.member.Cardinality;
import es.telsania.raul.vgen.ast.member.Child;
import es.telsania.raul.vgen.ast.membertypes.MemberType;
import es.telsania.raul.vgen.ast.membertypes.PrimitiveType;
import es.telsania.raul.vgen.ast.membertypes.StringType;
import es.telsania.raul.vgen.ast.membertypes.SymbolType;
import es.telsania.raul.vgen.ast.membertypes.WrapperType;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.java.JavaSpecification;
import es.telsania.raul.vgen.generation.java.modelextension.MemberExtension;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.generation.java.packagesfinder.PackagesFinder;
import es.telsania.raul.vgen.notifications.NotificationException;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Generates the class of each node: N extends Abstract&lt;first parent&gt; implements &lt;other
 * parents&gt;, with its accept, a constructor with the types of its children and, when it has
 * children, one taking Objects that converts what a parser hands over (contexts, Tokens, lists,
 * optionals and numbers written as text) with the helpers of AbstractAST.
 */
public class NodeClassGenerator extends NodeClassGenerationTask {

    private String visitorPackage;
    private PackagesFinder packagesFinder;

    public NodeClassGenerator(String visitorPackage, PackageMapper packager, PackagesFinder packagesFinder,
            Repository repository) {
        super(packager, repository);
        this.visitorPackage = visitorPackage;
        this.packagesFinder = packagesFinder;
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        for (Node node : grammar.getNodes())
            generateFileFor(node.asJavaType(), node);
    }

    @Override
    protected Stream<String> doGetImports(Symbol symbol) {
        return Stream.concat(packagesFinder.classesToImport(symbol), Stream.of(visitorPackage + ".Visitor"));
    }

    @Override
    protected void doGenerateTypeDeclaration(Symbol symbol, String className, CodeWriter out) {
        // A node needs at least one parent, since get(0) gives the superclass. Parents
        // [Expression, Typed] give public class N extends AbstractExpression implements Typed.
        out.print("public class %s extends Abstract%s", className, symbol.getParents().get(0).asJavaType());
        if (symbol.getParents().size() > 1)
            out.print(" implements %s", symbol.parents().skip(1).map(Symbol::asJavaType).collect(Collectors.joining(", ")));
    }

    @Override
    protected void doGenerateConstructors(Symbol symbol, String className, CodeWriter out) {
        // allChildren includes inherited children, and its order fixes the order of the
        // constructor parameters, the setter calls and the updatePositions arguments.
        List<Child> children = symbol.allChildren().toList();
        String names = children.stream().map(Child::getName).collect(Collectors.joining(", "));

        writeConstructor(className, children, child -> child.getJavaType() + " " + child.getName(),
                Child::getName, names, out);
        // With no children both constructors would be the same no-argument constructor, which
        // would not compile, so the Object constructor is written only when there are children.
        if (!children.isEmpty()) {
            String item = freeName("item", children);
            String text = freeName("text", children);
            writeConstructor(className, children, child -> "Object " + child.getName(),
                    child -> conversion(child, item, text), names, out);
        }
    }

    /**
     * A lambda variable must not hide a parameter of the constructor.
     */
    private static String freeName(String name, List<Child> children) {
        // Underscores are appended until no child has the name: with children item and item_, the
        // name item becomes item__.
        while (children.stream().map(Child::getName).toList().contains(name))
            name += "_";
        return name;
    }

    private void writeConstructor(String className, List<Child> children, Function<Child, String> parameter,
            Function<Child, String> value, String names, CodeWriter out) {
        out.tab("public %s(%s) {", className, children.stream().map(parameter).collect(Collectors.joining(", ")));
        // Each value goes through the setter, so for non-primitive children a null list or
        // optional becomes empty and a null required object throws, as NodeClassGenerationTask
        // writes those setters.
        children.forEach(child -> out.twoTabs("%s(%s);", MemberExtension.setterName(child), value.apply(child)));
        // names lists the parameters, not the converted values, so in the Object constructor
        // updatePositions receives what the parser handed over.
        if (!children.isEmpty())
            out.twoTabs("updatePositions(%s);", names);
        out.tab("}", 2);
    }

    /**
     * The expression that turns the Object parameter of a child into its type: contexts give their
     * node, Tokens their text, and texts of numbers their value.
     */
    private String conversion(Child child, String item, String text) {
        String name = child.getName();
        MemberType baseType = child.getBaseType();
        String type = baseType.asJavaType();
        Cardinality cardinality = child.getCardinality();

        // Primitive and wrapper children are parsed after a Token is unwrapped to its text. For an
        // int child count, the ONE case gives (int) parseIfString(unwrapIfToken.apply(count),
        // Integer::parseInt).
        if (baseType instanceof PrimitiveType || baseType instanceof WrapperType) {
            String primitive = baseType instanceof WrapperType ? JavaSpecification.primitiveFor.get(type) : type;
            // formatted fills the lambda variable only in the char parser; method references
            // contain no specifier and come back unchanged. The remaining %s is left for the value
            // being parsed.
            String parse = "parseIfString(unwrapIfToken.apply(%s), " + PARSERS.get(primitive).formatted(text) + ")";
            return switch (cardinality) {
            case ONE -> ("(%s) " + parse).formatted(type, name);
            // For a list, the same parse runs per element inside castList, with the %s of parse
            // taking the item variable: castList(counts, item -> (int)
            // parseIfString(unwrapIfToken.apply(item), Integer::parseInt)).
            case MANY -> ("castList(%s, %s -> (%s) " + parse + ")").formatted(name, item, type, item);
            case ZERO_OR_ONE -> ("castOptional(%s, %s -> " + parse + ", %s.class)").formatted(name, item, item, type);
            };
        }
        // Node children are unwrapped from their parser context and string children from their
        // Token; any other type gets no unwrapping, only a cast.
        String unwrap = baseType instanceof SymbolType ? "unwrapIfContext"
                : baseType instanceof StringType ? "unwrapIfToken"
                : null;
        if (unwrap == null)
            return switch (cardinality) {
            case ONE -> "(%s) %s".formatted(type, name);
            case MANY -> "castList(%s, %s.class::cast)".formatted(name, type);
            case ZERO_OR_ONE -> "castOptional(%s, %s.class)".formatted(name, type);
            };
        return switch (cardinality) {
        // For a child expr of type Expression the result is (Expression)
        // unwrapIfContext.apply(expr); the list form is castList(exprs,
        // unwrapIfContext.andThen(Expression.class::cast)).
        case ONE -> "(%s) %s.apply(%s)".formatted(type, unwrap, name);
        case MANY -> "castList(%s, %s.andThen(%s.class::cast))".formatted(name, unwrap, type);
        case ZERO_OR_ONE -> "castOptional(%s, %s, %s.class)".formatted(name, unwrap, type);
        };
    }

    /**
     * How each primitive is read from a text. %1$s is the variable of a lambda; a char literal may come
     * with its quotes, as in 'a'.
     */
    private static final Map<String, String> PARSERS = Map.of(
            "byte", "Byte::parseByte",
            "short", "Short::parseShort",
            "int", "Integer::parseInt",
            "long", "Long::parseLong",
            "float", "Float::parseFloat",
            "double", "Double::parseDouble",
            "boolean", "Boolean::parseBoolean",
            "char", "%1$s -> %1$s.charAt(%1$s.startsWith(\"'\") ? 1 : 0)");

    /**
     * accept calls the visit overload for this exact class, which is how DefaultVisitor and
     * ASTPrinter reach the visit of each node.
     */
    @Override
    protected void doWriteExtraMethods(Symbol symbol, CodeWriter out) {
        out.tab("@Override");
        out.tab("public Object accept(Visitor visitor, Object param) {");
        out.twoTabs("return visitor.visit(this, param);");
        out.tab("}");
    }
}
