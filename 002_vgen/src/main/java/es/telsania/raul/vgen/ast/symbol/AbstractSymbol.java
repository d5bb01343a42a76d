package es.telsania.raul.vgen.ast.symbol;

import es.telsania.raul.vgen.ast.AbstractAST;
import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.member.Attribute;
import es.telsania.raul.vgen.ast.member.Child;
import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.extensions.StringExtension;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.antlr.v4.runtime.Token;

/**
 * Shared base of Category and Node. Name, parent names and own children come from the parser.
 * Order, grammar, parents and attributes are filled in later during the semantic checks, and the
 * methods that use them need those checks to have run.
 */
public abstract class AbstractSymbol extends AbstractAST implements Symbol {

	/**
	 * Create a new Symbol from name and ast contexts of parents names and ownChildren children
	 * @param name
	 * @param parentsNames Antlr contexts of parents names
	 * @param ownChildren Antlr contexts of ownChildren children
	 */
	protected AbstractSymbol(Object name, Object parentsNames, Object ownChildren) {
		// A Token contributes its text; any other value is cast to String.
		this.name=name instanceof Token ? ((Token) name).getText() : (String) name;
		this.parentsNames = getStringsFromTokens(parentsNames);
		this.ownChildren = getNodesFromContexts(ownChildren);

		// Checked after conversion, so a Token whose text is blank is rejected as well.
		Precondition.notBlank(this.name);
		updatePositions(name, parentsNames, ownChildren);
	}

	/**
	 * Gets a string representation of the AST construction rule originated in
	 * the abstract grammar.
	 *
	 * @return " : ParentNames -> OwnChildren ".
	 */
	@Override
	public String getAbstractRule(boolean declaredName) {
		// Needs both grammar and parents to be set. The grammar's AST category is left out. For
		// example, a symbol "sum" with parents the AST category and "expr" gives "sum: expr -> "
		// followed by the child declarations; with only the AST category as parent, the colon part
		// is empty.
		final var categories = parents()
			.filter(cat -> cat!=getGrammar().getASTCategory())
			.map(Symbol::getName)
			.collect(Collectors.collectingAndThen(Collectors.joining(", "), text -> text.isEmpty() ? "" : ": " + text));
		final var children = ownChildren()
				.map(c -> c.getAbstractDeclaration(declaredName))
				.collect(Collectors.joining(" "));

		return "%s%s -> %s".formatted(getName(), categories, children);
	}

	/**
	 * Gets the name of this symbol.
	 *
	 * @return name of this symbol.
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Gets the list of parents names of this symbol.
	 *
	 * @return list of parents names of this symbol.
	 */
	@Override
	public List<String> getParentsNames() {
		return this.parentsNames;
	}

	/**
	 * Gets the list of children of this Symbol.
	 *
	 * @return list of children of this Symbol.
	 */
	@Override
	public List<Child> getOwnChildren() {
		return this.ownChildren;
	}

	/**
	 * Gets the stream of children of this Symbol.
	 *
	 * @return stream of children of this Symbol.
	 */
	@Override
	public Stream<Child> ownChildren() {
		return this.ownChildren.stream();
	}

	/**
	 * Gets the type name in Java. It's the name with the first letter uppercase.
	 * @return The type name in Java.
	 */
	@Override
	public String asJavaType() {
		return StringExtension.toUpperFirst(getName());
	}

	/**
	 * Gets the ID of this Symbol. This ID is calculated from a alphabetical order among all symbols of the
	 * abstract grammar. This number is assigned when the abstract grammar is semantically checked. Before
	 * that, the order is 0.
	 * @return The ID of this Symbol.
	 */
	@Override
	public int getOrder() {
		return order;
	}

	/**
	 * Sets the ID of this Symbol. Besides this setter, every symbol contains a reference to the Grammar in
	 * where it is used. Since this is a property that is assigned before the semantic checks, every symbol's
	 * getter for a property that depends on the grammar (like ancestors()) must be done in the "visit" methods
	 * of the type checker.
	 * @param order of this Symbol
	 */
	@Override
	public void setOrder(int order) {
		// Order must be non-negative; 0 is also the value before the semantic checks assign one.
		Precondition.isTrue(order>=0);
		this.order=order;
	}

	/**
	 * Gets the grammar where this Symbol is used.
	 * @return The grammar that contains this Symbol.
	 */
	@Override
	public Grammar getGrammar() {
		return grammar;
	}


	/**
	 * Sets the grammar of this Symbol. This is done in the Grammar definition when the symbols are
	 * being assigned to a grammar.
	 * @param grammar to set.
	 */
	@Override
	public void setGrammar(Grammar grammar) {
		Precondition.notNull(grammar);
		this.grammar=grammar;
	}

	/**
	 * Gets the stream of parent categories.
	 * @return The stream of parent categories.
	 */
	@Override
	public Stream<Category> parents() {
		// Parents is null until setParents runs, so this method and everything built on it
		// (ancestors, inherited and all members) throws NullPointerException before the semantic
		// checks.
		return parents.stream();
	}

	/**
	 * Set the collection of parent categories.
	 * @param categories The collection of parent categories.
	 */
	@Override
	public void setParents(List<Category> categories) {
		Precondition.notNull(categories);
		// Stored without copying.
		this.parents=categories;
	}

