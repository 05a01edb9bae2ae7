/*
 * Builds the file-encoding row as a radio choice stored as a Bool in "isTextFileStandardEncoding".
 * TRUE shows a combo box of standard encodings and FALSE shows a free-text encoding name. Both
 * editors are bound to the same key "textFileEncoding", so switching options edits one shared
 * value instead of two separate settings. A "useByteOrderMark" checkbox sits beside the combo box
 * and is visible only while that shared value equals the UTF-8 constant. The row's main component
 * exposes the whole radio panel but forwards activate and deactivate only to the combo box. All
 * three editors are registered for usability binding.
 */
package com.calnolio.common.ide.sections.pipeline.file.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.file.TextFileGenericData;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.file.FilePipelineRowKey;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.common.ide.widgets.RadioButtonPanelBuilder;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;

/**
 * "File encoding" row
 */
public class FileEncodingBuilder implements RowBuilder {
	
	@Override
	public void create(final IDERowPanel rowPanel, final IDEContext ctx, final IDEDPSectionModel dpSectionModel) {
		// The combo model is bound to "textFileEncoding", and its choices are limited to
		// TextFileGenericData.STANDARD_ENCODINGS.
		PanelComboBoxModel standardEncodingsComboBoxModel = new PanelComboBoxModel(dpSectionModel, "textFileEncoding");
		standardEncodingsComboBoxModel.setItemList(TextFileGenericData.STANDARD_ENCODINGS);
		ListSelectionField standardEncodingField = new ListSelectionField(standardEncodingsComboBoxModel);

		// This is a second editor on the same "textFileEncoding" key, typed as Name. A value typed
		// here replaces the value chosen in the combo box, and the reverse is also true.
		PanelDataField customEncodingField = new PanelDataField(ctx, UserDefinedDataType.valueOf(Name.TYPE));
		customEncodingField.setModelAndKey(dpSectionModel, "textFileEncoding");

		// A Bool field shown as a labelled checkbox and bound to "useByteOrderMark". The listener
		// after it toggles its visibility by comparing the current encoding with UTF8_ENCODING
		// using equals.
		PanelDataField byteOrderMarkField = new PanelDataField(ctx, UserDefinedDataType.valueOf(Bool.TYPE));
		BoolCheckBoxRenderingHint.setLabelText(byteOrderMarkField, UIText.DE("Byte-Reihenfolge-Markierung schreiben"));
		byteOrderMarkField.setModelAndKey(dpSectionModel, "useByteOrderMark");

		// Show byteOrderMarkField only while the selected encoding is UTF-8
		dpSectionModel.registerAndExecutePropertyChangeListener("textFileEncoding",
				modelEvent -> byteOrderMarkField
						.setVisible(modelEvent.getNewValue().equals(TextFileGenericData.UTF8_ENCODING)));

		// The companion panel for the "Standard" option places the combo box at column 0 aligned
		// west and the BOM checkbox at column 1 aligned east.
		InnerFormPanel standardEncodingsPanel = new InnerFormPanel();
		FormLayout standardEncodingsLayout = FormLayout.createEmbeddedDefault(standardEncodingsPanel);
		standardEncodingsLayout.add(0, 0, standardEncodingField, FormAlignment.WEST);
		standardEncodingsLayout.add(1, 0, byteOrderMarkField, FormAlignment.EAST);

		// The list holds the combo box, the BOM checkbox and the custom field, and the radio
		// builder then adds its own components. bindUsability at the end consumes this list.
		List<Component> usabilityComponents = new ArrayList<>();
		usabilityComponents.add(standardEncodingField);
		usabilityComponents.add(byteOrderMarkField);
		usabilityComponents.add(customEncodingField);
		// Bool.TRUE pairs with the inner standard panel and Bool.FALSE pairs with the free-text
		// field.
		InnerFormPanel encodingPanel = new RadioButtonPanelBuilder<Bool>(dpSectionModel, "isTextFileStandardEncoding")
				.addRadioButton(UIName.DE("Standard"), Bool.TRUE, standardEncodingsPanel)
				.addRadioButton(UIName.DE("Individuell"), Bool.FALSE, customEncodingField).fillUsableComponentList(usabilityComponents) // register usability components
				.build();

		// caption label
		LNLabel fileEncodingLabel = LNLabel.createCaption(UIText.DE("Zeichensatzkodierung:"));
		// An anonymous RowMainComponent is used so the row can show the whole radio panel while
		// activation lifecycle calls reach only the combo box.
		rowPanel.addRow(FilePipelineRowKey.FILE_ENCODING, fileEncodingLabel, new RowMainComponent() {

			@Override
			public Component getComponent() {
				return encodingPanel;
			}

			@Override
			public void activate() {
				// Only the combo box is activated here; the custom field and the BOM checkbox get
				// no activate call from this component.
				standardEncodingField.activate();
			}

			@Override
			public void deactivate() {
				standardEncodingField.deactivate();
			}
		}, FormAlignment.WEST);

		// This runs last, after fillUsableComponentList has filled the list.
		ConnectionTypeUsability.bindUsability(rowPanel, dpSectionModel, usabilityComponents);
	}
}
