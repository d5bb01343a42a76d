package es.telsania.raul.vgen.core;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.notifications.Registry;

/**
 * Representa una tarea ejecutada por el generador. Generalmente consiste en asegurarse de que
 * la gramática cumple cierta especificación. Si la gramática es incorrecta se puede notificar al
 * usuario con los errores. La tarea puede también transformar la gramática modificando sus miembros.
 */
public interface Task {
    /**
     * Checks or transforms the grammar in place. Errors in the returned Registry stop the
     * remaining tasks.
     */
    Registry process(Grammar grammar);
}
