/*
 * Builds the form row for a resource's content. The row has a Bool "has content" field, a combo
 * box listing every IDEResourceContentType value, and a list editor of data structure entries,
 * each bound to the section model by a property key. Two listeners on that model keep the row
 * consistent: one shows or hides the selector and list editor from the has-content value, and the
 * other makes the has-content field unusable while the entry list holds inherited entries. The two
 * shared instances differ only in whether the list editor gets a create-requirement column.
 */
package com.calnolio.common.ide.sections.rest.resources;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.rest.IDEResourceContentType;
import com.calnolio.common.ide.nodes.rest.resources.DataStructureEntryListUtil;
import com.calnolio.common.ide.nodes.rest.resources.IDEResourceDataStructureEntry;
import com.calnolio.common.ide.nodes.rest.resources.ResourceNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rest.FirstLineInnerFormPanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.awt.Component;
import java.util.Arrays;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.ui_node.Activatable;

/**
 * Builder for the content row of resources, supports creating content data structures.
 *
 */
public class ResourceContentRowBuilder implements RowBuilder {

	/**
	 * Shared builder whose list editor includes the create-requirement column.
	 */
	public static final RowBuilder ROW_BUILDER = new ResourceContentRowBuilder(true);
	/**
	 * Shared builder whose list editor leaves out the create-requirement column.
	 */
	public static final RowBuilder NO_CREATE_ROW_BUILDER = new ResourceContentRowBuilder(false);

	/**
	 * Passed on to createListEditorModel, where it alone decides whether a CreateRequirementColumn
	 * is added.
	 */
	private final boolean allowCreate;

	/**
	 * Private, so the two constants above are the only instances.
	 */
	private ResourceContentRowBuilder(boolean allowCreate) {
		this.allowCreate = allowCreate;
	}

	@Override
	public void create(IDERowPanel row, IDEContext context, IDEDPSectionModel model) {
		final ListSelectionField contentTypeSelectionField = new ListSelectionField();
		final ListEditor listEditor = new ListEditor();

		// Boolean field bound to "propHasContentKey"; its value drives the visibility listener
		// registered below.
		final PanelDataField hasContent = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
		hasContent.setModelAndKey(model, "propHasContentKey");

		final PanelComboBoxModel contentTypeModel = new PanelComboBoxModel(model, "propContentTypeKey");
		contentTypeModel.setItemList(IDEResourceContentType.values());
		contentTypeSelectionField.setModel(contentTypeModel);

		final FirstLineInnerFormPanel panel = new FirstLineInnerFormPanel(-1);
		final FormLayout layout = FormLayout.createEmbeddedDefault(panel);

		// The intersection cast is checked at run time, so the section's current node must be both
		// an AbstractIDENode and a ResourceNode.
		final ResourceDataStructureListEditorModel listEditorModel =
				ResourceDataStructureListEditorModel.createListEditorModel(context, model,
						(AbstractIDENode & ResourceNode) model.getCurrentNode(), allowCreate);
		listEditor.setModel(listEditorModel);

		// The has-content field sits alone in the first layout column, with the selector and the
		// list editor stacked in the second.
		layout.add(0, 0, hasContent, FormAlignment.NORTHWEST);
		layout.add(1, 0, contentTypeSelectionField);
		layout.add(1, 1, listEditor);
		layout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);

		row.addRow(
				LNLabel.createCaption(UIText.DE("Felder:")),
				createMainComponent(contentTypeSelectionField, panel, listEditorModel),
				FormAlignment.WEST);

		// The new value is cast to Bool, and the selector and list editor are shown or hidden
		// together, never one without the other.
		model.registerAndExecutePropertyChangeListener("propHasContentKey",
				(event) -> setComponentsVisible((Bool) event.getNewValue(), contentTypeSelectionField, listEditor));

		// content presence cannot be toggled while inherited entries exist
		model.registerAndExecutePropertyChangeListener("propDataStructureEntryListKey",
				(event) -> hasContent.setUsable(!DataStructureEntryListUtil
						.containesInheritedDataStructureEntries((List<IDEResourceDataStructureEntry>) event.getNewValue())));
	}

	/**
	 * Wraps the form panel so that activating or deactivating the row also reaches the
	 * content-type selector and the list editor model.
	 */
	private DefaultMainComponent createMainComponent(ListSelectionField contentTypeSelectionField, InnerFormPanel panel,
	                                                 final Activatable listEditorModel) {
		return new DefaultMainComponent(panel) {
			@Override
			public void activate() {
				// The isActivated check keeps the selector from being activated or deactivated
				// twice, while the list editor model is always forwarded the call.
				if (!contentTypeSelectionField.isActivated()) {
					contentTypeSelectionField.activate();
				}
				listEditorModel.activate();
			}

			@Override
			public void deactivate() {
				// Mirrors activate: the selector is deactivated only while active, and the model
				// always gets the call.
				if (contentTypeSelectionField.isActivated()) {
					contentTypeSelectionField.deactivate();
				}
				listEditorModel.deactivate();
			}
		};
	}

	/**
	 * Applies one visibility flag, taken from the Bool's booleanValue, to every component passed.
	 */
	private void setComponentsVisible(Bool bool, Component... components) {
		Arrays.stream(components).forEach(component -> component.setVisible(bool.booleanValue()));
	}

}
