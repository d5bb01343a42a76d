package es.telsania.raul.vgen.main.factories;

import es.telsania.raul.vgen.main.Options;

/** Creates, from the user's options, a {@link Job} with the tasks to run and their output. */
interface TasksFactory {
	Job createTasks(Options options);
}
