/*
 * Declares the vgen command line for picocli, which fills the public fields from the arguments (or
 * from @-files) and then invokes call(), handing the filled object to Main.start. Every option has
 * a default or is false when absent, so only the grammar file must be given, and help and version
 * requests are answered by picocli itself. The package and directory fields feed the task
 * factories: CodeFactory picks a factory by target, and AbstractJavaFactory reads the packages,
 * output folders and skip flags to decide which generators and writers go into each job.
 */
package es.telsania.raul.vgen.main;

import java.util.concurrent.Callable;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;
import picocli.CommandLine.Parameters;

/** Definition of the options for the application.
 * This class uses picocli to define the different options accepted by the application:
 * What to generate, where to locate the generated files and packages. 
 * All the options have default values except the name of the abstract grammar file (mandatory parameter). */
@Command(name = "vgen", 
		header = {"""

				VGen is a tool to automate the creation of abstract syntax trees (AST). From an abstract grammar, VGen generates:
				    - The nodes of the AST and the visitor (including automatic file positions handling and children conversions).
				    - The skeletons of the visitors of the phases of the compiler and the assignment of their attributes.
				    - Skeletons for documentation (Attributed Grammar and Code Specification).
				    - A antlr grammar file showing how to create and connect the generated nodes.
				    - Class diagrams of the generated AST.
				"""},
		showAtFileInUsageHelp = true, sortOptions = false,
		customSynopsis = """
			Usage:
			    vgen [@<filename>...] [options] <grammar-file.txt>
			    
			Examples:
			    vgen grammar.txt                    # Generate code with default options
			    vgen --skip-src grammar.txt         # Generate everything except java code
			    vgen --ast-package=tree.nodes grammar.txt
			    vgen @options.txt grammar.txt       # Extract options from "options.txt" file
			""", 
		footer = """

			Escuela de Ingenieria Informatica. Universidad de Oviedo.
			Jane Roe (jane.roe@mail.example)
			""",
		synopsisHeading = "", parameterListHeading = "Parameters:%n", optionListHeading = "%nOptions:%n", 
        usageHelpAutoWidth = true,
		versionProvider = PomVersionReader.class
		)
public class Options implements Callable<Integer> {
		
        // Chosen in CodeFactory: ANTLR4 builds the tasks with JavaAntlr4Factory and NEUTRAL with
        // JavaNeutralFactory; picocli converts the text to a constant by name and lists the
        // constants in the help through COMPLETION-CANDIDATES.
        public enum Target { ANTLR4, NEUTRAL }
        
		// Options
		
		// code gen 
		@Option(names="--target", defaultValue = "ANTLR4", 
				description = "Parser to generate code for. Valid values: ${COMPLETION-CANDIDATES}. [default = ${DEFAULT-VALUE}]", 
		        paramLabel="<parser>")
		public Target target;
		
		// When set, the confirmation in Main returns true before reading standard input, so runs
		// without an interactive user do not stop at the overwrite prompt.
		@Option(names={"-y", "--skip-confirmation"}, defaultValue = "false",
				description = "Skip confirmation about overwriting code. [default = ${DEFAULT-VALUE}]")
		public boolean skipConfirmation;
		
		// packages
		@Option(names="--ast-package", defaultValue = "ast", 
				description = "Java package for Ast nodes. [default = ${DEFAULT-VALUE}]", 
		        paramLabel="<package>")
		public String astPackage;

		// Passed as the package argument to the node, visitor and skeleton generators built in
		// AbstractJavaFactory.
		@Option(names="--visitor-package", defaultValue = "visitor", 
				description = "Java package for Visitor interface and DefaultVisitor. [default = ${DEFAULT-VALUE}]", 
		        paramLabel="<package>")
		public String visitorPackage;

		@Option(names="--token-package", defaultValue = "lexer", 
				description = "Java package for Token class. This class is only generated when '--target=NEUTRAL'. [default = ${DEFAULT-VALUE}]", 
		        paramLabel="<package>")
		public String tokenPackage;

		// dirs
		@Option(names="--src-dir", defaultValue = "vgen.output/src", 
				description =  "Directory for src generation (use project src folder to keep nodes updated with vgen). [default = ${DEFAULT-VALUE}]", 
		        paramLabel="<folder>")
		public String srcDirectory;
		
		@Option(names="--antlr-dir", defaultValue = "vgen.output/skeletons.antlr", 
				description =  "Directory in which to generate antlr skeleton. [default = ${DEFAULT-VALUE}]", 
		        paramLabel="<folder>")
		public String antlrDirectory;
		
		@Option(names="--specs-dir", defaultValue = "vgen.output/skeletons.specifications", 
				description =  "Directory in which to generate specification skeletons in HTML (Attribute Grammar and Code Specification).%n"
						+ " [default = ${DEFAULT-VALUE}]", 
		        paramLabel="<folder>")
		public String documentationDirectory;

		// Output folder of createTasksForAttributeGrammars. It is ignored when -p is set.
		@Option(names="--attgrammars-dir", defaultValue = "vgen.output/skeletons.attgrammars", 
				description =  "Directory in which to generate code skeletons for Attribute Grammars (phases). "
						+ "[default = ${DEFAULT-VALUE}]", 
		        paramLabel="<folder>")
		public String attributeGrammarsDirectory;

