package es.telsania.raul.vgen.main.factories;

import es.telsania.raul.vgen.analysis.semantic.BindingsPhase;
import es.telsania.raul.vgen.analysis.semantic.MembersCollisionsCheckings;
import es.telsania.raul.vgen.analysis.semantic.NamesCheckings;
import es.telsania.raul.vgen.analysis.semantic.NormalizeGrammar;
import es.telsania.raul.vgen.analysis.semantic.StructureCheckings;
import es.telsania.raul.vgen.core.Task;
import es.telsania.raul.vgen.debug.AssertGrammar;
import es.telsania.raul.vgen.generation.common.repositories.InMemoryRepository;
import es.telsania.raul.vgen.generation.common.tasks.RepositoryReport;
import es.telsania.raul.vgen.generation.common.tasks.RepositoryToFolder;
import es.telsania.raul.vgen.generation.specifications.AttributeGrammarCreation;
import es.telsania.raul.vgen.generation.specifications.CodeSpecificationCreation;
import es.telsania.raul.vgen.generation.uml.PlantUmlGenerator;
import es.telsania.raul.vgen.main.Options;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts together every task of a run, in order: the grammar checks, the Java code ({@link CodeFactory}),
 * the HTML documentation skeletons and the UML diagram.
 */
public final class TasksBuilder {

	private TasksBuilder() {
	}

	public static List<Task> createTasks(Options options) {
		// Each check relies on the ones before it: normalization gives the names and the AST
		// category, bindings link the names, and the structure checks rule out the cycles that the
		// inherited members would otherwise follow forever.
		Job checks = new Job(List.of(
				new NormalizeGrammar(),
				new BindingsPhase(),
				new NamesCheckings(),
				new StructureCheckings(),
				new MembersCollisionsCheckings(),
				new AssertGrammar()));

		return Job.join(checks, new CodeFactory().createTasks(options),
				createTasksForDocumentation(options), createTasksForUml(options)).tasks().toList();
	}

	/** HTML skeletons of the Attribute Grammar and the Code Specification. Generated also with -s. */
	private static Job createTasksForDocumentation(Options options) {
		var repository = new InMemoryRepository();
		var tasks = new ArrayList<Task>();
		if (!options.skipAttributeGrammarDoc)
			tasks.add(new AttributeGrammarCreation(repository));
		if (!options.skipCodeSpecificationDoc)
			tasks.add(new CodeSpecificationCreation(repository));
		tasks.add(new RepositoryToFolder(options.documentationDirectory, repository));
		tasks.add(new RepositoryReport("%,d lines of HTML specification skeletons in %,d files.", repository));
		return new Job(tasks, repository);
	}

	/** Class diagram of the AST in PlantUML. Generated also with -s. */
	private static Job createTasksForUml(Options options) {
		var repository = new InMemoryRepository();
		var tasks = new ArrayList<Task>();
		if (!options.skipUml) {
			tasks.add(new PlantUmlGenerator("AST.puml", repository));
			tasks.add(new RepositoryToFolder(options.umlDirectory, repository));
			tasks.add(new RepositoryReport("%,d lines of UML class diagram in %,d file.", repository));
		}
		return new Job(tasks, repository);
	}
}
