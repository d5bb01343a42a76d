/*
 * Generates the Visitor interface, Visitor.java under the path of visitorPackage, with one
 * abstract visit method per grammar node using Object as return and parameter type. Hand-written
 * declarations and members already in that file are read back first and re-emitted, the
 * declarations before the interface header and the members after the visit methods.
 */
package es.telsania.raul.vgen.generation.java.visitors;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.generation.java.usercode.UserCode;
import es.telsania.raul.vgen.generation.java.usercode.UserCodeParser;
import es.telsania.raul.vgen.notifications.NotificationException;

public class VisitorInterfaceGenerator extends VisitorGenerationTask {
    private String visitorPackage;
    /**
     * Set in doProcess and read by the declaration and epilogue hooks, so it must be parsed before
     * createVisitor runs.
     */
    private UserCode userCode;

    private static final String VISITOR_PREFIX =
        """
        /**
        * Este interfaz es el resultado de la aplicación del patrón Visitor a los nodos del AST.
        */
        """;

    public VisitorInterfaceGenerator(
        String visitorPackage,
        PackageMapper packager,
        Repository repository
    ) {
        super(packager, repository);
        this.visitorPackage = visitorPackage;
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        UserCodeParser codeParser = new UserCodeParser();
        this.userCode = codeParser.getUserCode(visitorPackage, "Visitor", getRepository());
        this.createVisitor(grammar, visitorPackage, "Visitor");
    }

    @Override
    protected void doWriteFilePrologue(CodeWriter out) {
        out.println(VISITOR_PREFIX);
    }

    @Override
    protected void doWriteDeclarationsBeforeClass(CodeWriter out) {
        out.println(userCode.declarations(), 2);
    }

    @Override
    protected void doWriteClassDeclaration(String className, CodeWriter out) {
        // Ignores className; the name is fixed and matches the "Visitor" file name used in
        // doProcess.
        out.print("public interface Visitor");
    }

    @Override
    protected void doWriteVisitMethod(Node node, CodeWriter out) {
        // Interface methods need no body, so only the signature is written, e.g. "public Object
        // visit(Program program, Object param);" for a node named Program, replacing the base's
        // annotation and body.
        out.tab("public %s;",  doGetVisitSignature(node).signature());
    }

    @Override
    protected void doWriteClassEpilogue(CodeWriter out) {
        out.println(userCode.members());
    }
}
