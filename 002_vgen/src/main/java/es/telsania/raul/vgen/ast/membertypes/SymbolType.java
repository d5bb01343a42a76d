package es.telsania.raul.vgen.ast.membertypes;

import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.debug.Precondition;

/**
 * Type of a member represented as a class declaration.
 */
public class SymbolType implements MemberType {

	private Symbol symbol;

	/**
	 * Constructs a new symbol type for the given symbol.
	 * 
	 * @param symbol Symbol
	 */
	public SymbolType(Symbol symbol) {
		Precondition.notNull(symbol);
		this.symbol = symbol;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	@Override
	public String asAbstractType() {
		// The grammar form is the symbol's name. The Java form is left to the symbol, so the two
		// can differ.
		return symbol.getName();
	}

	@Override
	public String asJavaType() {
		return symbol.asJavaType();
	}

	@Override
	public MemberType getBaseType() {
		return this;
	}

}
