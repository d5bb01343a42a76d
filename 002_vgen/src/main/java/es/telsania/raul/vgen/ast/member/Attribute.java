package es.telsania.raul.vgen.ast.member;

import es.telsania.raul.vgen.ast.phase.AttributesDeclaration;
import es.telsania.raul.vgen.ast.phase.Phase;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.visitors.Visitor;

/**
 * Implements an {@code Attribute}, a member of {@code AttributesDeclaration}. An attribute has a
 * direction and belongs to a {@code Phase} because each declaration can be for a single phase.
 */
public class Attribute extends AbstractMember {

	private Direction direction;
	private AttributesDeclaration declaration;

	/**
	 * Constructs a new {@code Attribute} with the given parameters.
	 * 
	 * @param declaredName String of the distinctive name
	 * @param typeName String of the type or the grammar symbol
	 * @param cardinality Cardinality
	 * @param direction Direction
	 */
	public Attribute(Object declaredName, Object typeName, Object cardinality, Object direction) {
		// Unlike cardinality, the direction has no default, and a null direction is rejected.
		super(declaredName, typeName, cardinality);
		Precondition.notNull(direction);
		this.direction = (Direction) direction;
		// Extends the positions already recorded by the superclass to cover the direction
		// argument.
		updatePositions(direction);
	}

	/**
	 * Returns the {@code Direction} of the attribute, synthesized or inherited.
	 * 
	 * @return Direction
	 */
	public Direction getDirection() {
		return direction;
	}

	@Override
	public Object accept(Visitor visitor, Object param) {
		return visitor.visit(this, param);
	}

	@Override
	public String toString() {
		// The name, order and type are assigned after construction, so they are left out here.
		return new StringBuilder()
			.append("Attribute {")
			.append(" declaredName:").append(getDeclaredName())
			.append(" typeName:").append(getTypeName())
			.append(" cardinality:").append(getCardinality())
			.append(" direction:").append(getDirection())
			.append(" }")
			.toString();
	}

	/**
	 * Returns the {@code Phase} in which the attribute is declared for the declaration.
	 * 
	 * @return Phase
	 */
	public Phase getPhase() {
		// The phase is reached through the enclosing declaration, so setDeclaration must be called
		// first, or this fails on null.
		return getDeclaration().getPhase();
	}

	/**
	 * Returns the name of the {@code Phase} in which the attribute is declared for the declaration.
	 * 
	 * @return String
	 */
	public String getPhaseName() {
		return getPhase().getName();
	}

	/**
	 * Returns the {@code AttributesDeclaration} that contains the attribute.
	 * 
	 * @return AttributesDeclaration
	 */
	public AttributesDeclaration getDeclaration() {
		return declaration;
	}

	/**
	 * @see getDeclaration
	 */
	public void setDeclaration(AttributesDeclaration declaration) {
		Precondition.notNull(declaration);
		this.declaration = declaration;
	}

	@Override
	public Symbol getOwnerSymbol() {
		// The attribute keeps no owner of its own and takes the symbol that its declaration refers
		// to.
		return getDeclaration().getReferencedSymbol();
	}

}
