/*
 * Represents String members, using "string" as the abstract form, "String" as the Java form, and
 * itself as its own base type.
 */
package es.telsania.raul.vgen.ast.membertypes;

/**
 * Type for String objects in Java.
 */
public class StringType implements MemberType {

	@Override
	public String asAbstractType() {
		return "string";
	}

	@Override
	public String asJavaType() {
		return "String";
	}

	@Override
	public MemberType getBaseType() {
		return this;
	}

}
