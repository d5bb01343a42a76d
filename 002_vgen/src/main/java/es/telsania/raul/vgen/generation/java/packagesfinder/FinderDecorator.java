/*
 * Wraps another finder and appends a fixed list of extra import entries to its result, removing
 * duplicates. Since it takes any PackagesFinder, decorators can be stacked around a base finder.
 */
package es.telsania.raul.vgen.generation.java.packagesfinder;

import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.debug.Precondition;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

public class FinderDecorator implements PackagesFinder
{
	private PackagesFinder next;
	private List<String> extraPackages;

	public FinderDecorator(PackagesFinder next, String... extraPackages)
	{
		Precondition.notNull(next);
		Precondition.notNull(extraPackages);
		this.next = next;
		// Arrays.asList gives a fixed-size view of the varargs array; every entry must then be
		// non-blank.
		this.extraPackages = Arrays.asList(extraPackages);
		this.extraPackages.forEach(Precondition::notBlank);
	}

	@Override public Stream<String> classesToImport(Symbol symbol)
	{
		Precondition.notNull(symbol);
		// distinct keeps the first occurrence, so an extra already returned by the wrapped finder
		// is not repeated.
		return Stream.concat(next.classesToImport(symbol), extraPackages.stream()).distinct();
	}
}
