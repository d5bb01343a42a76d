package es.telsania.raul.vgen.ast.member;

/**
 * This enum can be used to represent the cardinalities of the children of an AST symbol or
 * specific types for its properties. {@code ZERO_OR_ONE} is represented by {@code ?}, for example
 * {@code A is B?;}.
 */
public enum Cardinality {

	/**
	 * When no cardinality is given, a member gets ONE.
	 */
	ZERO_OR_ONE, ONE, MANY;

}
