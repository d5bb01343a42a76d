package es.telsania.raul.vgen.generation.java.visitors;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.member.Attribute;
import es.telsania.raul.vgen.ast.member.Child;
import es.telsania.raul.vgen.ast.membertypes.SymbolType;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.extensions.StringExtension;
import es.telsania.raul.vgen.generation.common.CodeBuilders;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.common.tasks.RepositoryWriteTask;
import es.telsania.raul.vgen.generation.java.JavaSpecification;
import es.telsania.raul.vgen.generation.java.modelextension.MemberExtension;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.notifications.NotificationException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Clase base para todas las clases generadoras de Visitors.
 * La idea es que el esqueleto principal del método visit esté definido en uno de sus métodos
 */
public abstract class VisitorGenerationTask extends RepositoryWriteTask {
    private PackageMapper packager;
    private String packageName;

    protected VisitorGenerationTask(PackageMapper packager, Repository repository) {
        super(repository);
        this.packager = packager;
    }

    /**
     * Leaves packageName untouched, so unless it was set earlier, doWritePackage throws unless a
     * subclass overrides it.
     */
    protected void createVisitor(Grammar grammar, String className) throws NotificationException {
        writeVisitor(grammar, className + ".java", className);
    }

    /**
     * Sets packageName before writing, because doWritePackage reads it while the file is produced.
     * The path comes from the package, e.g. "a.b" and "Visitor" give "a/b/Visitor.java".
     */
    protected void createVisitor(Grammar grammar, String packageName, String className) throws NotificationException {
        this.packageName = packageName;
        String fileName = "%s/%s.java".formatted(packageName.replace(".", "/"), className);
        writeVisitor(grammar, fileName, className);
    }

    private void writeVisitor(Grammar grammar, String fileName, String className) throws NotificationException {
        this.createFile(fileName, out -> {
            doWriteFilePrologue(out);
            doWritePackage(out);
            out.newLine();
            // Many nodes share a package, so distinct keeps one wildcard import per package, in
            // first-seen order.
            doGetClassesToImport(grammar)
                .distinct()
                .map(importedName -> "import %s;".formatted(importedName))
                .forEach(out::println);
            out.newLine();
            doWriteDeclarationsBeforeClass(out);
            out.newLine();
            doWriteClassDeclaration(className, out);
            out.println(" {");
            doWriteClassPrologue(out);
            // doGetNodesToVisit is called a second time here (the first was for imports), so
            // overrides must return a fresh stream on each call.
            for (Node node : this.doGetNodesToVisit(grammar).toList()) {
                doWriteVisitMethod(node, out);
                out.newLine();
            }
            doWriteClassEpilogue(out);
            out.println("}");
        });
    }

    /***
     * Añade al fichero una cabecera que aparecerá justo antes de todo el código.
     * Si la clase en la que se usa esta tarea tiene que añadir cabeceras al fichero,
     * basta con sobreescribir este método y añadir al código del parametro 'out' todas
     * aquellas sentencias que resulten pertinentes.
     */
    protected void doWriteFilePrologue(CodeWriter out) {
    }

    protected void doWritePackage(CodeWriter out) {
        if (this.packageName == null) {
            throw new UnsupportedOperationException("AbstractVisitorsGenerator. You should pass the class package in constructor or overwrite doWritePackage.");
        } else {
            out.println("package %s;", this.packageName);
        }
    }

    protected Stream<String> doGetClassesToImport(Grammar grammar) {
        return this.doGetNodesToVisit(grammar)
            .map(packager::packageFor)
            .map(nodePackage -> nodePackage.concat(".*"));
    }

    protected void doWriteDeclarationsBeforeClass(CodeWriter out) {

    }

    protected void doWriteClassDeclaration(String className, CodeWriter out) {
        out.print("public class %s extends DefaultVisitor", className);
    }

    /***
     * Añade al fichero una cabecera que aparecerá justo al principio de la clase.
     * Si la clase en la que se usa esta tarea tiene que añadir cabeceras al fichero,
     * basta con sobreescribir este método y añadir al código del parametro 'out' todas
     * aquellas sentencias que resulten pertinentes.
     */
    protected void doWriteClassPrologue(CodeWriter out) {
    }

    /***
     * Añade un pie al final de la clase.
     * En esta clase base no escribe nada, pero proporciona un punto de extensión para
     * las clases derivadas.
     */
    protected void doWriteClassEpilogue(CodeWriter out) {
    }

    /**
     * Writes prefix, header, body and closing brace in that order. The body gets the parameter
     * name used in the header, so the two always agree.
     */
    protected void doWriteVisitMethod(Node node, CodeWriter out) {
        doWriteVisitPrefix(node, out);
        VisitSignature visitSignature = doGetVisitSignature(node);
        out.tab("public %s {", visitSignature.signature);
        out.newLine();
        doWriteVisitBody(node, visitSignature.firstParameterName, out);
        out.tab("}");
    }

