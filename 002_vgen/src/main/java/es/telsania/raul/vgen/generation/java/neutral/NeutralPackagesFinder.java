package es.telsania.raul.vgen.generation.java.neutral;

import es.telsania.raul.vgen.ast.symbol.Symbol;
import es.telsania.raul.vgen.generation.java.antlr4.Antlr4PackagesFinder;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;

import java.util.stream.Stream;

/**
 * The imports of Antlr4PackagesFinder, with the Token that VGen generates in the token package in
 * place of ANTLR's.
 */
public class NeutralPackagesFinder extends Antlr4PackagesFinder {

    private static final String ANTLR_TOKEN = "org.antlr.v4.runtime.Token";

    private String tokenClass;

    public NeutralPackagesFinder(PackageMapper packageMapping, String tokenPackage) {
        super(packageMapping);
        this.tokenClass = tokenPackage + ".Token";
    }

    @Override
    public Stream<String> classesToImport(Symbol symbol) {
        return super.classesToImport(symbol).map(imported -> imported.equals(ANTLR_TOKEN) ? tokenClass : imported);
    }
}
