/*
 * Shows column identifiers in a panel combo box while storing column names in the bound model
 * property. getSelectedItem maps the stored Name to an identifier, and setSelectedItem maps a
 * chosen identifier back to a Name; both look it up in "transformerInputMetaData". The section
 * model comes from the two-argument constructor or from setModelAndKey. With the default
 * constructor, setModelAndKey must receive an IDEDPSectionModel before any selection is read or
 * written.
 */
package com.calnolio.common.ide.sections.pipeline.transformer;

import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;

import ln.base_data.text.Identifier;
import ln.base_data.text.Name;

import org.jetbrains.annotations.Nullable;

/**
 * Model for a {@code PanelComboBox} for column name selection.
 */
public class TransformerColumnNamePanelComboBoxModel extends PanelComboBoxModel {
	/**
	 * Not final, because setModelAndKey can replace it after construction.
	 */
	private IDEDPSectionModel sectionModel;

	public TransformerColumnNamePanelComboBoxModel() {
		// default constructor
	}

	public TransformerColumnNamePanelComboBoxModel(IDEDPSectionModel sectionModel, String pListPropertyKey) {
		super(sectionModel, pListPropertyKey);
		this.sectionModel = sectionModel;
	}

	@Override
	public Object getSelectedItem() {
		/*
		 * Save column name but present column identifier to the user
		 */
		Object selectedItem = super.getSelectedItem();
		// A selection that is not a Name, or is a NIL name, shows as Identifier.NIL.
		if (selectedItem instanceof Name && !((Name) selectedItem).isNIL()) {
			return getColumnMetaData().getColumnIdentifier((Name) selectedItem);
		}

		return Identifier.NIL;
	}

	@Override
	public void setSelectedItem(@Nullable Object pValue) {
		// Anything other than a non-NIL Identifier, null included, is stored as Name.NIL.
		if (pValue instanceof Identifier && !((Identifier) pValue).isNIL()) {
			super.setSelectedItem(getColumnMetaData().getColumnName((Identifier) pValue));
		} else {
			super.setSelectedItem(Name.NIL);
		}
	}

	@Override
	public void setModelAndKey(PanelModel pModel, String pKey) {
		super.setModelAndKey(pModel, pKey);
		// With a PanelModel of any other type, the previously held section model stays in use.
		if (pModel instanceof IDEDPSectionModel) {
			sectionModel = (IDEDPSectionModel) pModel;
		}
	}

	private ColumnMetaData getColumnMetaData() {
		return (ColumnMetaData) sectionModel.get("transformerInputMetaData");
	}
}
