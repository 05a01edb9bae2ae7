/*
 * Edits a time-of-day value for a concept. The constructor creates a time field bound to the
 * default display model under the value-changed key and installs it as the editor's component
 * once. A static helper supplies the matching centered cell format with a time field editor for
 * table cells.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.panelwidgets.PanelTimeOfDayField;
import com.calnolio.lisa.widgets.field.TimeOfDayField;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.util.Arrays;
import java.util.List;

public class TimeValueEditor extends ComponentValueEditor {

	public static TimeValueEditor create(InstanceDocumentValueManager valueManager, FieldKey fieldKey) {
		AbstractInstanceDocumentValueEditorModel panelModel = AbstractInstanceDocumentValueEditorModel.createDefaultDisplayModel(valueManager, fieldKey);
		return new TimeValueEditor(panelModel);
	}

	/**
	 * The component is created during construction, so getPanelModel must already return the model
	 * handed to super.
	 */
	public TimeValueEditor(AbstractInstanceDocumentValueEditorModel panelModel) {
		super(panelModel);
		initTimeField();
	}

	/**
	 * The list holds one centered format with a TimeOfDayField editor. Arrays.asList makes it
	 * fixed-size.
	 */
	public static List<LNCellFormat> getCellFormatList() {
		LNCellFormat editFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
		editFormat.setCellEditor(new TimeOfDayField(true));
		return Arrays.asList(editFormat);
	}

	/**
	 * The field is bound through setModelAndKey, so edits go to the panel model under
	 * VALUE_CHANGED.
	 */
	private void initTimeField() {
		PanelTimeOfDayField timeField = new PanelTimeOfDayField(true);
		timeField.setModelAndKey(getPanelModel(), AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
		setComponent(timeField);
	}
}
