package es.telsania.raul.vgen.ast.specification;

import es.telsania.raul.vgen.ast.AbstractAST;
import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.visitors.Visitor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.antlr.v4.runtime.Token;

/**
 * The AST node for a code specification. One specification is a name and a collection of {@link CodeFunction}.
 */
public class CodeSpecification extends AbstractAST {

	/**
	 * Create a new CodeSpecification from name and the children list of code functions.
	 * @param name The name of this specification
	 * @param codeFunctions The CodeFunctions of this specification
	 */
	public CodeSpecification(String name, List<CodeFunction> codeFunctions) {
		if(name == null) {
			throw new IllegalArgumentException("Parameter 'name' can't be null. Pass a non-null value or use 'string?' in the abstract grammar");
		}
		this.name = name;

		// A null list becomes a new empty list, so getCodeFunctions() and codeFunctions() never
		// see null.
		if(codeFunctions == null) {
			codeFunctions = new ArrayList<CodeFunction>();
		}
		// The list is stored as given, not copied, so later changes made by the caller show up in
		// this node.
		this.codeFunctions = codeFunctions;
		updatePositions(name, codeFunctions);
	}
	/**
	 * Create a new CodeSpecification from name and a children collection of code functions contexts.
	 * @param name The name of this specification
	 * @param codeFunctions The CodeFunctions contexts of this specification
	 */
	public CodeSpecification(Object name, Object codeFunctions) {
		if(name == null) {
			throw new IllegalArgumentException("Parameter 'name' can't be null. Pass a non-null value or use 'string?' in the abstract grammar");
		}
		this.name = name instanceof Token ? ((Token)name).getText() : (String) name;

		// Here the children come from parser contexts and are not checked for null in this
		// constructor, unlike the list constructor.
		this.codeFunctions = getNodesFromContexts(codeFunctions);
		updatePositions(name, codeFunctions);
	}
	/**
	 * Sets the name of this specification.
	 * @param name The name of this specification.
	 */
	public void setName(String name) {
		if(name == null) {
			throw new IllegalArgumentException("Parameter 'name' can't be null. Pass a non-null value or use 'string?' in the abstract grammar");
		}
		this.name = name;
	}
	/**
	 * Gets the name of this specification.
	 * @return The name of this specification.
	 */
	public String getName() {
		return this.name;
	}
	/**
	 * Sets the collection of code functions of this specification.
	 * @param codeFunctions The collection of code functions of this specification.
	 */
	public void setCodeFunctions(List<CodeFunction> codeFunctions) {
		if(codeFunctions == null) {
			codeFunctions = new ArrayList<CodeFunction>();
		}
		this.codeFunctions = codeFunctions;
	}
	/**
	 * Gets the collection of code functions of this specification.
	 * @return The collection of code functions of this specification.
	 */
	public List<CodeFunction> getCodeFunctions() {
		return this.codeFunctions;
	}
	/**
	 * Gets the stream of code functions of this specification.
	 * @return The stream of code functions of this specification.
	 */
	public Stream<CodeFunction> codeFunctions() {
		// Each call builds a new stream over the live list, because a stream can be consumed only
		// once.
		return codeFunctions.stream();
	}

	/**
	 * Gets the grammar of this Specification.
	 *
	 * @return The grammar if the code functions have been semantically checked. null otherwise.
	 */
	public Grammar getGrammar() {
		// Null until setGrammar is called.
		return this.grammar;
	}

	public void setGrammar(Grammar grammar) {
		// Null is rejected, so once a grammar is set it cannot be cleared again.
		Precondition.notNull(grammar);
		this.grammar=grammar;
	}

	@Override
	public Object accept(Visitor v, Object param) {
		return v.visit(this, param);
	}

	@Override
	public String toString() {
		// Prints each CodeFunction through its own toString, which leaves out the specification,
		// so there is no cycle.
		return "CodeSpecification{ name=" + this.getName() +
							" codeFunctions=" + this.getCodeFunctions() +
		 "}";
	}

	private String name;

	private List<CodeFunction> codeFunctions;

	private Grammar grammar;
}
