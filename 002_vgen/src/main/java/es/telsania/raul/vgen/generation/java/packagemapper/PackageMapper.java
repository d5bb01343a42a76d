package es.telsania.raul.vgen.generation.java.packagemapper;

import es.telsania.raul.vgen.ast.symbol.Symbol;

/**
 * Defines a component to assign packages to symbols for their classes.
 */
public interface PackageMapper {
    /**
     * Gets the package to use for a symbol.
     *
     * @param symbol the symbol to create the package for
     * @return a string with the package
     */
    String packageFor(Symbol symbol);
}
