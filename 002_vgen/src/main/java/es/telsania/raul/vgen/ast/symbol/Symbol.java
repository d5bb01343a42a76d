package es.telsania.raul.vgen.ast.symbol;

import es.telsania.raul.vgen.ast.AST;
import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.member.Attribute;
import es.telsania.raul.vgen.ast.member.Child;
import es.telsania.raul.vgen.ast.member.Member;

import java.util.List;
import java.util.stream.Stream;

/**
 * This class represents any element in the AST representation, that is, any category or node.
 */

public interface Symbol extends AST {

	/**
	 * Gets a string representation of the AST construction rule originated in
	 * the abstract grammar.
	 *
	 * @return " : ParentNames -> OwnChildren ".
	 */
	public abstract String getAbstractRule(boolean declaredName);

	/**
	 * Gets the name of this symbol.
	 *
	 * @return name of this symbol.
	 */
	public abstract String getName();

	/**
	 * Gets the list of parents names of this symbol.
	 *
	 * @return list of parents names of this symbol.
	 */
	public abstract List<String> getParentsNames();

	/**
	 * Gets the list of children of this Symbol.
	 *
	 * @return list of children of this Symbol.
	 */
	public abstract List<Child> getOwnChildren();

	/**
	 * Gets the stream of children of this Symbol.
	 *
	 * @return stream of children of this Symbol.
	 */
	public abstract Stream<Child> ownChildren();

	/**
	 * Gets the type name in Java. It's the name with the first letter uppercase.
	 * @return The type name in Java.
	 */
	public abstract String asJavaType();

	/**
	 * Gets the ID of this Symbol. This ID is calculated from a alphabetical order among all symbols of the
	 * abstract grammar.
	 * @return The ID of this Symbol.
	 */
	public abstract int getOrder();

	/**
	 * Sets the ID returned by getOrder. AbstractSymbol rejects negative values, and 0 is the value
	 * held before the semantic checks assign one.
	 */
	public abstract void setOrder(int order);

	/**
	 * Gets the grammar where this Symbol is used.
	 * @return The grammar that contains this Symbol.
	 */
	public abstract Grammar getGrammar();

	/**
	 * Sets the grammar of this Symbol. This is done in the Grammar definition when the symbols are
	 * being assigned to a grammar.
	 * @param grammar to set.
	 */
	public abstract void setGrammar(Grammar grammar);

	/**
	 * Set the collection of parent categories.
	 * @param categories The collection of parent categories.
	 */
	public abstract void setParents(List<Category> categories);

	/**
	 * Gets the collection of parent categories.
	 * @return The collection of parent categories.
	 */
	public abstract List<Category> getParents();

	/**
	 * Gets the stream of parent categories.
	 * @return The stream of parent categories.
	 */
	public abstract Stream<Category> parents();

	/**
	 * Gets the stream of ancestors of this Symbol, without repetitions.
	 * @return The stream of ancestors of this Symbol.
	 */
	public abstract Stream<Category> ancestors();

	/**
	 * Add an own attribute to this Symbol.
	 * @param attribute to add.
	 */
	public abstract void addOwnAttribute(Attribute attribute);

	/**
	 * Gets the attributes owned by this Symbol.
	 * @return The attributes owned by this Symbol.
	 */
	public abstract List<Attribute> getOwnAttributes();

	/**
	 * Gets the attribute owned by this Symbol.
	 * @return The stream of own attributes owned by this Symbol.
	 */
	public abstract Stream<Attribute> ownAttributes();

	/**
	 * Gets a stream of all the inherited children of this Symbol.
	 * @return A stream of all the inherited children of this Symbol.
	 */
	public abstract Stream<Child> inheritedChildren();

	/**
	 * Gets a stream of all the inherited attributes of this symbol, that is, the attributes of its parents
	 * and their ancestors, without repeated names.
	 * @return Stream of the inherited attributes.
	 */
	public abstract Stream<Attribute> inheritedAttributes();

	/**
	 * Gets a stream of all the members owned by this Symbol, including children and attributes.
	 * @return A stream of all the members owned by this Symbol.
	 */
	public abstract Stream<Member> ownMembers();

	/**
	 * Gets a stream of all the children of this Symbol, including inherited children.
	 * @return A stream of all the children of this Symbol.
	 */
	public abstract Stream<Child>  allChildren();

	/**
	 * Gets a stream of all the attributes of this Symbol, including inherited attributes.
	 * @return A stream of all the attributes of this Symbol.
	 */
	public abstract Stream<Attribute> allAttributes();

	/**
	 * A stream of all the members of this symbol, including children and attributes inherited and not inherited.
	 * @return A stream of all the members of this symbol.
	 */
	public abstract Stream<Member> allMembers();

	/**
	 * Gets a stream of all the descendants of this symbol. Descendants means all the symbols that may appear
	 * as a subtree of a node of a type of this symbol, that is, its own descendants and, recursively,
	 * their descendants.
	 * @return Stream of all the descendants.
	 */
	public abstract Stream<Symbol> allDescendants();

	/**
	 * Gets the descendants that are nodes, dropping categories. Order and uniqueness follow
	 * allDescendants. Example: category expr with descendants literal (a node) and binary (a
	 * category whose descendant is the node sum) gives literal, sum. For a Node the result is
	 * always empty, because it has no descendants.
	 */
	public abstract Stream<Node> allDescendantNodes();

	/**
	 * Gets the stream of all the symbols included in the subtree of this symbol. If this symbol is a category, it
	 * includes descendants, recursively. If it is a node (a leaf) it only contains itself.
	 * @return The stream of all the symbols included in the subtree of this symbol.
	 */
	public abstract Stream<Symbol> symbolsInSubTree();

}
