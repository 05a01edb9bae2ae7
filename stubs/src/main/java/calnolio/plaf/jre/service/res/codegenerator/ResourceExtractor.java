package calnolio.plaf.jre.service.res.codegenerator;

/** Stands in for the framework type {@code calnolio.plaf.jre.service.res.codegenerator.ResourceExtractor}. */
public abstract class ResourceExtractor {
}
