/*
 * Writes the grammar's metamodel as a PlantUML class diagram. A fixed Position/AST prelude comes
 * first, then every category as an interface and every node as a class. Members whose base type is
 * not a symbol are listed inside the class body, with attributes grouped and coloured by phase.
 * Symbol-typed members become relations drawn after the body: aggregations for children and
 * phase-coloured associations for attributes. Inheritance arrows either link symbols to their
 * parents directly or, when generateAbstractClasses is set, run through an extra abstract class
 * per category.
 */
package es.telsania.raul.vgen.generation.uml;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.member.Attribute;
import es.telsania.raul.vgen.ast.member.Cardinality;
import es.telsania.raul.vgen.ast.member.Child;
import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.ast.membertypes.SymbolType;
import es.telsania.raul.vgen.ast.phase.Phase;
import es.telsania.raul.vgen.ast.symbol.Category;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.generation.common.CodeBuilders;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.common.tasks.RepositoryWriteTask;
import es.telsania.raul.vgen.notifications.NotificationException;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Metamodel (containment tree and open attributes phases) in PlantUml language
 */
public class PlantUmlGenerator extends RepositoryWriteTask {

    /**
     * Hex colour values placed after "#" inside PlantUML arrow styles.
     */
    private static final String INHERITANCE_COLOR = "808080";
    private static final String AGGREGATION_COLOR = "404040";
    /**
     * A phase's colour is chosen by its order modulo the size of this list.
     */
    private static final List<String> PHASES_COLORS = List.of("ff6600", "3366cc", "669900");
    
    /**
     * The two-argument constructor sets this to true.
     */
    private boolean generateAbstractClasses;
    private String fileName;
    
    public PlantUmlGenerator(String fileName, Repository repository) {
        this(fileName, repository, true);
    }
    
    public PlantUmlGenerator(String fileName, Repository repository, boolean generateAbstractClasses) {
        super(repository);
        this.fileName = fileName;
        this.generateAbstractClasses  = generateAbstractClasses;
    }
    
    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {        
        // Everything goes into one @startuml/@enduml block. Each symbol's class body is printed
        // first, followed by its own relations.
        createFile(fileName, out -> {
            out.println("@startuml");
            out.println(INITIAL_CLASS);
            // categories (interfaces)
            grammar.categories().forEach(symbol -> generateSymbol(symbol, out));
            // nodes (classes)
            grammar.nodes().forEach(symbol -> generateSymbol(symbol, out));
            // end
            out.println("@enduml");
        });
    }
    
    private void generateSymbol(Symbol symbol, CodeWriter out) {
        // split members into symbol-typed ones (drawn as relations) and the rest (drawn as properties)
        Map<Boolean, List<Child>> childrenPartition = symbol.ownChildren()
                .collect(Collectors.partitioningBy(member -> member.getBaseType() instanceof SymbolType));
        // partitioningBy always fills both the true and false keys, so get never returns null even
        // when one side is empty.
        Stream<Child> childrenAggregations = childrenPartition.get(true).stream();
        Stream<Child> childrenProperties = childrenPartition.get(false).stream();
        Map<Boolean, List<Attribute>> attributesPartition = symbol.ownAttributes()
                .collect(Collectors.partitioningBy(member -> member.getBaseType() instanceof SymbolType));
        Stream<Attribute> attributesAggregations = attributesPartition.get(true).stream();
        Stream<Attribute> attributesProperties = attributesPartition.get(false).stream();

        // class content
        out.println("%s %s {", symbol instanceof Category ? "interface" : "class", symbol.asJavaType());
        // Children that are not symbol-typed become public fields inside the class body.
        childrenProperties.forEach(member -> out.tab("+%s %s", member.getJavaType(), member.getName()));
        // attributes grouped by phase
        CodeBuilders.buildAttributesByPhase(attributesProperties,
                phase -> out.tab("..<color:#%1$s> %2$s </color>..", getPhaseColor(phase), phase.getName()),
                declaration -> {},
                att -> out.tab("+<color:#%1$s>%2$s %3$s</color>", 
                    getPhaseColor(att.getPhase()), att.getJavaType(), att.getName())
        );
        out.println("}");

        // relations
        generateInheritance(symbol, out);
        childrenAggregations.forEach(node -> generateChildAggregation(node, out));
        attributesAggregations.forEach(attribute -> generateAttributeAssociation(attribute, out));
        // A blank line separates each symbol's block from the next.
        out.newLine();
    }

