package com.calnolio.file;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Stands in for the framework type {@code com.calnolio.file.JdkFileBridge}: the framework's paths as JDK paths. */
public class JdkFileBridge {

	private JdkFileBridge() {
	}

	/** The JDK path of a path string; an IOException if it is not a valid path here. */
	public static Path toJdkPath(String path) throws IOException {
		try {
			return Paths.get(path);
		} catch (InvalidPathException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
