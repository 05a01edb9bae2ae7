/*
 * Builds the configuration tab of the fixed-width text transformer. It has a text column selector,
 * a list editor for the fixed-width fields, decimal and thousands separator fields and a date
 * format selector, all bound to keys of the shared section model. Widgets are created in the
 * constructor and then placed by buildLayout in display order. While the tab is active, a listener
 * refills the column selector from the model's input column list. The text part rows model is
 * activated and deactivated together with that listener.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.text;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.pipeline.transformer.TransformerColumnNamePanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.source.api.Date;

public final class FixedWidthTextTransformerConfigurationTab extends AbstractIDEDetailPanelTab {

	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = FixedWidthTextTransformerConfigurationTab::new;

	private final ListSelectionField columnSelectionField;
	private final ListEditor fieldsEditor;
	private final PanelDataField decimalSeparatorField;
	private final PanelDataField thousandsSeparatorField;
	private final ListSelectionField dateFormatField;
	private final PanelComboBoxModel columnNameModel;
	/**
	 * Kept as a field so the same listener instance can be removed in deactivate. The event value
	 * is cast to a List of Name.
	 */
	private final PropertyChangeListener inputColumnListener = event -> updateColumnNames((List<Name>) event.getNewValue());
	private final FixedWidthTextPartListEditorModel textPartRows;

	public FixedWidthTextTransformerConfigurationTab(IDEContext context, IDEDPSectionModel dpSectionModel) {
		super(context, dpSectionModel, UIText.DE("Konfiguration"));

		this.columnNameModel = new TransformerColumnNamePanelComboBoxModel(dpSectionModel, "propFixedWidthTextInputColumnKey");
		// Vetoes a null selection, so the input column key cannot be cleared through this combo
		// box.
		columnNameModel.getVetoableChangeFacade().addVetoableChangeListener(evt -> {
			if (evt.getNewValue() == null) {
				throw toVetoException(new PropertyVetoException("No null values allowed", evt));
			}
		});
		this.columnSelectionField = new ListSelectionField(columnNameModel);
		columnSelectionField.activate();

		// fields
		this.textPartRows = new FixedWidthTextPartListEditorModel(context, dpSectionModel);
		this.fieldsEditor = new ListEditor(textPartRows);
		// Moving entries is switched off in the editor.
		fieldsEditor.setMoveAvailable(false);

		// decimal separator
		this.decimalSeparatorField = new PanelDataField(context, UserDefinedDataType.valueOf(Text.TYPE));
		decimalSeparatorField.setModelAndKey(dpSectionModel, "propFixedWidthTextDecimalSeperatorKey");

		// thousands separator
		this.thousandsSeparatorField = new PanelDataField(context, UserDefinedDataType.valueOf(Text.TYPE));
		thousandsSeparatorField.setModelAndKey(dpSectionModel, "propFixedWidthTextThousandsGroupMarkerKey");

		// date format
		PanelComboBoxModel columnDatePanelComboBoxModel = new PanelComboBoxModel(dpSectionModel, "propFixedWidthTextDateFormatKey");
		// The choices are all Date.Format constants, and the selection is written to the date
		// format key.
		columnDatePanelComboBoxModel.setItemList(Date.Format.values());
		this.dateFormatField = new ListSelectionField(columnDatePanelComboBoxModel);
		dateFormatField.activate();

		buildLayout();
	}

	@Override
	public void activate() {
		// The listener is registered before the text part rows model is activated; deactivate
		// undoes both steps in the same order.
		getDPSectionModel().registerAndExecutePropertyChangeListener("propFixedWidthTextInputColumnListKey", inputColumnListener);
		textPartRows.activate();
	}

	@Override
	public void deactivate() {
		getDPSectionModel().getPropertyChangeFacade().removePropertyChangeListener(inputColumnListener);
		textPartRows.deactivate();
	}

	private void updateColumnNames(List<Name> newNames) {
		// The metadata is fetched once per update, when the method reference is built, and is then
		// used for every name in the list. Result order follows input order.
		columnNameModel.setItemList(newNames.stream().map(getInputMetaData()::getColumnIdentifier).collect(Collectors.toList()));
	}

	private void buildLayout() {
		// Sets only a minimum width of 100, keeping the reported minimum height, before the field
		// is added to the layout.
		columnSelectionField.setMinimumSize(new Dimension(100, columnSelectionField.getMinimumSize().height));

		// Textspalte:
		addRowWithLabel(LNLabel.createCaption(UIText.DE("Textspalte:")), columnSelectionField, FormLayout.WEST);
		// Felder:
		addRowWithLabel(LNLabel.createCaption(UIText.DE("Felder:")), fieldsEditor, FormLayout.HORIZONTAL_FILL);
		// Dezimaltrennzeichen:
		addRowWithLabel(LNLabel.createCaption(UIText.DE("Dezimaltrennzeichen:")), decimalSeparatorField, FormAlignment.WEST);
		// Tausendertrennzeichen:
		addRowWithLabel(LNLabel.createCaption(UIText.DE("Tausendertrennzeichen:")), thousandsSeparatorField, FormAlignment.WEST);
		// Format von Datumswerten:
		addRowWithLabel(LNLabel.createCaption(UIText.DE("Format von Datumswerten:")), dateFormatField);
	}

	private ColumnMetaData getInputMetaData() {
		// Reads the input metadata stored under this key in the section model and casts it to
		// ColumnMetaData.
		return (ColumnMetaData) getDPSectionModel().get("transformerInputMetaData");
	}

	// returns the given exception unchanged
	private static PropertyVetoException toVetoException(PropertyVetoException ex) {
		return ex;
	}
}
