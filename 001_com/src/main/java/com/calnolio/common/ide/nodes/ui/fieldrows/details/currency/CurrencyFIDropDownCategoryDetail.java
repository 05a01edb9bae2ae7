/*
 * Builds the drop-down content for the currency category. The mandatory section is a single inline
 * form row: a caption followed by a combo box listing the four IDECurrencyConstraintElement
 * levels. The combo box is bound to PROP_FI_BASE_CONSTRAINT_ELEMENT in the section model, and
 * CurrencyElementFIChooseElementsCategoryDetail reads that value to narrow the selectable
 * elements. The optional section is empty.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.currency;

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

public final class CurrencyFIDropDownCategoryDetail extends FIDropDownListCategoryDetail {

    // ------------------------------------------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------------------------------------------

    public CurrencyFIDropDownCategoryDetail(IDEDPSectionModel sectionModel, IDEContext context) {
        super(sectionModel, context, FICategory.CurrencyURI);
    }

    // ------------------------------------------------------------------------------------------------------------
    // Overrides
    // ------------------------------------------------------------------------------------------------------------

    @Override
    protected List<Component> createMandatoryComponentDropDownContentSection(IDEDPSectionModel sectionModel, IDEContext context) {
        List<Component> _content = new ArrayList<>();
        InnerFormPanel _panel = new InnerFormPanel();
        // The layout is created on the panel, and columns are added left to right, so the caption
        // comes before the field.
        HorizontalFormFlowLayout _formLayout = HorizontalFormFlowLayout.createEmbeddedDefault(_panel);
        _formLayout.addColumn(LNLabel.createCaption(UIText.DE("Ebene:")));
        _formLayout.addColumn(createConstraintElementField(sectionModel));

        // The caption and the field are reached through the panel the layout was built on, so only
        // the panel goes into the returned list.
        _content.add(_panel);
        return _content;
    }

    @Override
    protected List<Component> createOptionalComponentDropDownContentSection(IDEDPSectionModel sectionModel, IDEContext context) {
        // Collections.emptyList is immutable, so any caller that tries to add to this result gets
        // an UnsupportedOperationException.
        return Collections.emptyList();
    }

    private ListSelectionField createConstraintElementField(IDEDPSectionModel sectionModel) {
        ListSelectionField _field = new ListSelectionField();
        // The combo model reads its selection from, and writes it back to, the base-constraint key
        // of the section model. That is the link to the element lookup in the choose-elements
        // detail.
        PanelComboBoxModel _model = new PanelComboBoxModel(sectionModel, FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT.getPropertyKey());
        // The items are all enum constants in declaration order, so the list shows Workspace,
        // TransactionCurrency, DisplayCurrency and CurrencyConversion in that sequence.
        _model.setItemList(IDECurrencyConstraintElement.values());
        _field.setModel(_model);
        // activate is called only after the model has been set on the field.
        _field.activate();
        return _field;
    }
}
