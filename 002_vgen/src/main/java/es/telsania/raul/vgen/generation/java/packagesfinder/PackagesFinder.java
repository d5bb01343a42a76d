/*
 * Contract for listing the import entries a generated class needs for a symbol.
 */
package es.telsania.raul.vgen.generation.java.packagesfinder;

import es.telsania.raul.vgen.ast.symbol.Symbol;

import java.util.stream.Stream;

public interface PackagesFinder
{
	Stream<String> classesToImport(Symbol symbol);
}
