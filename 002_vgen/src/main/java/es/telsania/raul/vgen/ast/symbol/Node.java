package es.telsania.raul.vgen.ast.symbol;

import es.telsania.raul.vgen.visitors.Visitor;

import java.util.stream.Stream;

/**
 * This class represents a node, that is, a non-abstract node in the AST representation.
 * A node is a terminal of the type category. It can be a leaf or a node without any descendant.
 */
public class Node extends AbstractSymbol {


	/**
	 * Creates a node from a name and child and parents contexts.
	 *
	 * @param name    name of this Node.
	 * @param parents list of antlr contexts of all the parents.
	 * @param childs  list of antlr contexts of all the ownChildren.
	 */
	public Node(Object name, Object parents, Object childs) {
		super(name, parents, childs);
	}

	/**
	 * Gets an empty stream.
	 *
	 * @return Empty stream.
	 */
	@Override
	public Stream<Symbol> allDescendants() {
		// A node has no descendants. So symbolsInSubTree is just the node itself, and
		// allDescendantNodes is empty.
		return Stream.empty();
	}

	/**
	 * Calls the corresponding metod of the visitor double dispatch.
	 *
	 * @param v     Visitor to visit
	 * @param param Parameters passed to the visitor
	 * @return Result of the visitor call
	 */
	@Override
	public Object accept(Visitor v, Object param) {
		return v.visit(this, param);
	}

	/**
	 * Gets a string representation of a node.
	 *
	 * @return String representation of a node.
	 */
	@Override
	public String toString() {
		return "Node { name:" + this.getName() + " parentNames:" + this.getParentsNames() +
						" ownChildren:" + this.getOwnChildren() + " }";
	}

}
