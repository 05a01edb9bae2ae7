package calnolio.plaf.jre.service.res.codegenerator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

import com.calnolio.lisa.ui.UIContext;

import calnolio.api.rest.contract.ClassNameProvider;
import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.EnumDefinition;
import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;
import calnolio.plaf.jre.service.res.messaging.ContainerUtil;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Stands in for the framework type {@code calnolio.plaf.jre.service.res.codegenerator.ResourceCodeGenerator}: writes
 * the Java classes of a REST contract (see {@link JavaClassWriter}) with class writers: the containers of all
 * resources (existing ones are replaced) or the stubs of the resources and services (existing ones are kept, they hold
 * the developer's code). Before anything is written the contract is inspected; names that are no Java names stop the
 * generation.
 */
public class ResourceCodeGenerator {
	private final ResourceDefinitionRoot root;
	private final Function<ClassWriter.OverwriteMode, ClassWriter> classWriters;
	private final JavaClassWriter javaClassWriter;

	/**
	 * @param root the contract
	 * @param classWriters the class writer for an overwrite mode
	 * @param extractor decides how operation content becomes Java code
	 */
	public ResourceCodeGenerator(ResourceDefinitionRoot root, Function<ClassWriter.OverwriteMode, ClassWriter> classWriters, ResourceExtractor extractor) {
		this.root = root;
		this.classWriters = classWriters;
		this.javaClassWriter = new JavaClassWriter(true, extractor);
	}

	/**
	 * Writes the container classes of all resources.
	 *
	 * @param context the UI the generation was started from
	 * @param clientMode {@code true} for the client's containers, {@code false} for the server's
	 * @return the number of classes written
	 */
	public int generateContainers(UIContext context, boolean clientMode) throws CodeCreationFailedException, IOException {
		List<ContainerResourceDefinition> resources = checkedResources();
		ClassWriter writer = classWriters.apply(ClassWriter.OverwriteMode.OVERWRITE);
		int written = 0;
		for (ContainerResourceDefinition resource : resources) {
			String packageName = ContainerUtil.getResourceContainerPackage(resource);
			String source = javaClassWriter.createContainerSourceCode(resource, packageName, clientMode);
			if (writer.writeClass(packageName, ContainerUtil.getResourceContainerClassName(resource), source)) {
				written++;
			}
		}
		return written;
	}

	/**
	 * Writes the stubs of the resources and services that have none yet (enumerations get no stub).
	 *
	 * @param context the UI the generation was started from
	 * @return the number of classes written
	 */
	public int generateResourceStubs(UIContext context) throws CodeCreationFailedException, IOException {
		List<ContainerResourceDefinition> resources = checkedResources();
		ClassWriter writer = classWriters.apply(ClassWriter.OverwriteMode.KEEP_EXISTING);
		int written = 0;
		for (ContainerResourceDefinition resource : resources) {
			if (resource instanceof EnumDefinition) {
				continue;
			}
			String fullName = resource.getExpandedJavaClassName();
			if (writer.writeClass(ContainerUtil.getPackage(fullName), ContainerUtil.getClassNameWithoutPackage(fullName),
					javaClassWriter.createResourceStubSourceCode(resource))) {
				written++;
			}
		}
		return written;
	}

	/** The resources with classes (not the dynamic ones); fails with the inspection's errors when there are any. */
	private List<ContainerResourceDefinition> checkedResources() throws CodeCreationFailedException, IOException {
		JavaClassInspectorGadget.InspectionResult inspection = JavaClassInspectorGadget.inspect(root);
		if (!inspection.getErrors().isEmpty()) {
			StringBuilder message = new StringBuilder("Der REST-Vertrag enthält Namen, aus denen keine Java-Klassen erzeugt werden können:");
			inspection.getErrors().values().forEach(messages -> messages.forEach(m -> message.append('\n').append(m)));
			throw new CodeCreationFailedException((Data) UIText.DE(message.toString()));
		}
		List<ContainerResourceDefinition> result = new ArrayList<>();
		for (Iterator<ResourceDefinition> it = root.getAllResourceDefinitions(); it.hasNext();) {
			if (it.next() instanceof ContainerResourceDefinition container && !container.isDynamic()) {
				result.add(container);
			}
		}
		return result;
	}
}
