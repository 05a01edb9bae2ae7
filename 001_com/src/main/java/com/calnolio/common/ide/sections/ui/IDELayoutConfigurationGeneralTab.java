/*
 * Builds the view tab for layoutable nodes: an "Allgemein" sub-panel filled by the node's own row
 * builders and a style sub-panel with a look-and-feel selector. The factory yields null when the
 * node has no row builders, so no tab is made. Row builders call addRow, which places label and
 * component in the next free row of the general panel and keeps the component for activation. One
 * UsableCallbackCollection is shared by the tab and both sub-panels, and further callbacks may
 * only be added through registerUsabilityCallback. The look-and-feel choices are reloaded whenever
 * the model's available types change.
 */
package com.calnolio.common.ide.sections.ui;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ui.elements.IDELayoutableNode;
import com.calnolio.common.ide.nodes.ui.elements.IDEMenuNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.UsableCallbackCollection;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class IDELayoutConfigurationGeneralTab extends AbstractIDEDetailPanelTab implements IDERowPanel {
	/**
	 * Points to create rather than the constructor, so the empty-builder check runs before any tab
	 * is built.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IDELayoutConfigurationGeneralTab::create;

	/**
	 * Components added by row builders, activated and deactivated along with the look-and-feel
	 * field.
	 */
	private final List<RowMainComponent> rowComponents = new ArrayList<>();

	private final FormPanel generalPanel = new FormPanel(UIText.DE("Allgemein"), true);
	private final PanelComboBoxModel lookAndFeelModel = new PanelComboBoxModel();
	private final ListSelectionField lookAndFeelField = new ListSelectionField(lookAndFeelModel);

	/**
	 * Next free row in generalPanel; each addRow call uses it and then increments it.
	 */
	private int rowIndex = 0;

	@NotNull
	private final UsableCallbackCollection usableCallbacks = new UsableCallbackCollection();

	@SuppressWarnings("OverlyStrongTypeCast")
	public static IDELayoutConfigurationGeneralTab create(IDEContext context, IDEDPSectionModel nodeModel) {
		final IDENode node = nodeModel.getCurrentNode();
		// The assert only runs with assertions enabled; otherwise a non-layoutable node fails at
		// the cast with a ClassCastException.
		assert node instanceof IDELayoutableNode;
		if (((IDELayoutableNode) node).getRowBuilderList().isEmpty()) {
			return null;
		}

		return new IDELayoutConfigurationGeneralTab(context, nodeModel);
	}

	private IDELayoutConfigurationGeneralTab(IDEContext context, IDEDPSectionModel nodeModel) {
		super(context, nodeModel, UIText.DE("Ansicht"), true);

		// Calls the superclass setter directly, because this class's override throws.
		super.setUsabilityCallback(usableCallbacks);
		generalPanel.setUsableCallback(usableCallbacks);

		// Column 1 (the components) takes free width and may shrink down to 50.
		generalPanel.addColToFillIfSpaceAvailable(1);
		generalPanel.setColToCrunchIfNecessary(1, 50);
		generalPanel.setFormPanelType(FormPanel.FormPanelType.BORDER_SUB_FORM_PANEL);
		generalPanel.enableToggling("IDELayoutConfigurationTab.General");
		addRow(generalPanel, FormAlignment.HORIZONTAL_FILL);

		// Each builder adds its rows to generalPanel through addRow, in list order.
		for (RowBuilder rowBuilder : ((IDELayoutableNode) nodeModel.getCurrentNode()).getRowBuilderList()) {
			rowBuilder.create(this, context, nodeModel);
		}

		final FormPanel panel = new FormPanel(UIText.DE("Stil"), true);
		panel.addColToFillIfSpaceAvailable(1);
		panel.setColToCrunchIfNecessary(1, 50);
		panel.setFormPanelType(FormPanel.FormPanelType.BORDER_SUB_FORM_PANEL);
		panel.enableToggling("IDELayoutConfigurationPanel.Style");
		// The style section is hidden when the node has an IDEMenuNode ancestor.
		panel.setVisible(!isInsideMenu(((AbstractIDENode) nodeModel.getCurrentNode())));
		addRow(panel, FormAlignment.HORIZONTAL_FILL);

		panel.add(0, 0, LNLabel.createCaption(UIText.DE("Look and Feel:")));
		panel.add(1, 0, lookAndFeelField);
		panel.setUsableCallback(usableCallbacks);

		// Binds the selection to the model property "keyLookAndFeel".
		lookAndFeelModel.setModelAndKey(nodeModel, "keyLookAndFeel");

		// The listener covers later changes; the direct call fills the list for the current value.
		nodeModel.getPropertyChangeFacade().addPropertyChangeListener("keyAvailableLookAndFeelTypes", evt -> updateLookAndFeelTypes());
		updateLookAndFeelTypes();
	}

	@Override
	public void addRow(LNLabel label, RowMainComponent component, FormAlignment alignment) {
		// Label goes in column 0 and component in column 1 of the current row; for example, the
		// third added row lands in row 2 and rowIndex becomes 3.
		rowComponents.add(component);
		generalPanel.add(0, rowIndex, label, FormAlignment.LABEL_WEST);
		generalPanel.add(1, rowIndex++, component.getComponent(), alignment);
	}

	@Override
	public void activate() {
		lookAndFeelField.activate();

		rowComponents.forEach(RowMainComponent::activate);
	}

	@Override
	public void deactivate() {
		lookAndFeelField.deactivate();

		rowComponents.forEach(RowMainComponent::deactivate);
	}

	@Override
	public void registerUsabilityCallback(Usable.Callback callback) {
		usableCallbacks.addCallback(callback);
	}

	@Override
	public boolean shouldSetUsable(Usable usable, boolean b) {
		return usableCallbacks.shouldSetUsable(usable, b);
	}

	@Override
	protected void setUsabilityCallback(Usable.Callback callback) {
		// Replacing the callback would bypass the shared collection, so this always throws.
		throw new UnsupportedOperationException("setUsabilityCallback not allowed for " + getClass().getName());
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void updateLookAndFeelTypes() {
		// Unchecked raw cast: the model value is used as the combo box's item list as it is.
		List lookAndFeelTypes = (List) getDPSectionModel().getValue("keyAvailableLookAndFeelTypes");
		lookAndFeelModel.setItemList(lookAndFeelTypes);
	}

	/** @return true if the given node is inside a menu */
	private boolean isInsideMenu(AbstractIDENode nodeModel) {
		return nodeModel.hasAncestorOfClass(IDEMenuNode.class);
	}
}
