/*
 * Builds the detail-panel section for a choice element and shows only the namespace as a display
 * component. A symbol configuration tab is always inserted first. What follows depends on the
 * options: in E-Bilanz mode, a general-panel row with a combo box is added, bound to the model's
 * consider-field-on-send key; otherwise, a tab listing the report units that may use this choice
 * element is inserted second.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.dashboard.sections.SimpleSymbolConfigurationTab;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

/**
 * DetailPanel section for if the selected element is a choice element.
 */
public class ChoiceElementDPSection extends DefaultLNTaxDPSection {
    private static final long serialVersionUID = 5811012219860891582L;

    public ChoiceElementDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel,
            DOMGUIController.Mode guiMode, Symbol symbol, DOMGUIController.Options... options) {
        super(uiContext, sectionModel, Collections.singletonList(DisplayComponents.NAMESPACE),
                HelpID.create("ReportBookDesigner.EnumCreate"), guiMode, options);
        insertTab(0, new SimpleSymbolConfigurationTab(uiContext, sectionModel, guiMode,
                null, symbol));
        // Options is a varargs array, so it is wrapped in a list to test membership; with no
        // options passed, the else branch runs.
        if (Arrays.asList(options).contains(DOMGUIController.Options.TAXONOMY_E_BALANCE_MODE)) {
            // The combo box reads and writes the "keyConsiderFieldOnSend" entry of the section
            // model.
            PanelComboBoxModel model = new PanelComboBoxModel(sectionModel, "keyConsiderFieldOnSend");
            // EnumSet returns its values in enum declaration order, so the list order follows
            // Taxonomy.ConsiderFieldOnSend rather than the argument order.
            model.setItemList(EnumSet.of(Taxonomy.ConsiderFieldOnSend.DO_NOT_SEND, Taxonomy.ConsiderFieldOnSend.SEND).toArray());
            ListSelectionField considerFieldOnSendField = new ListSelectionField();
            considerFieldOnSendField.setModel(model);
            considerFieldOnSendField.activate();
            final LNLabel caption = LNLabel.createCaption((Data) UIText.DE("E-Bilanz:"));
            addGeneralPanelRow(caption, FormAlignment.LABEL_WEST, considerFieldOnSendField, FormAlignment.WEST);
        } else {
            // Index 1 places this tab right after the symbol configuration tab inserted at index
            // 0.
            insertTab(1, new InstanceDocumentTab(uiContext, sectionModel, UIText.DE("Dieses " +
                    "Auswahlelement kann von den folgenden Berichtseinheiten verwendet werden:")));
        }
    }
}
