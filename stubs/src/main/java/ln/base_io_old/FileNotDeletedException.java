package ln.base_io_old;

import java.io.File;

/** Stands in for the framework type {@code ln.base_io_old.FileNotDeletedException}: a file could not be deleted. */
public class FileNotDeletedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public FileNotDeletedException(File file) {
		super("Die Datei '" + file + "' konnte nicht gelöscht werden.");
	}
}
