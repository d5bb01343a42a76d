/*
 * Writes one interface per category except AST, named after the category's Java type. Its header
 * extends every parent of the category in the order parents() gives them, while members and
 * imports come from NodeInterfaceGenerationTask.
 */
package es.telsania.raul.vgen.generation.java.nodes;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.symbol.Category;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.generation.java.packagesfinder.PackagesFinder;
import es.telsania.raul.vgen.notifications.NotificationException;

import java.util.stream.Collectors;

/**
 * Generates an interface for each category other than AST, extending the interfaces of its
 * parents.
 */
public class CategoryInterfaceGenerator extends NodeInterfaceGenerationTask {

    public CategoryInterfaceGenerator(PackageMapper packager, PackagesFinder packagesFinder, Repository repository) {
        super(packager, packagesFinder, repository);
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        // AST is skipped here, compared by identity, because AstInterfaceGenerator writes that
        // interface with its own header.
        for (Category category : grammar.getCategories())
            if (category != grammar.getASTCategory())
                generateFileFor(category.asJavaType(), category);
    }

    @Override
    protected void doGenerateTypeDeclaration(Symbol symbol, String className, CodeWriter out) {
        // For a category C whose parents are Expression and AST, the header is public interface C
        // extends Expression, AST.
        out.print("public interface %s extends %s", className,
                symbol.parents().map(Symbol::asJavaType).collect(Collectors.joining(", ")));
    }
}
