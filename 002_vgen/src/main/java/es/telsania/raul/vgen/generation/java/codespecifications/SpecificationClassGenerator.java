/*
 * For each code specification of the grammar, writes a class named after it with the
 * CodeSpecification suffix, in a folder named after the specification. The class has a field, a
 * getter and an instance for each distinct function name, plus a process method that applies the
 * first function to the root with a null parameter. CodeFunctionsGenerator uses the same static
 * naming helpers, so both generators agree on class names, and changing a helper changes both
 * outputs.
 */
package es.telsania.raul.vgen.generation.java.codespecifications;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.specification.CodeFunction;
import es.telsania.raul.vgen.ast.specification.CodeSpecification;
import es.telsania.raul.vgen.extensions.StringExtension;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.common.tasks.RepositoryWriteTask;
import es.telsania.raul.vgen.notifications.NotificationException;

import java.util.List;

/**
 * Generates a class per code specification, in a folder named after it. It creates one object per
 * code function and applies the first function to the root node.
 */
public class SpecificationClassGenerator extends RepositoryWriteTask {

    private String astPackage;
    private String visitorPackage;

    public SpecificationClassGenerator(String astPackage, String visitorPackage, Repository repository) {
        super(repository);
        this.astPackage = astPackage;
        this.visitorPackage = visitorPackage;
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        for (CodeSpecification specification : grammar.getCodeSpecifications()) {
            String className = specificationClassName(specification);
            // For example, a specification named check goes to check/CheckCodeSpecification.java.
            createFile("%s/%s.java".formatted(specification.getName(), className),
                    out -> writeSpecification(specification, className, out));
        }
    }

    private void writeSpecification(CodeSpecification specification, String className, CodeWriter out) {
        List<String> functions = functionNames(specification);
        out.println("""
                // TODO: write package name
                // package ...;

                import %s.*;
                import %s.*;

                /**
                 * Code Specification %s. Call process with the root of the AST.
                 */
                public class %s {
                """, astPackage, visitorPackage, specification.getName(), className);
        functions.forEach(function -> out.tab("private %s %s;", functionClassName(function), function));

        out.newLine();
        out.tab("public %s() {", className);
        // Each function object receives this specification, so every function reaches the others
        // through the getters written below.
        functions.forEach(function -> out.twoTabs("%s = new %s(this);", function, functionClassName(function)));
        out.tab("}", 2);

        out.tab("public void process(AST ast) {");
        // The function declared first is the entry point; it starts on the root with a null
        // parameter.
        out.twoTabs("ast.accept(%s, null);", functions.get(0));
        out.tab("}", 2);

        functions.forEach(function -> {
            // Getter names upper-case the first letter, so value gives getValue(), matching the
            // call getSpecification().getValue() shown in the AbstractCodeFunction template.
            out.tab("public %s get%s() {", functionClassName(function), StringExtension.toUpperFirst(function));
            out.twoTabs("return %s;", function);
            out.tab("}", 2);
        });
        out.println("}");
    }

    static String specificationClassName(CodeSpecification specification) {
        // For example, check gives CheckCodeSpecification.
        return StringExtension.toUpperFirst(specification.getName()) + "CodeSpecification";
    }

    static String functionClassName(String functionName) {
        return StringExtension.toUpperFirst(functionName) + "CodeFunction";
    }

    /**
     * A function may appear once for each of its domains; it gets one object all the same.
     */
    static List<String> functionNames(CodeSpecification specification) {
        // distinct keeps the order of first appearance, and that order decides which entry
        // function process uses.
        return specification.codeFunctions().map(CodeFunction::getFunctionName).distinct().toList();
    }

}
