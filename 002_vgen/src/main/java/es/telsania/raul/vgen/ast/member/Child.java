package es.telsania.raul.vgen.ast.member;

import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.visitors.Visitor;

/**
 * Implements a {@code Child}, a member of {@code ClassDeclaration}. Unlike an attribute, a child
 * does not have a direction. The declared name is optional.
 */
public class Child extends AbstractMember {

	/**
	 * This is null until setOwnerSymbol is called. Unlike Attribute, a child stores its owner
	 * directly.
	 */
	private Symbol owner;

	/**
	 * Constructs a new {@code Child} with the given parameters.
	 * 
	 * @param declaredName String of the distinctive name, optional
	 * @param typeName String of the type or the grammar symbol
	 * @param cardinality Cardinality
	 */
	public Child(Object declaredName, Object typeName, Object cardinality) {
		// The declared name may be null, and then getDeclaredName returns an empty Optional.
		super(declaredName, typeName, cardinality);
	}

	@Override
	public Object accept(Visitor visitor, Object param) {
		return visitor.visit(this, param);
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("Child {")
			.append(" declaredName:").append(getDeclaredName())
			.append(" typeName:").append(getTypeName())
			.append(" cardinality:").append(getCardinality())
			.append(" }")
			.toString();
	}

	@Override
	public Symbol getOwnerSymbol() {
		return owner;
	}

	public void setOwnerSymbol(Symbol owner) {
		Precondition.notNull(owner);
		this.owner = owner;
	}

}
