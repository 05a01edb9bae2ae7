package calnolio.plaf.jre.service.res.codegenerator;

/** Stands in for the framework type {@code calnolio.plaf.jre.service.res.codegenerator.ClassWriter}. */
public class ClassWriter {

	/** Stands in for the framework type {@code calnolio.plaf.jre.service.res.codegenerator.ClassWriter.OverwriteMode}. */
	public static class OverwriteMode {
	}
}
