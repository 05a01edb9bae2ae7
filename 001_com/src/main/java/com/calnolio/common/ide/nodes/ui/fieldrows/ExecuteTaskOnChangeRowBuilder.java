/*
 * Adds two rows: a checkbox bound to "keyExecuteTaskOnValueChange" and a captioned task reference
 * panel bound to "keyValueChangeTask". One TaskVisibilityListener controls visibility. It shows
 * the task rows only while the flag is true, and it hides all three components while
 * "keyIsConstant" is true, but only when listenForConstant is set. The listener reads the current
 * values from the model rather than from the event, so one instance serves both watched keys.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

/**
 * Creates a row to field nodes to define whether a value change on the given specific field needs to execute a build-in
 * task on value change.
 */
public final class ExecuteTaskOnChangeRowBuilder implements RowBuilder {
	/**
	 * When true, visibility also depends on "keyIsConstant". When false, constant is treated as
	 * FALSE and that key is never watched.
	 */
	private final boolean listenForConstant;

	public ExecuteTaskOnChangeRowBuilder(final boolean pListenForConstant) {
		listenForConstant = pListenForConstant;
	}

	@Override
	public void create(final IDERowPanel panel, final IDEContext context, final IDEDPSectionModel model) {
		final PanelDataField dateFilterField = new PanelDataField(context,
				UserDefinedDataType.valueOf((Bool.TYPE)));
		BoolCheckBoxRenderingHint.setLabelText(dateFilterField, UIText.DE("Aufgabe ausführen bei Wertänderung"));
		dateFilterField.setModelAndKey(model, "keyExecuteTaskOnValueChange");
		panel.addRow(null, new DefaultMainComponent(dateFilterField), FormAlignment.WEST);

		final NodeReferencePanel referencePanel = NodeReferencePanel.createPanel(context, model,
				"keyValueChangeTask", NodeClassType.TASK);
		final LNLabel referenceLabel = LNLabel.createCaption(UIText.DE("Aufgabe:"));
		panel.addRow(referenceLabel, new DefaultMainComponent(referencePanel), FormAlignment.WEST);

		// The checkbox is cast to JComponent so the listener can toggle its visibility together
		// with the label and the reference panel.
		final TaskVisibilityListener visibilityListener = new TaskVisibilityListener(listenForConstant, model,
				(JComponent) dateFilterField, referenceLabel, referencePanel);
		// Without this registration, changing "keyIsConstant" would leave the rows' visibility
		// stale until the execute-task flag changes.
		if (listenForConstant) {
			model.getPropertyChangeFacade().addPropertyChangeListener("keyIsConstant",
					visibilityListener);
		}
		model.registerAndExecutePropertyChangeListener("keyExecuteTaskOnValueChange",
				visibilityListener);
	}

	private static class TaskVisibilityListener implements PropertyChangeListener {
		private final boolean checkConstant;
		private final PanelModel model;
		private final JComponent flagField;
		private final JComponent taskLabel;
		private final JComponent taskPanel;

		public TaskVisibilityListener(final boolean pCheckConstant, final PanelModel pModel, final JComponent pFlagField,
				final JComponent pTaskLabel, final JComponent pTaskPanel) {
			checkConstant = pCheckConstant;
			model = pModel;
			flagField = pFlagField;
			taskLabel = pTaskLabel;
			taskPanel = pTaskPanel;
		}

		@Override
		public void propertyChange(final PropertyChangeEvent evt) {
			// A null model value for either key throws NullPointerException at the isFalse/isTrue
			// calls below.
			final Bool constant = checkConstant ? (Bool) model.getValue("keyIsConstant")
					: Bool.FALSE;
			final Bool executeTask = (Bool) model.get("keyExecuteTaskOnValueChange");
			// Cases: constant FALSE and execute TRUE shows all three components; constant FALSE
			// and execute FALSE shows only the checkbox; constant TRUE hides all three whatever
			// the execute flag is.
			flagField.setVisible(constant.isFalse());
			taskLabel.setVisible(constant.isFalse() && executeTask.isTrue());
			taskPanel.setVisible(constant.isFalse() && executeTask.isTrue());
		}
	}
}
