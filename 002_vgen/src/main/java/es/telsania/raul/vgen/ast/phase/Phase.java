package es.telsania.raul.vgen.ast.phase;

import es.telsania.raul.vgen.ast.AbstractAST;
import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.visitors.Visitor;

import java.util.List;
import java.util.stream.Stream;

import org.antlr.v4.runtime.Token;

/**
 * Implements a {@code Phase} which contains various {@code AttributesDeclaration} with its
 * computed {@code Attribute}. A {@code Phase} can be ordered with respect to the phases
 * contained in a {@code Grammar}.
 */
public class Phase extends AbstractAST {

	private String name;
	private List<AttributesDeclaration> declarations;
	private int order;
	private Grammar grammar;

	/**
	 * Constructs a new phase with the given parameters for the name and the declarations.
	 * 
	 * @param name
	 * @param declarations
	 */
	public Phase(Object name, Object declarations) {
		// The name may be a Token or a String. It is checked for null only after the conversion.
		this.name = name instanceof Token ? ((Token) name).getText() : (String) name;
		this.declarations = getNodesFromContexts(declarations);
		Precondition.notNull(this.name);
		updatePositions(name, declarations);
	}

	public String getName() {
		return name;
	}

	public List<AttributesDeclaration> getDeclarations() {
		return declarations;
	}

	public Stream<AttributesDeclaration> declarations() {
		return declarations.stream();
	}

	@Override
	public Object accept(Visitor visitor, Object param) {
		return visitor.visit(this, param);
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("Phase {")
			.append(" name:").append(getName())
			.append(" declarations:").append(getDeclarations())
			.append(" }")
			.toString();
	}

	public int getOrder() {
		return order;
	}

	/**
	 * Any value is accepted here, with no range check.
	 */
	public void setOrder(int order) {
		this.order = order;
	}

	public Grammar getGrammar() {
		// This stays null until setGrammar is called.
		return grammar;
	}

	public void setGrammar(Grammar grammar) {
		Precondition.notNull(grammar);
		this.grammar = grammar;
	}

}
