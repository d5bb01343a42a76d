/*
 * Resolves names in a parsed grammar into object links and reports naming mistakes, so that later
 * passes can rely on those links. The grammar visit first flags duplicate symbol, phase and
 * specification names and attaches the owning grammar to every element. It then lets the base
 * visitor descend into symbols, phases, declarations, members and code functions. Those visits
 * bind parents, descendants, owners, referenced symbols, member types and function domains, and
 * emit errors or warnings through notify.
 */
package es.telsania.raul.vgen.analysis.semantic;

import es.telsania.raul.vgen.ast.AST;
import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.member.Cardinality;
import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.ast.membertypes.ListType;
import es.telsania.raul.vgen.ast.membertypes.MemberType;
import es.telsania.raul.vgen.ast.membertypes.OptionalType;
import es.telsania.raul.vgen.ast.membertypes.PrimitiveType;
import es.telsania.raul.vgen.ast.membertypes.StringType;
import es.telsania.raul.vgen.ast.membertypes.SymbolType;
import es.telsania.raul.vgen.ast.membertypes.UnknownType;
import es.telsania.raul.vgen.ast.membertypes.WrapperType;
import es.telsania.raul.vgen.ast.phase.AttributesDeclaration;
import es.telsania.raul.vgen.ast.phase.Phase;
import es.telsania.raul.vgen.ast.specification.CodeFunction;
import es.telsania.raul.vgen.ast.specification.CodeSpecification;
import es.telsania.raul.vgen.ast.symbol.AbstractSymbol;
import es.telsania.raul.vgen.ast.symbol.Category;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.generation.java.JavaSpecification;
import es.telsania.raul.vgen.notifications.codes.ErrorCode;
import es.telsania.raul.vgen.notifications.codes.WarningCode;
import es.telsania.raul.vgen.visitors.VisitorTask;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BindingsPhase extends VisitorTask {
	
	public enum Error implements ErrorCode {
		
		REDEFINED_SYMBOL("La categoría o nodo '%s' se ha definido más de una vez"),
		REDEFINED_PHASE("La fase '%s' se ha definido más de una vez"),
		REDEFINED_SPECIFICATION("La Code Specification '%s' se ha definido más de una vez"),
		REPEATED_PARENT("La categoría '%s' está repetida como padre del símbolo '%s'"),
		UNDEFINED_CATEGORY("La categoría '%s' no ha sido definida en CATEGORIES"),
		UNDEFINED_SYMBOL("No existe ningún nodo o categoría con el nombre '%s'"),
		MULTIVALUED_SIMPLE_TYPE("No se puede aplicar * a un tipo primitivo. Java no permite listas de tipos primitivos"),
		OPTIONAL_SIMPLE_TYPE("No se puede aplicar ? a un tipo primitivo (int, float, double, boolean, char, ...)"),
		FUNCTION_COLLISION("La Code Function '%s' debe aparecer siempre con la misma combinación de mayúsculas y minúsculas"),
		INVALID_FUNCTION_DOMAIN("Entre los corchetes de una Code Function debe aparecer un nodo o categoría. No se ha definido '%s' ");
		
		private String messageTemplate; 
		
		Error(String messageTemplate) {
			this.messageTemplate = messageTemplate;
		}

		@Override
		public String messageTemplate() {
			return messageTemplate;
		}
	}
	
	public enum Warning implements WarningCode {
		EXTERNAL_TYPE("La clase '%s' no ha sido generada por VGen. Asegúrese de implementarla");
		
		private String messageTemplate; 
		
		Warning(String messageTemplate) {
			this.messageTemplate = messageTemplate;
		}

		@Override
		public String messageTemplate() {
			return messageTemplate;
		}
	}
	
	/* ------------------------------------------------------------------- */
	
	/**
	 * This method performs several different checks for the later passes to rely on them:
	 * 1) No repeated names for symbols, phases or code specifications 
	 * 2) Setting the containing grammar to symbols, phases and code specifications 
	 */
	@Override
	protected void visit(Grammar grammar) {
		// Duplicates are compared ignoring case, because notRepeated upper-cases the names, so
		// 'Expr' and 'expr' count as a redefinition. The check only notifies and keeps both
		// definitions.
		notRepeated(grammar.symbols(), Symbol::getName, Error.REDEFINED_SYMBOL);
		notRepeated(grammar.phases(), Phase::getName, Error.REDEFINED_PHASE);
		notRepeated(grammar.codeSpecifications(), CodeSpecification::getName, Error.REDEFINED_SPECIFICATION);
		
		// The owning grammar is attached to every element before descending, so it is already set
		// when the child visits run.
		grammar.categories().forEach(cat -> cat.setGrammar(grammar));
		grammar.nodes().forEach(node -> node.setGrammar(grammar));
		grammar.getPhases().forEach(phase -> phase.setGrammar(grammar));
		grammar.getCodeSpecifications().forEach(specificaton -> specificaton.setGrammar(grammar));
		
		super.visit(grammar);
	}
	
	@Override
	protected void visitSymbol(Symbol symbol) {
		// Each repeated parent name is reported once but not removed. For example, parents [A, A]
		// report A once, yet the parent list built below holds category A twice.
		notRepeatedCategories(symbol, symbol.getParentsNames());
		
		/* This way we nice notify when not defined category is used:
		 * Category -> undefCat -> Node { undefCat name } */
		symbol.getParentsNames().forEach(categoryName -> {
			// An undefined parent name matches no Category in the flatMap below. After the error
			// is reported, the symbol simply ends up with fewer parents.
			if (grammar().categories().map(AbstractSymbol::getName).noneMatch(categoryName::equals))
				notify(Error.UNDEFINED_CATEGORY, symbol.start(), categoryName);
		});
		
		// Each parent name expands to every category with that exact, case-sensitive name, in the
		// order of getParentsNames. If a category name was defined twice, both definitions become
		// parents.
		Stream<Category> parents = symbol.getParentsNames().stream()
									.flatMap(name -> grammar().categories().filter(cat -> cat.getName().equals(name)));
		symbol.setParents(parents.toList());
		
		// Filter categories that are (now) parents of 'symbol' to add it as descendant
		grammar().categories()
			.filter(category -> symbol.getParentsNames().contains(category.getName()))
			.forEach(category -> category.addOwnDescendant(symbol));
		
		// Children point back to their owner, and MembersCollisionsCheckings reads that link
		// through getOwnerSymbol to name where an inherited member came from.
		symbol.ownChildren().forEach(child -> child.setOwnerSymbol(symbol));
		
		super.visitSymbol(symbol);
	}
	
	@Override
	protected void visit(Phase phase) {
		// Each declaration learns its phase before super.visit reaches
		// visit(AttributesDeclaration) for it.
		phase.declarations().forEach(declaration -> declaration.setPhase(phase));
		super.visit(phase);
	}
	
	@Override
	protected void visit(AttributesDeclaration declaration) {
		// The lookup matches names exactly. When a name was defined twice, which was already
		// reported as REDEFINED_SYMBOL, findAny may pick either definition.
		Optional<Symbol> targetSymbol = grammar.symbols()
				.filter(symbol -> symbol.getName().equals(declaration.getSymbolName()))
				.findAny();
		
		// When the symbol is unknown, the attributes are still linked to their declaration below,
		// but they are added to no symbol.
		if (targetSymbol.isEmpty())
			notify(Error.UNDEFINED_SYMBOL, declaration);
		else {
			Symbol target = targetSymbol.get();
			declaration.setReferencedSymbol(target);
			// The declared attributes become own attributes of the target symbol, which makes them
			// visible through that symbol to later passes.
			declaration.getAttributes().forEach(target::addOwnAttribute);
		}
		
		declaration.attributes().forEach(att -> att.setDeclaration(declaration));
		
		super.visit(declaration);
	}
	
	
	/**
	 * This method does not call super.visitMember, so this task visits nothing below a member.
	 */
	@Override
	protected void visitMember(Member member) {
		
		// Members checks
		if (member.getCardinality() == Cardinality.MANY && JavaSpecification.primitiveTypes.contains(member.getTypeName()))
			notify(Error.MULTIVALUED_SIMPLE_TYPE, member);
		
		// Both primitive checks only notify, and binding still goes ahead. For example, 'int*'
		// still becomes a ListType over a PrimitiveType.
		if (member.getCardinality() == Cardinality.ZERO_OR_ONE && JavaSpecification.primitiveTypes.contains(member.getTypeName()))
			notify(Error.OPTIONAL_SIMPLE_TYPE, member);
		
		// Bind types
		Optional<Symbol> referencedSymbol = findSymbol(member.getTypeName());
		MemberType type;
		
		// Resolution order matters. A grammar symbol wins over built-in names, then comes 'string'
		// (lower case only), then primitives, then wrappers. Anything else becomes an UnknownType
		// that keeps the written name.
		if (referencedSymbol.isPresent())
			type = new SymbolType(referencedSymbol.get());
		else if (member.getTypeName().equals("string"))
			type = new StringType();
		else if (JavaSpecification.primitiveTypes.contains(member.getTypeName()))
			type = new PrimitiveType(member.getTypeName());
		else if (JavaSpecification.wrappers.contains(member.getTypeName()))
			type = new WrapperType(member.getTypeName());
		else
			type = new UnknownType(member.getTypeName());
				
		// Cardinality wraps the base type once: MANY gives a ListType, ZERO_OR_ONE gives an
		// OptionalType, and any other cardinality leaves the type bare. For example, 'Expr*'
		// becomes ListType(SymbolType(Expr)).
		if (member.getCardinality() == Cardinality.MANY)
			type = new ListType(type);
		else if (member.getCardinality() == Cardinality.ZERO_OR_ONE)
			type = new OptionalType(type);

		member.setType(type);
		
		// Warnings
		if (type.getBaseType() instanceof UnknownType && !member.getTypeName().equalsIgnoreCase("Token")) // ignore aux types
			notify(Warning.EXTERNAL_TYPE, member.start(), member.getBaseType().asJavaType());
	}
	
	@Override
	protected void visit(CodeSpecification specification) {
		// Exact duplicates are removed first, so reusing a function with the same spelling is fine
		// and only spellings that differ in case remain as separate entries. For example, [eval,
		// Eval, eval] gives [eval, Eval], which lower-cases to [eval, eval], so 'eval' is reported
		// once.
		List<String> uniqueNamesCaseSensitive = specification.codeFunctions()
				.map(CodeFunction::getFunctionName)
				.distinct()
				.toList();

		List<String> namesInLowerCase = uniqueNamesCaseSensitive.stream().map(String::toLowerCase).toList();
		List<String> collisions = namesInLowerCase.stream()
										.filter(name -> Collections.frequency(namesInLowerCase, name) > 1)
										.distinct()
										.toList();
		
		// Each collision is reported once, in lower case, at the start of the specification.
		collisions.forEach(name -> notify(Error.FUNCTION_COLLISION, specification.start(), name));
			
		specification.codeFunctions().forEach(function -> function.setSpecification(specification));
		super.visit(specification);
	}

	@Override
	protected void visit(CodeFunction function) {
		// The domain is resolved by exact, case-sensitive name lookup. An unresolved domain leaves
		// the function with none, and super is not called here.
		Optional<Symbol> referencedSymbol = findSymbol(function.getSymbolName());
		
		if (referencedSymbol.isPresent())
			function.setDomain(referencedSymbol.get());
		else
			notify(Error.INVALID_FUNCTION_DOMAIN, function.start(), function.getSymbolName());
	}
	
	private <T extends AST> void notRepeated(Stream<T> elements, Function<T, String> getName, Error error) {
		// Elements are grouped by upper-cased name, and each group with more than one element
		// yields one notification listing every element's start. For example, phases 'Check' and
		// 'CHECK' produce one REDEFINED_PHASE for 'CHECK' at both positions.
		Stream<Map.Entry<String, List<T>>> repeated = elements.collect(Collectors.groupingBy(element -> getName.apply(element).toUpperCase()))
													.entrySet()
													.stream()
													.filter(entry -> entry.getValue().size() > 1);
												
		repeated.forEach(entry ->
				notify(error, entry.getValue().stream().map(AST::start), entry.getKey()));
	}
	
	private void notRepeatedCategories(Symbol symbol, List<String> categoryNames) {
		// Unlike notRepeated, this comparison is case-sensitive, so 'A' and 'a' are not treated as
		// repeats.
		Stream<String> repeatedCategories = categoryNames.stream()
				.filter(name -> Collections.frequency(categoryNames, name) > 1)
				.distinct();

		repeatedCategories.forEach(categoryName -> 
			notify(Error.REPEATED_PARENT, symbol.start(), categoryName, symbol.getName()));
	}

	/**
	 * The lookup is case-sensitive and returns empty when nothing matches. When several symbols
	 * share the name, it returns an arbitrary one of them.
	 */
	private Optional<Symbol> findSymbol(String name) {
		return grammar.symbols()
				.filter(symbol -> symbol.getName().equals(name))
				.findAny();
	}
}
