package es.telsania.raul.vgen.generation.java.nodes;

import es.telsania.raul.vgen.ast.member.Attribute;
import es.telsania.raul.vgen.ast.member.Child;
import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.generation.java.packagesfinder.PackagesFinder;

import java.util.List;
import java.util.stream.Stream;

/**
 * Code generator which creates a java interface for a symbol.
 */
abstract class NodeInterfaceGenerationTask extends NodeGenerationTask {

    /**
     * Constructs instances using a package mapper.
     *
     * @param packager       the package mapper
     * @param packagesFinder the imports mapper
     * @param repository     the repository to read and write files
     */
    protected NodeInterfaceGenerationTask(
            PackageMapper packager, PackagesFinder packagesFinder, Repository repository) {
        // The packages finder chooses the imports; the package mapper only places the generated
        // file.
        super(packager, repository);
        this.packagesFinder = packagesFinder;
    }

    /**
     * Gets the imports to be included at the beginning of the file.
     *
     * @return the list of imports
     */
    @Override
    protected Stream<String> doGetImports(Symbol symbol) {
        // Imports come entirely from the packages finder, which may list a class more than once;
        // writeCode removes repeats.
        return packagesFinder.classesToImport(symbol);
    }

    @Override
    protected void doGenerateClassComment(Symbol symbol, CodeWriter out) {
        // The comment shows the symbol's rule followed by the rules of its own attributes grouped
        // by phase; inherited attributes are not listed.
        out.println("/*");
        out.tab(symbol.getAbstractRule(true));
        attributesRules(symbol.ownAttributes()).forEach(out::tab);
        out.println("*/");
    }

    /**
     * An interface has no constructors, so nothing is written.
     */
    @Override
    protected void doGenerateConstructors(Symbol symbol, String className, CodeWriter out) {
    }

    @Override
    protected void doGenerateStreamGetterMethod(Member member, CodeWriter out) {
        // Interface methods are written as signatures ending in ';' and have no body.
        out.tab(createStreamGetterSignature(member) + ";");
    }

    @Override
    protected void doGenerateGetterMethod(Member member, CodeWriter out) {
        out.tab(createGetterSignature(member) + ";");
    }

    @Override
    protected void doGenerateSetterMethod(Member member, CodeWriter out) {
        out.tab(createSetterSignatureInfo(member).signature() + ";");
    }

    /**
     * An interface holds no state, so no fields are written even for the members it declares.
     */
    @Override
    protected void doGeneratePrivateVariables(
            List<Child> childrenToImplement, List<Attribute> attributesToImplement, CodeWriter out) {
    }

    private PackagesFinder packagesFinder;
}
