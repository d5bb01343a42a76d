package es.telsania.raul.vgen.generation.java.nodes;

import es.telsania.raul.vgen.ast.member.Attribute;
import es.telsania.raul.vgen.ast.member.Cardinality;
import es.telsania.raul.vgen.ast.member.Child;
import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.ast.membertypes.PrimitiveType;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;

import java.util.List;
import java.util.stream.Stream;

/**
 * Code generator which creates a java class for a symbol: the class counterpart of
 * {@link NodeInterfaceGenerationTask}, with fields and the bodies of the accessors.
 */
public abstract class NodeClassGenerationTask extends NodeGenerationTask {

    /**
     * Constructs instances using a package mapper.
     *
     * @param packager   the package mapper
     * @param repository the repository to read and write files
     */
    protected NodeClassGenerationTask(PackageMapper packager, Repository repository) {
        super(packager, repository);
    }

    @Override
    protected void doGenerateClassComment(Symbol symbol, CodeWriter out) {
        // The class implements the whole hierarchy, so the comment shows the rules of the symbol
        // and its ancestors, and every attribute it has, grouped by phase.
        out.println("/*");
        symbolHierarchy(symbol, true).forEach(out::tab);
        attributesRules(symbol.allAttributes()).forEach(out::tab);
        out.println("*/");
    }

    /**
     * No constructors by default: the implicit one is enough.
     */
    @Override
    protected void doGenerateConstructors(Symbol symbol, String className, CodeWriter out) {
    }

    @Override
    protected void doGeneratePrivateVariables(
            List<Child> childrenToImplement, List<Attribute> attributesToImplement, CodeWriter out) {
        Stream.concat(childrenToImplement.stream(), attributesToImplement.stream())
                .forEach(member -> out.tab("private %s %s;", member.getJavaType(), member.getName()));
    }

    /**
     * A child that the tree needs can't be set to null: a list becomes empty, an optional becomes
     * empty, and any other object is refused. Attributes are set as given.
     */
    @Override
    protected void doGenerateSetterMethod(Member member, CodeWriter out) {
        var setter = createSetterSignatureInfo(member);
        var name = setter.parameterName();
        out.tab(setter.signature() + " {");
        if (member instanceof Child && !(member.getType() instanceof PrimitiveType)) {
            if (member.getCardinality() == Cardinality.MANY)
                out.twoTabs("if (%1$s == null)%n\t\t\t%1$s = new ArrayList<>();", name);
            else if (member.getCardinality() == Cardinality.ZERO_OR_ONE)
                out.twoTabs("if (%1$s == null)%n\t\t\t%1$s = Optional.empty();", name);
            else
                out.twoTabs("if (%1$s == null)%n\t\t\tthrow new IllegalArgumentException(\"Parameter '%1$s' can't be null. "
                        + "Pass a non-null value or use '%2$s?' in the abstract grammar\");", name, member.getAbstractType());
        }
        out.twoTabs("this.%1$s = %1$s;", name);
        out.tab("}", 2);
    }

    @Override
    protected void doGenerateGetterMethod(Member member, CodeWriter out) {
        out.tab(createGetterSignature(member) + " {");
        out.twoTabs("return %s;", member.getName());
        out.tab("}", 2);
    }

    @Override
    protected void doGenerateStreamGetterMethod(Member member, CodeWriter out) {
        out.tab(createStreamGetterSignature(member) + " {");
        out.twoTabs("return %s.stream();", member.getName());
        out.tab("}", 2);
    }
}
