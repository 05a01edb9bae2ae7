package calnolio.plaf.jre.service.res.codegenerator;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/** Stands in for the framework type {@code calnolio.plaf.jre.service.res.codegenerator.FileClassWriter}: writes each class as {@code <package dirs>/<Name>.java} below a source directory, in the given encoding. */
public class FileClassWriter extends ClassWriter {
	private final File sourceDirectory;
	private final Charset encoding;
	private final OverwriteMode mode;

	public FileClassWriter(File sourceDirectory, String encoding, OverwriteMode mode) {
		this.sourceDirectory = sourceDirectory;
		this.encoding = Charset.forName(encoding);
		this.mode = mode;
	}

	/** The file the class goes to. */
	public File getFile(String packageName, String simpleClassName) {
		File dir = packageName == null || packageName.isEmpty() ? sourceDirectory : new File(sourceDirectory, packageName.replace('.', File.separatorChar));
		return new File(dir, simpleClassName + ".java");
	}

	@Override
	public boolean writeClass(String packageName, String simpleClassName, String sourceCode) throws IOException {
		File file = getFile(packageName, simpleClassName);
		if (file.exists() && mode == OverwriteMode.KEEP_EXISTING) {
			return false;
		}
		File dir = file.getParentFile();
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Das Verzeichnis '" + dir + "' kann nicht angelegt werden.");
		}
		Files.write(file.toPath(), sourceCode.getBytes(encoding));
		return true;
	}
}