    private void generateInheritance(Symbol symbol, CodeWriter out) {
        // Without abstract classes, every parent is drawn as a direct parent of the symbol.
        if (!generateAbstractClasses) {
            symbol.parents().forEach(parent -> generateIntheritance(parent.asJavaType(), symbol.asJavaType(), out));
            return;
        }

        // abstract classes
        if (symbol instanceof Category) {
            // A category keeps its own parent links and gains an abstract class that implements it
            // and extends the abstract class of its first parent. For category Binary with parent
            // Expr, this prints Binary's link to Expr, declares AbstractBinary, links Binary to
            // it, and links AbstractExpr to it.
            symbol.parents().forEach(parent -> generateIntheritance(parent.asJavaType(), symbol.asJavaType(), out));
            out.println("abstract Abstract" + symbol.asJavaType());
            generateIntheritance(symbol.asJavaType(), "Abstract" + symbol.asJavaType(), out);
            if (!symbol.getParents().isEmpty()) {
                // Only the first parent is used here.
                generateIntheritance("Abstract" + symbol.getParents().get(0).asJavaType(), "Abstract" + symbol.asJavaType(), out);
            }
        } 
        else {
            // A node extends the abstract class of its first parent and links to the remaining
            // parents directly. For example, Plus with parents Expr and Named gets arrows from
            // AbstractExpr and from Named.
            symbol.parents().limit(1).forEach(parent -> generateIntheritance("Abstract" + parent.asJavaType(), symbol.asJavaType(), out));
            symbol.parents().skip(1).forEach(parent -> generateIntheritance(parent.asJavaType(), symbol.asJavaType(), out));
        }
    }

    private void generateIntheritance(String parentClass, String childClass, CodeWriter out) {
        // Emits "Parent <|-[#colour]- Child", an inheritance arrow in the given colour.
        out.println("%s <|-[#%s]- %s", parentClass, INHERITANCE_COLOR, childClass);
    }

    private void generateChildAggregation(Child child, CodeWriter out) {
        // For example, a many-valued child args of type Expr on Call prints: Call
        // o-[#404040,thickness=2]- "✱" Expr : args >.
        out.println("%1$s o-[#%2$s,thickness=2]- %3$s %4$s : %5$s >", 
                child.getOwnerSymbol().asJavaType(), AGGREGATION_COLOR, getMultiplicity(child), 
                child.getBaseType().asJavaType(), child.getName());
    }

    private void generateAttributeAssociation(Attribute attribute, CodeWriter out) {
        // The phase colour fills slot 2 twice, once for the line and once for its label text, so a
        // symbol-typed attribute is drawn in its phase's colour.
        out.println("%1$s -[#%2$s,thickness=3]- %3$s %4$s #text:%2$s : %5$s >", 
                attribute.getOwnerSymbol().asJavaType(), getPhaseColor(attribute.getPhase()), getMultiplicity(attribute), 
                attribute.getBaseType().asJavaType(), attribute.getName());
    }
    
    private String getPhaseColor(Phase phase) {
        // Phase orders 0, 1 and 2 take the three colours in turn, and order 3 wraps back to the
        // first.
        return PHASES_COLORS.get(phase.getOrder() % PHASES_COLORS.size());
    }
    
    private String getMultiplicity(Member member) {
        // Any other cardinality leaves the string empty, so the relation carries no multiplicity
        // label. The labels are written in double quotes, which is how PlantUML marks
        // multiplicities on relations.
        String multiplicity = "";
        if (member.getCardinality() == Cardinality.ZERO_OR_ONE) {
            multiplicity = "\"0..1\"";
        }
        else if (member.getCardinality() == Cardinality.MANY) {
            multiplicity = "\"\u2731\"";
        }
        return multiplicity;
    }
        
    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------
    private static final String INITIAL_CLASS = """

            class Position {
                +int getLine()
                +int getColumn()
                +boolean lessThan(Position other)
                +boolean greaterThan(Position other)
            }

            interface AST {
                +updatePositions(Object... children)
                +updatePositions(Position start, Position end)
                +Object accept(Visitor visitor, Object param)
            }

            AST *-[#404040,thickness=1]- Position : start >
            AST *-[#404040,thickness=1]- Position : end >

            """;

}
