package es.telsania.raul.vgen.ast.symbol;

import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.visitors.Visitor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

/**
 * This class represents a category, that is, an abstract node in the AST representation.
 * A category is any node in the AST tree that has at least one descendant.
 */
public class Category extends AbstractSymbol {

	/**
	 * Create a new Category from name and ast contexts of parents names and ownChildren children.
	 * @param name
	 * @param parentNames Antlr contexts of parents names
	 * @param ownChildren Antlr contexts of ownChildren children
	 */
	public Category(Object name, Object parentNames, Object ownChildren) {
		super(name, parentNames, ownChildren);
	}

	/**
	 * Create a new category from a name, with no parents and no children.
	 * @param name The category name
	 */
	public Category(String name) {
		// Passes empty lists where the other constructor takes parser contexts, so the category
		// starts with no parent names and no children.
		super(name, new ArrayList<>(), new ArrayList<>());
	}

	@Override
	public Object accept(Visitor v, Object param) {
		return v.visit(this, param);
	}

	@Override
	public String toString() {
		return "Category { name:" + this.getName() + " parentNames:" + this.getParentsNames() +
						" ownChildren:" + this.getOwnChildren() + " }";
	}

	/**
	 * Add an own descendant for a category. This descendant may be a category or a node.
	 * @param descendant to add.
	 */
	public void addOwnDescendant(Symbol descendant) {
		// Duplicates are not rejected here; allDescendants removes them with distinct().
		Precondition.notNull(descendant);
		ownDescendants.add(descendant);
	}

	/**
	 * Gets the list of child symbols of this category. This symbols can be of any Symbol type, including
	 * category or node. This method only returns the direct descendants. Indirect descendants
	 * are gotten by using method allDescendants().
	 * @return the list of child symbols of this category.
	 */
	public List<Symbol> getOwnDescendants() {
		return ownDescendants;
	}

	/**
	 * Stream of the child symbols of this category. This stream contains any of the Symbol type,
	 * including category or node.
	 * @return Stream of the child symbols of this category.
	 */
	public Stream<Symbol> ownDescendants() {
		return ownDescendants.stream();
	}

	private List<Symbol> ownDescendants = new ArrayList<>();

	/**
	 * Gets a stream of all the descendants of this category. Descendants means all the symbols that may appear
	 * as a subtree of a node of a type of this category, that is, its own descendants and, recursively,
	 * their descendants.
	 * @return Stream of all the descendants.
	 */
	@Override
	public Stream<Symbol> allDescendants() {
		// Direct descendants come first, then each one's descendants. distinct() drops symbols
		// reached by two paths: if A has B and C and B has C, the result is B, C. The hierarchy
		// must be acyclic, or the recursion does not end.
		return Stream.concat(ownDescendants(), ownDescendants()
													.flatMap(Symbol::allDescendants))
				   .distinct();
	}
}
