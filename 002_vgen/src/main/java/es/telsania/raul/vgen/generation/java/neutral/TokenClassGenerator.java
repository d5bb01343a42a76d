/*
 * Writes one Java source file, Token, into the configured package of the repository. The file is a
 * fixed class holding a text with the line and column where it starts, plus its getters and a
 * toString such as 'x' 3:7. The grammar handed to doProcess is not read, so the output depends
 * only on the package.
 */
package es.telsania.raul.vgen.generation.java.neutral;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.common.tasks.RepositoryWriteTask;
import es.telsania.raul.vgen.notifications.NotificationException;

/**
 * Generates the Token class that the nodes use when no parser generator provides one: a text and
 * the line and column where it starts.
 */
public final class TokenClassGenerator extends RepositoryWriteTask {

    /**
     * Used twice: as the package createJavaFile writes into, and as the argument that fills the
     * package declaration of the template. NeutralPackagesFinder rewrites ANTLR's Token import to
     * tokenPackage + ".Token", so generated imports reach this class only when both receive the
     * same package.
     */
    private String tokenPackage;

    public TokenClassGenerator(String tokenPackage, Repository repository) {
        super(repository);
        this.tokenPackage = tokenPackage;
    }

    /**
     * For a package a.b, the file written starts with package a.b; and holds only the Token class.
     * Since the text is formatted, a literal percent sign added to the template must be written as
     * %%, or it is read as a format specifier.
     */
    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        // The template goes through formatting with the package as its only argument.
        createJavaFile(
                tokenPackage,
                "Token",
                out -> out.print(
                        """
                                package %s;

                                /**
                                 * A piece of the input: its text and the line and column (both from 1) where it starts.
                                 */
                                public class Token {

                                    public Token(String text, int line, int column) {
                                        this.text = text;
                                        this.line = line;
                                        this.column = column;
                                    }

                                    public String getText() {
                                        return text;
                                    }

                                    public int getLine() {
                                        return line;
                                    }

                                    public int getColumn() {
                                        return column;
                                    }

                                    @Override
                                    public String toString() {
                                        return "'" + text + "' " + line + ":" + column;
                                    }

                                    private String text;
                                    private int line, column;
                                }
                                """,
                        tokenPackage));
    }
}
