package es.telsania.raul.vgen.generation.java.neutral;

import es.telsania.raul.vgen.ast.member.Member;
import es.telsania.raul.vgen.ast.membertypes.PrimitiveType;
import es.telsania.raul.vgen.ast.membertypes.StringType;
import es.telsania.raul.vgen.ast.membertypes.WrapperType;
import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.generation.java.packagesfinder.DefaultPackagesFinder;

import java.util.stream.Stream;

/**
 * Like Antlr4PackagesFinder, but the Token imported is the one that VGen generates in the token
 * package.
 */
public class NeutralPackagesFinder extends DefaultPackagesFinder {

    private String tokenClass;

    public NeutralPackagesFinder(PackageMapper packageMapping, String tokenPackage) {
        super(packageMapping);
        this.tokenClass = tokenPackage + ".Token";
    }

    /**
     * Adds the Token import when any member is a string, wrapper or primitive, or is declared with
     * the type name Token.
     */
    @Override
    public Stream<String> classesToImport(Symbol symbol) {
        boolean usesToken = symbol.allMembers()
                .anyMatch(member -> member.getType() instanceof StringType || member.getType() instanceof WrapperType
                        || member.getType() instanceof PrimitiveType || member.getTypeName().equals("Token"));

        Stream<String> packagesToImport = super.classesToImport(symbol);
        return usesToken ? Stream.concat(packagesToImport, Stream.of(tokenClass)).distinct() : packagesToImport;
    }
}
