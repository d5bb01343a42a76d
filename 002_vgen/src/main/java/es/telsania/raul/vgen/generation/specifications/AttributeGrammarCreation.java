/*
 * Writes the HTML skeleton of the attribute grammar. doGenerate walks the phases sorted by
 * getOrder and writes two tables for each phase. The first holds the attributes of every
 * declaration in the phase. The second has one row per grammar node, with empty predicate and
 * semantic-function cells. The superclass receives the template file name, the title, the header
 * and BODY_START, and the constants below are format templates filled through println's arguments.
 */
package es.telsania.raul.vgen.generation.specifications;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.member.Attribute;
import es.telsania.raul.vgen.ast.phase.Phase;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;

import java.util.Comparator;

/**
 * Builds, for each phase, a table with the attributes it declares and a table with a row per node
 * rule, whose predicates and semantic functions are left for the user to fill in.
 */
public final class AttributeGrammarCreation extends AbstractHTMLGenerator {

    public AttributeGrammarCreation(Repository repository) {
        super("Attribute Grammar.template.html", "Attribute Grammar",
                DEFAULT_HEADER_CONTENT, BODY_START, "", repository);
    }

    @Override
    protected void doGenerate(Grammar grammar, CodeWriter out) {
        // Sorting by getOrder makes the phase tables follow the declared order, whatever order the
        // stream gives.
        grammar.phases()
                .sorted(Comparator.comparingInt(Phase::getOrder))
                .forEach(phase -> generatePhase(grammar, phase, out));
    }

    private void generatePhase(Grammar grammar, Phase phase, CodeWriter out) {
        // PHASE_START leaves the attribute table open, and RULES_START closes it. Every attribute
        // row must therefore be printed between these two calls.
        out.println(PHASE_START, phase.getName());
        phase.declarations()
                .flatMap(declaration -> declaration.attributes())
                .forEach(attribute -> generateAttributeRow(attribute, out));
        out.println(RULES_START);
        // Every node of the grammar is listed under every phase, whatever that phase declares. The
        // rows are sorted by Symbol order, and the rule text comes from the inherited createRule.
        grammar.nodes()
                .sorted(Comparator.comparingInt(Symbol::getOrder))
                .forEach(node -> generateRuleRow(node, out));
        // Closes the rules table that RULES_START opened.
        out.println(TABLE_END);
    }

    private void generateAttributeRow(Attribute attribute, CodeWriter out) {
        // Each cell value is wrapped by span with a class for its column. The direction is the
        // enum constant's name in lower case.
        out.println(ATTRIBUTE_ROW, span("symbol-name", attribute.getDeclaration().getSymbolName()),
                span("att-name", attribute.getName()), span("att-type", attribute.getType().asAbstractType()),
                attribute.getDirection().name().toLowerCase());
    }

    private void generateRuleRow(Node node, CodeWriter out) {
        out.println(RULE_ROW, createRule(node));
    }

    private static final String BODY_START = """
                <h2>Attribute Grammar</h2>
            """;
    /**
     * %1$s is the phase name.
     */
    private static final String PHASE_START = """
                <h3>Phase %1$s</h3>

                <table>
                    <tr class="table-header">
                        <td>Symbol</td>
                        <td>Attribute</td>
                        <td>Type</td>
                        <td>Direction</td>
                    </tr>
            """;
    /**
     * %1$s is the symbol, %2$s the attribute name, %3$s its type and %4$s its direction.
     */
    private static final String ATTRIBUTE_ROW = """
                    <tr>
                        <td>%1$s</td>
                        <td>%2$s</td>
                        <td>%3$s</td>
                        <td>%4$s</td>
                    </tr>
            """;
    /**
     * Closes the attribute table before opening the rules table. A phase with no attributes
     * therefore still shows an empty attribute table with its header row.
     */
    private static final String RULES_START = """
                </table>
                <br>

                <table>
                    <tr class="table-header">
                        <td>Node</td>
                        <td>Predicates</td>
                        <td>Semantic Functions</td>
                    </tr>
            """;
    /**
     * %1$s is the node rule; the other two cells are left empty to fill in.
     */
    private static final String RULE_ROW = """
                    <tr>
                        <td>%1$s</td>
                        <td></td>
                        <td></td>
                    </tr>
            """;
    private static final String TABLE_END = """
                </table>
            """;
}
