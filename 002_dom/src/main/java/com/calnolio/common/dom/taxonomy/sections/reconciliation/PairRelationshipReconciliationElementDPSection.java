/*
 * Detail panel section for pair-relationship reconciliation elements. In DPSECTION mode it puts a
 * tab first that lists the fields which must be reconciled for each pair combination. The tab's
 * list editor wraps a PairFieldsList model, which is bound to the "pairFields" entry of the
 * section model, inside a ConfirmDataLossListEditor. The inner classes are non-static, so the list
 * model can reach the enclosing section's model and UI context.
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
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class PairRelationshipReconciliationElementDPSection extends ReconciliationDPSection {
    private static final long serialVersionUID = -6287303852422828606L;

    public PairRelationshipReconciliationElementDPSection(DOMUIContext uiContext, DOMDPSectionModel model, DOMGUIController.Mode mode) {
        super(uiContext, model, HelpID.create("ReportBookDesigner.Reconciliation"), mode);
        // In other modes, only the tabs set up by the superclass are present.
        if (mode.equals(DOMGUIController.Mode.DPSECTION)) {
            this.insertTab(0, new PairFieldsTab(model, uiContext));
        }
    }

    private final class PairFieldsTab extends ReconciliationConfigurationPanel {
        private static final long serialVersionUID = -4532604438811318316L;
        private ListEditor listEditor;

        private PairFieldsTab(final DOMDPSectionModel model, final DOMUIContext uiContext) {
            super(model, uiContext);
        }

        @Override
        protected void initMembersAndListeners() {
            super.initMembersAndListeners();
            this.listEditor = new ConfirmDataLossListEditor(new PairFieldsList());
            this.listEditor.setButtonOrientation(ListEditor.ButtonOrientation.NORTH);
        }

        @Override
        protected FormPanel initFieldPanel() {
            FormPanel panel = new FormPanel((Data) UIText.DE("Felder"), true);
            this.addInnerFormPanel(panel);
            MultiLineLabel label = new MultiLineLabel((Data) UIText.DE("Folgende Felder müssen bei der Datenerfassung im Rahmen einer Datenerfassungsmappe je Paarkombination abgestimmt werden:"));
            InnerFormPanel innerPanel = new InnerFormPanel();
            FormLayout layout = FormLayout.createEmbeddedDefault(innerPanel);
            // The explanatory label spans both columns of row 0, and the editor sits alone in row
            // 1, column 0, which takes any spare width.
            layout.add(0, 0, 2, 1, label, FormAlignment.HORIZONTAL_FILL);
            layout.add(0, 1, this.listEditor, FormAlignment.NORTHWEST);
            layout.setRowToCrunchIfNecessary(1, 10);
            layout.addColumnToFillIfSpaceAvailable(0);
            panel.add(0, 0, innerPanel, FormAlignment.BOTH_FILL);
            label.setFakePreferredSize(true, false);
            return panel;
        }
    }

    /**
     * The key passed to the super constructor and the key read in getList must be the same, so
     * that edits and display refer to one list.
     */
    private final class PairFieldsList extends ReconciliationNodeEditorModel {

        private PairFieldsList() {
            super(PairRelationshipReconciliationElementDPSection.this.getDPSectionModel(),
                    PairRelationshipReconciliationElementDPSection.this.getUiContext(), "pairFields");
        }

        @Override
        @NotNull
        public Data getColumnLabel(int row, int column) {
            // The list has a single column, so every row and column gets the same header text.
            return (Data) UIText.DE("Feld in Paarkombination");
        }

        @Override
        protected List<AbstractDOMNode> getList() {
            // Unchecked raw cast: the model entry under "pairFields" is expected to hold a list of
            // DOM nodes.
            return (List) PairRelationshipReconciliationElementDPSection.this.getDPSectionModel().get("pairFields");
        }
    }
}
