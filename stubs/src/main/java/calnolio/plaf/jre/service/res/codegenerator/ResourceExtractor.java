package calnolio.plaf.jre.service.res.codegenerator;

import calnolio.api.rest.contract.Operation;
import calnolio.api.rest.contract.content.ContentValueType;
import calnolio.api.rest.contract.content.DataProvidingContentValueType;

/**
 * Stands in for the framework type {@code calnolio.plaf.jre.service.res.codegenerator.ResourceExtractor}: decides, for
 * the code generator, how the content of operations becomes Java code (the IDE and the repository each say it their
 * way).
 */
public abstract class ResourceExtractor {
	protected ResourceExtractor() {
	}

	/** {@code true} when the content is a single value (not a structure of entries). */
	protected abstract boolean isContentWithOneStructureEntry(ContentValueType contentValueType);

	/** {@code true} when the operation addresses one resource by its ID (the ID becomes a parameter of the method). */
	protected abstract boolean isResource(ContentValueType contentValueType, boolean hasFragment, Operation operation);

	/** {@code true} when the content travels as a list of values. */
	protected abstract boolean isTypeContentArray(DataProvidingContentValueType valueType, boolean oneStructureEntry);
}
