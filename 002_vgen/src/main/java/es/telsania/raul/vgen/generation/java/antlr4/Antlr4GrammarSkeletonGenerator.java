/*
 * Writes template.g4, a starting ANTLR grammar derived from the VGen grammar. The header imports
 * every category package. Next come parser rules, found by a depth-first walk from the first node
 * over the symbols each rule references, so rules print roughly in reference order. Nodes the walk
 * never reached follow under a warning. Finally come token rules, limited to the literal types
 * that children actually use. Every rule returns `ast` through an action that calls the node's
 * constructor with the matched children as arguments.
 */
package es.telsania.raul.vgen.generation.java.antlr4;

import static es.telsania.raul.vgen.ast.member.Cardinality.*;
import static es.telsania.raul.vgen.extensions.StringExtension.toLowerFirst;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.member.Child;
import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.ast.membertypes.PrimitiveType;
import es.telsania.raul.vgen.ast.membertypes.StringType;
import es.telsania.raul.vgen.ast.membertypes.SymbolType;
import es.telsania.raul.vgen.ast.membertypes.UnknownType;
import es.telsania.raul.vgen.ast.membertypes.WrapperType;
import es.telsania.raul.vgen.ast.symbol.AbstractSymbol;
import es.telsania.raul.vgen.ast.symbol.Category;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.common.tasks.RepositoryWriteTask;
import es.telsania.raul.vgen.generation.java.JavaSpecification;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.notifications.NotificationException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Antlr4GrammarSkeletonGenerator extends RepositoryWriteTask {

    private PackageMapper packager;

    public Antlr4GrammarSkeletonGenerator(PackageMapper packager, Repository repository) {
        super(repository);
        this.packager = packager;
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        createFile("template.g4", out -> {
            out.println("grammar Grammar;", 2);
            generateImports(grammar, out);

            out.newLine();
            generateAntlrRules(grammar, out);
        });
    }

    private void generateImports(Grammar grammar, CodeWriter out) {
        out.println("@header {");

        // Each category's package is imported with a wildcard so that the Java types named in the
        // rule actions resolve in the generated parser.
        grammar.categories()
                .map(packager::packageFor)
                .map(packageName -> "    import %s.*;".formatted(packageName))
                .forEach(out::tab);

        out.println("}");
    }

    private void generateAntlrRules(Grammar grammar, CodeWriter out) {
        // Stack of symbols still to emit, seeded with the first node, which becomes the start
        // rule; an empty node list makes get(0) throw.
        ArrayDeque<Symbol> referencedNonTerminals = new ArrayDeque<>();
        referencedNonTerminals.push(grammar.getNodes().get(0));

        ArrayList<Symbol> generatedNonTerminals = new ArrayList<>();

        while (!referencedNonTerminals.isEmpty()) {
            Symbol symbol = referencedNonTerminals.pop();

            // A symbol can be pushed several times when several rules reference it, so repeats are
            // skipped here rather than when pushed.
            if (generatedNonTerminals.contains(symbol))
                continue;

            // Generar regla
            ArrayList<Child> childrenInRule = new ArrayList<>();
            // A category rule has one alternative per descendant node, so the symbols it
            // references are the children of all those nodes.
            if (symbol instanceof Category category) {
                generateCategoryRule(category, out);
                category.allDescendantNodes()
                        .flatMap(AbstractSymbol::allChildren)
                        .forEach(childrenInRule::add);

            } else {
                generateNodeRule((Node) symbol, out); // It must be a node
                symbol.allChildren().forEach(childrenInRule::add);
            }

            generatedNonTerminals.add(symbol);

            // Almacenar los símbolos referenciados en la regla
            ArrayList<Symbol> nonTerminalsInRule = new ArrayList<>(
                    childrenInRule.stream()
                            .map(Child::getBaseType)
                            .filter(SymbolType.class::isInstance)
                            .map(SymbolType.class::cast)
                            .map(SymbolType::getSymbol)
                            .toList());

            // Poner los símbolos al revés en la pila, para que se imprima en el orden de
            // referencia
            Collections.reverse(nonTerminalsInRule);
            // Pushing in reverse makes the first reference pop first. If a rule references A then
            // B, B is pushed, then A, so A's rule is printed next and its own references are
            // explored before B.
            nonTerminalsInRule.forEach(referencedNonTerminals::push);
        }

        generateInaccessibleNodes(grammar, generatedNonTerminals, out);
        generateTokens(grammar, out);
    }

    private void generateNodeRule(Node node, CodeWriter out) {
        // For example, a node named Program produces the header `program returns[<its Java type>
        // ast]`, followed by a single ':' alternative.
        out.println("%s returns[%s ast]", toLowerFirst(node.getName()), node.asJavaType());
        out.print(generateNodeAlternative(node));
        out.tab(";", 2);
    }

    private void generateCategoryRule(Category category, CodeWriter out) {
        out.println("%s returns[%s ast]", toLowerFirst(category.getName()), category.asJavaType());

        // Every alternative comes from generateNodeAlternative and begins with "    :".
        // replaceFirst therefore turns that leading colon into '|', and colons later in the text
        // are left untouched.
        ArrayList<String> alternatives = new ArrayList<>(category.allDescendantNodes()
                .map(this::generateNodeAlternative)
                .toList());

        // Primera alternativa con ':'
        alternatives.stream().limit(1).forEach(out::print);

        // Restantes alternativas con '|'
        alternatives.stream().skip(1).map(str -> str.replaceFirst(":", "|")).forEach(out::print);

        // Final de la regla
        out.tab(";", 2);
    }

    /**
     * Trace: for a node with children name (a String, cardinality ONE) and body (symbol Block,
     * cardinality ONE, the only block among its siblings), the EBNF is "name=IDENT block" and the
     * action is "{ $ast = new <type>($name, $block.ast); }".
     */
    private String generateNodeAlternative(Symbol symbol) {
        List<ChildInfo> childrenInfo = symbol.allChildren()
                .map(child -> createChildInfo(child, symbol))
                .toList();

        // Unknown-type children add nothing to the EBNF but still add a placeholder argument, so
        // the constructor's argument count stays the same.
        String ebnfRule = childrenInfo.stream()
                .map(ChildInfo::childAsEbnf)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.joining(" "));

        String javaAction = "{ $ast = new %s(%s); }".formatted(
                symbol.asJavaType(),
                childrenInfo.stream().map(ChildInfo::childAsArgument).collect(Collectors.joining(", ")));

        // The padding widths keep the EBNF and action columns aligned across alternatives; each
        // alternative ends with its own newline.
        return "    : %-35s %-55s\n".formatted(ebnfRule, javaAction);
    }

    private ChildInfo createChildInfo(Child child, Symbol parent) {
        // With no grammar element to match, the argument becomes a commented placeholder for the
        // maintainer to fill in.
        if (child.getBaseType() instanceof UnknownType) {
            return new ChildInfo(
                    Optional.empty(),
                    "/* new %s(...) */".formatted(child.getType().asJavaType()));
        } else {
            String label;
            String childEbnf;

            // ANTLR's "+=" collects every match into a list label, so $name refers to the whole
            // list.
            if (child.getCardinality() == MANY) {
                label = child.getName();
                childEbnf = label + "+=" + getEbnfType(child);

            } else {
                // A label is needed when siblings share a base type, because a bare $rule
                // reference would be ambiguous. String children always get an explicit label.
                // Otherwise the base type itself acts as the reference, e.g. "block" referenced as
                // $block.
                if (needsLabel(child, parent) || child.getType() instanceof StringType) {
                    label = child.getName();
                    childEbnf = label + "=" + getEbnfType(child);
                } else {
                    childEbnf = getEbnfType(child);
                    label = getEbnfBaseType(child);
                }
            }

            return new ChildInfo(Optional.of(childEbnf), createArgument(child, label));
        }
    }

    /**
     * The count includes the child itself, so a result above one means at least one other sibling
     * maps to the same base type. Unknown types are filtered first because getEbnfBaseType rejects
     * them.
     */
    private boolean needsLabel(Child child, Symbol parent) {
        String childEbnfBaseType = getEbnfBaseType(child);

        return parent.allChildren()
                .filter(brother -> brother.getBaseType() instanceof UnknownType == false)
                .filter(brother -> getEbnfBaseType(brother).equals(childEbnfBaseType))
                .count() > 1;
    }

    /**
     * MANY appends '*', ZERO_OR_ONE appends '?', and ONE stays bare; for example, an int child
     * with cardinality MANY gives "INT_LITERAL*".
     */
    private String getEbnfType(Member member) {
        String ebnfType = getEbnfBaseType(member);

        if (member.getCardinality() == MANY)
            ebnfType += "*";

        if (member.getCardinality() == ZERO_OR_ONE)
            ebnfType += "?";

        return ebnfType;
    }

    /**
     * Callers must exclude unknown types. A wrapper goes through its primitive name from
     * primitiveFor, so a wrapper and its primitive share one literal token.
     */
    private String getEbnfBaseType(Member member) {
        Precondition.isFalse(member.getBaseType() instanceof UnknownType);

        String ebnfType = null;

        if (member.getBaseType() instanceof PrimitiveType primitiveType) {
            ebnfType = primitiveType.asJavaType().toUpperCase() + "_LITERAL";

        } else if (member.getBaseType() instanceof WrapperType wrapperType) {
            ebnfType = JavaSpecification.primitiveFor
                    .get(wrapperType.asJavaType())
                    .toUpperCase() + "_LITERAL";

        } else if (member.getBaseType() instanceof StringType) {
            ebnfType = "IDENT";

        } else if (member.getBaseType() instanceof SymbolType symbolType) {
            ebnfType = toLowerFirst(symbolType.getSymbol().getName());

        } else {
            assert false : "Opción imposible";
        }

        return ebnfType;
    }

    /**
     * A required symbol is read as $x.ast. An optional symbol checks $x.ctx first because the
     * subrule may not have matched, giving "($expr.ctx == null) ? null : $expr.ast" for label
     * expr. Every other case, including lists and tokens, passes $x as is.
     */
    private String createArgument(Child child, String symbolId) {
        if (child.getBaseType() instanceof SymbolType) {

            if (child.getCardinality() == ONE) {
                return "$" + symbolId + ".ast";
            }

            else if (child.getCardinality() == ZERO_OR_ONE) {
                return "($%1$s.ctx == null) ? null : $%1$s.ast".formatted(symbolId);
            }
        }

        return "$" + symbolId;
    }

    /**
     * Reachable nodes are the walked nodes plus every descendant of a walked category. Any other
     * grammar node still gets a rule, placed after a warning that names the start node.
     */
    private void generateInaccessibleNodes(Grammar grammar, ArrayList<Symbol> generatedNonTerminals, CodeWriter out) {
        // Generar warnings por NO ALCANZABILIDAD
        Map<Boolean, List<Symbol>> partition = generatedNonTerminals.stream()
                .collect(Collectors.partitioningBy(Category.class::isInstance));

        Stream<Category> generatedCategories = partition.get(true).stream()
                .map(Category.class::cast);

        Stream<Node> generatedNodes = partition.get(false).stream()
                .map(Node.class::cast);

        // Lista de todos los nodos alcanzables
        List<Node> generated = Stream.concat(
                generatedNodes,
                generatedCategories.flatMap(Category::allDescendantNodes))
                .distinct()
                .toList();

        // Lista de todos los nodos NO alcanzables
        List<Node> inaccessibles = grammar.nodes()
                .filter(node -> !generated.contains(node))
                .toList();

        if (!inaccessibles.isEmpty()) {
            out.println("""

                    //$ -----------------------------------------------------------------------------
                    // WARNING. The following nodes are NOT accesibles from the first node of the
                    // grammar (%s)
                    """,
                    grammar.getNodes().get(0).getName());

            inaccessibles.stream().forEach(node -> generateNodeRule(node, out));
        }
    }

    private void generateTokens(Grammar grammar, CodeWriter out) {
        out.println("""

                // ---------------------------------------------------------------
                // Tokens
                """);

        // IDENT
        out.println("IDENT: [a-zA-Z_][a-zA-Z0-9_]*;");

        // Token rules keyed by primitive name. The map is a mutable HashMap so that wrapper names
        // can be added below; IDENT is printed separately and is always printed.
        Map<String, String> tokens = new HashMap<>(Map.ofEntries(
                Map.entry("byte", "BYTE_LITERAL: [0-9]+;"),
                Map.entry("int", "INT_LITERAL: [0-9]+;"),
                Map.entry("short", "SHORT_LITERAL: [0-9]+;"),
                Map.entry("long", "LONG_LITERAL: [0-9]+;"),
                Map.entry("float", "FLOAT_LITERAL: [0-9]+ '.' [0-9]+;"),
                Map.entry("double", "DOUBLE_LITERAL: [0-9]+ '.' [0-9]+;"),
                Map.entry("boolean", "BOOLEAN_LITERAL: 'true' | 'false';"),
                Map.entry("char", "CHAR_LITERAL: '\\'' ~[\\t\\r\\n] '\\'' | '\\'\\\\n\\'';")));

        // Gives each wrapper key the same rule text as its primitive, so a child typed with either
        // one selects the same token.
        JavaSpecification.primitiveFor.entrySet().forEach(
                entry -> tokens.put(entry.getKey(), tokens.get(entry.getValue())));

        // A token is printed only if some child's base type has exactly that Java type name.
        // HashMap iteration sets the printed order, which is therefore not fixed.
        tokens.entrySet().stream()
                .filter(entry -> grammar.nodes()
                        .flatMap(Node::allChildren)
                        .map(Child::getBaseType)
                        .anyMatch(type -> type.asJavaType().equals(entry.getKey())))
                .map(Map.Entry::getValue)
                .distinct() // distinct() para no repetir el _LITERAL de un primitivo y el de su
                            // clase envoltorio, que son el mismo
                .forEach(out::println);
    }

    /**
     * Pairs the optional EBNF fragment of one child with the argument text used for it in the
     * constructor call.
     */
    record ChildInfo(Optional<String> childAsEbnf, String childAsArgument) {
    }
}
