package ln.base_io_old.util.filehandling;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import ln.base_io_old.FileNotDeletedException;
import ln.base_log.Logger;

/** Stands in for the framework type {@code ln.base_io_old.util.filehandling.FileSupport}: file helpers. */
public class FileSupport {

	private FileSupport() {
	}

	/** Closes {@code closeable} if it is not null; a failure is only logged. */
	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			Logger.fatal(e);
		}
	}

	/** Creates the directory and any missing parent directories. */
	public static void createDirectoryWithParentStructure(File directory) throws IOException {
		Files.createDirectories(directory.toPath());
	}

	/** Creates the file (empty) if it doesn't exist, and any missing parent directories. */
	public static void createFileWithParentStructure(File file) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			Files.createDirectories(parent.toPath());
		}
		if (!file.exists()) {
			Files.createFile(file.toPath());
		}
	}

	/** Deletes the file if it exists; a FileNotDeletedException if it stays. */
	public static void deleteFile(File file) {
		if (file.exists() && !file.delete()) {
			throw new FileNotDeletedException(file);
		}
	}
}
