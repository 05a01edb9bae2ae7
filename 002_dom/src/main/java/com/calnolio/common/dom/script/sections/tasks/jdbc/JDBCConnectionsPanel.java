/*
 * A titled form panel for a copy task. It collects a source and a target JDBC connection and a
 * batch size, bound to the model keys connection, targetConnection and batchSize. All fields are
 * created and bound in the constructor and then laid out as three rows of caption and widget.
 */
package com.calnolio.common.dom.script.sections.tasks.jdbc;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;
import com.calnolio.lisa.connections.test.TestFrameCallback;
import com.calnolio.lisa.panelwidgets.PanelFormattedNumberField;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class JDBCConnectionsPanel extends FormPanel {

	private final ConnectionElementField sourceField;
	private final ConnectionElementField targetField;
	/**
	 * Built with 1.0 and 1000000.0 as its limits; the constructor binds it to batchSize.
	 */
	private final PanelFormattedNumberField batchSizeField = new PanelFormattedNumberField(
			1.0d, 1000000.0d);

	protected JDBCConnectionsPanel(DOMUIContext context,
			DOMDPSectionModel model) {
		// Without a test callback, null is passed on to the source field.
		this(context, model, null);
	}

	protected JDBCConnectionsPanel(DOMUIContext context,
			DOMDPSectionModel model, TestFrameCallback testConnectionCallback) {
		super((Data) UIText.DE("Verbindungen"), true);
		// Only the source field gets the test callback; the target field is built without one.
		sourceField = new ConnectionElementField(
				context,
				model,
				"connection",
				testConnectionCallback,
				JDBCConnectionElement.class);
		targetField = new ConnectionElementField(
				context,
				model,
				"targetConnection",
				JDBCConnectionElement.class);
		batchSizeField.setModelAndKey(model, "batchSize");
		buildLayout();
	}

	private void buildLayout() {
		// Captions go in column 0 and widgets in column 1. Rows 0, 1 and 2 hold the source, the
		// target and the batch size.
		add(0, 0, LNLabel.createCaption((Data) UIText.DE("Quelle:")), LABEL_WEST);
		add(1, 0, sourceField);

		add(0, 1, LNLabel.createCaption((Data) UIText.DE("Ziel:")), LABEL_WEST);
		add(1, 1, targetField);

		add(0, 2, LNLabel.createCaption((Data) UIText.DE("Batch-Größe (Anzahl Datensätze):")),
				LABEL_WEST);
		add(1, 2, batchSizeField);
	}

}
