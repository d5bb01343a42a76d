package es.telsania.raul.vgen.ast.membertypes;

import es.telsania.raul.vgen.debug.Precondition;

/**
 * Type of a member represented as a list of some type in Java.
 */
public class ListType implements MemberType {

	private MemberType baseType;

	/**
	 * Constructs a new list type for the given base type.
	 * 
	 * @param baseType MemberType
	 */
	public ListType(MemberType baseType) {
		Precondition.notNull(baseType);
		this.baseType = baseType;
	}

	@Override
	public String asAbstractType() {
		// A base of StringType gives "string*" here and "List<String>" below.
		return baseType.asAbstractType() + "*";
	}

	@Override
	public String asJavaType() {
		return "List<" + baseType.asJavaType() + ">";
	}

	@Override
	public MemberType getBaseType() {
		return baseType;
	}

}
