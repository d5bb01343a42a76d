/*
 * Tests the checks that stop a run and the naming done by normalization. The parameterized test
 * runs the whole pipeline through Generation on a one-line grammar per row and expects exactly
 * that row's error. Another test parses a grammar and runs NormalizeGrammar alone to see the names
 * given to unnamed children. The last two provoke errors outside the grammar: a user section left
 * unclosed in a generated file, and an output folder that cannot be created.
 */
package es.telsania.raul.vgen.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.telsania.raul.vgen.analysis.parser.Parser;
import es.telsania.raul.vgen.analysis.semantic.NormalizeGrammar;
import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.ast.member.Member;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The checks that stop a run, each with a grammar that breaks it.
 */
class ChecksTest {

    /**
     * JUnit injects a new folder for each test, so files from one test never reach another.
     */
    @TempDir
    Path temp;

    /**
     * Each row is the grammar, then the expected message, split on the pipe. Positions are
     * line:column in the one-line grammar. In the first row, 'expr' starts at column 16 and 'Expr'
     * at 22. The expected message names 'EXPR', so the duplicate is found across letter case, as
     * with phases 'P' and 'p'. Rows without a position are about the grammar as a whole.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', textBlock = """
            NODES program; expr; Expr;                             | 1:16, 1:22: La categoría o nodo 'EXPR' se ha definido más de una vez
            CATEGORIES e; NODES program: e, e;                     | 1:21: La categoría 'e' está repetida como padre del símbolo 'program'
            NODES program; PHASE P ghost -> x:int;                 | 1:24: No existe ningún nodo o categoría con el nombre 'ghost'
            NODES program -> int*;                                 | 1:18: No se puede aplicar * a un tipo primitivo. Java no permite listas de tipos primitivos
            NODES program -> int?;                                 | 1:18: No se puede aplicar ? a un tipo primitivo (int, float, double, boolean, char, ...)
            NODES program; PHASE P program ->; PHASE p program ->; | 1:22, 1:42: La fase 'P' se ha definido más de una vez
            NODES program; CODE SPECIFICATION S eval[program] Eval[program] | 1:35: La Code Function 'eval' debe aparecer siempre con la misma combinación de mayúsculas y minúsculas
            NODES program; CODE SPECIFICATION S eval[nothing]      | 1:37: Entre los corchetes de una Code Function debe aparecer un nodo o categoría. No se ha definido 'nothing'
            NODES program -> class:int;                            | 1:18: El nombre 'class' no es válido ya que coincide con una palabra reservada de Java (int, if, while, ...)
            CATEGORIES expression; NODES abstractExpression: expression; | 1:30: El nombre 'abstractExpression' no es válido ya que colisionará con la clase abstracta que se generará para la categoría 'Expression'
            NODES program; PHASE visitor                           | 1:22: El nombre 'visitor' no es válido ya que coincide con una de los visitors auxiliares que genera VGen
            NODES position;                                        | 1:7: El nombre 'position' no es válido ya que coincide con una de las clases auxiliares que genera VGen
            NODES String;                                          | 1:7: El nombre 'String' no es válido ya que colisiona con el tipo String de Java
            CATEGORIES AST: a; a; NODES program;                   | 1:12: El símbolo 'AST' no puede pertenecer a ninguna otra categoría
            CATEGORIES a; CODE SPECIFICATION S f[a]                | El fichero de entrada no define ningún nodo para el ast
            NODES program; CODE SPECIFICATION S                    | Una Code Specification debe tener al menos una Code Function. 'S' no tiene ninguna
            CATEGORIES e; NODES program; n: e; CODE SPECIFICATION S f[e] | La primera Code Function de una especificación debe poder ser aplicada al primer nodo de la gramática. 'f' no puede ser aplicada a 'program'
            NODES program -> a:int A:int;                          | 1:18, 1:24: 'program' tiene más de un hijo con el nombre 'A'
            CATEGORIES a -> x:int; b -> x:string; NODES program: a, b; | 1:17, 1:29: El símbolo 'program' no puede heredar de 'a' y de 'b'. Tienen un miembro 'x' con el mismo nombre pero distinto tipo
            CATEGORIES a -> x:int; NODES program: a -> x:int;      | 1:44, 1:17: El símbolo 'program' tiene un hijo 'x' cuyo nombre coincide con otro heredado de 'a'
            NODES program -> x:int; PHASE P program -> x:string;   | 1:7: El símbolo 'program' tiene o hereda un hijo y un atributo con el mismo nombre: 'X'
            """)
    void mistakeIsAnError(String grammar, String error) {
        // -s and the other flags are skip options, so the run does little beyond the checks.
        var notifications = new Generation(temp).run(grammar, "-s", "-a", "-c", "-u");
        // Messages are stripped and compared as a whole list, so an extra or a missing error fails
        // the row. Warnings are not compared.
        assertEquals(List.of(error), notifications.errors().map(n -> n.getMessage().strip()).toList());
        assertFalse(Files.exists(temp.resolve("src")));
    }

    @Test
    void unnamedMembersAreNamedAfterTheirType() {
        // The grammar is parsed directly instead of being run through the pipeline, so only
        // NormalizeGrammar changes the tree.
        Grammar grammar = new Parser().parse("""
                NODES
                program -> statement* child* entity* key* box* int boolean? Class string;
                """).grammar();
        new NormalizeGrammar().process(grammar);

        // Expected derived names: list types get a plural (child to children, entity to entities,
        // box to boxes), primitives get a Value suffix (int to intValue, boolean? to
        // booleanValue), the type Class becomes classNode, and string becomes name.
        assertEquals(List.of("statements", "children", "entities", "keys", "boxes", "intValue", "booleanValue",
                "classNode", "name"), grammar.getNodes().get(0).ownChildren().map(Member::getName).toList());
        // The ninth child keeps its type string; only its name was derived.
        assertEquals("string", grammar.getNodes().get(0).getOwnChildren().get(8).getTypeName());
    }

    @Test
    void brokenUserSectionStopsTheRun() throws Exception {
        Generation vgen = new Generation(temp);
        // A first run writes the example's files, including their user sections.
        vgen.run(Generation.EXAMPLE);
        Path print = vgen.file("src/ast/statement/Print.java");
        // replace removes every line with this marker, so a user section in Print.java is left
        // open until the end of the file.
        Files.writeString(print, Files.readString(print).replace("    // %% --------------------------------------\n", ""));

        // The second run reads Print.java back, reports the unclosed section, and must give this
        // as its only error.
        var notifications = vgen.run(Generation.EXAMPLE);

        assertEquals(List.of("65:0: ast/statement/Print.java. Se ha encontrado el final de fichero y no se ha cerrado "
                + "la sección de código de usuario"), notifications.errors().map(n -> n.getMessage()).toList());
    }

    @Test
    void folderThatCannotBeWrittenIsAnError() throws Exception {
        // A plain file named antlr sits where the antlr output folder has to be created, so
        // writing the grammar file fails with an I/O error.
        Files.writeString(temp.resolve("antlr"), "a file where the folder should be");

        var notifications = new Generation(temp).run(Generation.EXAMPLE, "-a", "-c", "-u");

        var errors = notifications.errors().map(n -> n.getMessage()).toList();
        assertEquals(1, errors.size());
        // Only the start of the message and the folder path are checked, because the rest of the
        // exception text is not fixed by this test. The message is passed as the failure text.
        assertTrue(errors.get(0).startsWith("Error de E/S: java.nio.file.") && errors.get(0).contains(temp + "/antlr"),
                errors.get(0));
    }
}