		// Output folder of the visitor skeleton job; its RepositoryToFolder writes here unless -r
		// drops that job's tasks.
		@Option(names="--visitor-skeleton-dir", defaultValue = "vgen.output/skeleton.visitor", 
				description =  "Directory in which to generate the skeleton for new visitors. "
						+ "[default = ${DEFAULT-VALUE}]", 
		        paramLabel="<folder>")
		public String visitorSkeletonDirectory;

		// Output folder of the code specification job; nothing is written here when -o is set.
		@Option(names="--codefuncs-dir", defaultValue = "vgen.output/skeletons.codefunctions", 
				description =  "Directory in which to generate the code skeletons of the code specifications (their classes and code functions).%n"
						+ " [default = ${DEFAULT-VALUE}]", 
		        paramLabel="<folder>")
		public String codeFunctionsDirectory;
		
		@Option(names="--uml-dir", defaultValue = "vgen.output/skeletons.uml", 
				description =  "Directory in which to generate UML diagrams. [default = ${DEFAULT-VALUE}]", 
		        paramLabel="<folder>")
		public String umlDirectory;

		// toggle generation
		@Option(names={"-s", "--skip-src"}, 
				description =  """
						Skip generation in src folder (Ast, Visitor and derived classes).""")
		public boolean skipSrc;

		@Option(names={"-a", "--skip-attgrammar-doc"}, 
				description =  """
						Skip generation of HTML document skeleton for attribute grammars.""")
		public boolean skipAttributeGrammarDoc;

		// When set, the attribute grammar job keeps its empty repository but gets no generator,
		// writer or report task.
		@Option(names={"-p", "--skip-attgrammar-code"}, 
				description =  """
						Skip generation of code skeletons for attribute grammars (phases).""")
		public boolean skipAttributeGrammarCode;
		
		@Option(names={"-c", "--skip-codespec-doc"}, 
				description =  """
						Skip generation of HTML document skeleton for code specifications.""")
		public boolean skipCodeSpecificationDoc;

		// When set, none of the specification class, abstract code function or code function
		// generators are added, nor the writer to --codefuncs-dir.
		@Option(names={"-o", "--skip-codespec-code"}, 
				description =  """
						Skip generation of code skeletons for code specifications.""")
		public boolean skipCodeSpecificationsCode;
		
		// Checked in doCreateTasksForNodes after the fixed node and visitor generators; skipping
		// keeps those and only omits AstPrinterGenerator.
		@Option(names={"-t", "--skip-astprinter"}, 
				description =  """
						Skip generation of AstPrinter class.""")
		public boolean skipAstPrinter;
		
		// Same pattern as -t, for ExceptionThrowerVisitorGenerator.
		@Option(names={"-w", "--skip-thrower"}, 
				description =  """
						Skip generation of ExceptionThrowerVisitor class.""")
		public boolean skipExceptionThrower;

		// When set, the visitor skeleton job has no tasks, so nothing goes to
		// --visitor-skeleton-dir.
		@Option(names={"-r", "--skip-visitor-skeleton"}, 
				description =  """
						Skip generation of the code skeleton for new Visitors.""")
		public boolean skipVisitorSkeleton;

		@Option(names={"-u", "--skip-uml"}, 
				description =  """
						Skip generation of class diagrams in uml format.""")
		public boolean skipUml;
		
		// picocli answers this flag by printing the text from PomVersionReader and does not invoke
		// call().
		@Option(names={"-v", "--version"}, versionHelp = true, description = "Display version info")
		boolean versionInfoRequested;
	
		// picocli prints the usage built from the Command attributes and does not invoke call().
		@Option(names={"-h", "--help"}, usageHelp = true, description = "Display this help message")
		boolean usageHelpRequested;
		
		// parameter
		@Parameters(paramLabel="<grammar-file.txt>", index = "0", 
				description = "File with input abstract grammar.")
		public String grammarFile;

		// Invoked by picocli only after parsing succeeded, including the mandatory positional
		// grammar file at index 0.
		@Override
		public Integer call() throws Exception {
			// Main.start ends the process with System.exit on each of its paths: 0 when the VGen
			// run reports no errors, 1 on errors, a declined prompt or a grammar file that cannot
			// be read.
			Main.start(this);
			return 0;
		}

				
		// Field labels here differ from option names, e.g. phasesDir for --attgrammars-dir and
		// skipPhases for -p.
		@Override
		public String toString() {
			return "Options [target=" + target + ", skipConfirmation=" + skipConfirmation + ", astPackage="
					+ astPackage + ", visitorPackage=" + visitorPackage 
					+ ", tokenPackage=" + tokenPackage + ", srcDir=" + srcDirectory 
					+ ", phasesDir=" + attributeGrammarsDirectory + ", antlrDir=" + antlrDirectory 
					+ ", umlDir=" + umlDirectory 
					+ ", specsDir=" + documentationDirectory 
					+ ", skipSrc="+ skipSrc + ", skipPhases=" + skipAttributeGrammarCode
					+ ", skipAttGrammar=" + skipAttributeGrammarDoc + ", skipCodeSpec=" + skipCodeSpecificationDoc
					+ ", skipAstPrinter=" + skipAstPrinter + ", skipSkeleton=" + skipVisitorSkeleton
					+ ", skipUml=" + skipUml
					+ ", grammarFile=" + grammarFile + "]";
		}
}
