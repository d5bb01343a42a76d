package es.telsania.raul.vgen.main.factories;

import es.telsania.raul.vgen.core.Task;
import es.telsania.raul.vgen.core.VGen;
import es.telsania.raul.vgen.generation.common.repositories.InMemoryRepository;
import es.telsania.raul.vgen.generation.common.repositories.PrefixDecorator;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.generation.common.tasks.RepositoryReport;
import es.telsania.raul.vgen.generation.common.tasks.RepositoryToFolder;
import es.telsania.raul.vgen.generation.java.codespecifications.AbstractCodeFunctionGenerator;
import es.telsania.raul.vgen.generation.java.codespecifications.CodeFunctionsGenerator;
import es.telsania.raul.vgen.generation.java.codespecifications.SpecificationClassGenerator;
import es.telsania.raul.vgen.generation.java.nodes.AstInterfaceGenerator;
import es.telsania.raul.vgen.generation.java.nodes.CategoryAbstractClassGenerator;
import es.telsania.raul.vgen.generation.java.nodes.CategoryInterfaceGenerator;
import es.telsania.raul.vgen.generation.java.nodes.NodeClassGenerator;
import es.telsania.raul.vgen.generation.java.nodes.PositionClassGenerator;
import es.telsania.raul.vgen.generation.java.packagemapper.CategoriesBasedMapper;
import es.telsania.raul.vgen.generation.java.packagemapper.PackageMapper;
import es.telsania.raul.vgen.generation.java.packagesfinder.PackagesFinder;
import es.telsania.raul.vgen.generation.java.visitors.AstPrinterGenerator;
import es.telsania.raul.vgen.generation.java.visitors.AttributeGrammarSkeletonGenerator;
import es.telsania.raul.vgen.generation.java.visitors.DefaultVisitorGenerator;
import es.telsania.raul.vgen.generation.java.visitors.ExceptionThrowerVisitorGenerator;
import es.telsania.raul.vgen.generation.java.visitors.VisitorInterfaceGenerator;
import es.telsania.raul.vgen.generation.java.visitors.VisitorsSkeletonGenerator;
import es.telsania.raul.vgen.main.Options;

import java.util.ArrayList;
import java.util.List;

/**
 * Base factory for Java code generation. It creates the basic set of Tasks that are common for all targets.
 * It also creates the common package mapper and, through subclasses, the packages finder.
 * Subclasses add further tasks and dependencies to complete Tasks configuration. 
 * Creates:
 * <ul>
 * <li> The Position class
 * <li> Ast classes: Category interfaces, Category abstract classes, Node concrete classes and the Ast top interface.
 * <li> Visitor interface and the DefaultVisitor.
 * <li> The AstPrinter visitor, if not skipped.
 * <li> The Exception thrower visitor, if not skipped.
 * <li> The attribute grammars skeleton code, if not skipped.
 * <li> The skeleton visitor, if not skipped.
 * <li> The code specifications skeleton code (specification class, abstract code function and code functions), if not skipped.
 * </ul>
 */
public abstract class AbstractJavaFactory implements TasksFactory {
	
	/**
	 * These three fields are assigned only in createTasks. The create* helpers and the getters
	 * depend on them, so they must not be used before that call.
	 */
	private Options options;
	private PackageMapper packagesMapper;
	private PackagesFinder packagesFinder;
	
	@Override
	public Job createTasks(Options options) {
		// This must be assigned before createPackagesFinder, because the neutral override reads
		// getOptions().tokenPackage.
		this.options = options;
		
		this.packagesMapper = new CategoriesBasedMapper(options.astPackage);
		// The mapper is created first because the finder receives it. Every task created later
		// shares this same mapper and finder.
		this.packagesFinder = createPackagesFinder(packagesMapper);

		// Each job owns a separate repository. The joined job keeps this order: src, attribute
		// grammars, visitor skeleton, code specifications.
		Job srcJob = createTasksForNodes();

		// AttributeGrammars -> VisitorXXX
		Job attributeGrammarsJob = createTasksForAttributeGrammars();

		Job visitorSkeletonJob = createTasksForVisitorSkeleton();
		// code specification
		Job codeSpecificationsJob = createTasksForCodeSpecifications(packagesMapper);

		// Skipped sections still contribute a job with no tasks and an empty repository, so join
		// always gets four jobs.
		return Job.join(srcJob, attributeGrammarsJob, visitorSkeletonJob, codeSpecificationsJob);
	}

	/**
	 * Called from createTasks after options and the mapper are set, and before any task is built.
	 */
	protected abstract PackagesFinder createPackagesFinder(PackageMapper packager);
	
	// ==================
	// nodes generation
	
	/** Creates a job for generating java Nodes and Visitors. */
	protected Job createTasksForNodes() {
		// Repository (Ast + Visitor)
		var repository = new InMemoryRepository(options.srcDirectory);

		// tasks which generate code
		var tasks = doCreateTasksForNodes(new PrefixDecorator(codePrefix, repository)); // common
		// output task
		tasks.add(new RepositoryToFolder(options.srcDirectory, repository)); //Ast Folder
		// report
		tasks.add(new RepositoryReport("%,d lines of AST classes in %,d files.", repository));
		// The folder writer and the report are appended after doCreateTasksForNodes returns, so
		// they follow every generator, including those a subclass adds.
		return new Job(tasks, repository);
	}
	
