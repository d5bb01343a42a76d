package es.telsania.raul.vgen.ast.membertypes;

import es.telsania.raul.vgen.debug.Precondition;

/**
 * Type not defined in the grammar, for declaration members or method parameter. The type name is
 * used for both representations.
 */
public class UnknownType implements MemberType {

	private String name;

	/**
	 * Constructs an unknown type from the given string which cannot be null.
	 * 
	 * @param name String
	 */
	public UnknownType(String name) {
		// Only null is rejected. The name is not checked against any known type and is used
		// unchanged in both forms.
		Precondition.notNull(name);
		this.name = name;
	}

	@Override
	public String asAbstractType() {
		return name;
	}

	@Override
	public String asJavaType() {
		return name;
	}

	@Override
	public MemberType getBaseType() {
		return this;
	}

}
