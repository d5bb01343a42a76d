/*
 * Checks the structural invariants of a parsed Grammar, but only when Java assertions are enabled.
 * The invariants cover unique names, back-references from each element to its owner, order indices
 * that match list positions, names that agree with resolved references, and member cardinality
 * that agrees with member type. process runs assertAST inside an assert statement, so with
 * assertions off the grammar is never walked. assertAST stores the grammar in the shared field
 * that every helper reads, then assertGrammar descends through categories, nodes, phases and code
 * specifications down to their members and functions. The first failed check throws
 * AssertionError.
 */
package es.telsania.raul.vgen.debug;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.member.Attribute;
import es.telsania.raul.vgen.ast.member.Cardinality;
import es.telsania.raul.vgen.ast.member.Child;
import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.ast.membertypes.ListType;
import es.telsania.raul.vgen.ast.membertypes.OptionalType;
import es.telsania.raul.vgen.ast.membertypes.PrimitiveType;
import es.telsania.raul.vgen.ast.membertypes.StringType;
import es.telsania.raul.vgen.ast.membertypes.SymbolType;
import es.telsania.raul.vgen.ast.membertypes.WrapperType;
import es.telsania.raul.vgen.ast.phase.AttributesDeclaration;
import es.telsania.raul.vgen.ast.phase.Phase;
import es.telsania.raul.vgen.ast.specification.CodeFunction;
import es.telsania.raul.vgen.ast.specification.CodeSpecification;
import es.telsania.raul.vgen.ast.symbol.Category;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.core.Task;
import es.telsania.raul.vgen.generation.java.JavaSpecification;
import es.telsania.raul.vgen.notifications.Registry;

import java.util.List;
import java.util.stream.Stream;

/**
 * Permite comprobar un AST de una {@link Grammar}. Principalmente comprueba los requisitos que
 * tiene que cumplir la gramática, las restricciones del lenguaje VisitorGen.
 *
 * Principalmente comprueba la debug de la estructura, que no haya problemas entre
 *   - El orden de las declaraciones
 *   - Nombres duplicados
 *   - Nombres de los tipos incorrectos
 *   - Elementos propios/heredados no sincronizados
 *   - ...
 */
public class AssertGrammar implements Task {

    /**
     * Set at the start of each walk; helpers use it for identity and membership checks, so it must
     * be assigned before any helper runs.
     */
    private Grammar grammar;

    /**
     * Problems are reported by throwing AssertionError, never as entries in the returned Registry.
     * With assertions off, the grammar is not walked.
     */
    @Override
    public Registry process(Grammar grammar) {
        // The returned Registry is freshly created and nothing is added to it, so callers never
        // see problems from this task as notifications.
        assert assertAST(grammar);
        return new Registry();
    }

    /**
     * Always returns true so it can serve as an assert condition; failures come only from the
     * asserts nested inside the helpers.
     */
    private boolean assertAST(Grammar grammar) {
        this.grammar = grammar;
        assertGrammar();

        return true;
    }

    private void assertGrammar() {
        // Names are compared ignoring case: symbols "Expr" and "EXPR" collapse to one distinct
        // name, giving a count of 1 against 2, so the assertion fails.
        assert grammar.symbols()
                .map(Symbol::getName)
                .map(String::toUpperCase)
                .distinct()
                .count() == grammar.symbols().count()
                : "No puede haber dos symbol con el mismo nombre";
        // Uses ==, not equals: each symbol must point back to this exact Grammar instance.
        assert grammar.symbols().allMatch(symbol -> symbol.getGrammar() == grammar);

        // Phases follow the same case-insensitive uniqueness rule, with the count taken from
        // getPhases().size().
        assert grammar.phases()
                .map(Phase::getName)
                .map(String::toUpperCase)
                .distinct()
                .count() == grammar.getPhases().size()
                : "No puede haber dos fases con el mismo nombre";
        assert grammar.phases().allMatch(phase -> phase.getGrammar() == grammar);

        assert grammar.codeSpecifications()
                .map(CodeSpecification::getName)
                .map(String::toUpperCase)
                .distinct()
                .count() == grammar.getCodeSpecifications().size()
                : "No puede haber dos Code Specifications con el mismo nombre";
        assert grammar.codeSpecifications().allMatch(specification -> specification.getGrammar() == grammar);

        // The root category must exist, be named exactly "AST" and be registered among the
        // grammar's categories.
        assert grammar.getASTCategory() != null;
        assert grammar.getASTCategory().getName().equals("AST");
        assert grammar.getCategories().contains(grammar.getASTCategory());

        // Each order index must equal the element's position in its list, e.g. the third node must
        // have order 2; a gap or a repeated index fails.
        for (int i = 0; i < grammar.getNodes().size(); i++)
            assert grammar.getNodes().get(i).getOrder() == i;
        for (int i = 0; i < grammar.getCategories().size(); i++)
            assert grammar.getCategories().get(i).getOrder() == i;
        for (int i = 0; i < grammar.getPhases().size(); i++)
            assert grammar.getPhases().get(i).getOrder() == i;

        // Categories and nodes both pass through assertSymbol; categories also get the descendant
        // checks.
        grammar.categories().forEach(this::assertCategory);
        grammar.nodes().forEach(this::assertNode);

        grammar.getPhases().forEach(this::assertPhase);
        grammar.getCodeSpecifications().forEach(this::assertCodeSpecification);
    }