	/** Specific tasks for later generating java Nodes and Visitors. */
	protected List<Task> doCreateTasksForNodes(Repository repository) {
		// A mutable list is needed because the overrides in subclasses and createTasksForNodes
		// append to it. A List.of result would reject those additions.
		List<Task> tasks = new ArrayList<>();
		tasks.addAll(List.of(
				// Position class
				new PositionClassGenerator(options.astPackage, repository),
				
				// generates java Ast classes
				// Task List: Ast interface, categories(interfaces and abstract Classes), nodes, visitor 
				// + DefaultVisitor
				new AstInterfaceGenerator(options.visitorPackage, packagesMapper, packagesFinder, repository),
				new CategoryInterfaceGenerator(packagesMapper, packagesFinder, repository),
				new CategoryAbstractClassGenerator(packagesMapper, packagesFinder, repository),
				new NodeClassGenerator(options.visitorPackage, packagesMapper, packagesFinder, repository),
				new VisitorInterfaceGenerator(options.visitorPackage, packagesMapper, repository),
				new DefaultVisitorGenerator(options.visitorPackage, packagesMapper, repository)
				));
		
		// The AstPrinter is added only when -t is absent. It writes into the same src repository
		// as the nodes.
		if (!options.skipAstPrinter) {
			tasks.add(new AstPrinterGenerator(options.visitorPackage, options.astPackage, 
								packagesMapper, repository));
		}
		
		// The exception thrower visitor is added only when -w is absent.
		if (!options.skipExceptionThrower) { 
			tasks.add(new ExceptionThrowerVisitorGenerator(options.visitorPackage, packagesMapper, repository)); 
		}
		
		return tasks;
	}

	// ===================
	// Attribute Grammars
	
	/** Creates a job to create skeletons to later complete the attribute grammars produced by the compiler code phases. */
	protected Job createTasksForAttributeGrammars() {
		// Output Repository  for attGrammars code generated by this method
		var repository = new InMemoryRepository();

		// With -p set the list stays empty, but the job still carries the empty repository.
		var tasks = new ArrayList<Task>();
		// Attribute Grammar Code Skeleton
		if (!options.skipAttributeGrammarCode) {
			// Generators write through the prefix decorator. The folder writer and the report get
			// the undecorated repository behind it.
			PrefixDecorator prefixedRepository = new PrefixDecorator(codePrefix, repository);
			// generates code to complete attributes definition
			tasks.add(new AttributeGrammarSkeletonGenerator(
					options.visitorPackage, packagesMapper, prefixedRepository));
			// output task
			tasks.add(new RepositoryToFolder(options.attributeGrammarsDirectory, repository));
			// report
			tasks.add(new RepositoryReport("%,d lines of attribute grammars skeleton code in %,d files.", repository));
		}
		// This repository is created without a folder, unlike the src one; RepositoryToFolder
		// receives the folder instead.
		return new Job(tasks, repository);
	}

	// ==================
	// Visitor Skeleton

	/** Creates a job to generate a skeleton for starting code for a new Visitor. */
	protected Job createTasksForVisitorSkeleton() {
		// Output Repository for new visitor code 
		var repository = new InMemoryRepository();

		var tasks = new ArrayList<Task>();
		// Visitor Skeleton
		if (!options.skipVisitorSkeleton) {
			PrefixDecorator prefixedRepository = new PrefixDecorator(codePrefix, repository);
			// generates the skeleton code for a new visitor
			tasks.add(new VisitorsSkeletonGenerator(
					options.visitorPackage, packagesMapper, prefixedRepository));
			// output task
			tasks.add(new RepositoryToFolder(options.visitorSkeletonDirectory, repository));
			// report 
			tasks.add(new RepositoryReport("%,d lines of visitor skeleton in %,d file.", repository));
		}
		return new Job(tasks, repository);
	}

	// ===================
	// Code Specifications
	
	/** Creates a job for generating skeletons of the code specifications: specification class, abstract code function
	 * and code functions. */
	protected Job createTasksForCodeSpecifications(PackageMapper packagesMapper) {
		// Output Repository for code specifications 
		var repository = new InMemoryRepository();

		var tasks = new ArrayList<Task>();
		// Code Specification Code 
		if (!options.skipCodeSpecificationsCode) {
			// All three generators share one prefixed repository, so their files are written and
			// counted together.
			PrefixDecorator prefixedRepository = new PrefixDecorator(codePrefix, repository);
			tasks.add(new SpecificationClassGenerator(options.astPackage, options.visitorPackage, prefixedRepository));
			tasks.add(new AbstractCodeFunctionGenerator(options.astPackage, options.visitorPackage, prefixedRepository));
			tasks.add(new CodeFunctionsGenerator(packagesMapper, prefixedRepository));
			// output task
			tasks.add(new RepositoryToFolder(options.codeFunctionsDirectory, repository));
			// report
			tasks.add(new RepositoryReport("%,d lines of code specifications skeleton code in %,d files.", repository));
		}
		return new Job(tasks, repository);
	}
	
	// ===================
	// Implementation stuff

	protected Options getOptions() { return options; }

	/**
	 * This is null until createTasks has run. Subclasses call it only from methods that
	 * createTasks reaches.
	 */
	protected PackageMapper getPackagesMapper() { return packagesMapper; }

	protected PackagesFinder getPackagesFinder() { return packagesFinder; }

	// =========
	// Constants

	protected static String codePrefix = "// Generated with VGen %s\n\n".formatted(VGen.VERSION);

}
