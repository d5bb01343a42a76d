package es.telsania.raul.vgen.ast.membertypes;

import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.generation.java.JavaSpecification;

/**
 * Type of a member represented as one of the basic {@code PrimitiveType} of Java.
 */
public class PrimitiveType implements MemberType {

	private String primitive;

	/**
	 * Constructs a new primitive type for the given type. The type must be one
	 * of the basic {@code PrimitiveType} of Java.
	 * 
	 * @param primitive PrimitiveType
	 */
	public PrimitiveType(String primitive) {
		// Only names listed in JavaSpecification.primitiveTypes are accepted. The same text serves
		// both the abstract and the Java form.
		Precondition.isTrue(JavaSpecification.primitiveTypes.contains(primitive));
		this.primitive = primitive;
	}

	@Override
	public String asAbstractType() {
		return primitive;
	}

	@Override
	public String asJavaType() {
		return primitive;
	}

	@Override
	public MemberType getBaseType() {
		return this;
	}

}
