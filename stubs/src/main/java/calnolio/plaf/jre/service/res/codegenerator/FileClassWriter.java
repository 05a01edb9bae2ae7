package calnolio.plaf.jre.service.res.codegenerator;

/** Stands in for the framework type {@code calnolio.plaf.jre.service.res.codegenerator.FileClassWriter}. */
public class FileClassWriter extends calnolio.plaf.jre.service.res.codegenerator.ClassWriter {
}
