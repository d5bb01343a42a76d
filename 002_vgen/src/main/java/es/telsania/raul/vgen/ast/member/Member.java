package es.telsania.raul.vgen.ast.member;

import es.telsania.raul.vgen.ast.AST;
import es.telsania.raul.vgen.ast.membertypes.MemberType;
import es.telsania.raul.vgen.ast.symbol.Symbol;

import java.util.Optional;

/**
 * Generic interface of an AST {@code Member}, for {@code Child} or {@code Attribute} with its common
 * methods. This members have an optional distinctive name, a type and a cardinality.
 */
public interface Member extends AST {

	/**
	 * Returns an optional distinctive name for the member. This name can be useful when the same
	 * element type appears more than once in the children.
	 * 
	 * @return Optional with the name
	 */
	public Optional<String> getDeclaredName();

	/**
	 * @see getDeclaredName
	 */
	public void setDeclaredName(String declaredName);

	/**
	 * Returns the type of the member. This type can be the name of a symbol of an {@code Unit} or a
	 * basic type.
	 * 
	 * @return String
	 */
	public String getTypeName();

	/**
	 * @see getTypeName
	 */
	public void setTypeName(String typeName);

	/**
	 * Returns the cardinality of the member for its type as was defined, this can be 1 to
	 * 1 {@code ONE}, n to m {@code MANY} or 0 or 1 {@code ZERO_OR_ONE}.
	 * 
	 * @return Cardinality
	 */
	public Cardinality getCardinality();

	/**
	 * Returns an abstract declaration for the member in the AST for its type and optional
	 * declared name and the type.
	 * 
	 * @param withDeclaredName
	 * @return String: name:SymbolName|type
	 */
	public String getAbstractDeclaration(boolean withDeclaredName);

	/**
	 * Returns the name of the member.
	 * 
	 * @return String
	 */
	public String getName();

	/**
	 * @see getName
	 */
	public void setName(String name);

	/**
	 * Returns the order in the class declaration, child or attribute, starting from zero.
	 * 
	 * @return int 
	 */
	public int getOrder();

	/**
	 * @see getOrder
	 */
	public void setOrder(int order);

	/**
	 * Returns the symbol that owns the member.
	 * 
	 * @return Symbol
	 */
	public Symbol getOwnerSymbol();

	/**
	 * Returns the {@code MemberType} of the member of the class declaration.
	 * 
	 * @return MemberType
	 */
	public MemberType getType();

	/**
	 * For a ListType or OptionalType this removes one level only. Simple types return themselves.
	 */
	public MemberType getBaseType();
	
	/**
	 * @see getType
	 */
	public void setType(MemberType type);

	/**
	 * The grammar form of the type, for example "string*" for a list of strings.
	 */
	public String getAbstractType();

	/**
	 * The Java form of the type, for example "List<String>" for a list of strings.
	 */
	public String getJavaType();

}
