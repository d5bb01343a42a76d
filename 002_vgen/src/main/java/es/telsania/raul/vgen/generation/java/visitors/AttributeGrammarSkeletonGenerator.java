package es.telsania.raul.vgen.generation.java.visitors;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.member.Attribute;
import es.telsania.raul.vgen.ast.phase.Phase;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.java.modelextension.MemberExtension;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.notifications.NotificationException;

import java.util.stream.Stream;

/**
 * Generates a skeleton visitor per phase, named after it. It visits the nodes that have attributes
 * in the phase: each visit lists them, with a commented assignment for each one, before the
 * traversal of the children. Like the skeleton for new visitors, it reads no user code.
 */
public class AttributeGrammarSkeletonGenerator extends VisitorsSkeletonGenerator {
    private Phase phase;

    public AttributeGrammarSkeletonGenerator(String visitorPackage, PackageMapper packager, Repository repository) {
        super(visitorPackage, packager, repository);
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        for (Phase current : grammar.getPhases()) {
            this.phase = current;
            this.createVisitor(grammar, current.getName());
        }
    }

    @Override
    protected Stream<Node> doGetNodesToVisit(Grammar grammar) {
        return grammar.nodes().filter(node -> attributesInPhase(node).findAny().isPresent());
    }

    @Override
    protected void doWriteVisitPrefix(Node node, CodeWriter out) {
        generateVisitMethodComment(node, attributesInPhase(node), out);
        out.tab("@Override");
    }

    @Override
    protected void doWriteVisitSentences(Node node, String nodeReference, CodeWriter out) {
        attributesInPhase(node).forEach(attribute -> out.twoTabs("// %s.%s(?);",
            nodeReference, MemberExtension.setterName(attribute)));
        out.newLine();
        super.doWriteVisitSentences(node, nodeReference, out);
    }

    private Stream<Attribute> attributesInPhase(Node node) {
        return node.allAttributes().filter(attribute -> attribute.getPhase() == phase);
    }
}
