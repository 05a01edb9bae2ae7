/*
 * Extends the entry contract with serialization, creation of a value editor for a field key, table
 * cell formats, and combining with another entry under an aggregation type.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.io.Serializable;
import java.util.List;

public interface InstanceDocumentValueEntry<T,S,R>  extends Serializable, InstanceDocumentEntry<T,S,R> {

	InstanceDocumentValueEditor createValueEditor(InstanceDocumentValueManager iManager, FieldKey fKey);
	
	/**
	 * By default any combine attempt fails with UnsupportedOperationException naming both
	 * elements. Both are resolved through the source manager's taxonomy cache, not through the two
	 * caches passed in. MultiLineTextValueEntry overrides this and returns false instead.
	 */
	default boolean combine(InstanceDocumentValueManager sourceManager, TaxonomyDependencyCache sourceCache, FieldKey sourceKey, 
			TaxonomyDependencyCache targetCache, InstanceDocumentValueEntry targetValueEntry, FieldKey targetKey, AggregationType at) {
		throw new UnsupportedOperationException("unable to combine '" + sourceKey.getValueEntryElement(sourceManager.getTaxonomyCache()).toString()
			+ "' and '" + targetKey.getValueEntryElement(sourceManager.getTaxonomyCache()).toString() + "'");
	}
	
	List<LNCellFormat> getCellFormatList(InstanceDocumentValueManager iManager, ValueEntryElement vElement, boolean highlightChangedValueEntries);
	
	@Override
	default String validate() {
		return null; //override if needed.
	}
	
}
