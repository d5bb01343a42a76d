package es.telsania.raul.vgen.ast.specification;

import es.telsania.raul.vgen.ast.AbstractAST;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.visitors.Visitor;

import org.antlr.v4.runtime.Token;

/**
 * The AST node for a code function of a code specification. One code function is a function that has a function name and a name of the
 * symbol where it's used.
 */
public class CodeFunction extends AbstractAST {

	/**
	 * Create a new CodeFunction from a function name and a symbol name
	 * @param functionName The function name
	 * @param symbolName The symbol name
	 */
	public CodeFunction(Object functionName, Object symbolName) {
		// A Token contributes its text; any other non-null argument is cast to String, so a value
		// of another type throws ClassCastException.
		if(functionName == null) {
			throw new IllegalArgumentException("Parameter 'functionName' can't be null. Pass a non-null value or use 'string?' in the abstract grammar");
		}
		this.functionName = functionName instanceof Token ? ((Token)functionName).getText() : (String) functionName;

		if(symbolName == null) {
			throw new IllegalArgumentException("Parameter 'symbolName' can't be null. Pass a non-null value or use 'string?' in the abstract grammar");
		}
		this.symbolName = symbolName instanceof Token ? ((Token)symbolName).getText() : (String) symbolName;
		// Positions are taken from the raw arguments, not the extracted strings, so a Token's
		// source location is kept.
		updatePositions(functionName, symbolName);
	}
	/**
	 * Sets the function name of this code function.
	 * @param functionName The function name of this code function.
	 */
	public void setFunctionName(String functionName) {
		if(functionName == null) {
			throw new IllegalArgumentException("Parameter 'functionName' can't be null. Pass a non-null value or use 'string?' in the abstract grammar");
		}
		this.functionName = functionName;
	}
	/**
	 * Gets the function name of this code function.
	 * @return The function name of this code function.
	 */
	public String getFunctionName() {
		return this.functionName;
	}
	/**
	 * Sets the name of the symbol where it is applied os this code function.
	 * @param symbolName The name of the symbol where it is applied os this code function.
	 */
	public void setSymbolName(String symbolName) {
		if(symbolName == null) {
			throw new IllegalArgumentException("Parameter 'symbolName' can't be null. Pass a non-null value or use 'string?' in the abstract grammar");
		}
		this.symbolName = symbolName;
	}
	/**
	 * Gets the name of the symbol where it is applied os this code function.
	 * @return The name of the symbol where it is applied os this code function.
	 */
	public String getSymbolName() {
		return this.symbolName;
	}
	/**
	 * Sets the specification that holds this code function.
	 * @param specification The specification that holds this code function.
	 */
	public void setSpecification(CodeSpecification specification) {
		// No null check: the back reference to the holding specification is not set by the
		// constructor and may stay null.
		this.specification = specification;
	}
	/**
	 * Gets the specification that holds this code function.
	 * @return The specification that holds this code function.
	 */
	public CodeSpecification getSpecification() {
		return this.specification;
	}

	/**
	 * The domain is not set by the constructor; it is null until setDomain is called.
	 */
	public Symbol getDomain() {
		return domain;
	}

	public void setDomain(Symbol domain) {
		this.domain = domain;
	}

	@Override
	public Object accept(Visitor v, Object param) {
		return v.visit(this, param);
	}

	@Override
	public String toString() {
		// Neither the specification nor the domain is printed, so CodeSpecification.toString,
		// which prints its code functions, cannot recurse back through this node.
		return "CodeFunction{ functionName=" + this.getFunctionName() +
							" symbolName=" + this.getSymbolName() +
		 "}";
	}

	private String functionName;

	private String symbolName;

	private CodeSpecification specification;

	private Symbol domain;
}
