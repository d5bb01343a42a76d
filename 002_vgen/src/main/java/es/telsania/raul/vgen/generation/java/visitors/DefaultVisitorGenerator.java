/*
 * Writes DefaultVisitor into the visitor package through createVisitor of VisitorGenerationTask.
 * Each visit method holds one accept sentence per child whose base type is a symbol, in
 * allChildren order, so inherited children are walked too.
 */
package es.telsania.raul.vgen.generation.java.visitors;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.membertypes.SymbolType;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.notifications.NotificationException;

/**
 * Generates DefaultVisitor, a Visitor whose visits just walk the children of each node.
 */
public class DefaultVisitorGenerator extends VisitorGenerationTask {
    private String visitorPackage;

    public DefaultVisitorGenerator(String visitorPackage, PackageMapper packager, Repository repository) {
        super(packager, repository);
        this.visitorPackage = visitorPackage;
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        this.createVisitor(grammar, visitorPackage, "DefaultVisitor");
    }

    @Override
    protected void doWriteClassDeclaration(String className, CodeWriter out) {
        out.print("public class DefaultVisitor implements Visitor");
    }

    @Override
    protected void doWriteVisitSentences(Node node, String nodeReference, CodeWriter out) {
        // Only symbol-typed children are nodes that can accept a visitor; string and primitive
        // children and all attributes are skipped, and createAcceptSentence builds each sentence.
        node.allChildren()
            .filter(child -> child.getBaseType() instanceof SymbolType)
            .map(child -> createAcceptSentence(nodeReference, child))
            .forEach(out::twoTabs);
    }
}
