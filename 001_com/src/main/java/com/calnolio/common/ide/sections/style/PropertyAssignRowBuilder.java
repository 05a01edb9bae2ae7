/*
 * Adds a label-less row that gives a style property either a constant value or a reference to an
 * expression node, chosen with two grouped radio buttons. Both values live in the section model
 * under fixed keys. Switching to one mode hides the other input and clears its stored value, so
 * the model keeps only the active choice. The panel is activatable: activate picks the mode from
 * the stored expression and only then attaches the radio listeners, and deactivate detaches them.
 */
package com.calnolio.common.ide.sections.style;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.style.StyleExpressionNode;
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

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.ui_node.Activatable;

public class PropertyAssignRowBuilder implements RowBuilder {
	@Override
	public void create(final IDERowPanel panel, final IDEContext ideContext, final IDEDPSectionModel model) {
		ConstantOrExpressionPanel constantOrExpressionPanel = new ConstantOrExpressionPanel(ideContext, model);
		panel.addRow(null, new DefaultActivatableMainComponent(constantOrExpressionPanel), FormAlignment.WEST);
	}

	private static class ConstantOrExpressionPanel extends InnerFormPanel implements Activatable {
		private final IDEDPSectionModel model;

		private final LNRadioButton constantRadio = new LNRadioButton(UIText.DE("Konstante"));
		private final LNRadioButton expressionRadio = new LNRadioButton(UIText.DE("Expression"));

		private final PanelDataField constantField;
		private final NodeReferencePanel expressionPanel;

		/**
		 * Only a true new value acts, so only the listener of the newly selected button reacts and
		 * the button losing its selection does nothing.
		 */
		private final PropertyChangeListener constantListener = evt -> {
			if ((Boolean) evt.getNewValue()) {
				showConstant();
			}
		};
		private final PropertyChangeListener expressionListener = evt -> {
			if ((Boolean) evt.getNewValue()) {
				showExpression();
			}
		};

		public ConstantOrExpressionPanel(final IDEContext ideContext, final IDEDPSectionModel model) {
			this.model = model;
			this.constantField = new PanelDataField(ideContext);
			this.constantField.setModelAndKey(model, "stylePropertyAssignNodePropertyConstant");

			this.expressionPanel = NodeReferencePanel.createPanel(ideContext, model, "stylePropertyAssignNodePropertyExpression", NodeClassType.EXPRESSION_NODE);

			buildLayout();
		}

		@Override
		public void activate() {
			// Preselect the mode that matches the stored value
			StyleExpressionNode expression = (StyleExpressionNode) model.getValue("stylePropertyAssignNodePropertyExpression");
			// A null expression means constant mode. For example, a property with a stored
			// expression opens in expression mode, and its constant is reset to the type's NIL.
			if (expression == null) {
				constantRadio.setSelected(true);
				showConstant();
			} else {
				expressionRadio.setSelected(true);
				showExpression();
			}

			// Listeners are attached after the preselection, so setSelected above does not trigger
			// them; that is why the show method is called directly.
			constantRadio.getPropertyChangeFacade().addPropertyChangeListener("property/selection", constantListener);
			expressionRadio.getPropertyChangeFacade().addPropertyChangeListener("property/selection", expressionListener);
		}

		@Override
		public void deactivate() {
			// Removes exactly the two listeners that activate added, under the same property name.
			constantRadio.getPropertyChangeFacade().removePropertyChangeListener("property/selection", constantListener);
			expressionRadio.getPropertyChangeFacade().removePropertyChangeListener("property/selection", expressionListener);
		}

		private void buildLayout() {
			LNSwingUtilities.groupRadioButtons(constantRadio, expressionRadio);

			FormLayout layout = FormLayout.createEmbeddedDefault(this);

			layout.add(0, 0, constantRadio);
			layout.add(1, 0, constantField);

			layout.add(0, 1, expressionRadio);
			layout.add(1, 1, expressionPanel);
		}

		private void showConstant() {
			expressionPanel.setVisible(false);
			constantField.setVisible(true);

			// Clearing the expression reference is what makes activate reopen this row in constant
			// mode.
			model.set("stylePropertyAssignNodePropertyExpression", null);
		}

		private void showExpression() {
			expressionPanel.setVisible(true);
			constantField.setVisible(false);

			DataType dataType = (DataType) model.getValue("stylePropertyAssignNodePropertyDataType");
			// The constant is reset to the NIL value of the data type stored under
			// stylePropertyAssignNodePropertyDataType rather than to null.
			model.set("stylePropertyAssignNodePropertyConstant", dataType.NIL());
		}
	}
}
