/*
 * Adds a label-less row where a style assignment names its target either as a plain identifier or
 * as a reference to a style variable node, switched with two grouped radio buttons. The caller
 * supplies both model keys. Showing one input hides the other and clears the other key, to
 * Identifier.NIL or to null, so only the active choice stays stored. On activate the mode follows
 * whether the variable key holds a value, and the radio listeners are attached only after that
 * preselection; deactivate detaches them.
 */
package com.calnolio.common.ide.sections.style;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableMainComponent;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_node.Activatable;

public class VariableAssignVariableRowBuilder implements RowBuilder {
	private final String identifierKey;
	private final String variableKey;

	public VariableAssignVariableRowBuilder(final String identifierKey, final String variableKey) {
		this.identifierKey = identifierKey;
		this.variableKey = variableKey;
	}

	@Override
	public void create(final IDERowPanel panel, final IDEContext ideContext, final IDEDPSectionModel model) {
		IdentifierOrVariablePanel identifierOrVariablePanel = new IdentifierOrVariablePanel(ideContext, model, identifierKey, variableKey);
		panel.addRow(null, new DefaultActivatableMainComponent(identifierOrVariablePanel), FormAlignment.WEST);
	}

	private static class IdentifierOrVariablePanel extends InnerFormPanel implements Activatable {
		private final IDEDPSectionModel model;
		private final String identifierKey;
		private final String variableKey;

		private final LNRadioButton identifierRadio = new LNRadioButton(UIText.DE("Identifier"));
		private final LNRadioButton variableRadio = new LNRadioButton(UIText.DE("Variable"));

		private final PanelDataField identifierField;
		private final NodeReferencePanel variablePanel;

		/**
		 * Acts only on a true new value, so the button that loses its selection leaves the panel
		 * unchanged.
		 */
		private final PropertyChangeListener identifierListener = evt -> {
			if ((Boolean) evt.getNewValue()) {
				showIdentifier();
			}
		};
		private final PropertyChangeListener variableListener = evt -> {
			if ((Boolean) evt.getNewValue()) {
				showVariable();
			}
		};

		public IdentifierOrVariablePanel(final IDEContext ideContext, final IDEDPSectionModel model, final String identifierKey, final String variableKey) {
			this.model = model;
			this.identifierKey = identifierKey;
			this.variableKey = variableKey;
			// The field is created for Identifier.TYPE, so it edits identifiers rather than
			// arbitrary data.
			this.identifierField = new PanelDataField(ideContext, Identifier.TYPE);
			this.identifierField.setModelAndKey(model, identifierKey);

			this.variablePanel = NodeReferencePanel.createPanel(ideContext, model, variableKey, NodeClassType.STYLE_VARIABLE);

			buildLayout();
		}

		@Override
		public void activate() {
			// Preselect the mode that matches the stored value
			Object value = model.get(variableKey);

			// No stored variable reference means identifier mode. For example, a row with a
			// variable set opens in variable mode, and its identifier is reset to Identifier.NIL.
			if (value == null) {
				showIdentifier();
				identifierRadio.setSelected(true);
			} else {
				showVariable();
				variableRadio.setSelected(true);
			}

			// Registering after the preselection keeps setSelected above from firing these
			// listeners, which is why the show method is called explicitly first.
			identifierRadio.getPropertyChangeFacade().addPropertyChangeListener("property/selection", identifierListener);
			variableRadio.getPropertyChangeFacade().addPropertyChangeListener("property/selection", variableListener);
		}

		@Override
		public void deactivate() {
			identifierRadio.getPropertyChangeFacade().removePropertyChangeListener("property/selection", identifierListener);
			variableRadio.getPropertyChangeFacade().removePropertyChangeListener("property/selection", variableListener);
		}

		private void buildLayout() {
			LNSwingUtilities.groupRadioButtons(identifierRadio, variableRadio);

			FormLayout layout = FormLayout.createEmbeddedDefault(this);

			layout.add(0, 0, identifierRadio);
			layout.add(1, 0, identifierField);

			layout.add(0, 1, variableRadio);
			layout.add(1, 1, variablePanel);
		}

		private void showIdentifier() {
			variablePanel.setVisible(false);
			// Clearing the variable reference is what activate later reads to reopen the panel in
			// identifier mode.
			model.set(variableKey, null);

			identifierField.setVisible(true);
		}

		private void showVariable() {
			variablePanel.setVisible(true);
			// The identifier is reset to Identifier.NIL rather than to null while the variable is
			// in use.
			model.set(identifierKey, Identifier.NIL);

			identifierField.setVisible(false);
		}
	}
}
