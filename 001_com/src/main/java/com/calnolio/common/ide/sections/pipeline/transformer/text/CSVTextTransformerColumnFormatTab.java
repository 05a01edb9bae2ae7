/*
 * Builds the "Spaltenformat" tab, which edits the CSV column format of a text transformer. All of
 * its widgets bind to keys of the shared section model. The column separator is chosen with radio
 * buttons, and a free-text separator field is attached to the user-defined option. Decimal and
 * thousands separators come from static row builders, and the date format from a combo box. Two
 * checkbox rows each toggle a text field: one for the value delimiter, one for the escape
 * character. A model listener keeps each field's visibility matched to its checkbox.
 */
package com.calnolio.common.ide.sections.pipeline.transformer.text;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.text.CSVTextTransformerConfiguration;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.pipeline.file.CSVColumnFormatRowKey;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.sections.rows.rowbuilder.PanelDataRowBuilder;
import com.calnolio.common.ide.widgets.RadioButtonPanelBuilder;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.Collections;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.source.api.Date;

public class CSVTextTransformerColumnFormatTab extends DefaultRowBuilderTab {

	/**
	 * The constructor reference lets the detail panel create this tab from an IDE context and a
	 * section model.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_COLUMN_FORMAT = CSVTextTransformerColumnFormatTab::new;

	/**
	 * Static and stateless, so every tab instance shares this builder; the row binds to the
	 * decimal-separator text key.
	 */
	private static final RowBuilder decimalSeparatorRow =
			new PanelDataRowBuilder<>(UIText.DE("Dezimaltrennzeichen:"), Text.TYPE,
					"propertyCSVTextSeperator");

	/**
	 * Shared the same way, bound to the key for the thousands group marker.
	 */
	private static final RowBuilder thousandsSeparatorRow =
			new PanelDataRowBuilder<>(UIText.DE("Tausendertrennzeichen:"), Text.TYPE,
					"propertyCSVTextThousandsGroupMarker");

	public CSVTextTransformerColumnFormatTab(IDEContext context, IDEDPSectionModel dpSectionModel) {
		// An empty list is passed up because every row is added later in this constructor, in
		// display order.
		super(context, dpSectionModel, UIText.DE("Spaltenformat"), Collections.emptyList());

		// Holds the free-text separator and is handed to the user-defined radio button, so it
		// belongs to that option rather than being a row of its own.
		PanelDataField columnSeparator = new PanelDataField(context, UserDefinedDataType.valueOf(VarChar.TYPE));
		columnSeparator.setModelAndKey(dpSectionModel, "propertyCSVTextColumnSeparatorValue");

		InnerFormPanel columnSeparatorTypePanel = new RadioButtonPanelBuilder<>(dpSectionModel, "propertyCSVTextColumnSeparatorType",
				FormAlignment.WEST)
				.setAdjustRadioButtons(true)
				.addRadioButton(CSVTextTransformerConfiguration.ColumnSeparatorType.COMMA.getLabel(), CSVTextTransformerConfiguration.ColumnSeparatorType.COMMA)
				.addRadioButton(CSVTextTransformerConfiguration.ColumnSeparatorType.USER_DEFINED.getLabel(), CSVTextTransformerConfiguration.ColumnSeparatorType.USER_DEFINED, columnSeparator)
				.build();

		// The combo box writes the selected date format straight to the model key, and its choices
		// are every constant of Date.Format.
		PanelComboBoxModel columnDatePanelComboBoxModel = new PanelComboBoxModel(dpSectionModel, "propertyCSVTextDateFormat");
		columnDatePanelComboBoxModel.setItemList(Date.Format.values());
		ListSelectionField columnDateField = new ListSelectionField(columnDatePanelComboBoxModel);
		// The field is activated here, once, because nothing in this tab activates it later.
		columnDateField.activate();

		// Trennzeichen zwischen den Feldern:
		addRowWithLabel(LNLabel.createCaption(UIText.DE("Trennzeichen zwischen den Feldern:")), columnSeparatorTypePanel, FormLayout.WEST);
		// Dezimaltrennzeichen
		add(decimalSeparatorRow);
		// Tausendertrennzeichen
		add(thousandsSeparatorRow);
		// Format von Datumswerten:
		addRowWithLabel(LNLabel.createCaption(UIText.DE("Format von Datumswerten:")), columnDateField);

		PanelDataField columnDelimiter = new PanelDataField(context, UserDefinedDataType.valueOf(VarChar.TYPE));
		columnDelimiter.setModelAndKey(dpSectionModel, "propertyCSVTextColumnValueDelimiter");
		PanelDataField useColumnDelimiter = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
		BoolCheckBoxRenderingHint.setLabelText(useColumnDelimiter, UIName.DE("Feldinhalte sind begrenzt"));
		useColumnDelimiter.setModelAndKey(dpSectionModel, "propertyCSVTextUseColumnValueDelimiter");
		// The listener sets the checkbox and shows or hides the delimiter field from the model's
		// Bool value, so the model value must be a Bool. For example, turning the option off in
		// the model unchecks the box and hides the delimiter field.
		dpSectionModel.registerAndExecutePropertyChangeListener("propertyCSVTextUseColumnValueDelimiter",
					evt -> {
						useColumnDelimiter.setData((Bool) evt.getNewValue());
						columnDelimiter.setVisible(((Bool) evt.getNewValue()).booleanValue());
					});
		// No label is given, so the checkbox text serves as the caption, and the delimiter field
		// sits to its right in the same row.
		addRow(CSVColumnFormatRowKey.COLUMN_VALUE_DELIMITER, null,  new DefaultMainComponent(useColumnDelimiter), new DefaultMainComponent(columnDelimiter), FormAlignment.WEST);

		PanelDataField escapeCharacter = new PanelDataField(context, UserDefinedDataType.valueOf(VarChar.TYPE));
		escapeCharacter.setModelAndKey(dpSectionModel, "propertyCSVTextEscapeCharacter");
		PanelDataField useEscapeCharacter = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
		BoolCheckBoxRenderingHint.setLabelText(useEscapeCharacter, UIName.DE("Escape-Zeichen"));
		useEscapeCharacter.setModelAndKey(dpSectionModel, "propertyCSVTextUseEscapeCharacter");
		// Same pattern as the delimiter row: the escape-character field is visible only while its
		// checkbox value is true.
		dpSectionModel.registerAndExecutePropertyChangeListener("propertyCSVTextUseEscapeCharacter",
					evt -> {
						useEscapeCharacter.setData((Bool) evt.getNewValue());
						escapeCharacter.setVisible(((Bool) evt.getNewValue()).booleanValue());
					});
		addRow(CSVColumnFormatRowKey.ESCAPE_CHARACTER, null, new DefaultMainComponent(useEscapeCharacter), new DefaultMainComponent(escapeCharacter), FormAlignment.WEST);
	}

}
