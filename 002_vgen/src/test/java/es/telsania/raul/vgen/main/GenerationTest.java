/*
 * End-to-end tests of whole runs on the example grammar and on small grammars, each in a fresh
 * temp folder through Generation. They check which files come out and the printed line counts.
 * They compile the generated Java with javac, build a parser from the generated ANTLR grammar and
 * print the tree it makes, and load generated classes to test their constructors. They also check
 * that user sections survive a rerun, that skip and package options are obeyed, and that warnings
 * are reported without stopping the run.
 */
package es.telsania.raul.vgen.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import es.telsania.raul.vgen.notifications.Notification;
import es.telsania.raul.vgen.notifications.Registry;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import org.antlr.v4.Tool;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonToken;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.TokenStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of vgen, run through VGen and TasksBuilder as Main joins them.
 */
class GenerationTest {

    @TempDir
    Path temp;

    /**
     * The test's own class path, which holds the ANTLR runtime, so generated code that imports it
     * compiles.
     */
    static final String CLASS_PATH = System.getProperty("java.class.path");

    @Test
    void exampleGivesEveryPieceWithItsReport() {
        Generation vgen = new Generation(temp);
        Registry notifications = vgen.run(Generation.EXAMPLE, "-y");

        // An empty list means the example gives neither errors nor warnings.
        assertEquals(List.of(), messages(notifications));
        for (String path : List.of("src/ast/Position.java", "src/ast/AST.java", "src/ast/AbstractAST.java",
                "src/ast/Program.java", "src/ast/expression/Expression.java",
                "src/ast/expression/AbstractExpression.java", "src/ast/expression/Arithmetic.java",
                "src/ast/statement/Statement.java", "src/ast/statement/AbstractStatement.java",
                "src/ast/statement/Print.java", "src/ast/definition/VarDefinition.java",
                "src/visitor/Visitor.java", "src/visitor/DefaultVisitor.java", "src/visitor/ASTPrinter.java",
                "src/visitor/ExceptionThrowerVisitor.java", "antlr/template.g4",
                "phases/Identification.java", "phases/TypeChecking.java", "skeleton/SkeletonForNewVisitors.java",
                "codefunctions/AbstractCodeFunction.java", "codefunctions/Mapl/MaplCodeSpecification.java",
                "codefunctions/Mapl/ValueCodeFunction.java", "specs/Attribute Grammar.template.html",
                "specs/Code Specification.template.html", "uml/AST.puml"))
            assertTrue(Files.exists(vgen.file(path)), path);

        // The report lines come in the order of the jobs TasksBuilder joins, with HTML and UML
        // last. Line separators are normalised to \n. The 1,326 comes from %,d, whose grouping
        // separator follows the default locale.
        assertEquals("""
                1,326 lines of AST classes in 20 files.
                213 lines of attribute grammars skeleton code in 2 files.
                141 lines of visitor skeleton in 1 file.
                200 lines of code specifications skeleton code in 6 files.
                36 lines generated in 1 Antlr4 grammar file.
                330 lines of HTML specification skeletons in 2 files.
                91 lines of UML class diagram in 1 file.
                """, vgen.printed.replace(System.lineSeparator(), "\n"));
    }

