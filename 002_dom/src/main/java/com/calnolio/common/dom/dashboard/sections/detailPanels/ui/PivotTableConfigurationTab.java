/*
 * Builds a configuration tab for a pivot table element with two captioned list editors, the first
 * for dimensions and the second for values. Each editor gets its own model built from the same UI
 * context, section model and element. Moving, adding and removing rows is switched off on both, so
 * only the entries that already exist can be edited. The whole form is assembled once, from the
 * constructor.
 */
package com.calnolio.common.dom.dashboard.sections.detailPanels.ui;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.dashboard.elements.ui.PivotTableElement;
import com.calnolio.common.dom.dashboard.sections.DashConfigurationTab;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * The configuration tab for a {@link PivotTableElement}
 */
public class PivotTableConfigurationTab extends DashConfigurationTab {

    private final DOMUIContext                context;
    private final DOMDPSectionModel           section;
    private final PivotTableElement element;


    public PivotTableConfigurationTab(
            final DOMUIContext context,
            final DOMDPSectionModel section,
            final PivotTableElement element) {
        super(section);
        this.context = context;
        this.section = section;
        this.element = element;

        // buildForm must run after the three fields are assigned, because it hands all of them to
        // the two list editor models.
        buildForm();
    }

    private void buildForm() {
        // Rows of this editor come from PivotDimensionListEditorModel, and the values editor below
        // uses PivotValuesListEditorModel; both are built from the same three inputs.
        ListEditor keysListEditor = new ListEditor();
        keysListEditor.setModel(new PivotDimensionListEditorModel(context, section, element));
        keysListEditor.setMoveAvailable(false);
        keysListEditor.setAddAndRemoveAvailable(false);

        ListEditor valuesListEditor = new ListEditor();
        valuesListEditor.setModel(new PivotValuesListEditorModel(context, section, element));
        valuesListEditor.setMoveAvailable(false);
        valuesListEditor.setAddAndRemoveAvailable(false);

        // The second index pairs each caption with its editor, 0 for dimensions and 1 for values,
        // while the first index puts captions at 0 and editors at 1. Captions align west and
        // editors fill their cell.
        getFormLayout().add(0, 0, LNLabel.createCaption((Data) UIText.DE("Dimensionen:")), FormAlignment.LABEL_WEST);
        getFormLayout().add(1, 0, keysListEditor, FormAlignment.BOTH_FILL);
        getFormLayout().add(0, 1, LNLabel.createCaption((Data) UIText.DE("Werte:")), FormAlignment.LABEL_WEST);
        getFormLayout().add(1, 1, valuesListEditor, FormAlignment.BOTH_FILL);
    }


}