    /***
     * Construye la cabecera del método visit con el tipo de retorno y el tipo
     * del segundo parámetro indicados.
     */
    protected VisitSignature doGetVisitSignature(Node node, String returnType, String secondParameterType) {
        // Names the node parameter after the node but never "param", which is taken by the second
        // parameter. A node "Param" gives "param_".
        String firstParameterName = createNodeParameter(node);
        String signature = "%s visit(%s %s, %s param)".formatted(
            returnType,
            node.asJavaType(),
            firstParameterName,
            secondParameterType
        );

        return new VisitSignature(signature, firstParameterName);
    }

    /***
     * Devuelve la cabecera que se escribirá para el método visit de cada nodo.
     * Por defecto usa Object como tipo de retorno y del segundo parámetro; para
     * cambiarla se puede sobreescribir este método y llamar al de tres parámetros
     * con los tipos necesarios.
     */
    protected VisitSignature doGetVisitSignature(Node node) {
        return doGetVisitSignature(node, "Object", "Object");
    }

    protected void doWriteVisitPrefix(Node node, CodeWriter out) {
        out.tab("@Override");
    }

    /**
     * The default body ends in return null, which matches the Object return type. A subclass that
     * changes the return type to void must override this.
     */
    protected void doWriteVisitBody(Node node, String nodeReference, CodeWriter out) {
        doWriteVisitSentences(node, nodeReference, out);
        out.twoTabs("return null;");
    }

    protected void doWriteVisitSentences(Node node, String nodeReference, CodeWriter out) {
    }

    protected Stream<Node> doGetNodesToVisit(Grammar grammar) {
        return grammar.nodes();
    }

    protected void writeSuperInvocation(Node node, String nodeReference, CodeWriter out) {
        // Nodes without symbol children get neither accept comments nor a super.visit call, so
        // their body is just the return.
        if (node.allChildren().noneMatch(child -> child.getBaseType() instanceof SymbolType)) {
            return;
        }
        node
            .allChildren()
            .filter(child -> child.getBaseType() instanceof SymbolType)
            .map(child -> createAcceptSentence(nodeReference, child))
            .map("// "::concat)
            .forEach(out::twoTabs);

        out.twoTabs("super.visit(%s, param);", 2, nodeReference);
    }

    protected String createNodeParameter(Node node) {
        return this.createVariableName(node.getName(), "param");
    }

    protected String createLocalVariable(String candidateName, String nodeReference) {
        return this.createVariableName(candidateName, nodeReference, "param");
    }

    protected String createAcceptSentence(String nodeReference, Child child) {
        Precondition.isTrue(child.getBaseType() instanceof SymbolType);
        // Each cardinality needs its own call. ONE calls accept directly, ZERO_OR_ONE uses
        // ifPresent and MANY uses forEach. The lambda variable excludes nodeReference and "param"
        // so it shadows neither. For example, a MANY child of type "Statement" gives "statement".
        String acceptInvocation = switch (child.getCardinality()) {
            case ONE -> "accept(this, param)";
            case ZERO_OR_ONE -> "ifPresent(%1$s -> %1$s.accept(this, param))"
                .formatted(createLocalVariable(child.getName(), nodeReference));
            case MANY -> "forEach(%1$s -> %1$s.accept(this, param))"
                .formatted(createLocalVariable(child.getTypeName(), nodeReference));
        };
        return "%s.%s;".formatted(
            MemberExtension.getterInvocation(nodeReference, child),
            acceptInvocation
        );
    }

    /**
     * Lowers the first letter and appends "Value" to reserved words, so "Class" becomes
     * "classValue". It then appends "_" until the name is not excluded. This ends because the
     * excluded list is finite.
     */
    private String createVariableName(String candidateName, String... excludedNames) {
        String name = StringExtension.toLowerFirst(candidateName);
        if (JavaSpecification.reservedWords.contains(name)) {
            name = name + "Value";
        }
        List<String> excluded = Arrays.asList(excludedNames);
        while (excluded.contains(name)) {
            name = name + "_";
        }
        return name;
    }

    protected static void generateVisitMethodComment(
        Node node,
        Stream<Attribute> attributesInMethodComment,
        CodeWriter out
    ) {
        // The first comment line lists every child as "type name", joined by ", ".
        out.tab(
            "// class %s(%s)",
            node.asJavaType(),
            node
                .allChildren()
                .map(child -> child.getJavaType() + " " + child.getName())
                .collect(Collectors.joining(", "))
        );
        // Attributes gathered since the last phase are printed on that phase's line and then
        // cleared, so each line lists only its own phase's attributes.
        List<String> attributes = new ArrayList<>();
        CodeBuilders.buildAttributesByPhase(
            attributesInMethodComment,
            phase -> {
            },
            declaration -> {
            },
            attribute -> {
                attributes.add(attribute.getJavaType() + " " + attribute.getName());
            },
            phase -> {
                out.tab(
                    "// phase %s { %s }",
                    phase.getName(),
                    attributes.stream().collect(Collectors.joining(", "))
                );
                attributes.clear();
            }

        );
    }

    /**
     * Carries the header together with the parameter name chosen for it, so callers never
     * recompute a possibly different name.
     */
    record VisitSignature(String signature, String firstParameterName) {
    }
}
