package es.telsania.raul.vgen.generation.java.nodes;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.symbol.Category;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.generation.java.packagesfinder.PackagesFinder;
import es.telsania.raul.vgen.notifications.NotificationException;

import java.util.stream.Stream;

/**
 * Generates, for each category C other than AST, the class AbstractC, which extends the abstract
 * class of its first parent (AbstractAST for AST) and implements C. It holds the members that the
 * first parent does not.
 */
public class CategoryAbstractClassGenerator extends NodeClassGenerationTask {

    private PackagesFinder packagesFinder;

    public CategoryAbstractClassGenerator(PackageMapper packager, PackagesFinder packagesFinder,
            Repository repository) {
        super(packager, repository);
        this.packagesFinder = packagesFinder;
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        for (Category category : grammar.getCategories())
            if (category != grammar.getASTCategory())
                generateFileFor("Abstract" + category.asJavaType(), category);
    }

    @Override
    protected Stream<String> doGetImports(Symbol symbol) {
        return packagesFinder.classesToImport(symbol);
    }

    @Override
    protected void doGenerateTypeDeclaration(Symbol symbol, String className, CodeWriter out) {
        out.print("public abstract class %s extends Abstract%s implements %s", className,
                symbol.getParents().get(0).asJavaType(), symbol.asJavaType());
    }
}
