/*
 * Root of the parsed tree. It holds the category, node, phase and code-specification lists built
 * from parser contexts, plus the AST category set later. The list getters return the stored lists,
 * and normalization adds to and renumbers them through these. The stream accessors read the same
 * lists. accept dispatches to the visitor's Grammar overload.
 */
package es.telsania.raul.vgen.ast;

import es.telsania.raul.vgen.ast.phase.Phase;
import es.telsania.raul.vgen.ast.specification.CodeSpecification;
import es.telsania.raul.vgen.ast.symbol.Category;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.visitors.Visitor;

import java.util.List;
import java.util.stream.Stream;

public class Grammar extends AbstractAST {
    private List<Category> categories;
    private List<Node> nodes;
    private List<Phase> phases;
    private List<CodeSpecification> codeSpecifications;

    private Category astCategory;

    /**
     * Each argument is turned into a typed list, and the positions are updated from all four
     * together.
     */
    public Grammar(Object category, Object node, Object phase, Object codeSpecifications) {
        this.categories = getNodesFromContexts(category);
        this.nodes = getNodesFromContexts(node);
        this.phases = getNodesFromContexts(phase);
        this.codeSpecifications = getNodesFromContexts(codeSpecifications);
        updatePositions(category, node, phase, codeSpecifications);
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public List<Phase> getPhases() {
        return phases;
    }

    public List<CodeSpecification> getCodeSpecifications() {
        return codeSpecifications;
    }

    public Stream<CodeSpecification> codeSpecifications() {
        return codeSpecifications.stream();
    }

    @Override
    public Object accept(Visitor visitor, Object state) {
        return visitor.visit(this, state);
    }

    /**
     * Code specifications and the AST category are left out of this text.
     */
    @Override
    public String toString() {
        return "Grammar { " +
                "categories:" + getCategories() + " " +
                "nodes:" + getNodes() + " " +
                "phase:" + getPhases() + " " +
                "}";
    }

    public Stream<Category> categories() {
        return categories.stream();
    }
    public Stream<Node> nodes() {
        return nodes.stream();
    }

    /**
     * Categories come before nodes in this stream.
     */
    public Stream<Symbol> symbols() {
        return Stream.concat(categories.stream(), nodes.stream());
    }
    public Stream<Phase> phases() {
        return phases.stream();
    }

    /**
     * Null until setASTCategory is called, which normalization does.
     */
    public Category getASTCategory() {
        return astCategory;
    }

    /**
     * The Precondition checks require a non-null category named exactly "AST".
     */
    public void setASTCategory(Category astCategory) {
        Precondition.notNull(astCategory);
        Precondition.isTrue(astCategory.getName().equals("AST"));
        this.astCategory = astCategory;
    }
}
