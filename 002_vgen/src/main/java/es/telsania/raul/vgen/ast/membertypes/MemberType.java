package es.telsania.raul.vgen.ast.membertypes;

/**
 * Type of a member of an {@code AST} element, with two possible representations: abstract
 * (for the grammar rules) and the Java type (for the attributes and parameters).
 */
public interface MemberType {

	/**
	 * Returns the type in its abstract representation, for the grammar rules of the tree.
	 * 
	 * @return String
	 */
	public String asAbstractType();

	/**
	 * Returns the type in Java representation, with generics.
	 * 
	 * @return String
	 */
	public String asJavaType();

	/**
	 * ListType and OptionalType return the type they wrap, one level down. All other types return
	 * themselves.
	 */
	public MemberType getBaseType();

}
