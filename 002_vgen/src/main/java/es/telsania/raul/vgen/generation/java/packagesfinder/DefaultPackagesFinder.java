/*
 * Computes the import entries for the Java class generated from a symbol. Each parent, and each
 * symbol a member's base type refers to, gives a wildcard import of its package unless that is the
 * symbol's own package. java.util classes are added according to member cardinalities, and
 * duplicates are removed. Subclasses provide only the package mapper, through the constructor.
 */
package es.telsania.raul.vgen.generation.java.packagesfinder;

import es.telsania.raul.vgen.ast.member.Cardinality;
import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.ast.membertypes.SymbolType;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;

import java.util.stream.Stream;

public abstract class DefaultPackagesFinder implements PackagesFinder
{

	protected PackageMapper packageMapping;

	protected DefaultPackagesFinder(PackageMapper packageMapper)
	{
		Precondition.notNull(packageMapper);
		this.packageMapping = packageMapper;
	}

	@Override
	public Stream<String> classesToImport(Symbol symbol)
	{
		Precondition.notNull(symbol);

		// Default custom imports: parents and members base types
		Stream<Symbol> referencedSymbols = Stream.concat(
				symbol.parents(), symbol.allMembers().map(Member::getBaseType).filter(SymbolType.class::isInstance)
						.map(SymbolType.class::cast).map(SymbolType::getSymbol));

		// Maps every referenced symbol to its package and drops the symbol's own package. Example:
		// a symbol in a.b with a parent in a.c and a member type in a.b yields only "a.c.*".
		Stream<String> classesToImport = referencedSymbols.map(packageMapping::packageFor)
														  .filter(packageName -> !packageName.equals(
																  packageMapping.packageFor(
																		  symbol))).map(symbolPackage ->
																			symbolPackage + ".*");

		// List and Stream of java native classes
		if (symbol.allMembers().anyMatch(member -> member.getCardinality()==Cardinality.MANY))
		{
			// allMembers() is called afresh for each check because a stream can be consumed only
			// once; any MANY member needs List, ArrayList and Stream.
			classesToImport = Stream.concat(classesToImport,
					Stream.of("java.util.List", "java.util.ArrayList", "java.util.stream.Stream"));
		}

		// Optional of java native classes
		if (symbol.allMembers().anyMatch(member -> member.getCardinality()==Cardinality.ZERO_OR_ONE))
		{
			classesToImport = Stream.concat(classesToImport, Stream.of("java.util.Optional"));
		}

		// Several referenced symbols in one package produce the same wildcard, so distinct keeps a
		// single copy.
		return classesToImport.distinct();
	}
}
