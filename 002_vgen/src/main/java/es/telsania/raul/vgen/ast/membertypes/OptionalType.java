package es.telsania.raul.vgen.ast.membertypes;

import es.telsania.raul.vgen.debug.Precondition;

/**
 * Type of a member represented as an Optional element structure in Java.
 */
public class OptionalType implements MemberType {

	private MemberType baseType;

	/**
	 * Constructs a new optional type for the given base type.
	 * 
	 * @param baseType MemberType
	 */
	public OptionalType(MemberType baseType) {
		Precondition.notNull(baseType);
		this.baseType = baseType;
	}

	@Override
	public String asAbstractType() {
		// A base of StringType gives "string?" here and "Optional<String>" below, matching the "?"
		// notation of ZERO_OR_ONE.
		return baseType.asAbstractType() + "?";
	}

	@Override
	public String asJavaType() {
		return "Optional<" + baseType.asJavaType() + ">";
	}

	@Override
	public MemberType getBaseType() {
		return baseType;
	}

}
