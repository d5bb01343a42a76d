/*
 * Base for tasks that write generated files into a Repository. process runs the subclass's
 * doProcess and turns a NotificationException into entries in the returned registry. Subclasses
 * call createFile or createJavaFile with a WriteAction, which writes the file through a CodeWriter
 * opened on the repository's writer.
 */
package es.telsania.raul.vgen.generation.common.tasks;

import es.telsania.raul.vgen.ast.Grammar;
import es.telsania.raul.vgen.core.Task;
import es.telsania.raul.vgen.debug.Precondition;
import es.telsania.raul.vgen.generation.common.CodeWriter;
import es.telsania.raul.vgen.generation.common.repositories.Repository;
import es.telsania.raul.vgen.notifications.Notification;
import es.telsania.raul.vgen.notifications.NotificationException;
import es.telsania.raul.vgen.notifications.Registry;
import es.telsania.raul.vgen.notifications.codes.ErrorCode;

import java.io.IOException;

public abstract class RepositoryWriteTask implements Task {

	private Repository repository;

	protected RepositoryWriteTask(Repository repository) {
		this.repository = repository;
	}

	@Override
	public Registry process(Grammar grammar) {
		Precondition.notNull(grammar);
		var notifications = new Registry();
		try {
			doProcess(grammar);
		} catch (NotificationException e) {
			notifications.add(e.getNotifications());
		}
		return notifications;
	}

	protected abstract void doProcess(Grammar grammar) throws NotificationException;

	@FunctionalInterface
	public interface WriteAction {
		void write(CodeWriter out) throws IOException;
	}

	protected void createFile(String fileName, WriteAction writeAction) throws NotificationException {
		Precondition.notBlank(fileName);
		// The CodeWriter holds back write errors, so failed() is checked inside the try, while the
		// writer is still open. IOExceptions thrown by createFile or by the action itself land in
		// the catch, so both cases become IO_ERROR with the file name.
		try (var out = new CodeWriter(repository.createFile(fileName))) {
			writeAction.write(out);
			if (out.failed())
				throw new NotificationException(
						new Notification(Error.IO_ERROR, fileName, out.getException().toString()));
		} catch (IOException e) {
			throw new NotificationException(new Notification(Error.IO_ERROR, fileName, e.toString()));
		}
	}

	protected void createJavaFile(String classPackage, String className, WriteAction action)
			throws NotificationException {

		Precondition.notBlank(classPackage);
		Precondition.notBlank(className);

		// Package dots become folders: "es.a.b" and "Foo" give "es/a/b/Foo.java".
		String fileName = "%s/%s.java".formatted(classPackage.replace(".", "/"), className);

		createFile(fileName, action);
	}

	public Repository getRepository() {
		return repository;
	}

	enum Error implements ErrorCode {

		/**
		 * The first slot takes the file name and the second the exception text, in the order
		 * createFile passes them.
		 */
		IO_ERROR("%s. Error de E/S al escribir en el fichero: %s");

		private String formatString;

		private Error(String formatString) {
			this.formatString = formatString;
		}

		@Override
		public String messageTemplate() {
			return formatString;
		}

	}

}
