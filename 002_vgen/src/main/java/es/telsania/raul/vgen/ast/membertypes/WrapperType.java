package es.telsania.raul.vgen.ast.membertypes;

import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.generation.java.JavaSpecification;

/**
 * Type of a member represented as one of the basic {@code WrapperType} of Java.
 */
public class WrapperType implements MemberType {

	private String wrapper;

	/**
	 * Constructs a new wrapper type for the given type. The type must be one
	 * of the basic {@code WrapperType} of Java.
	 * 
	 * @param wrapper WrapperType
	 */
	public WrapperType(String wrapper) {
		// Only names listed in JavaSpecification.wrappers are accepted. Unlike StringType, the
		// text is the same in both forms.
		Precondition.isTrue(JavaSpecification.wrappers.contains(wrapper));
		this.wrapper = wrapper;
	}

	@Override
	public String asAbstractType() {
		return wrapper;
	}

	@Override
	public String asJavaType() {
		return wrapper;
	}

	@Override
	public MemberType getBaseType() {
		return this;
	}

}
