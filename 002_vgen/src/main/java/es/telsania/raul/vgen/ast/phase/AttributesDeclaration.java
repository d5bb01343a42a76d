/*
 * Groups the attributes that one symbol declares within a phase. The constructor converts a Token
 * symbol name to text, gathers the attribute nodes and records positions. The phase, referenced
 * symbol and order are attached afterwards through setters. Attribute.getPhase and
 * Attribute.getOwnerSymbol read these values through this object, so they fail or return null
 * until the setters have run.
 */
package es.telsania.raul.vgen.ast.phase;

import es.telsania.raul.vgen.ast.AbstractAST;
import es.telsania.raul.vgen.ast.member.Attribute;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.visitors.Visitor;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.Token;

/**
 * Implements an {@code AttributesDeclaration}, in it, that there are the declarations of the
 * attributes of a member, understood as inherited or synthesized attributes. Each declaration can
 * only refer to a single symbol.
 */
public class AttributesDeclaration extends AbstractAST {

	private String symbolName;
	private List<Attribute> attributes;
	private Symbol owner;
	private int order;
	private Phase phase;

	public AttributesDeclaration(Object symbolName, Object attribute) {
		// A null name passes this conversion and is rejected by the check below.
		this.symbolName = symbolName instanceof Token ? ((Token) symbolName).getText() : (String) symbolName;
		this.attributes = getNodesFromContexts(attribute);
		Precondition.notNull(this.symbolName);
		updatePositions(symbolName, attribute);
	}

	public String getSymbolName() {
		return symbolName;
	}

	public List<Attribute> getAttributes() {
		return attributes;
	}

	public Stream<Attribute> attributes() {
		return attributes.stream();
	}

	@Override
	public Object accept(Visitor visitor, Object param) {
		return visitor.visit(this, param);
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("AttributesDeclaration {")
			.append(" symbolName:").append(getSymbolName())
			.append(" attribute:").append(getAttributes())
			.append(" }")
			.toString();
	}

	public String getAbstractRule(boolean declaredName) {
		// For example, symbol Expr with attributes value:int and env:Env gives "Expr -> value:int
		// env:Env", and an empty attribute list gives "Expr -> ".
		String children = attributes().map(child -> child.getAbstractDeclaration(declaredName)).collect(Collectors.joining(" "));
		return getSymbolName() + " -> " + children;
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Unlike the member order, this value is not range-checked.
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	public Phase getPhase() {
		return phase;
	}

	public void setPhase(Phase phase) {
		Precondition.notNull(phase);
		this.phase = phase;
	}

	public Symbol getReferencedSymbol() {
		return owner;
	}

	public void setReferencedSymbol(Symbol owner) {
		Precondition.notNull(owner);
		this.owner = owner;
	}

}
