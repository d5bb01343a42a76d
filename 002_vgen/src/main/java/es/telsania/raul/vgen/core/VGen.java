package es.telsania.raul.vgen.core;

import es.telsania.raul.vgen.analysis.parser.Parser;
import es.telsania.raul.vgen.notifications.Registry;

import java.io.Reader;
import java.util.List;

/**
 * Es generador de gramáticas VisitorGen.
 * La única función de está clase es ejecutar un conjunto de tareas sobre una gramática.
 */
public final class VGen {
    /**
     * Read from the jar manifest's Implementation-Version entry, so it is null when the classes
     * run outside a jar that carries one.
     */
    public static final String VERSION = VGen.class.getPackage().getImplementationVersion();
    public static final String DOCS_URL = "";

    public static final boolean AST_PRINTER = false;

    public VGen() {}

    /**
     * Método con el que se puede ejecutar la herramienta. De forma somera se especifica única-
     * mente la gramática y que tareas se quiere que se ejecuten. Las tareas están estandarizadas,
     * y las implementa el usuario. VGen simplemente se asegura de llamar los métodos que toca ni
     * más, ni menos.
     * @param grammarText gramática. Parsea una información y produce un árbol.
     * @param tasks tareas. Generalmente se quiere que la gramática cumpla una serie de condiciones
     *              para generar comprobaciones en la generación.
     * @return información posible de los errores
     */
    public VGenOutput run(Reader grammarText, List<Task> tasks) {
        VGenOutput parserResult = new Parser().parse(grammarText);

        // Tasks never see a grammar that failed to parse.
        if (parserResult.incidences().hasErrors()) return parserResult;

        // Tasks run in list order on the same grammar object, so each one sees changes made by the
        // ones before it. All notifications go into the parser's Registry.
        for (Task task : tasks) {
            Registry notifications = task.process(parserResult.grammar());
            parserResult.incidences().add(notifications);

            // Stops at the first task that leaves errors, so later tasks do not run. An empty task
            // list returns the parse result unchanged.
            if (parserResult.incidences().hasErrors())
                return parserResult;
        }

        return parserResult;
    }
}