    private void assertCategory(Category category) {
        assertSymbol(category);

        // Descendants must be unique and belong to this grammar, and each must list this category
        // as a parent, which pairs with the reverse check on parents in assertSymbol.
        assert category.ownDescendants().distinct().count() == category.ownDescendants().count();
        assert category.ownDescendants().allMatch(symbol -> grammar.getCategories().contains(symbol) || grammar.getNodes().contains(symbol));
        assert category.ownDescendants().allMatch(descendant -> descendant.getParents().contains(category));
    }

    private void assertNode(Node node) {
        assertSymbol(node);
    }

    private void assertSymbol(Symbol symbol) {
        Assert.notBlank(symbol.getName());

        // Symbol names may not match, ignoring case, any Java primitive or wrapper name, "String",
        // "Position", "Token", or "Abstract" followed by any category name.
        assert JavaSpecification.primitiveTypes.stream().noneMatch(symbol.getName()::equalsIgnoreCase);
        assert JavaSpecification.wrappers.stream().noneMatch(symbol.getName()::equalsIgnoreCase);
        assert !symbol.getName().equalsIgnoreCase("String");
        assert Stream.of("Position", "Token").noneMatch(symbol.getName()::equalsIgnoreCase);
        assert symbol.getGrammar().categories().map(cat -> "Abstract" + cat.getName()).noneMatch(symbol.getName()::equalsIgnoreCase);

        // Parent names and resolved parents are parallel lists: they must have equal length, and
        // entry i of each must name the same category.
        assert symbol.getParentsNames().size() == symbol.getParents().size();
        for (int i = 0; i < symbol.getParentsNames().size(); i++) {
            Assert.areEquals(symbol.getParentsNames().get(i), symbol.getParents().get(i).getName());
        }

        assert symbol.getParentsNames().stream().distinct().count() == symbol.getParentsNames().size();
        assert symbol.parents().allMatch(grammar.getCategories()::contains);
        assert symbol.parents().allMatch(category -> category.getOwnDescendants().contains(symbol));

        // Only the root may lack parents: a symbol with no parents must be the AST category
        // itself, and any other symbol must be neither that object nor named "AST".
        if (symbol.getParents().isEmpty()) {
            Assert.areSameObject(symbol, grammar.getASTCategory());
            Assert.areEquals(symbol.getName(), "AST");
        } else {
            Assert.notSameObject(symbol, grammar.getASTCategory());
            Assert.notEquals(symbol.getName(), "AST");
        }

        assert symbol.ownChildren().allMatch(child -> child.getOwnerSymbol() == symbol);
        for (int i = 0; i < symbol.getOwnChildren().size(); i++) {
            assert symbol.getOwnChildren().get(i).getOrder() == i;
        }

        // Every own attribute must belong to one of this grammar's phases and point back to this
        // symbol.
        assert symbol.ownAttributes().allMatch(attribute -> grammar.getPhases().contains(attribute.getPhase()));
        assert symbol.ownAttributes().allMatch(attribute -> attribute.getOwnerSymbol() == symbol);

        // No two members reachable through allMembers may share a name when case is ignored.
        assert symbol.allMembers().map(Member::getName).map(String::toUpperCase).distinct().count() == symbol.allMembers().count();

        symbol.ownChildren().forEach(this::assertChild);
    }

    private void assertPhase(Phase phase) {
        Assert.notBlank(phase.getName());

        // Phase names may not match, ignoring case, any of the four listed names.
        assert Stream.of("Visitor", "DefaultVisitor", "ASTPrinter", "ExceptionThrowerVisitor").noneMatch(phase.getName()::equalsIgnoreCase);
        assert phase.declarations().distinct().count() == phase.declarations().count();
        assert phase.declarations().allMatch(declaration -> declaration.getPhase() == phase);
        for (int i = 0; i < phase.getDeclarations().size(); i++)
            assert phase.getDeclarations().get(i).getOrder() == i;

        phase.declarations().forEach(this::assertDeclaration);
    }

