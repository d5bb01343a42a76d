/*
 * Writes one visitor class per distinct code function of each code specification, using the
 * visitor generation it inherits. doProcess sets the specification and functionName fields before
 * each createVisitor call, and the overridden hooks read those fields while the class is written,
 * so both must be set first. Each class extends AbstractCodeFunction typed by its specification
 * class and takes the specification in its constructor. It visits the nodes reachable from the
 * domains of every declaration of the function, and a comment with the function and the node's
 * abstract rule comes before each visit.
 */
package es.telsania.raul.vgen.generation.java.codespecifications;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.specification.CodeSpecification;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.generation.java.visitors.VisitorGenerationTask;
import es.telsania.raul.vgen.notifications.NotificationException;

import java.util.stream.Stream;

/**
 * Generates a class per code function, beside its specification class. It has a visit for each
 * node of its domains' subtrees, commented with the node's rule as the code template to fill.
 */
public class CodeFunctionsGenerator extends VisitorGenerationTask {

    private CodeSpecification specification;
    private String functionName;

    public CodeFunctionsGenerator(PackageMapper packager, Repository repository) {
        super(packager, repository);
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        // The fields are reassigned for each function rather than passed along, because the hooks
        // receive only the grammar, a node or the writer.
        for (CodeSpecification current : grammar.getCodeSpecifications()) {
            this.specification = current;
            for (String function : SpecificationClassGenerator.functionNames(current)) {
                this.functionName = function;
                // Passes the specification's name and the class name; for example, function value
                // gives ValueCodeFunction.
                this.createVisitor(grammar, current.getName(), SpecificationClassGenerator.functionClassName(function));
            }
        }
    }

    @Override
    protected void doWritePackage(CodeWriter out) {
        out.print("""
            // TODO: write package name
            // package ...;
            """);
    }

    @Override
    protected Stream<Node> doGetNodesToVisit(Grammar grammar) {
        // A function may be declared once per domain, so all declarations with this name are
        // merged; node symbols from their subtrees are collected, and duplicates are dropped so
        // each node gets one visit.
        return specification.codeFunctions()
            .filter(function -> function.getFunctionName().equals(functionName))
            .flatMap(function -> function.getDomain().symbolsInSubTree())
            .filter(Node.class::isInstance)
            .map(Node.class::cast)
            .distinct();
    }

    @Override
    protected void doWriteClassDeclaration(String className, CodeWriter out) {
        // For example, this writes "public class ValueCodeFunction extends
        // AbstractCodeFunction<CheckCodeSpecification>" for function value in specification check.
        out.print("public class %s extends AbstractCodeFunction<%s>", className,
            SpecificationClassGenerator.specificationClassName(specification));
    }

    @Override
    protected void doWriteClassPrologue(CodeWriter out) {
        out.newLine();
        // The constructor hands the specification to AbstractCodeFunction, which keeps it for
        // getSpecification.
        out.tab("public %s(%s specification) {", SpecificationClassGenerator.functionClassName(functionName),
            SpecificationClassGenerator.specificationClassName(specification));
        out.twoTabs("super(specification);");
        out.tab("}", 2);
    }

    @Override
    protected void doWriteVisitPrefix(Node node, CodeWriter out) {
        // Writes the template comment, such as "// value[[rule]] =", before the visit written by
        // the superclass.
        out.tab("// %s[[%s]] =", functionName, node.getAbstractRule(false));
        super.doWriteVisitPrefix(node, out);
    }
}
