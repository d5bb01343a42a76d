/*
 * Generates SkeletonForNewVisitors.java, a starter visitor class extending DefaultVisitor that
 * users copy into their project. The base template supplies the layout, and these overrides fill
 * it in: a usage guide before the code, a placeholder instead of a package line, and imports for
 * DefaultVisitor and the AST package. They also add a process entry method and, for each node, a
 * comment describing its children and attributes followed by a visit override that traverses
 * children through super.visit.
 */
package es.telsania.raul.vgen.generation.java.visitors;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.notifications.NotificationException;

import java.util.stream.Stream;

public class VisitorsSkeletonGenerator extends VisitorGenerationTask {
    private String visitorPackage;
    /**
     * A separate reference to the same mapper passed to the base constructor, whose field is
     * private; used here only to locate the package of the AST category.
     */
    private PackageMapper packager;

    private static final String FILE_PROLOGUE =
        """

        /*

        Este fichero es un esqueleto para facilitar la creación de una clase visitor. Para
        usarlo hay que realizar dos pasos:
        1. Ubicar este código.
        2. Completar cada método visit.

        ## Paso 1. Ubicación de este Código

        Este esqueleto será SOBREESCRITO la próxima vez que se ejecuta VGen. Por ello, se debe
        copiar su contenido antes de hacer cualquier cambio.

        Hay dos opciones:

        1) Si ya se tiene hecha una clase para el visitor, basta con copiar a dicha clase los
           métodos visit de este esqueleto (y los import) ignorando el resto.

        2) Si no se tiene hecha aún la clase, este esqueleto vale como tal si se mueve a la
           carpeta deseada del proyecto y se le pone el package correspondiente a dicha ubicación.

        Una vez hecho esto, ya se tendría un visitor que compilaría sin errores y que, al
        ejecutarlo, recorrería todo el árbol (aunque sin hacer nada en cada nodo).


        ## Paso 2 Completar cada Método Visit

        El visit generado para cada nodo se limita a recorrer sus hijos. El código de recorrido
        se encuentra en la llamada a 'super.visit'. Los 'accept' comentados encima de cada
        'super.visit' son sólo un recordatorio de lo que hace dicho método (son una copia de su
        implementación, que se hereda de DefaultVisitor).

        Por tanto, hay tres opciones a la hora de implementar cada visit:

        1. Si en el visit de un nodo SÓLO SE NECESITA RECORRER sus hijos, se puede borrar
           completamente dicho visit de esta clase. Al no estar el método, se heredará de
           DefaultVisitor la misma implementación que se acaba de borrar. Es decir, en esta
           clase sólo será necesario dejar los visit que tengan alguna acción que realizar.

        2. Si se necesita hacer alguna tarea adicional ANTES o DESPUÉS de recorrer todos
           los hijos, se debe añadir su código antes o después de la llamada a 'super.visit' (y
           se pueden borrar los 'accept' comentados).

        3. Y, finalmente, si se necesita hacer alguna tarea INTERCALADA en el recorrido de los
           hijos (por ejemplo, comprobar su tipo), se debe borrar el 'super.visit' y descomentar
           los 'accept'. Así se tendría ya implementado el recorrido de los hijos, que es la
           estructura donde se intecalará el código de las acciones adicionales.

        */
        """;

    /**
     * Indented by four spaces so it sits inside the class body; process starts a traversal by
     * calling accept with a null param, and the trailing banner precedes the generated visit
     * methods.
     */
    private static final String STARTING_METHOD =
        """

            public void process(AST ast) {
                ast.accept(this, null);
            }

            // Visit Methods --------------------------------------------------------------
        """;

    public VisitorsSkeletonGenerator(String visitorPackage, PackageMapper packager, Repository repository) {
        super(packager, repository);
        this.visitorPackage = visitorPackage;
        this.packager = packager;
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        // The single-argument overload writes to the repository root and leaves the package name
        // null, so doWritePackage has to be overridden or the base would throw
        // UnsupportedOperationException.
        this.createVisitor(grammar, "SkeletonForNewVisitors");
    }

    /**
     * The user chooses the package when moving the file, so a commented placeholder is written
     * instead of a package declaration.
     */
    @Override
    protected void doWritePackage(CodeWriter out) {
        out.print("""
            // TODO: write package name
            // package ...;
            """);
    }

    @Override
    protected void doWriteFilePrologue(CodeWriter out) {
        out.println(FILE_PROLOGUE);
    }

    @Override
    protected Stream<String> doGetClassesToImport(Grammar grammar) {
        // The generated class extends DefaultVisitor, which lives in visitorPackage rather than in
        // any node package, so it is imported explicitly. So is the package of AST, which process
        // takes, as no node visited may lie in it.
        return Stream.concat(
            Stream.of(visitorPackage + ".DefaultVisitor", packager.packageFor(grammar.getASTCategory()) + ".*"),
            super.doGetClassesToImport(grammar)
        );
    }

    @Override
    protected void doWriteVisitPrefix(Node node, CodeWriter out) {
        generateVisitMethodComment(node, node.allAttributes(), out);
        super.doWriteVisitPrefix(node, out);
    }

    @Override
    protected void doWriteClassPrologue(CodeWriter out) {
        out.println(STARTING_METHOD);
    }

    /**
     * Writes commented accept calls for each symbol-typed child, then super.visit(node, param); a
     * node with no such child gets nothing here, leaving the body as just the base's return null.
     */
    @Override
    protected void doWriteVisitSentences(Node node, String nodeReference, CodeWriter out) {
        writeSuperInvocation(node, nodeReference, out);
    }
}
