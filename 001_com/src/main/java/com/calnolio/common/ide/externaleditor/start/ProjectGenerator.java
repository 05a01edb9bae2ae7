package com.calnolio.common.ide.externaleditor.start;

import java.io.File;
import java.io.IOException;

/**
 * A generator can generate project files to enable development using an external editor.
 */
@FunctionalInterface
public interface ProjectGenerator {

	/**
	 * Generates project files for the given context and returns the resulting file.
	 */
	File generateProject(GeneratorContext generatorContext) throws IOException;

}
