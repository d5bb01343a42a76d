package es.telsania.raul.vgen.ast.member;

/**
 * This enum is used as the direction that an attribute does when computed.
 */
public enum Direction {

	/**
	 * Every Attribute holds one of these values, because its constructor rejects null.
	 */
	SYNTHESIZED, INHERITED

}
