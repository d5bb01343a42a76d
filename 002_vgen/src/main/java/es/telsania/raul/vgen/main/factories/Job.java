package es.telsania.raul.vgen.main.factories;

import es.telsania.raul.vgen.core.Task;
import es.telsania.raul.vgen.generation.common.repositories.InMemoryRepository;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

/** A small holder to temporaly handle the generated tasks and the resulting OutputRepositories until it is joined. */
class Job {
	/**
	 * Stored as given, without copying. concat always builds new lists and never touches these.
	 */
	private List<Task> tasks;
	private List<InMemoryRepository> output;
	
	/** Creates a job with the given list of {@link Task}s without output. */
	Job(List<Task> tasks) { this(tasks, Collections.emptyList()); }
	
	/** Creates a job with the given list of tasks and one output. */
	Job(List<Task> tasks, InMemoryRepository output) { this(tasks, List.of(output)); }
	
	/** Creates a Job with the given list of tasks and the resulting repositories created by the job. */
	Job(List<Task> tasks, List<InMemoryRepository> output) { this.tasks = tasks; this.output = output; }
	
	/** Gets the stream of tasks. */
	Stream<Task> tasks() { return tasks.stream(); }
	
	/** Gets the stream of repositories. */
	Stream<InMemoryRepository> output() { return output.stream(); }
	
	/** Joins two jobs in a single one with the output and tasks of both. */
	Job concat(Job other) {
		// This job's tasks and repositories come first, then those of other, so the order is
		// preserved.
		return new Job(Stream.concat(tasks(), other.tasks()).toList(), 
				Stream.concat(output(), other.output()).toList());
	}

	/** Joins several jobs in a single one with the output and tasks of all of them. */
	static Job join(Job... jobs) {
		// This is a left-to-right fold, so the result keeps the argument order. Calling it with no
		// jobs throws NoSuchElementException.
		return Arrays.asList(jobs).stream().reduce(Job::concat).orElseThrow();
	}
}
