package calnolio.plaf.jre.service.res.codegenerator;

/** Stands in for the framework type {@code calnolio.plaf.jre.service.res.codegenerator.JavaClassInspectorGadget}. */
public class JavaClassInspectorGadget {

	/** Stands in for the framework type {@code calnolio.plaf.jre.service.res.codegenerator.JavaClassInspectorGadget.InspectionResult}. */
	public static class InspectionResult {
	}
}
