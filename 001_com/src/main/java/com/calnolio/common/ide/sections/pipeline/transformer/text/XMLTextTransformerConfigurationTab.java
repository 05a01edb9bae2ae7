/*
 * Builds the configuration tab of an XML text transformer. It binds two checkboxes, for reading
 * attributes and for treating the input as HTML, to section model keys, and offers an attribute
 * name list plus a combo box for the input text column. activate registers two listeners: one
 * refills the combo from the column name list, the other shows the attribute list only while
 * attribute reading is on. deactivate removes the same listeners, so each activate call should be
 * paired with a deactivate call.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.text;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.pipeline.transformer.TransformerColumnNamePanelComboBoxModel;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractSimpleIDEListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.InvalidDataException;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class XMLTextTransformerConfigurationTab extends AbstractIDEDetailPanelTab {
	/**
	 * The constructor reference serves as the factory that creates this tab from an IDEContext and
	 * a section model.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = XMLTextTransformerConfigurationTab::new;
	
	private final PanelDataField useAttributesField;
	private final PanelDataField useHtmlField;
	private final PanelComboBoxModel inputColumnModel;
	private final ListSelectionField inputColumnField;
	private final ListEditor attributesEditor;
	
	/**
	 * The new property value is cast to a list of Names, so the list key must hold that type.
	 */
	private final PropertyChangeListener inputColumnListener = e -> updateInputColumnList((List<Name>) e.getNewValue());
	private final PropertyChangeListener useAttributesListener = e -> updateAttributesVisibility();

	public XMLTextTransformerConfigurationTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		super(ideContext, dpSectionModel, UIText.DE("Konfiguration"));
		
		useAttributesField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
		BoolCheckBoxRenderingHint.setLabelText(useAttributesField, UIText.DE("Attribute einlesen"));
		useAttributesField.setModelAndKey(dpSectionModel, "propXMLUseAttributesKey");

		useHtmlField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
		BoolCheckBoxRenderingHint.setLabelText(useHtmlField, UIText.DE("Eingabe enthält HTML anstelle von XML"));
		useHtmlField.setModelAndKey(dpSectionModel, "propXMLUseHTMLKey");
		
		attributesEditor = new ListEditor();
		attributesEditor.setModel(new AttributeListEditorModel(ideContext, dpSectionModel, "propXMLAttributesListKey"));
		
		inputColumnModel = new TransformerColumnNamePanelComboBoxModel(dpSectionModel, "propXMLInputColumnKey");
        inputColumnField = new ListSelectionField(inputColumnModel);
        
		buildLayout();
	}

	@Override
	public void activate() {
		inputColumnField.activate();
		
		// These listeners stay registered until deactivate removes them through the property
		// change facade.
		getDPSectionModel().registerAndExecutePropertyChangeListener("propXMLInputColumnListKey", inputColumnListener);
    	getDPSectionModel().registerAndExecutePropertyChangeListener("propXMLUseAttributesKey", useAttributesListener);
	}

	@Override
	public void deactivate() {
		inputColumnField.deactivate();
		
		getDPSectionModel().getPropertyChangeFacade().removePropertyChangeListener(inputColumnListener);
		getDPSectionModel().getPropertyChangeFacade().removePropertyChangeListener(useAttributesListener);
	}
	
	private void updateAttributesVisibility() {
		// The cast requires the property to hold a Bool; the attribute list is visible only while
		// it is true.
		attributesEditor.setVisible(((Bool)getDPSectionModel().get("propXMLUseAttributesKey")).isTrue());
	}
	
	private void updateInputColumnList(List<Name> names) {
		// Each column Name is mapped to the identifier that the current input metadata gives it,
		// and the metadata is fetched fresh on every update.
		inputColumnModel.setItemList(names.stream()
				.map(getInputMetaData()::getColumnIdentifier)
				.collect(Collectors.toList()));
	}

	private void buildLayout() {
		// Only the width is given a minimum of 100; the field's own minimum height is kept.
		inputColumnField.setMinimumSize(new Dimension(100, inputColumnField.getMinimumSize().height));
		// Rows are added top to bottom: text column, attribute checkbox, attribute list, then the
		// HTML checkbox.
		addRowWithLabel(LNLabel.createCaption(UIText.DE("Textspalte:")), inputColumnField, FormLayout.WEST);
	    addRow(useAttributesField, FormLayout.NORTHWEST);
	    addRow(attributesEditor, FormLayout.NORTH_FILL);
	    addRow(useHtmlField, FormLayout.WEST);
	}

	private ColumnMetaData getInputMetaData() {
		return (ColumnMetaData) getDPSectionModel().get("transformerInputMetaData");
	}

	@SuppressWarnings("serial")
	private static class AttributeListEditorModel extends AbstractSimpleIDEListEditorModel<Name> {
		/**
		 * Each model clones its own format, so the StringField editor set below is not shared with
		 * other tables.
		 */
		private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

		private final UIName headerLabel; 
		
		protected AttributeListEditorModel(IDEContext context, IDEDPSectionModel dpSectionModel, String listDataKey) {
			super(context, dpSectionModel, listDataKey);
			
			headerLabel = UIName.DE("Attribut");
			cellFormat.setCellEditor(new StringField());
		}

		@Override
		public boolean isMasterColumnValueInsertable(Object value) {
			// Blank or unparseable entries convert to NIL and are refused, as are names already in
			// the list.
			Name name = convert(value);
			return !name.isNIL() && !getList().contains(name);
		}

		@Override
		protected Name convert(Object value) {
			// Data values are converted through the Name type. Anything else goes through its
			// string form, and text that is not a valid Name becomes NIL.
			if (value instanceof Data) {
				return (Name) Name.TYPE.convert((Data)value);
			}
			try {
				return Name.tryValueOf(value.toString());
			} catch (InvalidDataException e) {
				return Name.NIL;
			}
		}

		/**
		 * Every cell of the single attribute column uses the same left-aligned string format.
		 */
		public LNCellFormat getCellFormat(int rowIdx, int columnIdx) {
			return cellFormat;
		}

		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return cellFormat;
		}

		@Override
		public @NotNull Data getColumnLabel(int rowIdx, int columnIdx) {
			return headerLabel;
		}
		
	}

}
