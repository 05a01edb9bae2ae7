package com.calnolio.lisa.io.temporary;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.io.temporary.DefaultTempDirManager}: the temporary directory of
 * this JVM (below {@code java.io.tmpdir}), deleted with its content when the JVM ends.
 */
public final class DefaultTempDirManager {

	private static DefaultTempDirManager instance;

	private final Path directory;

	private DefaultTempDirManager(Path directory) {
		this.directory = directory;
	}

	public static synchronized DefaultTempDirManager getInstance() {
		if (instance == null) {
			try {
				Path directory = Files.createTempDirectory("calnolio");
				Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteTree(directory)));
				instance = new DefaultTempDirManager(directory);
			} catch (IOException e) {
				throw new IllegalStateException("no temporary directory: " + e.getMessage(), e);
			}
		}
		return instance;
	}

	/** The directory itself. */
	public File getDirectory() {
		return directory.toFile();
	}

	/** A new, empty subdirectory. */
	public TempDir createTempSubDir() throws IOException {
		return new TempDir(Files.createTempDirectory(directory, "sub"));
	}

	/** A temporary directory. */
	public static final class TempDir {
		private final Path path;

		TempDir(Path path) {
			this.path = path;
		}

		public String getDirectoryPathAsString() {
			return path.toString();
		}
	}

	private static void deleteTree(Path root) {
		try (Stream<Path> paths = Files.walk(root)) {
			paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		} catch (IOException | RuntimeException e) {
			// what can't be deleted stays for the system's own cleanup
		}
	}
}