    private void assertDeclaration(AttributesDeclaration declaration) {
        // The declaration's textual symbol name must equal the name of the symbol it resolved to,
        // and that symbol must be a category or node of this grammar.
        Assert.areEquals(declaration.getSymbolName(), declaration.getReferencedSymbol().getName());

        assert grammar.getCategories().contains(declaration.getReferencedSymbol()) || grammar.getNodes().contains(declaration.getReferencedSymbol());
        assert declaration.attributes().distinct().count() == declaration.attributes().count();
        assert declaration.attributes().allMatch(attribute -> attribute.getDeclaration() == declaration);
        assert grammar.getPhases().contains(declaration.getPhase());
        for (int i = 0; i < declaration.getAttributes().size(); i++)
            assert declaration.getAttributes().get(i).getOrder() == i;

        declaration.attributes().forEach(this::assertAttribute);
    }

    private void assertChild(Child child) {
        assertMember(child);
    }

    private void assertAttribute(Attribute attribute) {
        assertMember(attribute);
        assert attribute.getDirection() != null;
        assert grammar.getPhases().contains(attribute.getPhase());
    }

    private void assertMember(Member member) {
        Assert.notBlank(member.getName());
        assert JavaSpecification.reservedWords.stream().noneMatch(member.getName()::equalsIgnoreCase);
        // A declared name, when present, must match the member's name exactly.
        member.getDeclaredName().ifPresent(declaredName -> Assert.areEquals(declaredName, member.getName()));
        Assert.notBlank(member.getTypeName());
        // The stored type name must equal the text the base type reports through asAbstractType.
        Assert.areEquals(member.getTypeName(), member.getBaseType().asAbstractType());

        assert member.getCardinality() != null;
        // Cardinality fixes the outer type: ZERO_OR_ONE requires OptionalType, MANY requires
        // ListType, and any other cardinality allows neither.
        if (member.getCardinality() == Cardinality.ZERO_OR_ONE) {
            assert member.getType() instanceof OptionalType;
        } else if (member.getCardinality() == Cardinality.MANY) {
            assert member.getType() instanceof ListType;
        } else {
            assert !(member.getType() instanceof OptionalType || member.getType() instanceof ListType);
        }

        // The base type is never itself optional or a list, so at most one wrapping level exists.
        assert !(member.getBaseType() instanceof OptionalType || member.getBaseType() instanceof ListType);

        // Wrapped types cannot hold primitives: a MANY member of base type int would be a ListType
        // over a PrimitiveType and would fail here.
        if ((member.getType() instanceof OptionalType || member.getType() instanceof ListType)) {
            assert !(member.getBaseType() instanceof PrimitiveType);
        }

        // A SymbolType base must name a symbol and reference it by identity; any other base type
        // must not share its exact name with a symbol.
        if (member.getBaseType() instanceof SymbolType type) {
            Assert.areEquals(member.getTypeName(), type.getSymbol().getName());
            assert grammar.symbols().anyMatch(symbol -> symbol == type.getSymbol());
        } else {
            assert grammar.symbols().noneMatch(symbol -> symbol.getName().equals(member.getTypeName()));
        }

        // Each of these checks runs in both directions: the type name is in the primitive set
        // exactly when the base type is primitive, and the same holds for wrappers and strings.
        if (member.getBaseType() instanceof PrimitiveType) {
            assert JavaSpecification.primitiveTypes.contains(member.getTypeName());
        } else {
            assert !JavaSpecification.primitiveTypes.contains(member.getTypeName());
        }

        if (member.getBaseType() instanceof WrapperType) {
            assert JavaSpecification.wrappers.contains(member.getTypeName());
        } else {
            assert !JavaSpecification.wrappers.contains(member.getTypeName());
        }

        if (member.getBaseType() instanceof StringType) {
            // The string base type is spelled in lowercase as "string".
            assert member.getTypeName().equals("string");
        } else {
            assert !member.getTypeName().equals("string");
        }

        // The owner must be one of this grammar's symbols, compared by identity.
        assert grammar.symbols().anyMatch(symbol -> symbol == member.getOwnerSymbol());
    }

    private void assertCodeSpecification(CodeSpecification specification) {
        assert !specification.getName().isBlank();

        // Exact duplicates are dropped first, so only names differing just by case fail: "visit",
        // "visit", "Visit" give a unique list of 2 that collapses to 1 when uppercased.
        List<String> uniqueNames = specification.codeFunctions()
                .map(CodeFunction::getFunctionName)
                .distinct()
                .toList();
        assert uniqueNames.size() == uniqueNames.stream().map(String::toUpperCase).distinct().count();

        assert specification.codeFunctions().allMatch(function -> function.getSpecification() == specification);

        specification.getCodeFunctions().forEach(this::assertCodeFunction);
    }

    private void assertCodeFunction(CodeFunction function) {
        assert !function.getFunctionName().isBlank();
        assert !function.getSymbolName().isBlank();
        // The function's domain must be the symbol that its symbol name refers to, matched by
        // exact name.
        assert function.getDomain().getName().equals(function.getSymbolName());
    }
}
