package calnolio.plaf.jre.service.res.codegenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.DataStructureEntry;
import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.plaf.jre.service.res.messaging.ContainerUtil;

import ln.base_data.i18n.UIText;

/**
 * Stands in for the framework type {@code calnolio.plaf.jre.service.res.codegenerator.JavaClassInspectorGadget}:
 * checks whether the Java classes of a REST contract can be made: errors (per resource) for class and package names
 * Java doesn't take and for two resources with the same container class; warnings for entry names that have to be
 * changed to become Java names.
 */
public final class JavaClassInspectorGadget {
	/** Stands in for the framework type {@code calnolio.plaf.jre.service.res.codegenerator.JavaClassInspectorGadget.InspectionResult}: the findings of an inspection. */
	public static final class InspectionResult {
		private final Map<ResourceDefinition, List<UIText>> errors;
		private final List<UIText> warnings;

		InspectionResult(Map<ResourceDefinition, List<UIText>> errors, List<UIText> warnings) {
			this.errors = Collections.unmodifiableMap(errors);
			this.warnings = Collections.unmodifiableList(warnings);
		}

		/** The errors, by the resource they were found at. */
		public Map<ResourceDefinition, List<UIText>> getErrors() {
			return errors;
		}

		public List<UIText> getWarnings() {
			return warnings;
		}
	}

	private JavaClassInspectorGadget() {
	}

	/** Inspects the resources of the contract. */
	public static InspectionResult inspect(ResourceDefinitionRoot root) throws IOException {
		Map<ResourceDefinition, List<UIText>> errors = new LinkedHashMap<>();
		List<UIText> warnings = new ArrayList<>();
		Map<String, ContainerResourceDefinition> containers = new HashMap<>();
		for (Iterator<ResourceDefinition> it = root.getAllResourceDefinitions(); it.hasNext();) {
			if (!(it.next() instanceof ContainerResourceDefinition resource) || resource.isDynamic()) {
				continue;
			}
			String className = ContainerUtil.getClassNameWithoutPackage(resource.getClassName());
			if (!JavaNames.isIdentifier(className)) {
				error(errors, resource, "Der Klassenname '" + className + "' ist kein gültiger Java-Name.");
				continue;
			}
			if (!JavaNames.isPackageName(resource.getContainerPath())) {
				error(errors, resource, "Der Paketname '" + resource.getContainerPath() + "' ist kein gültiger Java-Name.");
				continue;
			}
			String container = ContainerUtil.getResourceContainerFullClassName(resource);
			ContainerResourceDefinition other = containers.putIfAbsent(container.toLowerCase(), resource);
			if (other != null && other != resource) {
				error(errors, resource, "Die Container-Klasse '" + container + "' wird auch von der Ressource '" + other.getClassName() + "' erzeugt.");
				error(errors, other, "Die Container-Klasse '" + container + "' wird auch von der Ressource '" + className + "' erzeugt.");
			}
			for (DataStructureEntry entry : resource.getDataStructureEntries()) {
				String name = entry.getCurrentName();
				String field = JavaNames.identifier(name);
				if (!field.equals(name)) {
					warnings.add(UIText.DE("Der Eintrag '" + name + "' der Ressource '" + className + "' heißt im Java-Code '" + field + "'."));
				}
			}
		}
		return new InspectionResult(errors, warnings);
	}

	private static void error(Map<ResourceDefinition, List<UIText>> errors, ResourceDefinition resource, String message) {
		errors.computeIfAbsent(resource, r -> new ArrayList<>()).add(UIText.DE(message));
	}
}
