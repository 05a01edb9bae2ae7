package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentEntry;

import org.jetbrains.annotations.Nullable;

/**
 * A key for querying values from the value cache.
 */
public abstract class ValueKey {

	/**
	 * Marks a value that is not bound to a table row.
	 */
	public static final int NO_ROW_VALUE = -1;

	/**
	 * Entry used when storing a value; it may differ from the one used for reading.
	 */
	protected abstract InstanceDocumentEntry getValueEntryToWrite(InstanceDocumentValueManager valueCache);

	protected abstract InstanceDocumentEntry getValueEntryToRead(InstanceDocumentValueManager valueCache);

	public abstract ValueEntryElement getValueEntryElement(TaxonomyDependencyCache cacheDependencyCache);

	/** Data type of the keyed value, or null if unknown */
	@Nullable
	public abstract DataType getDataType(TaxonomyDependencyCache dependencyCache);

	/** Detail/outline setting of the keyed value; null by default */
	@Nullable
	public DetailOutlineEnum getDetailoutline(TaxonomyDependencyCache dependencyCache) {
		return null;
	}

}
