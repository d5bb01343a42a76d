package es.telsania.raul.vgen.main.factories;

import es.telsania.raul.vgen.main.Options;

import java.util.Collections;

/**
 * Factory of Tasks for code generation. It delegates, for every kind of target, on the corresponding subclass
 * of {@link AbstractJavaFactory}, which adds its specific Tasks to a common set of tasks.
 */
public class CodeFactory implements TasksFactory {
	
	/** Selects the appropiate subinstance of {@link AbstractJavaFactory} and tells it to create the tasks to setup in 
	 * the {@link Job}. If src generation is skipped, an empty job is returned.
	 * @param options, configuration provided by user. */
	@Override
	public Job createTasks(Options options) {
		// Skipping src drops every task from the Java factories, not just the src folder. That
		// includes the attribute grammar, visitor and code specification skeletons and the Antlr4
		// grammar.
		if (!options.skipSrc) {
			// The switch expression must cover every Target constant, so adding a constant without
			// a case here does not compile.
			AbstractJavaFactory codeFactory = switch (options.target) {
			case ANTLR4  -> new JavaAntlr4Factory();
			case NEUTRAL -> new JavaNeutralFactory();
			};
			return codeFactory.createTasks(options);
		} else { 
			// Returns a job with no tasks and no repositories.
			return new Job(Collections.emptyList(), Collections.emptyList()); 
		}
	}

}
