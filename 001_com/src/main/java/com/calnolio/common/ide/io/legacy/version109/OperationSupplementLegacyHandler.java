/*
 * Rewrites a list of parameter maps stored under a key chosen at construction, replacing the
 * operationSupplement entry in each map with a boolean isArray entry. Each map is copied into a
 * linked map builder, converted and rebuilt, and the whole list is stored back under the same key.
 * A missing list leaves the node unchanged.
 */
package com.calnolio.common.ide.io.legacy.version109;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.ILinkedMapBuilder;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;

import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;

/**
 * Creates the new Boolean property "isArray" from the deprecated "operationSupplement" property
 */
public class OperationSupplementLegacyHandler implements IDENodeLegacyHandler {

	private static final Text OPERATION_SUPPLEMENT_KEY = Text.valueOf("operationSupplement"); // Property key
	private static final Text URI_MULTIPLE_VALUE = Text.valueOf("URI_MULTIPLE"); // Deprecated but possible enum value for "operationSupplement"
	private static final Text MULTIPLE_VALUE = Text.valueOf("MULTIPLE"); // Deprecated but possible enum value for "operationSupplement"

	private final String propertyKey;

	public OperationSupplementLegacyHandler(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer nodeContainer, IDEProjectContainer projectContainer) {
		ReadableDataList parameters = (ReadableDataList) nodeContainer.getValue(propertyKey);
		if (parameters != null) {
			IList<ReadableDataMap> converted = IList.ofAll(parameters.map(parameter -> {
						ILinkedMapBuilder builder = (ILinkedMapBuilder) (Object) ILinkedMapBuilder.of().injectAll((ReadableDataMap) parameter);
						Text oldValue = (Text)builder.absentReturningValue(OPERATION_SUPPLEMENT_KEY);

						if(oldValue != null) {
							// isArray is true only for URI_MULTIPLE or MULTIPLE, and any other
							// stored value gives false. A map without operationSupplement gets no
							// isArray entry.
							builder.force(Text.valueOf("isArray"), Bool.valueOf(oldValue.equals(URI_MULTIPLE_VALUE) || oldValue.equals(MULTIPLE_VALUE)));
						}

						return ReadableDataMap.valueOf(builder.build());
					})
			);

			// The rebuilt list replaces the original one in full, with the maps in their original
			// order.
			nodeContainer.putValue(propertyKey, ReadableDataList.valueOf(converted));
		}
	}
}
