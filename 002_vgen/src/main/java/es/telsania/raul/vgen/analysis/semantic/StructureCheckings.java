/*
 * Checks the grammar's structure and records errors and warnings as notifications. The grammar
 * visit rejects an AST category that has parents, searches category inheritance for a cycle, and
 * requires at least one node. It then warns about categories nothing inherits from and hands off
 * to the base visitor, which reaches the code-specification visit. That visit requires each
 * specification to have code functions, with the first one's domain covering the grammar's first
 * node. The two enums hold message templates whose %s slots take the arguments passed with each
 * notification.
 */
package es.telsania.raul.vgen.analysis.semantic;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.specification.CodeFunction;
import es.telsania.raul.vgen.ast.specification.CodeSpecification;
import es.telsania.raul.vgen.ast.symbol.AbstractSymbol;
import es.telsania.raul.vgen.ast.symbol.Category;
import es.telsania.raul.vgen.ast.symbol.Node;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.notifications.Notification;
import es.telsania.raul.vgen.notifications.codes.ErrorCode;
import es.telsania.raul.vgen.notifications.codes.WarningCode;
import es.telsania.raul.vgen.visitors.VisitorTask;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StructureCheckings extends VisitorTask {
    @Override
    protected void visit(Grammar grammar) {
        // A parent on AST stops every later check in this visit.
        if(!grammar.getASTCategory().getParents().isEmpty()) {
            notify(Error.AST_WITH_PARENT, grammar.getASTCategory().start());
            return;
        }
        // The path is shared by the whole scan as a stack of the chain being followed. It is
        // emptied again whenever a search finds no cycle.
        var path = new ArrayDeque<Category>();

        // The scan stops at the first cycle, so at most one cycle error is reported.
        for (Category category : grammar.getCategories()) {
            if (cycleFound(path, category))
                break;
        }

        // With no nodes there is no first node for the code specifications to start from, so the
        // checks end here; the unused-category warnings would also flag every category.
        if(grammar.getNodes().isEmpty()) {
            notifications.add(new Notification(Error.NO_NODES));
            return;
        }
        grammar.categories().forEach(category -> {
            // A category with no own descendants is still valid, so this is only a warning.
            if(category.getOwnDescendants().isEmpty())
                notify(Warning.UNUSED_CATEGORY, category);
        });

        super.visit(grammar);
    }

    @Override
    protected void visit(CodeSpecification specification) {
        // The base visit runs first, then this specification's own checks.
        super.visit(specification);

        if(specification.getCodeFunctions().isEmpty())
            notifications.add(new Notification(Error.NO_CODE_FUNCTIONS, specification.getName()));
        else {
            CodeFunction startingFunction = specification.getCodeFunctions().get(0);
            // The first node in declaration order is the starting node.
            Node startingNode = grammar.getNodes().get(0);
            Stream<Symbol> functionDomain = startingFunction.getDomain().symbolsInSubTree();
            // Symbols are compared by identity. The first node must be the domain or lie in its
            // subtree.
            if(functionDomain.noneMatch(domainSymbol -> domainSymbol == startingNode)) {
                notifications.add(new Notification(Error.INVALID_STARTING_FUNCTION, startingFunction.getFunctionName(), startingNode.getName()));
            }
        }
    }

    /**
     * Depth-first walk up the parent links. If A has parent B and B has parent A, starting at A
     * builds [A, B], then meets A again and reports "A -> B -> A". On true the path is not popped,
     * but the caller stops scanning.
     */
    private boolean cycleFound(Deque<Category> path, Category current) {
        if(path.contains(current)) {
            String pathInfo = Stream.concat(path.stream(), Stream.of(current))
                    .map(AbstractSymbol::getName)
                    .collect(Collectors.joining(" -> "));
            notify(Error.INHERITANCE_CYCLE, current.start(), pathInfo);
            return true;
        }

        path.addLast(current);
        if(current.parents().anyMatch(parent -> cycleFound(path, parent)))
            return true;

        path.removeLast();
        return false;
    }

    /**
     * Error codes whose templates are filled with the arguments given where each error is raised.
     */
    public enum Error implements ErrorCode {
        AST_WITH_PARENT("El símbolo 'AST' no puede pertenecer a ninguna otra categoría"),
        INHERITANCE_CYCLE("Hay un bucle en la herencia de categorías: %s"),
        NO_NODES("El fichero de entrada no define ningún nodo para el ast"),
        NO_CODE_FUNCTIONS("Una Code Specification debe tener al menos una Code Function. '%s' no tiene ninguna"),
        INVALID_STARTING_FUNCTION("La primera Code Function de una especificación debe poder ser aplicada al primer nodo de la gramática. '%s' no puede ser aplicada a '%s'");

        private String messageFormat;
        Error(String messageFormat) { this.messageFormat = messageFormat; }
        @Override
        public String messageTemplate() { return messageFormat; }
    }

    public enum Warning implements WarningCode {
        UNUSED_CATEGORY("Se define la categoría '%s' pero ningún símbolo hereda de ella");

        private String messageFormat;
        Warning(String messageFormat) { this.messageFormat = messageFormat; }
        @Override
        public String messageTemplate() { return messageFormat; }
    }
}
