/*
 * Builds an IntelliJ project skeleton for an external editor: generateProject creates the folder
 * layout, copies library jars into the lib folder, fills one Velocity context with settings, and
 * renders three templates from that context into project/intellij. The class folders and the jar
 * list differ between a development environment and an installed one, as DevelopmentServiceUtil
 * decides. The class is package-private, and IntelliJProjectGeneratorSupplier creates its
 * instances.
 */
package com.calnolio.common.ide.externaleditor.start.intellij;

import com.calnolio.common.ide.externaleditor.start.GeneratorContext;
import com.calnolio.common.ide.externaleditor.start.ProjectGenerator;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.lisa.LisaDataUtils;
import com.calnolio.lisa.util.VelocityEngineFactory;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_io_old.IOService;
import ln.base_log.Logger;
import ln.javadoc.JavaDoc;

import calnolio.api.rest.PersistentResource;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

class IntelliJProjectFilesGenerator implements ProjectGenerator {

    /**
     * One engine per generator instance, reused for all three templates.
     */
    private final VelocityEngine velocityEngine = VelocityEngineFactory.createEngine();

    /**
     * Creates src, test, out, com/calnolio/lib and project/intellij under the project path, then
     * renders the three project files; the returned file is the .ipr.
     */
    @Override
    public File generateProject(GeneratorContext generatorContext) throws IOException {
        VelocityContext context = new VelocityContext();

        // createDirectories does nothing for folders that already exist, so running the generator
        // again over an existing project does not fail.
        Files.createDirectories(generatorContext.getProjectPath().resolve("src"));
        Files.createDirectories(generatorContext.getProjectPath().resolve("test"));
        Files.createDirectories(generatorContext.getProjectPath().resolve("out"));
        // The returned lib path is where getLibJarFiles copies the jars, so the folder has to
        // exist before they are copied below.
        Path libPath = Files.createDirectories(generatorContext.getProjectPath().resolve("com/calnolio/lib"));
        Path projectPath = Files.createDirectories(generatorContext.getProjectPath().resolve("project").resolve("intellij"));

        context.put("COMPILER_RAM", generatorContext.getCompilerAvailableMemoryinMB());
        // These keys are the names the templates can read, so renaming one means changing the
        // matching .vm template as well.
        context.put("PACKAGE_PREFIX", "");
        context.put("PROJECT_DIR_NAME", generatorContext.getProjectPath().toFile().getName());
        context.put("PROJECT_ROOT_PACKAGES", generatorContext.getRootPackageNames());
        context.put("LIB_CLASS_FOLDERS", getLibClassFolders());
        context.put("LIB_JAR_FILES", getLibJarFiles(libPath));
        context.put("PROJECT_JDK_NAME", "LN.SDK");
        context.put("AUTOSCROLL_TO_SOURCE", "true");
        context.put("AUTOSCROLL_FROM_SOURCE", "true");

        // All three renders share one context, so every template sees the same values. Existing
        // files are overwritten because FileWriter truncates them.
        File projectFile = renderTemplate("project.ipr", projectPath, context);
        renderTemplate("application.iml", projectPath, context);
        renderTemplate("project.iws", projectPath, context);
        return projectFile;
    }

    private File renderTemplate(String fileName, Path destFolder, VelocityContext context) throws IOException {
        // Templates are looked up by a name under this package's folder, so "project.ipr" loads
        // "project_ipr.vm".
        Template template = velocityEngine.getTemplate("com/calnolio/common/ide/externaleditor/start/intellij/" + toTemplateName(fileName));

        File file = new File(destFolder.toFile(), fileName);
        try (FileWriter fw = new FileWriter(file)) {
            template.merge(context, fw);
        }
        return file;
    }

    private String toTemplateName(String fileName) {
        // Every dot becomes an underscore, so "application.iml" maps to "application_iml.vm".
        return fileName.replace('.', '_') + ".vm";
    }

    private List<String> getLibClassFolders() {
        // In development the only candidate is <working dir>/modules/_vm/build/class/main, and it
        // is returned only if it exists as a directory. Otherwise the list is empty.
        if (DevelopmentServiceUtil.isDevelopmentEnvironment()) {
            File workingDir = new File(System.getProperty("user.dir"));
            return existingDirectories(new File(workingDir, "modules"), "_vm/build/class/main");
        } else {
            return Collections.emptyList();
        }
    }

    private List<String> getLibJarFiles(Path libPath) {
        if (DevelopmentServiceUtil.isDevelopmentEnvironment()) {
            try {
                File baseDataFile = copyJarFile(libPath, "BaseData", Data.class);
                File vmJarFile = copyJarFile(libPath, "vm", LisaDataUtils.class);
                File javaDocJarFile = copyJarFile(libPath, "javadoc", JavaDoc.class);
                File appDesignerFile = copyJarFile(libPath, "appDesigner", IntelliJProjectFilesGenerator.class);
                return Arrays.asList(baseDataFile.getAbsolutePath(), javaDocJarFile.getAbsolutePath(),
                    appDesignerFile.getAbsolutePath(), vmJarFile.getAbsolutePath());
            } catch (IOException e) {
                Logger.fatal(e);
                return Collections.emptyList();
            }
        } else {
            try {
                // Outside development the jar names and source classes differ, and the returned
                // order is base data, vm, app designer, javadoc.
                File baseDataFile = copyJarFile(libPath, "ln.base_data", Data.class);
                File vmJarFile = copyJarFile(libPath, "vm", PersistentResource.class);
                File javaDocJarFile = copyJarFile(libPath, "javadoc", JavaDoc.class);
                File appDesignerFile = copyJarFile(libPath, "app.designer", AbstractIDENode.class);
                return Arrays.asList(baseDataFile.getAbsolutePath(), vmJarFile.getAbsolutePath(),
                    appDesignerFile.getAbsolutePath(), javaDocJarFile.getAbsolutePath());
            } catch (IOException e) {
                Logger.fatal(e);
                return Collections.emptyList();
            }
        }
    }

    /**
     * Keeps, in argument order, the absolute path of each name that resolves to an existing
     * directory under the base. Missing names are skipped silently.
     */
    private List<String> existingDirectories(File baseDirectory, String... names) {
        List<String> result = new ArrayList<>();
        for (String name : names) {
            File folder = new File(baseDirectory, name);
            if (folder.exists() && folder.isDirectory()) {
                result.add(folder.getAbsolutePath());
            }
        }

        return result;
    }

    private File copyJarFile(Path libPath, String name, Class<?> clazz) throws IOException {
        // Each jar is named after its name argument and overwrites any file already at that path.
        File targetFile = new File(libPath.toFile(), name + ".jar");
        // Copies the whole resource at the code source location the given class was loaded from.
        // copyAndCloseStreams is handed both streams to close.
        IOService.get().copyAndCloseStreams(
            clazz.getProtectionDomain().getCodeSource().getLocation().openStream(), new FileOutputStream(targetFile));
        return targetFile;
    }
}
