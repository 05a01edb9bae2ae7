/*
 * Generates an IntelliJ project for a folder under the temporary home, using the context of a
 * started test IDE. It then checks the returned .ipr path, template values rendered into the
 * project and workspace files, the src directory and the application module file.
 */
package com.calnolio.common.ide.externaleditor.start;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnolio.common.ide.IDETestProject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The external editor's project: IntelliJ project files rendered from the templates for the project folder.
 */
class ProjectGeneratorFactoryTest {

	@TempDir
	Path dir;

	@Test
	void intelliJProjectFilesAreRenderedForTheProjectFolder() throws Exception {
		System.setProperty("user.home", dir.toString());
		IDETestProject ide = IDETestProject.start();
		Path projectDir = dir.resolve("extern");

		File projectFile = new ProjectGeneratorFactory().getProjectGenerator(ProjectGeneratorFactory.ExternalEditor.INTELLIJ)
				.generateProject(new GeneratorContext(ide.ctx, projectDir));
		// The IDE is closed before the checks, which only read the files that generateProject
		// wrote.
		ide.close();

		assertEquals(projectDir.resolve("project/intellij/project.ipr").toFile(), projectFile);
		// The project file must contain the rendered value 1024.
		assertTrue(Files.readString(projectFile.toPath()).contains("value=\"1024\""));
		String workspace = Files.readString(projectDir.resolve("project/intellij/project.iws"));
		// The folder name extern must appear as an item in the workspace; on failure the whole
		// workspace text is shown.
		assertTrue(workspace.contains("<item name=\"extern\""), workspace);
		assertTrue(Files.isDirectory(projectDir.resolve("src")));
		assertTrue(Files.isRegularFile(projectDir.resolve("project/intellij/application.iml")));
	}
}
