/*
 * Adds a "Felder und Tabellen" tab in front of the default task tabs, holding a list editor bound
 * to the model key "itemsToDeleteKey". Each cell is edited through a tree selection field whose
 * roots are the current UI root's variable root folders. A validator accepts only folder,
 * script-root and value nodes and rejects any other node with a message. The tab is created only
 * when the GUI mode is a detail-panel section; other modes get the default section alone.
 */
package com.calnolio.common.dom.script.sections.tasks;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.UIFolderElement;
import com.calnolio.common.dom.script.elements.ScriptRootElementUI;
import com.calnolio.common.dom.script.elements.properties.AbstractValueElement;
import com.calnolio.common.dom.script.elements.properties.VariableFolderElement;
import com.calnolio.common.dom.script.elements.properties.VariableFolderRootElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.i18n.UIText;

public class ClearFieldsAndTablesTaskElementDPSection extends DefaultTaskElementDPSection {

    /**
     * Tab with a single captioned row holding the list of items to clear.
     */
    private static class FieldsAndTablesTab extends ConfigurationDPSectionTab {

        private FieldsAndTablesTab(DOMDPSectionModel model, DOMUIContext context) {
            ListEditor itemsEditor = new ListEditor();
            // Cloned so that the cell editor set below does not land on the shared factory format.
            LNCellFormat itemCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

            // The current DOM root must be an AbstractUIRootNode; any other root type fails this
            // cast with a ClassCastException while the tab is being built.
            AbstractUIRootNode domRoot = (AbstractUIRootNode) context.getCurrentDOMSection().getCurrentDOMRoot();
            itemCellFormat.setCellEditor(DOMTreeSelectionField.createCellEditor(
                    new DOMTreeSelectionField.AbstractValidator() {
                        @Override
                        public void validateSelection(TreeSelectionFieldTreePath selection)
                                throws SelectionException {
                            // Only the last element of the selected path is checked, so the node
                            // itself decides and its ancestors play no part.
                            Object selectedObject = selection.getTreePath().getLastPathComponent();
                            // Each accepted type returns at once, and since all five checks lead
                            // to acceptance their order does not change the outcome. Example:
                            // selecting a VariableFolderElement returns without error, while a
                            // node of any unlisted type reaches the exception below.
                            if (selectedObject instanceof VariableFolderRootElement) {
                                return;
                            }
                            if (selectedObject instanceof ScriptRootElementUI) {
                                return;
                            }
                            if (selectedObject instanceof VariableFolderElement) {
                                return;
                            }
                            if (selectedObject instanceof UIFolderElement) {
                                return;
                            }
                            if (selectedObject instanceof AbstractValueElement) {
                                return;
                            }
                            // Throwing rejects the selection and carries the message that tells
                            // the user which kinds of node are allowed.
                            throw new SelectionException(
                                    UIText.DE("Bitte wählen Sie einen Ordner, ein Feld oder eine Tabelle aus!"));
                        }
                    },
                    domRoot.getVariableRootFolderElements()
            ));
            // Rows are stored in the section model under "itemsToDeleteKey", and the cells use a
            // non-string pastable cell type tagged "variable" rather than a plain string type.
            itemsEditor.setModel(new SimplePanelModelListEditorModel<>(model, "itemsToDeleteKey",
                    UIText.DE("Feld oder Tabelle"), itemCellFormat,
                    LNTableCellType.createNonStringPastableCellType("variable")));

            add(0, 0, LNLabel.createCaption(UIText.DE("Felder und Tabellen:")), FormLayout.LABEL_WEST);
            add(1, 0, itemsEditor);
            setRowToCrunchIfNecessary(itemsEditor, 34);
        }

        @Override
        protected void kill() {

        }
    }

    public ClearFieldsAndTablesTaskElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode guiMode,
            DOMGUIController.Options... options) {
        super(context, model, HelpID.create("ScriptDesigner.ClearVariables"), guiMode, options);
        if (guiMode.isDPSection()) {
            // Index 0 places this tab before any tab the base section has already added.
            insertTab(0, new FieldsAndTablesTab(model, context));
        }
    }

}
