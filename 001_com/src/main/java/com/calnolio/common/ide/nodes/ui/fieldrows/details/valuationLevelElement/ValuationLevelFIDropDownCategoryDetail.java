/*
 * Builds the drop-down detail in which the user picks the scope for the valuation level category.
 * Its mandatory section is a single row with a caption and a combo box. The combo box model is
 * bound to the base constraint property of the section model and offers every
 * ValuationLevelConstraintElement. The chosen constant is what
 * ValuationLevelElementFIChooseElementsCategoryDetail reads to decide which element kinds to list.
 * The optional section is always empty.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.valuationLevelElement;

import static ln.base_data.i18n.UIText.DE;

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

import calnolio.api.dashboard.fidataaccess.FICategory;

/**
 * DropDown for choosing the element type to use for the valuation level selection
 */
public final class ValuationLevelFIDropDownCategoryDetail extends FIDropDownListCategoryDetail {

    /** Constructor for creating a new detail. */
    public ValuationLevelFIDropDownCategoryDetail(IDEDPSectionModel dropDownDetailModel, IDEContext context) {
        super(dropDownDetailModel, context, FICategory.ValuationlevelURI);
    }

    /**
     * Creates a section with mandatory components for the definition of the FICategory contained and returns the
     * components as a list
     */
    @Override
    protected List<Component> createMandatoryComponentDropDownContentSection(IDEDPSectionModel dropDownInitModel,
        IDEContext ideContext) {
        // The mandatory part comes back as a list holding exactly one panel; the flow layout
        // arranges caption and field as columns inside that panel.
        List<Component> componentsMandatory = new ArrayList<Component>();
        InnerFormPanel pnlSection = new InnerFormPanel();
        HorizontalFormFlowLayout layoutFiType = HorizontalFormFlowLayout.createEmbeddedDefault(pnlSection);

        LNLabel lblValuationLevelType = LNLabel.createCaption(DE("Ebene:"));
        layoutFiType.addColumn(lblValuationLevelType);
        // Columns follow the order of addColumn calls, so the caption must be added before the
        // field to stand first.
        layoutFiType.addColumn(createListSelectionField(dropDownInitModel));

        componentsMandatory.add(pnlSection);

        return componentsMandatory;
    }

    /** There is no optional part */
    @Override
    protected List<Component> createOptionalComponentDropDownContentSection(IDEDPSectionModel dropDownInitModel,
        IDEContext ideContext) {
        // Collections.emptyList is immutable, so callers must not try to add to the returned list.
        return Collections.emptyList();
    }

    private ListSelectionField createListSelectionField(IDEDPSectionModel dropDownInitModel) {
        ListSelectionField valuationLevelTypeCBox = new ListSelectionField();
        // The combo model reads and writes the section model under the same key the
        // choose-elements detail reads, which is what links the two details.
        PanelComboBoxModel valuationLevelTypeModel =
            new PanelComboBoxModel(dropDownInitModel,
                FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT.getPropertyKey());
        // values() yields the constants in declaration order, so the options appear as Workspace,
        // ValuationLevelGoup, ValuationLevel.
        valuationLevelTypeModel.setItemList(ValuationLevelConstraintElement.values());
        valuationLevelTypeCBox.setModel(valuationLevelTypeModel);
        valuationLevelTypeCBox.activate();

        return valuationLevelTypeCBox;
    }
}
