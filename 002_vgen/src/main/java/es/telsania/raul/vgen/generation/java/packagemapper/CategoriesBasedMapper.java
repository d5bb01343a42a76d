package es.telsania.raul.vgen.generation.java.packagemapper;

import es.telsania.raul.vgen.ast.symbol.Category;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.debug.Precondition;

/**
 * Basic implementation of the <code>PackageMapper</code> which places symbols
 * just using their defining category of their hierarchy.
 */

public class  CategoriesBasedMapper implements PackageMapper {

    /**
     * Constructs a new instance which will add the provided base package to all
     * packages.
     *
     * @param astPackage base package with the AST classes
     */
    public CategoriesBasedMapper(String astPackage) {
        // A null base package is rejected here rather than producing "null..." package names
        // later.
        Precondition.notNull(astPackage);
        this.astPackage = astPackage;
    }

    @Override
    public String packageFor(Symbol symbol) {
        Precondition.notNull(symbol);
        // Any symbol that is not a Category is cast to Node, so other symbol kinds fail with a
        // ClassCastException.
        return symbol instanceof Category category
                ? packageForCategory(category)
                : packageForNode((Node) symbol);
    }

    private String packageForCategory(Category category) {
        // The match is case-sensitive: only "AST" maps to the base package itself. Any other name
        // becomes a lowercased subpackage, so with base "ast" the category "Expression" maps to
        // "ast.expression".
        if (category.getName().equals("AST")) {
            return astPackage;
        } else {
            return astPackage + "." + category.getName().toLowerCase();
        }
    }

    private String packageForNode(Node node) {
        // A node goes to the package of its first parent, using the same rule as categories, so it
        // sits beside that category's interface. A node with no parents throws
        // IndexOutOfBoundsException.
        var firstCategoryName = node.getParentsNames().get(0);
        if (firstCategoryName.equals("AST")) {
            return astPackage;
        } else {
            return astPackage + "." + firstCategoryName.toLowerCase();
        }
    }

    private String astPackage;
}
