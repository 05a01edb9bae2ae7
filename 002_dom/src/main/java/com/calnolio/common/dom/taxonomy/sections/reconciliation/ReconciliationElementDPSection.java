/*
 * Detail panel section for reconciliation elements that configures the fields to be matched
 * between the service supplier and the service receiver. In DPSECTION mode it puts a tab first
 * with two list editors side by side, one per side. Each editor is a ConfirmDataLossListEditor
 * around a ReconciliationFieldsList, and the model's boolean chooses its section model key
 * ("receiverFields" or "suppliereFields") and its column header. The inner classes are non-static,
 * so each list model reads the enclosing section's model.
 */
package com.calnolio.common.dom.taxonomy.sections.reconciliation;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.sections.ConfirmDataLossListEditor;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.MultiLineLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class ReconciliationElementDPSection extends ReconciliationDPSection {
    private static final long serialVersionUID = -3030620538805819313L;

    public ReconciliationElementDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
        super(uiContext, model, HelpID.create("ReportBookDesigner.Reconciliation"), mode);
        // In other modes, only the tabs set up by the superclass are present.
        if (mode.equals(DOMGUIController.Mode.DPSECTION)) {
            this.insertTab(0, new ReconciliationFieldsTab(model, uiContext));
        }
    }

    private final class ReconciliationFieldsTab extends ReconciliationConfigurationPanel {
        /**
         * These plain editors are only initial values; initMembersAndListeners replaces both.
         */
        private ListEditor supplierEditor = new ListEditor();
        private ListEditor receiverEditor = new ListEditor();

        private ReconciliationFieldsTab(DOMDPSectionModel model, DOMUIContext uiContext) {
            super(model, uiContext);
            // Field initializers run only after super returns, so this explicit call is what
            // leaves both fields holding the confirming editors, whatever the superclass
            // constructor did.
            initMembersAndListeners();
        }

        @Override
        protected void initMembersAndListeners() {
            super.initMembersAndListeners();
            this.supplierEditor = new ConfirmDataLossListEditor(new ReconciliationFieldsList(false));
            this.receiverEditor = new ConfirmDataLossListEditor(new ReconciliationFieldsList(true));
            this.supplierEditor.setButtonOrientation(ListEditor.ButtonOrientation.NORTH);
            this.receiverEditor.setButtonOrientation(ListEditor.ButtonOrientation.NORTH);
        }

        @Override
        protected FormPanel initFieldPanel() {
            FormPanel panel = new FormPanel((Data) UIText.DE("Felder"), true);
            this.addInnerFormPanel(panel);
            MultiLineLabel label = new MultiLineLabel((Data) UIText.DE("Folgende Felder müssen bei der Datenerfassung im Rahmen einer Datenerfassungsmappe je Leistungsbeziehung zwischen Leistungserbringer und Leistungsempfänger abgestimmt werden:"));
            InnerFormPanel innerPanel = new InnerFormPanel();
            FormLayout layout = FormLayout.createEmbeddedDefault(innerPanel);
            // The label spans both columns. The supplier editor goes in column 0 and the receiver
            // editor in column 1, with a column gap before the receiver.
            layout.add(0, 0, 2, 1, label, FormAlignment.HORIZONTAL_FILL);
            layout.add(0, 1, this.supplierEditor, FormAlignment.NORTHWEST);
            layout.add(1, 1, this.receiverEditor, FormAlignment.NORTHWEST);
            layout.setRowToCrunchIfNecessary(1, 10);
            layout.setVerticalGapBefore(label, FormGap.GAP_BETWEEN_ROWS);
            layout.setHorizontalGapBefore(this.receiverEditor, FormGap.GAP_BETWEEN_COLUMNS);
            // Column 1, the receiver side, takes the spare width.
            layout.addColumnToFillIfSpaceAvailable(1);
            label.setFakePreferredSize(true, false);
            panel.add(0, 0, innerPanel, FormAlignment.BOTH_FILL);
            return panel;
        }
    }

    private final class ReconciliationFieldsList extends ReconciliationNodeEditorModel {
        private final boolean receiverSide;

        private ReconciliationFieldsList(boolean receiverSide) {
            // true selects the receiver side and false the supplier side. The key string chosen
            // here must equal the one read in getList.
            super(ReconciliationElementDPSection.this.getDPSectionModel(), ReconciliationElementDPSection.this.getUiContext(), receiverSide ? "receiverFields" : "suppliereFields");
            this.receiverSide = receiverSide;
        }

        @Override
        @NotNull
        public Data getColumnLabel(int row, int column) {
            // Each side's single column gets its own header, chosen from the same flag as the key.
            return this.receiverSide ? (Data) UIText.DE("Feld beim Leistungsempfänger") : (Data) UIText.DE("Feld beim Leistungserbringer");
        }

        @Override
        protected List<AbstractDOMNode> getList() {
            // Unchecked raw cast: the model entry for the chosen side is expected to hold a list
            // of DOM nodes.
            return (List) ReconciliationElementDPSection.this.getDPSectionModel().get(this.receiverSide ? "receiverFields" : "suppliereFields");
        }
    }
}
