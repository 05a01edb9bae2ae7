package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.lisa.util.formula.FormulaResultDataType;

import java.util.Set;

import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;

/**
 * An element that can be listed for selection. It has a name, a type, a namespace
 * and a selection of instance documents.
 */
public interface SelectableListElement extends DataTypeHolder {

	/**
	 * The language key and label key are supplied by the caller to build the listed name.
	 */
	String getElementName(String languageKey, String labelKey);

	@Override
	default DataType getDataType() {
		return null;
	}
	
	NamespaceElement getNamespaceElement();
	
	Taxonomy getDOMRootNode();
	
	@Override
	FormulaResultDataType getDataTypeForFormula();
	
	String getIdentifier();

	boolean isAllInstanceDocuments();

	Set<OID> getInstanceDocuments();

	UIText getTypeName();

}
