/*
 * Builds the "Parent-Child-Hierarchie" tab for an element attribute node. It has three checkboxes
 * bound to boolean model keys and a nested panel holding a name field, a parent-key table and an
 * aggregation-factor column table. The nested panel's visibility follows "isParentChildHierarchy",
 * and the aggregation column panel's visibility follows "aggregationFactorEnabled". Each is set
 * once from the current data during construction and then updated by property change listeners on
 * the section model. Both tables use TableColumnContainerListEditorModel under different model
 * keys. The parent-key table lets rows be added and removed, while the aggregation-factor table
 * does not.
 */
package com.calnolio.common.ide.sections.datamodel.olap.dimension;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.ElementAttributeNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

public class ElementAttributeParentChildHierarchieTab extends AbstractIDEDetailPanelTab {

	/**
	 * Metadata for creation of this tab
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = ElementAttributeParentChildHierarchieTab::new;
	
	/**
	 * The section model's current node must be an ElementAttributeNode, because both table
	 * builders cast it.
	 */
	public ElementAttributeParentChildHierarchieTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		super(ideContext, dpSectionModel,UIText.DE("Parent-Child-Hierarchie"));

		PanelDataField parentChildHierarchyEnabledField;
		PanelDataField aggregationFactorEnabledField;
		PanelDataField includeAllElementEnabledField;

		parentChildHierarchyEnabledField = new PanelDataField(getIDEContext());
		parentChildHierarchyEnabledField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Elemente sind in eine Parent-Child-Hierarchie eingebettet")));
		parentChildHierarchyEnabledField.setModelAndKey(dpSectionModel, "isParentChildHierarchy");

		aggregationFactorEnabledField = new PanelDataField(getIDEContext());
		aggregationFactorEnabledField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Aggregationsfaktor")));
		aggregationFactorEnabledField.setModelAndKey(dpSectionModel, "aggregationFactorEnabled");

		includeAllElementEnabledField = new PanelDataField(getIDEContext());
		includeAllElementEnabledField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Wurzelelement ist sichtbar")));
		includeAllElementEnabledField.setModelAndKey(dpSectionModel, "includeAllElement");

		// The key strings are used exactly as spelled, both to create the rows and to store them
		// through the list editor models.
		InnerFormPanel parentKeyPanel = createParentKeyTable(ideContext, dpSectionModel, "parentKeyColumns");
		InnerFormPanel aggragationFactorColumnPanel = createNamePanel(ideContext, dpSectionModel, "aggragationFactorColumn");

		InnerFormPanel parentChildHierarchyPanel = new InnerFormPanel();
		FormLayout layout = FormLayout.createEmbeddedDefault(parentChildHierarchyPanel);
		PanelDataField tableField = new PanelDataField(ideContext);
		tableField.setModelAndKey(dpSectionModel, "parentAttributeName");
		// Grid of the nested panel: labels and the aggregation checkbox in column 0, editors in
		// column 1, rows 0 to 3.
		layout.add(0,0, LNLabel.createCaption(UIText.DE("Name:")), FormLayout.LABEL_WEST);
		layout.add(1,0, tableField);

		layout.add(0,1, LNLabel.createCaption(UIText.DE("Parent-Schlüssel:")), FormLayout.LABEL_WEST);
		layout.add(1,1, parentKeyPanel);

		// The aggregation checkbox sits beside the panel whose visibility it controls.
		layout.add(0,2, aggregationFactorEnabledField, FormLayout.NORTHWEST);
		layout.add(1,2, aggragationFactorColumnPanel);

		// Spans both columns of row 3, because this checkbox has no separate label.
		layout.add(0,3, 2,1, includeAllElementEnabledField);

		// Only the enabling checkbox and the nested panel are direct rows of the tab; everything
		// else lives inside the nested panel.
		addRow(parentChildHierarchyEnabledField, FormAlignment.NORTHWEST);
		addRow(parentChildHierarchyPanel, FormAlignment.NORTHWEST);

		// The initial visibility must come from the current data, because the listeners below fire
		// only on later changes. Both values are cast to Bool.
		parentChildHierarchyPanel.setVisible(((Bool)parentChildHierarchyEnabledField.getData()).isTrue());
		aggragationFactorColumnPanel.setVisible(((Bool)aggregationFactorEnabledField.getData()).isTrue());

		// Toggling the checkbox shows or hides the whole nested panel; the new value is cast to
		// Bool.
		getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener("isParentChildHierarchy", evt -> {
			parentChildHierarchyPanel.setVisible(((Bool)evt.getNewValue()).booleanValue());
		});

		// Hides the aggregation column table whenever the aggregation factor is switched off.
		getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener("aggregationFactorEnabled", evt -> {
			aggragationFactorColumnPanel.setVisible(((Bool)evt.getNewValue()).booleanValue());
		});
	}

	@Override
	public void activate() {
		// nothing to activate
	}

	@Override
	public void deactivate() {
		// nothing to deactivate
	}

	/**
	 * Add and remove stay enabled here, so any number of parent key columns can be listed.
	 */
	protected InnerFormPanel createParentKeyTable(IDEContext ideContext, IDEDPSectionModel dpSectionModel, String modelKey) {
		ListEditor listEditor = new ListEditor();
		listEditor.setModel(new TableColumnContainerListEditorModel((ElementAttributeNode) dpSectionModel.getCurrentNode(), ideContext, dpSectionModel ,modelKey));
		InnerFormPanel panel = new InnerFormPanel();
		FormLayout layout = FormLayout.createEmbeddedDefault(panel);
		layout.add(0,0,listEditor, FormAlignment.HORIZONTAL_FILL);
		layout.addColumnToFillIfSpaceAvailable(listEditor);
	
		return panel;
	}

	protected InnerFormPanel createNamePanel(IDEContext ideContext, IDEDPSectionModel dpSectionModel, String modelKey) {
		ListEditor listEditor = new ListEditor();
		listEditor.setModel(new TableColumnContainerListEditorModel((ElementAttributeNode) dpSectionModel.getCurrentNode(), ideContext, dpSectionModel ,modelKey));
		// The user can only edit existing rows in this table; rows cannot be added or removed
		// here.
		listEditor.setAddAndRemoveAvailable(false);
		InnerFormPanel panel = new InnerFormPanel();
		FormLayout layout = FormLayout.createEmbeddedDefault(panel);
		layout.add(0,0,listEditor, FormAlignment.HORIZONTAL_FILL);
		layout.addColumnToFillIfSpaceAvailable(listEditor);

		return panel;
	}
}
