package com.calnolio.lisa.util.filehandling;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import com.calnolio.lisa.io.temporary.DefaultTempDirManager;

/** Stands in for the framework type {@code com.calnolio.lisa.util.filehandling.DefaultTempFile}: a named file in the temporary directory. */
public class DefaultTempFile implements TempFile {

	private final File file;

	public DefaultTempFile(String name) {
		this.file = new File(DefaultTempDirManager.getInstance().getDirectory(), name);
	}

	/** Creates the file, emptying it if it exists. */
	@Override
	public void create() {
		try {
			Files.write(file.toPath(), new byte[0]);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void delete() {
		file.delete();
	}

	@Override
	public File getFile() {
		return file;
	}
}
