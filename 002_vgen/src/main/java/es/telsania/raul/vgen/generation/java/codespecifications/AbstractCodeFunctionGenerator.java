/*
 * Writes AbstractCodeFunction.java into the repository, filling the template's two import
 * placeholders with the AST package and the visitor package. It does this only when the grammar
 * declares at least one code specification. The generated class keeps the specification object
 * that each generated code function receives in its constructor, and every class from
 * CodeFunctionsGenerator extends it.
 */
package es.telsania.raul.vgen.generation.java.codespecifications;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.common.tasks.RepositoryWriteTask;
import es.telsania.raul.vgen.notifications.NotificationException;

/**
 * Generates AbstractCodeFunction, the base of every code function. It is a DefaultVisitor, and
 * through it a function reaches its code specification and, with the specification's getters,
 * the other functions.
 */
public class AbstractCodeFunctionGenerator extends RepositoryWriteTask {

    private String astPackage;
    private String visitorPackage;

    public AbstractCodeFunctionGenerator(String astPackage, String visitorPackage, Repository repository) {
        super(repository);
        this.astPackage = astPackage;
        this.visitorPackage = visitorPackage;
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        // With no code specifications there are no functions to share this base, so no file is
        // written.
        if (grammar.getCodeSpecifications().isEmpty())
            return;
        // The arguments fill the template's %s placeholders in order: first the AST package, then
        // the visitor package.
        createFile("AbstractCodeFunction.java", out -> out.print(ABSTRACT_CODE_FUNCTION, astPackage, visitorPackage));
    }

    /**
     * The generated file gets no package line; the user fills it in. apply dispatches through
     * node.accept, so the node's class picks which visit of the given function runs.
     */
    private static final String ABSTRACT_CODE_FUNCTION = """
            // TODO: write package name
            // package ...;

            import %s.*;
            import %s.DefaultVisitor;

            /**
             * Base of every code function. S is the class of the code specification that the
             * function belongs to: through getSpecification() a function reaches it and, with its
             * getters, the other functions. For example: value(expression) is
             * expression.accept(getSpecification().getValue(), param).
             */
            public abstract class AbstractCodeFunction<S> extends DefaultVisitor {

                private S specification;

                protected AbstractCodeFunction(S specification) {
                    this.specification = specification;
                }

                public S getSpecification() {
                    return specification;
                }

                /** Applies another code function to a node. */
                protected Object apply(AbstractCodeFunction<S> function, AST node, Object param) {
                    return node.accept(function, param);
                }
            }
            """;
}
