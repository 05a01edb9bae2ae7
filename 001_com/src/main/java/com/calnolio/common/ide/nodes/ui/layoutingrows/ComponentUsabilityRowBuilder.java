/*
 * Builds the row that edits a node's usability and the matching menu entries. The row pairs a
 * combo box bound to keyUsability with a node reference panel bound to keyUsabilityReference. The
 * combo's choices track keyAvailableUsabilityTypes through a listener. A second listener shows the
 * reference panel only for the REFERENCE and NOT_AS_REFERENCE usabilities. fillUserActionList
 * reads the same available types from the node itself and adds an Editierbarkeit (Editability)
 * submenu with one radio action per type.
 */
package com.calnolio.common.ide.nodes.ui.layoutingrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultActivatableComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.List;

import javax.swing.JComponent;

import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.configuration.ComponentUsability;

/**
 * The row builder for the componentUsability property of a node.
 */
public class ComponentUsabilityRowBuilder implements RowBuilder {

	@Override
	public void create(IDERowPanel panel, IDEContext ideContext, IDEDPSectionModel model) {

		final PanelComboBoxModel comboBoxModel = new PanelComboBoxModel();
		// The unchecked cast assumes the property holds a List of ComponentUsability. A wrong
		// element type would only fail where the items are later used.
		model.registerAndExecutePropertyChangeListener("keyAvailableUsabilityTypes",
		        event -> comboBoxModel.setItemList(
		                (List<ComponentUsability>) model
		                        .getValue("keyAvailableUsabilityTypes")
		        ));

		comboBoxModel.setModelAndKey(model, "keyUsability");
		final NodeReferencePanel nodeReferencePanel =
		        NodeReferencePanel.createPanel(ideContext, model, "keyUsabilityReference", NodeClassType.FIELD);

		final InnerFormPanel dataPanel = new InnerFormPanel();

		final FormLayout formLayout = FormLayout.createEmbeddedDefault(dataPanel);

		final ListSelectionField comboBox = new ListSelectionField(comboBoxModel);
		// The combo box sits in column 0 and the reference panel in column 1 of the same row.
		formLayout.add(0, 0, comboBox, FormLayout.NORTHWEST);
		formLayout.add(1, 0, nodeReferencePanel, FormAlignment.NORTH_FILL);

		formLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
		// Column 1 and row 0 take up any extra space, so the reference panel grows with the row.
		formLayout.addColumnToFillIfSpaceAvailable(1);
		formLayout.addRowToFillIfSpaceAvailable(0);

		// DefaultActivatableComponent wraps the whole data panel but names the combo box as the
		// part to activate.
		panel.addRow(LNLabel.createCaption(UIText.DE("Editierbarkeit:")), new DefaultActivatableComponent(dataPanel, comboBox),
		        // Editability
		        FormAlignment.WEST);

		// This is registered after nodeReferencePanel exists, because the listener toggles that
		// panel.
		model.registerAndExecutePropertyChangeListener("keyUsability",
		        event -> updateVisibility(model, nodeReferencePanel));
	}

	@Override
	public void fillUserActionList(UserActionList userActionList, IDEContext ideContext, IDENode currentNode) {
		final UserActionList usabilityActions = new UserActionList(UIText.DE("Editierbarkeit"));

		// No panel model exists in the menu path, so the types come from the node's property
		// change operation, using the same key the row reads.
		final List<ComponentUsability> availableUsabilityTypes =
		        (List<ComponentUsability>) IDENodeEditController
		                .getPropertyChangeOperation("keyAvailableUsabilityTypes")
		                .getValue(ideContext, currentNode);

		// An empty list still adds an empty submenu. A null list throws a NullPointerException
		// here.
		for (final ComponentUsability usability : availableUsabilityTypes) {
			// Each action is bound to keyUsability, is labelled with the usability's name and uses
			// that usability as its value.
			usabilityActions.add(
			        new RadioButtonUserAction(
			                ideContext, currentNode, "keyUsability",
			                usability.getName(), usability
			        )
			);
		}

		userActionList.addChildren(usabilityActions);
	}

	/**
	 * Updates the visibility of the componentUsability property.
	 *
	 * @param    model
	 *            the panel model.
	 * @param    components
	 *            the components which should be visible or invisible depending on the
	 *            componentUsability.
	 */
	private void updateVisibility(PanelModel model, JComponent... components) {
		final Object usabilityType = model.getValue("keyUsability");
		// For example, REFERENCE gives true and shows the panel. Any other value, including null,
		// gives false and hides it.
		final boolean visible = usabilityType == ComponentUsability.REFERENCE ||
		                        usabilityType == ComponentUsability.NOT_AS_REFERENCE;

		for (final JComponent component : components) {
			component.setVisible(visible);
		}
	}
}