    @Test
    void generatedCodeCompilesAndItsParserBuildsATree() throws Exception {
        Generation vgen = new Generation(temp);
        vgen.run(Generation.EXAMPLE, "-y");
        Path classes = temp.resolve("classes");
        // The generated AST and visitor sources are compiled against the test class path into one
        // classes folder, which the parser compilation below reuses.
        Generation.compile(classes, CLASS_PATH, vgen.file("src"));

        Path parser = temp.resolve("parser");
        Files.createDirectories(parser);
        // The generated grammar is copied under the name Grammar.g4. The classes loaded below are
        // GrammarLexer and GrammarParser.
        Files.copy(vgen.file("antlr/template.g4"), parser.resolve("Grammar.g4"));
        Tool antlr = new Tool(new String[] { "-o", parser.toString(), parser.resolve("Grammar.g4").toString() });
        antlr.processGrammarsOnCommandLine();
        // Zero errors means ANTLR accepted the generated grammar as it is.
        assertEquals(0, antlr.getNumErrors());
        // classes is added to the path because the generated parser refers to the AST types
        // compiled just above.
        Generation.compile(classes, CLASS_PATH + java.io.File.pathSeparator + classes, parser);

        // A child of the test's loader sees both the compiled classes and the ANTLR runtime, and
        // try-with-resources closes it.
        try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toUri().toURL() },
                getClass().getClassLoader())) {
            Lexer lexer = (Lexer) loader.loadClass("GrammarLexer").getConstructor(org.antlr.v4.runtime.CharStream.class)
                    .newInstance(CharStreams.fromString("x\n5"));
            Object grammarParser = loader.loadClass("GrammarParser").getConstructor(TokenStream.class)
                    .newInstance(new CommonTokenStream(lexer));
            // program is the start rule. Its context holds the built tree in a public field named
            // ast.
            Object context = grammarParser.getClass().getMethod("program").invoke(grammarParser);
            Object ast = context.getClass().getField("ast").get(context);

            StringWriter printed = new StringWriter();
            Class<?> astPrinter = loader.loadClass("visitor.ASTPrinter");
            astPrinter.getMethod("print", loader.loadClass("ast.AST"), PrintWriter.class)
                    .invoke(null, ast, new PrintWriter(printed));
            // Positions print as start and end line:column, so the one-character token x spans 1:1
            // - 1:2. type, lvalue, definition and owner keep their defaults because no phase has
            // run on the tree.
            assertEquals("""
                    Program  (1:1 - 2:2)
                        definitions: 0 item(s)
                        statements: 2 item(s)
                            Print  (1:1 - 1:2)
                                expression:
                                    Variable  (1:1 - 1:2)
                                        name = "x"
                                        type = null
                                        lvalue = false
                                        definition = null
                                owner = null
                            Print  (2:1 - 2:2)
                                expression:
                                    IntLiteral  (2:1 - 2:2)
                                        value = 5
                                        type = null
                                        lvalue = false
                                owner = null
                    """, printed.toString().replace(System.lineSeparator(), "\n"));
        }

        // Each skeleton folder is compiled together with the src sources into its own classes
        // folder, since skeletons use the AST and visitor code.
        for (String skeletons : List.of("phases", "skeleton", "codefunctions"))
            Generation.compile(temp.resolve(skeletons + ".classes"), CLASS_PATH, vgen.file("src"), vgen.file(skeletons));
    }

    @Test
    void neutralTargetGivesTokenAndCompilesWithoutAntlr() throws Exception {
        Generation vgen = new Generation(temp);
        // The neutral target writes its own Token class into the package given by --token-package.
        vgen.run(Generation.EXAMPLE, "--target=NEUTRAL", "--token-package=scanner");

        assertTrue(Files.exists(vgen.file("src/scanner/Token.java")));
        assertFalse(vgen.read("src/ast/AbstractAST.java").contains("antlr"));
        // An empty class path shows the neutral output compiles with no library at all.
        Generation.compile(temp.resolve("classes"), "", vgen.file("src"));
    }

    @Test
    void objectConstructorConvertsWhatAParserHandsOver() throws Exception {
        Generation vgen = new Generation(temp);
        // Children cover a string list, an optional Integer, a char, a double, an optional
        // category and a category list.
        vgen.run("""
                CATEGORIES
                expression;
                NODES
                call -> names:string* count:Integer? letter:char ratio:double target:expression? args:expression*;
                literal: expression -> value:int;
                """);
        Path classes = temp.resolve("classes");
        Generation.compile(classes, CLASS_PATH, vgen.file("src"));

        try (URLClassLoader loader = new URLClassLoader(new URL[] { classes.toUri().toURL() },
                getClass().getClassLoader())) {
            Class<?> call = loader.loadClass("ast.Call");
            // Generated constructors take Object, so a token is passed just as a parser would hand
            // it over.
            Object literal = loader.loadClass("ast.expression.Literal").getConstructor(Object.class)
                    .newInstance(new CommonToken(1, "42"));
            // Six Object arguments, one per child. A list may mix tokens and plain strings, and an
            // optional may be null.
            Object node = call.getConstructor(Object.class, Object.class, Object.class, Object.class, Object.class,
                    Object.class).newInstance(List.of(new CommonToken(1, "a"), "b"), new CommonToken(1, "7"),
                            new CommonToken(1, "'x'"), "2.5", null, List.of(literal));

            // Expected conversions: token texts and strings become a List of String; the token 7
            // becomes Optional.of(7); the quoted 'x' becomes the char x; the string 2.5 becomes a
            // double; null becomes an empty Optional; nodes pass through unchanged; and the
            // literal's 42 becomes an int.
            assertEquals(List.of("a", "b"), get(call, node, "getNames"));
            assertEquals(Optional.of(7), get(call, node, "getCount"));
            assertEquals('x', get(call, node, "getLetter"));
            assertEquals(2.5, get(call, node, "getRatio"));
            assertEquals(Optional.empty(), get(call, node, "getTarget"));
            assertEquals(List.of(literal), get(call, node, "getArgs"));
            assertEquals(42, get(literal.getClass(), literal, "getValue"));
        }
    }

    private static Object get(Class<?> type, Object node, String getter) throws Exception {
        Method method = type.getMethod(getter);
        // Called by reflection because the generated classes exist only at run time.
        return method.invoke(node);
    }

    @Test
    void secondRunKeepsTheUserSections() throws Exception {
        Generation vgen = new Generation(temp);
        // The first run writes the files whose user sections are edited next.
        vgen.run(Generation.EXAMPLE);
        for (String path : List.of("src/ast/statement/Print.java", "src/visitor/Visitor.java")) {
            // The placeholder comments inside the user sections are replaced with an import and a
            // method, user code that the next run must keep.
            String code = vgen.read(path)
                    .replace("    // Declarations (e.g. imports) in this section will be preserved. Delete if not needed",
                            "import java.util.Map;")
                    .replace("        // Methods/attributes in this section will be preserved. Delete if not needed",
                            "    default int answer() { return 42; }");
            Files.writeString(vgen.file(path), code);
        }

        // Making print's child a list forces Print.java to be regenerated with different code.
        vgen.run(Generation.EXAMPLE.replace("print: statement -> expression;", "print: statement -> expression*;"));

        for (String path : List.of("src/ast/statement/Print.java", "src/visitor/Visitor.java")) {
            String code = vgen.read(path);
            assertTrue(code.contains("import java.util.Map;"), path);
            assertTrue(code.contains("default int answer() { return 42; }"), path);
        }
        // Proves Print.java was really regenerated: the list child now gives an expressions()
        // stream.
        assertTrue(vgen.read("src/ast/statement/Print.java").contains("public Stream<Expression> expressions()"));
    }

    @Test
    void skipOptionsLeaveOutWhatTheyNameAndPackagesAreObeyed() {
        // Each case gets its own subfolder, so files from one run cannot satisfy another's
        // assertions.
        Generation onlyDocs = new Generation(temp.resolve("s"));
        // -s leaves out the Java code, the ANTLR grammar and the phases, and still writes the docs
        // and the UML diagram.
        onlyDocs.run(Generation.EXAMPLE, "-s");
        assertFalse(Files.exists(onlyDocs.file("src")));
        assertFalse(Files.exists(onlyDocs.file("antlr")));
        assertFalse(Files.exists(onlyDocs.file("phases")));
        assertTrue(Files.exists(onlyDocs.file("specs/Attribute Grammar.template.html")));
        assertTrue(Files.exists(onlyDocs.file("uml/AST.puml")));

        Generation onlySrc = new Generation(temp.resolve("rest"));
        // With these skips, only the AST, DefaultVisitor and the ANTLR grammar remain, in the
        // packages the two options give.
        onlySrc.run(Generation.EXAMPLE, "-a", "-p", "-c", "-o", "-t", "-w", "-r", "-u",
                "--ast-package=tree.nodes", "--visitor-package=tree.visit");
        assertTrue(Files.exists(onlySrc.file("src/tree/nodes/AST.java")));
        assertTrue(Files.exists(onlySrc.file("src/tree/nodes/statement/Print.java")));
        assertTrue(Files.exists(onlySrc.file("src/tree/visit/DefaultVisitor.java")));
        assertTrue(Files.exists(onlySrc.file("antlr/template.g4")));
        for (String path : List.of("src/tree/visit/ASTPrinter.java", "src/tree/visit/ExceptionThrowerVisitor.java",
                "phases", "skeleton", "codefunctions", "specs", "uml"))
            assertFalse(Files.exists(onlySrc.file(path)), path);

        Generation oneDoc = new Generation(temp.resolve("c"));
        // -c on top of -s drops only the code specification page.
        oneDoc.run(Generation.EXAMPLE, "-s", "-c");
        assertTrue(Files.exists(oneDoc.file("specs/Attribute Grammar.template.html")));
        assertFalse(Files.exists(oneDoc.file("specs/Code Specification.template.html")));
    }

    @Test
    void warningsAreListedAndTheRunGoesOn() {
        Generation vgen = new Generation(temp);
        // HashMap is a type the run does not generate, and 'unused' is a category no symbol
        // inherits from; each gives a warning.
        Registry notifications = vgen.run("""
                CATEGORIES
                unused;
                NODES
                program -> table:HashMap;
                """, "-s");

        assertFalse(notifications.hasErrors());
        // Both warnings are listed in the order they were added to the registry.
        assertEquals(List.of("4:12: La clase 'HashMap' no ha sido generada por VGen. Asegúrese de implementarla",
                "2:1: Se define la categoría 'unused' pero ningún símbolo hereda de ella"), messages(notifications));
        // The UML file exists, so the run went on to its last job despite the warnings.
        assertTrue(Files.exists(vgen.file("uml/AST.puml")));
    }

    static List<String> messages(Registry notifications) {
        // Errors come first, then warnings, each group in registry order.
        return java.util.stream.Stream.concat(notifications.errors(), notifications.warnings())
                .map(Notification::getMessage).toList();
    }
}
