/*
 * Writes the root interface AST from the grammar's AST category through generateFileFor of
 * NodeInterfaceGenerationTask, which calls back the hooks here. The imports gain the Visitor type,
 * the header is written without any extends clause, and the extra methods add the position and
 * accept declarations that the generated node classes and the printer rely on.
 */
package es.telsania.raul.vgen.generation.java.nodes;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.generation.java.packagesfinder.PackagesFinder;
import es.telsania.raul.vgen.notifications.NotificationException;

import java.util.stream.Stream;

/**
 * Generates the interface AST, which every node implements: the own members of the AST category,
 * the positions of the node and its accept.
 */
public class AstInterfaceGenerator extends NodeInterfaceGenerationTask {

    private String visitorPackage;

    public AstInterfaceGenerator(String visitorPackage, PackageMapper packager, PackagesFinder packagesFinder,
            Repository repository) {
        super(packager, packagesFinder, repository);
        this.visitorPackage = visitorPackage;
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        // The name is fixed to AST rather than taken from the category, and
        // CategoryInterfaceGenerator skips this category, so the interface is written once.
        generateFileFor("AST", grammar.getASTCategory());
    }

    @Override
    protected Stream<String> doGetImports(Symbol symbol) {
        return Stream.concat(super.doGetImports(symbol), Stream.of(visitorPackage + ".Visitor"));
    }

    @Override
    protected void doGenerateTypeDeclaration(Symbol symbol, String className, CodeWriter out) {
        // className is ignored and no extends clause is written, so AST is the top of the
        // generated interface hierarchy.
        out.print("public interface AST");
    }

    @Override
    protected void doWriteExtraMethods(Symbol symbol, CodeWriter out) {
        out.tab("public Position start();");
        out.tab("public Position end();");
        out.tab("public void updatePositions(Position start, Position end);");
        out.tab("public void updatePositions(Object... children);", 2);
        // Each node class written by NodeClassGenerator implements this by returning
        // visitor.visit(this, param).
        out.tab("public Object accept(Visitor visitor, Object param);");
    }
}
