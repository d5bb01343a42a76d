/*
 * Generates the ExceptionThrowerVisitor class, whose visit bodies each throw
 * UnsupportedOperationException naming the runtime class and the visited node's Java type.
 * doProcess hands the package and the fixed class name to the inherited createVisitor. The two
 * hooks overridden here supply the text of the class header and the text of a visit body.
 */
package es.telsania.raul.vgen.generation.java.visitors;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.notifications.NotificationException;

/**
 * Generates ExceptionThrowerVisitor, a Visitor whose every visit throws naming its node. A visitor
 * that extends it fails loudly on the nodes it forgot to visit.
 */
public class ExceptionThrowerVisitorGenerator extends VisitorGenerationTask {
    /**
     * Package the generated class goes into, passed to createVisitor on each doProcess call.
     */
    private String visitorPackage;

    public ExceptionThrowerVisitorGenerator(String visitorPackage, PackageMapper packager, Repository repository) {
        super(packager, repository);
        this.visitorPackage = visitorPackage;
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        this.createVisitor(grammar, visitorPackage, "ExceptionThrowerVisitor");
    }

    @Override
    protected void doWriteClassDeclaration(String className, CodeWriter out) {
        // className is not used: the header is written literally, so it must stay in step with the
        // name that doProcess passes to createVisitor.
        out.print("public class ExceptionThrowerVisitor implements Visitor");
    }

    @Override
    protected void doWriteVisitBody(Node node, String nodeReference, CodeWriter out) {
        // The node's Java type is filled into the emitted text now. getClass().getName() stays as
        // code in the output, so a subclass of the generated visitor reports its own class name
        // when it runs.
        out.twoTabs("throw new UnsupportedOperationException(getClass().getName() + \" does not visit the node %s\");",
            node.asJavaType());
    }
}
