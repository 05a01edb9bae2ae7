package calnolio.plaf.jre.service.res.codegenerator;

import java.io.IOException;

/** Stands in for the framework type {@code calnolio.plaf.jre.service.res.codegenerator.ClassWriter}: where generated Java classes are written to. */
public abstract class ClassWriter {
	/** Stands in for the framework type {@code calnolio.plaf.jre.service.res.codegenerator.ClassWriter.OverwriteMode}: what happens to a class that exists already. */
	public enum OverwriteMode {
		/** Replaced by the new source (generated classes nobody edits, like containers). */
		OVERWRITE,
		/** Kept as it is (stubs the user fills in). */
		KEEP_EXISTING
	}

	/**
	 * Writes the source of the class.
	 *
	 * @return {@code true} when it was written, {@code false} when an existing class was kept
	 */
	public abstract boolean writeClass(String packageName, String simpleClassName, String sourceCode) throws IOException;
}
