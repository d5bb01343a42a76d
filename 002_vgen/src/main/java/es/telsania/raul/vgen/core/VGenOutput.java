package es.telsania.raul.vgen.core;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.notifications.Registry;

/**
 * Información que produce la herramienta. En esencia es la gramática especificada y los errores
 * que se han producido en ella desde el Scanner hasta la escritura de los ficheros.
 *
 * @param grammar la gramática optimizada
 * @param incidences incidencias si las hubiera.
 */
public record VGenOutput(Grammar grammar, Registry incidences) {
}
