/*
 * Fills in defaults on a parsed grammar. If no category named "AST" exists, one is created and
 * appended, and the chosen category is registered on the grammar. Categories, nodes, phases, each
 * symbol's own children and each declaration's attributes are then numbered by their list index.
 * Every symbol except "AST" that has no parent names gets "AST" as its parent. Each member without
 * a declared name is named after its type, in plural form for MANY cardinality. process returns a
 * fresh Registry without adding anything to it.
 */
package es.telsania.raul.vgen.analysis.semantic;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.Position;
import es.telsania.raul.vgen.ast.member.Attribute;
import es.telsania.raul.vgen.ast.member.Cardinality;
import es.telsania.raul.vgen.ast.member.Child;
import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.ast.phase.AttributesDeclaration;
import es.telsania.raul.vgen.ast.phase.Phase;
import es.telsania.raul.vgen.ast.symbol.Category;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.core.Task;
import es.telsania.raul.vgen.extensions.StringExtension;
import es.telsania.raul.vgen.generation.java.JavaSpecification;
import es.telsania.raul.vgen.notifications.Registry;

import java.util.Map;
import java.util.Optional;

public class NormalizeGrammar implements Task {
    @Override
    public Registry process(Grammar grammar) {
        visit(grammar);
        return new Registry();
    }

    protected void visit(Grammar grammar) {
        // If several categories are named "AST", findAny may pick any one of them.
        Optional<Category> explicitAST = grammar.categories().filter(cat -> cat.getName().equals("AST")).findAny();
        Category astCategory = explicitAST.orElseGet(() -> {
            Category implicitAST = new Category("AST");
            // The implicit category has no source text, so it is given position (0, 0).
            implicitAST.updatePositions(new Position(0, 0));
            // It is appended, so the numbering below gives it the highest category order.
            grammar.getCategories().add(implicitAST);
            return implicitAST;
        });
        grammar.setASTCategory(astCategory);

        // Orders are list indices and must be set after the implicit AST insertion so that
        // category is numbered too.
        for (int i = 0; i < grammar.getCategories().size(); i++) grammar.getCategories().get(i).setOrder(i);
        for (int i = 0; i < grammar.getNodes().size(); i++) grammar.getNodes().get(i).setOrder(i);
        for (int i = 0; i < grammar.getPhases().size(); i++) grammar.getPhases().get(i).setOrder(i);

        grammar.categories().forEach(this::visitSymbol);
        grammar.nodes().forEach(this::visitSymbol);
        grammar.phases().forEach(this::visitPhase);
    }

    protected void visitSymbol(Symbol symbol) {
        // This works on parent names, not resolved parents. "AST" is excluded so it never becomes
        // its own parent.
        if (!symbol.getName().equals("AST") && symbol.getParentsNames().isEmpty())
            symbol.getParentsNames().add("AST");

        for (int i = 0; i < symbol.getOwnChildren().size(); i++)
            symbol.getOwnChildren().get(i).setOrder(i);

        symbol.ownChildren().forEach(this::visitMember);
    }

    protected void visitPhase(Phase phase) {
        for (int i = 0; i < phase.getDeclarations().size(); i++)
            phase.getDeclarations().get(i).setOrder(i);

        phase.declarations().forEach(this::visitDeclaration);
    }

    protected void visitDeclaration(AttributesDeclaration declaration) {
        for (int i = 0; i < declaration.getAttributes().size(); i++)
            declaration.getAttributes().get(i).setOrder(i);

        declaration.attributes().forEach(this::visitMember);
    }

    protected void visitMember(Member member) {
        // A declared name wins; otherwise the name is generated from the type, e.g. a MANY member
        // of type "Child" is named "children".
        member.setName(member.getDeclaredName().orElse(generateName(member)));
        // This runs after naming, and generateSingularName matches "string" ignoring case, so both
        // spellings already map to "name".
        if (member.getTypeName().equals("String")) member.setTypeName("string");
    }

    private String generateName(Member member) {
        return member.getCardinality() == Cardinality.MANY
                ? generatePluralName(member.getTypeName())
                : generateSingularName(member.getTypeName());
    }

    /**
     * Any casing of "string" gives "name". Otherwise the lower-first form gets "Value" appended if
     * it is in primitiveTypes, or "Node" if it is in reservedWords, so the result can be used as a
     * Java identifier.
     */
    public String generateSingularName(String typeName) {
        if (typeName.equalsIgnoreCase("string")) return "name";

        String name = StringExtension.toLowerFirst(typeName);
        if (JavaSpecification.primitiveTypes.contains(name))
            return name + "Value";

        if (JavaSpecification.reservedWords.contains(name))
            return name + "Node";

        return name;
    }

    /**
     * The reserved-word check runs on the pluralized form and appends "List" on a match.
     */
    public static String generatePluralName(String typeName) {
        String newName = pluralize(typeName);
        if (JavaSpecification.reservedWords.contains(newName))
            return newName + "List";

        return newName;
    }

    /**
     * Lookup order: the irregular table by lower-cased whole word, then the suffix table, then a
     * trailing 'y' becomes "ies", else "s" is appended.
     */
    private static String pluralize(String word) {
        String plural = plurals.get(word.toLowerCase());
        if (plural != null) return plural;

        String name = StringExtension.toLowerFirst(word);

        // No key is a suffix of another, so the unspecified iteration order of Map.ofEntries does
        // not change the result. For example, "Box" ends in "x" and gets "es".
        for (var entry : suffixes.entrySet()) {
            if (name.endsWith(entry.getKey())) {
                return name + entry.getValue();
            }
        }

        // Only reached for a consonant before 'y', since vowel-plus-'y' endings matched above. A
        // name ending in "ty" loses the 'y' and gains "ies".
        if (name.endsWith("y")) {
            name = name.substring(0, name.length() - 1);
            return name + "ies";
        }

        return name + "s";
    }

    /**
     * Keys are lower case because lookup lower-cases the word. The value is returned as-is, so
     * "Person" gives "people".
     */
    private static Map<String, String> plurals = Map.ofEntries(
            Map.entry("child", "children"),
            Map.entry("person", "people"),
            Map.entry("leaf", "leaves")
    );

    /**
     * The vowel-plus-'y' entries keep the 'y' and add "s", which keeps them away from the "ies"
     * rule.
     */
    private static Map<String, String> suffixes = Map.ofEntries(
            Map.entry("sh", "es"),
            Map.entry("ch", "es"),
            Map.entry("s", "es"),
            Map.entry("x", "es"),
            Map.entry("z", "es"),
            Map.entry("ay", "s"),
            Map.entry("ey", "s"),
            Map.entry("iy", "s"),
            Map.entry("oy", "s"),
            Map.entry("uy", "s")
    );
}
