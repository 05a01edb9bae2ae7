package com.calnolio.common.dom.script.sections.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.sections.TaskPanel;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Detail panel tab on the handling of the values of a variable (an input field or a script
 * table): whether its values are loaded and saved (for each user), and which task runs when its
 * value changes, with the task's input.
 */
public class VariableValueTab extends DOMDPSectionTab {

	/**
	 * The panel with the rows of the tab; it is laid out anew when a row appears or disappears.
	 */
	static final class ContentPanel extends InnerFormPanel {

		private static final long serialVersionUID = 1L;

		void refresh() {
			LNSwingUtilities.validateAndRepaint(this);
		}
	}

	private final DOMDPSectionModel model;
	private final boolean isTable;
	/**
	 * One listener instance is kept so kill() removes the same one the constructor added.
	 */
	private final TabPropertyChangeListener propertyListener = new TabPropertyChangeListener(this);

	final ContentPanel contentPanel = new ContentPanel();
	final TaskPanel taskPanel;

	private final PanelCheckBox loadAndSaveCheckBox;
	private final PanelCheckBox perUserCheckBox;
	private final PanelCheckBox executeTaskCheckBox;

	/**
	 * @param isTable whether the variable is a script table (its rows are loaded and saved)
	 */
	public VariableValueTab(DOMUIContext context, DOMDPSectionModel model, boolean isTable) {
		this.model = model;
		this.isTable = isTable;
		loadAndSaveCheckBox = new PanelCheckBox(isTable ? UIText.DE("Tabelleninhalt laden und speichern") : UIText.DE("Wert laden und speichern"), model,
		        "loadAndSaveValues");
		perUserCheckBox = new PanelCheckBox(UIText.DE("Für jeden Benutzer getrennt"), model, "loadAndSaveValuesPerUser");
		executeTaskCheckBox = new PanelCheckBox(UIText.DE("Aufgabe bei Wertänderung ausführen"), model, "executeTaskOnValueChange");
		// Requires the current DOM root to be an AbstractUIRootNode; any other root fails the
		// cast.
		taskPanel = new TaskPanel(model, context, (AbstractUIRootNode) context.getCurrentDOMSection().getCurrentDOMRoot(), "Task", "keyTaskParameterMap");
		taskPanel.handleLayout();

		VerticalFormFlowLayout contentLayout = VerticalFormFlowLayout.createEmbeddedDefault(contentPanel);
		contentLayout.addRow(loadAndSaveCheckBox);
		contentLayout.addRow(perUserCheckBox);
		contentLayout.addRow(executeTaskCheckBox);
		contentLayout.addRow(taskPanel);
		add(0, 0, contentPanel, FormAlignment.HORIZONTAL_FILL);

		// After registering, the updates set the initial visibility from the model's current
		// values.
		model.getPropertyChangeFacade().addPropertyChangeListener(propertyListener);
		updateValueSource();
		updateLoadAndSaveValues();
		updateExecuteTaskOnValueChange();
	}

	/**
	 * Values can be loaded and saved only if the user enters them; a value taken from elsewhere
	 * (a reference, the FI data model, a system variable ...) is not stored.
	 */
	void updateValueSource() {
		loadAndSaveCheckBox.setVisible(isInputValueSource());
	}

	void updateLoadAndSaveValues() {
		// The per-user box shows only while the load-and-save box is visible and checked. A
		// non-input value source hides it even if loadAndSaveValues is still true.
		perUserCheckBox.setVisible(isInputValueSource() && Boolean.TRUE.equals(model.get("loadAndSaveValues")));
		// A row appeared or disappeared, so the panel is laid out anew.
		contentPanel.refresh();
	}

	void updateExecuteTaskOnValueChange() {
		taskPanel.setVisible(Boolean.TRUE.equals(model.get("executeTaskOnValueChange")));
		contentPanel.refresh();
	}

	private boolean isInputValueSource() {
		Object valueSource = model.get("keyValueSource");
		// A variable without a value source counts as input.
		return valueSource == null || valueSource == ValueSourceCapable.ValueSource.Input;
	}

	@Override
	public Data getTabName() {
		return isTable ? UIText.DE("Tabelleninhalt") : UIText.DE("Wert");
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return Symbol.NIL;
	}

	@Override
	protected Data getTooltip() {
		return Text.NIL;
	}

	@Override
	protected void kill() {
		// Undoes the constructor's registration and deactivates the task selection field.
		model.getPropertyChangeFacade().removePropertyChangeListener(propertyListener);
		taskPanel.deactivateTaskSelectionField();
	}
}
