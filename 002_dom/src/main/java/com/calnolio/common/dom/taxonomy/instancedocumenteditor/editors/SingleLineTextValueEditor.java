/*
 * Edits a concept whose value is one line of text. The panel editor binds a text field to the
 * default display model under the value-changed key. A static helper supplies the matching single,
 * left-aligned cell format with a string editor for table use.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.Arrays;
import java.util.List;

import ln.ui_x.XComponent;

/**
 * An editor for concepts with a single line String value.
 */
public class SingleLineTextValueEditor extends AbstractValueEditor {

	public static SingleLineTextValueEditor create(InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
		final AbstractInstanceDocumentValueEditorModel panelModel = AbstractInstanceDocumentValueEditorModel.createDefaultDisplayModel(valueManager, fieldKey);
		return new SingleLineTextValueEditor(panelModel);
	}
	

	public SingleLineTextValueEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
		super(panelModel);
	}

	/**
	 * Each call builds a new text field bound to the panel model, so callers holding an earlier
	 * component get a separate instance.
	 */
	@Override
	public XComponent getComponent() {
		PanelStringField textField = new PanelStringField();
		textField.setModelAndKey(getPanelModel(), AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
		return textField;
	}

	/**
	 * The list holds one left-aligned format with a StringField editor. Arrays.asList returns a
	 * fixed-size list, so adding to it throws.
	 */
	public static List<LNCellFormat> getCellFormatList() {
		LNCellFormat editFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		editFormat.setCellEditor(new StringField());
		return Arrays.asList(editFormat);
	}

}