	/**
	 * Gets the collection of parent categories.
	 * @return The collection of parent categories.
	 */
	@Override
	public List<Category> getParents() {
		return parents;
	}

	/**
	 * Gets the stream of ancestors of this Symbol, without repetitions.
	 * @return The stream of ancestors of this Symbol.
	 */
	@Override
	public Stream<Category> ancestors() {
		// Each parent comes before its own ancestors. distinct() drops a category reached through
		// two parents. The parent graph must be acyclic, or this recursion does not end.
		return parents()
				   .flatMap(p -> Stream.concat(Stream.of(p), p.ancestors()))
				   .distinct();
	}

	/**
	 * Add an own attribute to this Symbol.
	 * @param attribute to add.
	 */
	@Override
	public void addOwnAttribute(Attribute attribute) {
		Precondition.notNull(attribute);
		// No check for duplicate names among own attributes.
		ownAttributes.add(attribute);
	}

	/**
	 * Gets the attributes owned by this Symbol.
	 * @return The attributes owned by this Symbol.
	 */
	@Override
	public List<Attribute> getOwnAttributes() {
		return ownAttributes;
	}


	/**
	 * Gets the attribute owned by this Symbol.
	 * @return The stream of own attributes owned by this Symbol.
	 */
	@Override
	public Stream<Attribute> ownAttributes() {
		return ownAttributes.stream();
	}

	private List<Attribute> ownAttributes = new ArrayList<>();

	/**
	 * Gets a stream of all the members owned by this Symbol, including children and attributes.
	 * @return A stream of all the members owned by this Symbol.
	 */
	@Override
	public Stream<Member> ownMembers() {
		// Children come first, then attributes.
		return Stream.concat(ownChildren(), ownAttributes());
	}

	/**
	 * Gets a stream of all the children of this Symbol, including inherited children.
	 * @return A stream of all the children of this Symbol.
	 */
	@Override
	public Stream<Child> allChildren() {
		// Inherited children come before own ones. Own children are not deduplicated against
		// inherited ones, so a redeclared name appears twice.
		return Stream.concat(inheritedChildren(), ownChildren());
	}

	/**
	 * Gets a stream of all the inherited children of this Symbol.
	 * @return A stream of all the inherited children of this Symbol.
	 */
	@Override
	public Stream<Child> inheritedChildren() {
		// Inherited children are deduplicated by case-insensitive name, and the first parent in
		// order wins.
		return distinct(parents().flatMap(Symbol::allChildren));
	}

	/**
	 * Gets a stream of all the attributes of this Symbol, including inherited attributes.
	 * @return A stream of all the attributes of this Symbol.
	 */
	@Override
	public Stream<Attribute> allAttributes() {
		return Stream.concat(inheritedAttributes(), ownAttributes());
	}

	/**
	 * Gets a stream of all the inherited attributes of this symbol, that is, the attributes of its parents
	 * and their ancestors, without repeated names.
	 * @return Stream of the inherited attributes.
	 */
	@Override
	public Stream<Attribute> inheritedAttributes() {
		return distinct(parents().flatMap(Symbol::allAttributes));
	}

	/**
	 * A stream of all the members of this symbol, including children and attributes inherited and not inherited.
	 * @return A stream of all the members of this symbol.
	 */
	@Override
	public Stream<Member> allMembers() {
		// Children and then attributes; a child and an attribute with the same name both appear.
		return Stream.concat(allChildren(), allAttributes());
	}

	/**
	 * Gets the stream of all the descendants of this symbol that are nodes.
	 * @return The stream of all the descendant nodes of this symbol.
	 */
	@Override
	public Stream<Node> allDescendantNodes() {
		return allDescendants()
				.filter(Node.class::isInstance)
				.map(Node.class::cast);
	}

	/**
	 * Gets the stream of all the symbols included in the subtree of this category. This symbol, included.
	 * @return The stream of all the symbols included in the subtree of this category.
	 */
	@Override
	public Stream<Symbol> symbolsInSubTree() {
		// This symbol comes first. For a Node the stream holds only itself.
		return Stream.concat(Stream.of(this), allDescendants());
	}

	/**
	 * Filters the members in the stream ignoring repeated members.
	 * @param members to filter.
	 * @param <T> Type of member: inherits from Member.
	 * @return A stream with different members names.
	 */
	private <T extends Member> Stream<T> distinct(Stream<T> members) {
		// The key is the upper-cased name, so "value" and "Value" collide. The merge keeps the
		// first member seen, and LinkedHashMap keeps encounter order. Example: parents A [x, y]
		// and B [X, z] give x, y, z.
		return members
						.collect(Collectors.toMap(c -> c.getName().toUpperCase(), c -> c, (e1, e2) -> e1, LinkedHashMap::new))
						.values().stream();
	}

	private String name;

	private List<String> parentsNames;

	private List<Child> ownChildren;

	private int order;

	private Grammar grammar;

	/**
	 * The parents of this symbol. This collection is constructed from the parents names during the
	 * semantic checks.
	 */
	private List<Category> parents;
}
