/*
 * Adds the ANTLR Token import to the default import set of a node class. It does so when any
 * member's type is a String, wrapper or primitive, or when a member's type name is "Token". Both
 * checks can add the same import, so the final distinct() leaves it only once.
 */
package es.telsania.raul.vgen.generation.java.antlr4;

import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.ast.membertypes.PrimitiveType;
import es.telsania.raul.vgen.ast.membertypes.StringType;
import es.telsania.raul.vgen.ast.membertypes.WrapperType;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.generation.java.packagesfinder.DefaultPackagesFinder;

import java.util.stream.Stream;

/**
 * Permite buscar los tipos usados por los nodos para importar los paquetes
 * necesarios.
 */
public class Antlr4PackagesFinder extends DefaultPackagesFinder {

    public Antlr4PackagesFinder(PackageMapper packageMapping) {
        super(packageMapping);
    }

    @Override
    public Stream<String> classesToImport(Symbol symbol) {

        Stream<String> packagesToImport = super.classesToImport(symbol);

        // Only the member's declared type is checked here, using instanceof on the three
        // literal-valued kinds.
        if (symbol.allMembers()
                .map(Member::getType)
                .anyMatch(type -> type instanceof StringType || type instanceof WrapperType
                        || type instanceof PrimitiveType)) {
            packagesToImport = Stream.concat(packagesToImport, Stream.of("org.antlr.v4.runtime.Token"));
        }

        // This case is matched by the type name as text, not by its class, so any member type
        // named exactly "Token" triggers the import.
        if (symbol.allMembers().anyMatch(member -> member.getTypeName().equals("Token"))) {
            packagesToImport = Stream.concat(packagesToImport, Stream.of("org.antlr.v4.runtime.Token"));
        }

        // Con este distinct eviamos los paquetes repetidos
        return packagesToImport.distinct();
    }
}
