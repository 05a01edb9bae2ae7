/*
 * Drop-down filter editor for the user-group-folder category. The mandatory section is one row
 * with the caption "Ebene:" and a combo box listing the UserGroupFolderConstraintElement levels.
 * The chosen level is written to PROP_FI_BASE_CONSTRAINT_ELEMENT in the section model, where
 * UserGroupFolderElementFIChooseElementsCategoryDetail reads it to decide which elements to offer.
 * There is no optional section.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.userGroups;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.FIDropDownListCategoryDetail;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.fidataaccess.FICategory;

/**
 * Filter editor for {@link UserGroupFolderConstraintElement}s.
 */
public class UserGroupFolderFIDropDownCategoryDetail extends FIDropDownListCategoryDetail
{
	/**
	 * Creates a {@link UserGroupFolderFIDropDownCategoryDetail} based on the given model.
	 * 
	 * @param model detail model for new FIDropDownListCategoryDetail
	 * @param context context for new FIDropDownListCategoryDetail
	 */
	public UserGroupFolderFIDropDownCategoryDetail(IDEDPSectionModel model, IDEContext context)
	{
		super(model, context, FICategory.UserGroupFolderURI);
	}

	@Override
	protected List<Component> createMandatoryComponentDropDownContentSection(IDEDPSectionModel model, IDEContext context)
	{
		List<Component> result = new ArrayList<Component>();
		InnerFormPanel innerFormPanel = new InnerFormPanel();
		// The layout is embedded in innerFormPanel, so the columns added through it end up inside
		// that panel.
		HorizontalFormFlowLayout lay = HorizontalFormFlowLayout.createEmbeddedDefault(innerFormPanel);
		lay.addColumn(LNLabel.createCaption(UIText.DE("Ebene:")));
		// The combo box is bound to the model passed into this method.
		lay.addColumn(createElementField(model));
		result.add(innerFormPanel);

		return result;
	}

	@Override
	protected List<Component> createOptionalComponentDropDownContentSection(IDEDPSectionModel model, IDEContext context)
	{
		// An empty list means this editor adds no optional drop-down content.
		return Collections.emptyList();
	}

	/**
	 * Creates a ListSelectionField usable as editor for a {@link UserGroupFolderConstraintElement}.
	 */
	private ListSelectionField createElementField(IDEDPSectionModel model)
	{
		ListSelectionField elementCombo = new ListSelectionField();
		// The combo model reads and writes the base constraint element key, which is how the
		// selection reaches the section model.
		PanelComboBoxModel comboModel = new PanelComboBoxModel(model,
				FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT.getPropertyKey());
		// The items are the enum constants in declaration order (Workspace, User, UserGroup), and
		// each is shown through its toString label.
		comboModel.setItemList(UserGroupFolderConstraintElement.values());
		// The bound model is set before activate is called.
		elementCombo.setModel(comboModel);
		elementCombo.activate();
		return elementCombo;
	}
}
