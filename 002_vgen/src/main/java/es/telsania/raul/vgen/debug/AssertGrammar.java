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

    private Grammar grammar;
    /**
     * Computed once, when the class is initialised. With assertions off, process returns an empty
     * Registry without walking the grammar.
     */
    private static final boolean assertionsOff = !AssertGrammar.class.desiredAssertionStatus();


    /**
     * Problems are reported by throwing AssertionError, never as entries in the returned Registry.
     */
    @Override
    public Registry process(Grammar grammar) {
        if (assertionsOff || assertAST(grammar))
            return new Registry();
        throw new AssertionError();
    }

    private boolean assertAST(Grammar grammar) {
        this.grammar = grammar;
        assertGrammar();

        return true;
    }

    /**
     * Names are compared case-insensitively, so "Expr" and "EXPR" count as duplicates. Every
     * element must also point back to this same grammar instance.
     */
    private void assertGrammar() {
        if (!assertionsOff &&
                grammar.symbols()
                        .map(Symbol::getName)
                        .map(String::toUpperCase)
                        .distinct()
                        .count() != grammar.symbols().count()
        ) throw new AssertionError("No puede haber dos symbol con el mismo nombre");
        if (!assertionsOff && !grammar.symbols().allMatch(symbol -> symbol.getGrammar() == grammar))
            throw new AssertionError();

        if (!assertionsOff &&
                grammar.phases()
                        .map(Phase::getName)
                        .map(String::toUpperCase)
                        .distinct()
                        .count() != grammar.getPhases().size()
        ) throw new AssertionError("No puede haber dos fases con el mismo nombre");
        if (!assertionsOff && !grammar.phases().allMatch(phase -> phase.getGrammar() == grammar))
            throw new AssertionError();

        if (!assertionsOff &&
                grammar.codeSpecifications()
                        .map(CodeSpecification::getName)
                        .map(String::toUpperCase)
                        .distinct()
                        .count() != grammar.getCodeSpecifications().size()
        ) throw new AssertionError("No puede haber dos Code Specifications con el mismo nombre");
        if (!assertionsOff && !grammar.codeSpecifications().allMatch(specification -> specification.getGrammar() == grammar))
            throw new AssertionError();

        // Root category: it must exist, be named exactly "AST" and be one of the grammar's
        // categories.
        if (!assertionsOff && grammar.getASTCategory() == null)
            throw new AssertionError();
        if (!assertionsOff && !grammar.getASTCategory().getName().equals("AST"))
            throw new AssertionError();
        if (!assertionsOff && !grammar.getCategories().contains(grammar.getASTCategory()))
            throw new AssertionError();

        // Each list position must equal the element's order, e.g. the third node must have order
        // 2.
        for (int i = 0; i < grammar.getNodes().size(); i++)
            if (!assertionsOff && grammar.getNodes().get(i).getOrder() != i) throw new AssertionError();
        for (int i = 0; i < grammar.getCategories().size(); i++)
            if (!assertionsOff && grammar.getCategories().get(i).getOrder() != i) throw new AssertionError();
        for (int i = 0; i < grammar.getPhases().size(); i++)
            if (!assertionsOff && grammar.getPhases().get(i).getOrder() != i) throw new AssertionError();

        // Categories are visited before nodes. Both go through assertSymbol.
        grammar.categories().forEach(this::assertCategory);
        grammar.nodes().forEach(this::checkNode);

        grammar.getPhases().forEach(this::assertPhase);
        grammar.getCodeSpecifications().forEach(this::assertCodeSpecification);
    }

    /**
     * Own descendants must be unique, must belong to this grammar, and must list this category
     * among their parents.
     */
    private void assertCategory(Category category) {
        assertSymbol(category);

        if (!assertionsOff && category.ownDescendants().distinct().count() != category.ownDescendants().count())
            throw new AssertionError();
        if (!assertionsOff && !category.ownDescendants().allMatch(symbol -> grammar.getCategories().contains(symbol) || grammar.getNodes().contains(symbol)))
            throw new AssertionError();
        if (!assertionsOff && !category.ownDescendants().allMatch(descendant -> descendant.getParents().contains(category)))
            throw new AssertionError();
    }

    private void checkNode(Node node) {
        assertSymbol(node);
    }

    /**
     * Shared checks for categories and nodes. A symbol's name must not clash with the generated
     * code's type names.
     */
    private void assertSymbol(Symbol symbol) {
        Assert.notBlank(symbol.getName());

        // Rejects, ignoring case, Java primitive and wrapper names, String, Position and Token.
        if (!assertionsOff && !JavaSpecification.primitiveTypes.stream().noneMatch(symbol.getName()::equalsIgnoreCase))
            throw new AssertionError();
        if (!assertionsOff && !JavaSpecification.wrappers.stream().noneMatch(symbol.getName()::equalsIgnoreCase))
            throw new AssertionError();
        if (!assertionsOff && symbol.getName().equalsIgnoreCase("String"))
            throw new AssertionError();
        if (!assertionsOff && !Stream.of("Position", "Token").noneMatch(symbol.getName()::equalsIgnoreCase))
            throw new AssertionError();
        // A category named Expression reserves "AbstractExpression", so no symbol may take that
        // name.
        if (!assertionsOff && !symbol.getGrammar().categories().map(cat -> "Abstract" + cat.getName()).noneMatch(symbol.getName()::equalsIgnoreCase))
            throw new AssertionError();

        // getParentsNames and getParents are parallel lists: entry i of one must name entry i of
        // the other.
        if (!assertionsOff && symbol.getParentsNames().size() != symbol.getParents().size())
            throw new AssertionError();
        for (int i = 0; i < symbol.getParentsNames().size(); i++) {
            Assert.areEquals(symbol.getParentsNames().get(i), symbol.getParents().get(i).getName());
        }

        // Parents must be unique categories of this grammar that list the symbol back as a
        // descendant.
        if (!assertionsOff && symbol.getParentsNames().stream().distinct().count() != symbol.getParentsNames().size())
            throw new AssertionError();
        if (!assertionsOff && !symbol.parents().allMatch(grammar.getCategories()::contains))
            throw new AssertionError();
        if (!assertionsOff && !symbol.parents().allMatch(category -> category.getOwnDescendants().contains(symbol)))
            throw new AssertionError();

        // Only the AST category may have no parents. Every other symbol needs at least one.
        if (symbol.getParents().isEmpty()) {
            Assert.areSameObject(symbol, grammar.getASTCategory());
            Assert.areEquals(symbol.getName(), "AST");
        } else {
            Assert.notSameObject(symbol, grammar.getASTCategory());
            Assert.notEquals(symbol.getName(), "AST");
        }

        // Children must point back to this symbol and be numbered 0, 1, 2… in list order.
        if (!assertionsOff && !symbol.ownChildren().allMatch(child -> child.getOwnerSymbol() == symbol))
            throw new AssertionError();
        for (int i = 0; i < symbol.getOwnChildren().size(); i++) {
            if (!assertionsOff && symbol.getOwnChildren().get(i).getOrder() != i)
                throw new AssertionError();
        }

        if (!assertionsOff && !symbol.ownAttributes().allMatch(attribute -> grammar.getPhases().contains(attribute.getPhase())))
            throw new AssertionError();
        if (!assertionsOff && !symbol.ownAttributes().allMatch(attribute -> attribute.getOwnerSymbol() == symbol))
            throw new AssertionError();

        // Covers every member the symbol has, not just its own. Names must be unique ignoring
        // case.
        if (!assertionsOff && symbol.allMembers().map(Member::getName).map(String::toUpperCase).distinct().count() != symbol.allMembers().count())
            throw new AssertionError();

        symbol.ownChildren().forEach(this::assertChild);
    }

    /**
     * These names are refused, ignoring case, so a phase cannot share a name with a generated
     * visitor class.
     */
    private void assertPhase(Phase phase) {
        Assert.notBlank(phase.getName());

        if (!assertionsOff && !Stream.of("Visitor", "DefaultVisitor", "ASTPrinter", "ExceptionThrowerVisitor").noneMatch(phase.getName()::equalsIgnoreCase))
            throw new AssertionError();
        // Declarations must be unique, point back to this phase and be numbered in list order.
        if (!assertionsOff && phase.declarations().distinct().count() != phase.declarations().count())
            throw new AssertionError();
        if (!assertionsOff && !phase.declarations().allMatch(declaration -> declaration.getPhase() == phase))
            throw new AssertionError();
        for (int i = 0; i < phase.getDeclarations().size(); i++)
            if (!assertionsOff && phase.getDeclarations().get(i).getOrder() != i)
                throw new AssertionError();

        phase.declarations().forEach(this::assertDeclaration);
    }

    /**
     * The symbol name written in the declaration must match the symbol it resolved to, and that
     * symbol must belong to this grammar.
     */
    private void assertDeclaration(AttributesDeclaration declaration) {
        Assert.areEquals(declaration.getSymbolName(), declaration.getReferencedSymbol().getName());

        if (!assertionsOff && !grammar.getCategories().contains(declaration.getReferencedSymbol()) && !grammar.getNodes().contains(declaration.getReferencedSymbol()))
            throw new AssertionError();
        // Attributes must be unique, point back to this declaration and be numbered in list order.
        if (!assertionsOff && declaration.attributes().distinct().count() != declaration.attributes().count())
            throw new AssertionError();
        if (!assertionsOff && !declaration.attributes().allMatch(attribute -> attribute.getDeclaration() == declaration))
            throw new AssertionError();
        if (!assertionsOff && !grammar.getPhases().contains(declaration.getPhase()))
            throw new AssertionError();
        for (int i = 0; i < declaration.getAttributes().size(); i++)
            if (!assertionsOff && declaration.getAttributes().get(i).getOrder() != i)
                throw new AssertionError();

        declaration.attributes().forEach(this::assertAttribute);
    }

    private void assertChild(Child child) {
        assertMember(child);
    }

    /**
     * Attributes need a direction and a phase of this grammar, on top of the checks shared with
     * children.
     */
    private void assertAttribute(Attribute attribute) {
        assertMember(attribute);
        if (!assertionsOff && attribute.getDirection() == null)
            throw new AssertionError();
        if (!assertionsOff && !grammar.getPhases().contains(attribute.getPhase()))
            throw new AssertionError();
    }

    /**
     * Checks shared by children and attributes.
     */
    private void assertMember(Member member) {
        Assert.notBlank(member.getName());
        // Member names must not be Java reserved words, ignoring case.
        if (!assertionsOff && !JavaSpecification.reservedWords.stream().noneMatch(member.getName()::equalsIgnoreCase))
            throw new AssertionError();
        // A declared name, if present, must equal the member name.
        member.getDeclaredName().ifPresent(declaredName -> Assert.areEquals(declaredName, member.getName()));
        Assert.notBlank(member.getTypeName());
        Assert.areEquals(member.getTypeName(), member.getBaseType().asAbstractType());

        if (!assertionsOff && member.getCardinality() == null)
            throw new AssertionError();
        // Cardinality and type must agree: ZERO_OR_ONE needs OptionalType, MANY needs ListType,
        // and any other cardinality allows neither.
        if (member.getCardinality() == Cardinality.ZERO_OR_ONE) {
            if (!assertionsOff && !(member.getType() instanceof OptionalType))
                throw new AssertionError();
        } else if (member.getCardinality() == Cardinality.MANY) {
            if (!assertionsOff && !(member.getType() instanceof ListType))
                throw new AssertionError();
        } else if (!assertionsOff && ((member.getType() instanceof OptionalType) || (member.getType() instanceof ListType)))
            throw new AssertionError();

        // The base type is the element type, so it is never itself Optional or List. Nesting is
        // not allowed.
        if (!assertionsOff && (member.getBaseType() instanceof OptionalType || member.getBaseType() instanceof ListType))
            throw new AssertionError();

        // An Optional or List must not wrap a primitive base type.
        if ((member.getType() instanceof OptionalType || member.getType() instanceof ListType)) {
            if (!assertionsOff && member.getBaseType() instanceof PrimitiveType)
                throw new AssertionError();
        }

        // A symbol type must name its symbol and hold the very instance stored in the grammar. Any
        // other type name must not match a symbol name.
        if (member.getBaseType() instanceof SymbolType type) {
            Assert.areEquals(member.getTypeName(), type.getSymbol().getName());
            if (!assertionsOff && !grammar.symbols().anyMatch(symbol -> symbol == type.getSymbol()))
                throw new AssertionError();
        } else if (!assertionsOff && !grammar.symbols().noneMatch(symbol -> symbol.getName().equals(member.getTypeName())))
            throw new AssertionError();

        // Each of these is an "if and only if" rule: the base type is primitive exactly when its
        // name is in primitiveTypes, and the same holds for wrappers.
        if (member.getBaseType() instanceof PrimitiveType) {
            if (!assertionsOff && !JavaSpecification.primitiveTypes.contains(member.getTypeName()))
                throw new AssertionError();
        } else if (!assertionsOff && JavaSpecification.primitiveTypes.contains(member.getTypeName()))
            throw new AssertionError();

        if (member.getBaseType() instanceof WrapperType) {
            if (!assertionsOff && !JavaSpecification.wrappers.contains(member.getTypeName()))
                throw new AssertionError();
        } else if (!assertionsOff && JavaSpecification.wrappers.contains(member.getTypeName()))
            throw new AssertionError();

        // Only the lowercase spelling "string" maps to StringType.
        if (member.getBaseType() instanceof StringType) {
            if (!assertionsOff && !member.getTypeName().equals("string"))
                throw new AssertionError();
        } else if (!assertionsOff && member.getTypeName().equals("string"))
            throw new AssertionError();

        // The owner is matched by identity, not by name.
        if (!assertionsOff && !grammar.symbols().anyMatch(symbol -> symbol == member.getOwnerSymbol()))
            throw new AssertionError();
    }

    private void assertCodeSpecification(CodeSpecification specification) {
        if (!assertionsOff && specification.getName().isBlank())
            throw new AssertionError();

        // Exact repeats are removed first, so two functions named "eval" pass. "eval" and "Eval"
        // together fail.
        List<String> uniqueNames = specification.codeFunctions()
                .map(CodeFunction::getFunctionName)
                .distinct()
                .toList();
        if (!assertionsOff && uniqueNames.size() != uniqueNames.stream().map(String::toUpperCase).distinct().count())
            throw new AssertionError();

        if (!assertionsOff && !specification.codeFunctions().allMatch(function -> function.getSpecification() == specification))
            throw new AssertionError();

        specification.getCodeFunctions().forEach(this::assertCodeFunction);
    }

    private void assertCodeFunction(CodeFunction function) {
        if (!assertionsOff && function.getFunctionName().isBlank())
            throw new AssertionError();
        if (!assertionsOff && function.getSymbolName().isBlank())
            throw new AssertionError();
        // The domain symbol must be the one the function names.
        if (!assertionsOff && !function.getDomain().getName().equals(function.getSymbolName()))
            throw new AssertionError();
    }
}
