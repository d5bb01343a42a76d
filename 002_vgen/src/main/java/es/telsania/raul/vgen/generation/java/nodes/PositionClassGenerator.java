package es.telsania.raul.vgen.generation.java.nodes;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.common.tasks.RepositoryWriteTask;
import es.telsania.raul.vgen.notifications.NotificationException;

/**
 * Generates the <code>Position</code> utility class with the methods
 * <code>getLine</code> and <code>getColumn</code> to get the position and
 * methods <code>lessThan</code>, <code>greaterThan</code> to compare it with
 * another position.
 */
public final class PositionClassGenerator extends RepositoryWriteTask {

    /**
     * Constructs a new instance of this class which will use the provided base
     * package to generate the class.
     *
     * @param astPackage base package with the AST classes
     * @param repository the repository to write generated files
     */
    public PositionClassGenerator(String astPackage, Repository repository) {
        // The base package is stored as given and not checked for null here.
        super(repository);
        this.astPackage = astPackage;
    }

    @Override
    protected void doProcess(Grammar grammar) throws NotificationException {
        // The class is always named "Position" and put in the base package itself, not a category
        // subpackage. The template goes through formatting with the package as its only argument,
        // so any '%' added to it must be written as "%%".
        createJavaFile(
                astPackage,
                "Position",
                out -> out.print(
                        """
                                package %s;

                                public class Position {

                                    public Position(int line, int column) {
                                        this.line = line;
                                        this.column = column;
                                    }

                                    public int getLine() {
                                        return line;
                                    }

                                    public int getColumn() {
                                        return column;
                                    }

                                    public boolean lessThan(Position other) {
                                        return line < other.getLine() || (line == other.getLine() && column < other.getColumn());
                                    }

                                    public boolean greaterThan(Position other) {
                                        return line > other.getLine() || (line == other.getLine() && column > other.getColumn());
                                    }

                                    @Override
                                    public String toString() {
                                        return line + ":" + column;
                                    }

                                    private int line, column;
                                }
                                """,
                        astPackage));
    }

    private String astPackage;
}
