package com.calnolio.lisa.util.filehandling;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Stands in for the framework type {@code com.calnolio.lisa.util.filehandling.TempFile}: a temporary file. */
public interface TempFile {

	/** Creates the file (empty). */
	void create();

	/** Deletes the file, if it exists. */
	void delete();

	File getFile();

	/** The path of the file. */
	default FilePath getFilePath() {
		return new FilePath(getFile());
	}

	/** The path of a file, with a way to write text to it. */
	final class FilePath {
		private final File file;

		FilePath(File file) {
			this.file = file;
		}

		/** Replaces the content of the file by {@code text} (UTF-8). */
		public void writeString(String text) throws IOException {
			Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
		}

		@Override
		public String toString() {
			return file.getAbsolutePath();
		}
	}
}
