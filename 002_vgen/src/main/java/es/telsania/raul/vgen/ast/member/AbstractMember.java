/*
 * Holds the state shared by the member nodes, built from parser tokens or plain strings. The
 * constructor reduces each Token to its text, defaults the cardinality to ONE and records source
 * positions. The name, order and MemberType are filled in later through their setters. The
 * type-based methods (getBaseType, getAbstractType, getJavaType and getAbstractDeclaration)
 * delegate to that type, so setType must run before them, and setName must run before the
 * undeclared-name form of getAbstractDeclaration.
 */
package es.telsania.raul.vgen.ast.member;

import es.telsania.raul.vgen.ast.AbstractAST;
import es.telsania.raul.vgen.ast.membertypes.MemberType;
import es.telsania.raul.vgen.debug.Precondition;

import java.util.Optional;

import org.antlr.v4.runtime.Token;

/**
 * Abstract implementation of {@code Member} implementing common methods and properties.
 */
public abstract class AbstractMember extends AbstractAST implements Member {

	private Optional<String> declaredName;
	private String typeName;
	private Cardinality cardinality;
	private String name;
	private int order;
	private MemberType type;

	protected AbstractMember(Object declaredName, Object typeName, Object cardinality) {
		// Takes either a Token or a String, and a null declared name becomes an empty Optional.
		this.declaredName = Optional.ofNullable(declaredName instanceof Token
				? ((Token) declaredName).getText() : (String) declaredName);
		this.typeName = typeName instanceof Token
				? ((Token) typeName).getText() : (String) typeName;
		// The check runs after the conversion, so it tests the Token's text rather than the Token
		// itself.
		Precondition.notBlank(this.typeName);
		// When no cardinality is given, it is treated as ONE.
		if (cardinality == null) {
			cardinality = Cardinality.ONE;
		}
		this.cardinality = (Cardinality) cardinality;
		// Positions come from the original arguments, because a Token carries location data and
		// the extracted String does not.
		updatePositions(declaredName, typeName);
	}

	@Override
	public Optional<String> getDeclaredName() {
		return declaredName;
	}

	@Override
	public void setDeclaredName(String declaredName) {
		this.declaredName = Optional.ofNullable(declaredName);
	}

	@Override
	public String getTypeName() {
		return typeName;
	}

	@Override
	public void setTypeName(String typeName) {
		Precondition.notBlank(typeName);
		this.typeName = typeName;
	}

	@Override
	public Cardinality getCardinality() {
		return cardinality;
	}

	@Override
	public String getAbstractDeclaration(boolean withDeclaredName) {
		if (withDeclaredName) {
			// For example, the declared name "left" with a ListType over symbol Expr gives
			// "left:Expr*", and with no declared name the result is just "Expr*".
			return getDeclaredName().map(declared -> declared + ":").orElse("") + getAbstractType();
		}
		return getName() + ":" + getAbstractType();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		Precondition.notBlank(name);
		this.name = name;
	}

	@Override
	public int getOrder() {
		return order;
	}

	@Override
	public void setOrder(int order) {
		Precondition.isTrue(order >= 0);
		this.order = order;
	}

	@Override
	public MemberType getType() {
		return type;
	}

	@Override
	public MemberType getBaseType() {
		// Unwraps one level, so ListType(Expr) yields the Expr SymbolType, while leaf types return
		// themselves.
		return type.getBaseType();
	}

	@Override
	public void setType(MemberType type) {
		Precondition.notNull(type);
		this.type = type;
	}

	@Override
	public String getAbstractType() {
		return type.asAbstractType();
	}

	@Override
	public String getJavaType() {
		return type.asJavaType();
	}

}
