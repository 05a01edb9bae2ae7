/*
 * Detail-panel section for a service element. In detail-panel mode it adds an "aktiviert" checkbox
 * and a nested configuration tab as the first tab. The nested tab reads and writes the enclosing
 * section's model. It binds a write-transaction checkbox and shows an operations editor whose rows
 * cannot be added, removed or moved. It also shows a role list whose cells are picked from the
 * REST root folder and must be role elements.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.repository.elements.RoleElement;
import com.calnolio.common.dom.repository.elements.resource.ServiceElement;
import com.calnolio.common.dom.repository.elements.root.RepositoryRESTRootFolder;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.DefaultColumnWidthSupport;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class ServiceElementDPSection extends AbstractUriPathResourceDPSection {

    /**
     * Non-static inner class, so it can reach the enclosing section's UI context and section
     * model. It is constructed only from the outer constructor in detail-panel mode.
     */
    private final class ServiceConfigTab extends AbstractResourceConfigTab {

        private PanelCheckBox writeTransactionCheckBox;
        private ListEditor roleEditor;

        private ListEditor operationsEditor;
        private DOMOperationListEditorModel operationsModel;

        /**
         * Constructor
         *
         * @param sectionModelToModify The {@link DOMDPSectionModel} which contains
         *                             the values to be modified by the GUI elements
         * @param uiContext            The {@link DOMUIContext} of the creating GUI entity
         * @param resourceElement      The {@link ServiceElement} for which the parent
         *                             section has been created
         */
        private ServiceConfigTab(DOMDPSectionModel sectionModelToModify, DOMUIContext uiContext, ServiceElement resourceElement) {
            super(sectionModelToModify, uiContext);

            initChoosableJavaClassNameField(resourceElement);
            initContainerField(resourceElement);

            buildRoleSection();
            initContentGUI();
        }

        private void buildRoleSection(){
            // The role column gets its own cloned format, whose editor is the tree picker set up
            // below.
            LNCellFormat et_format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            // The cell editor browses the REST root folder of the current DOM root.
            et_format.setCellEditor(DOMTreeSelectionField.createCellEditor(
                            ServiceElementDPSection.this.getUiContext().getCurrentDOMSection().getCurrentDOMRoot().getChildByClassType(RepositoryRESTRootFolder.class),
                            new DOMTreeSelectionField.Validator() {
                                @Override
                                public void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException {
                                    // Only a RoleElement as the last path component passes;
                                    // anything else raises a message asking for a role.
                                    if (!(path.getTreePath().getLastPathComponent() instanceof RoleElement)) {
                                        throw new SelectionException(UIText.DE("Bitte wählen Sie eine Rolle!"));
                                    }
                                }

                                @Override
                                public boolean isEmptySelectionAllowed() {
                                    // An empty selection is accepted, so a role cell may be left
                                    // or set blank.
                                    return true;
                                }
                            }
                    )
            );

            // The role list is stored in the outer model under roleElementsListKey, with one
            // column titled Rolle and a cell type named roleCellType.
            SimplePanelModelListEditorModel roleEditorModel =
                    new SimplePanelModelListEditorModel(
                            ServiceElementDPSection.this.getDPSectionModel(),
                            "roleElementsListKey",
                            UIText.DE("Rolle"),
                            et_format,
                            new LNTableCellType("roleCellType")
                    );

            roleEditor = new ListEditor(roleEditorModel);

            // Rows are added top to bottom: the write-access checkbox, the operations editor, then
            // the role editor on its own row starting at column 1.
            addNextRowComponent(0, LNLabel.createCaption(UIText.DE("Schreibzugriff:")), FormAlignment.LABEL_WEST);
            createWriteCheckBox();
            addCurrentRowComponent(1, 2, writeTransactionCheckBox, FormAlignment.WEST);

            addNextRowComponent(0, LNLabel.createCaption(UIText.DE("Operationen:")), FormAlignment.LABEL_WEST);
            createOperationsEditor();
            addCurrentRowComponent(1, 2, operationsEditor, FormAlignment.WEST);

            addNextRowComponent(1, 2, roleEditor, FormAlignment.WEST);

            // These are switched off after creation, so this editor cannot add, remove or reorder
            // operation rows.
            operationsEditor.setAddAndRemoveAvailable(false);
            operationsEditor.setMoveAvailable(false);
        }

        private void createOperationsEditor() {
            final DefaultColumnWidthSupport columnWidthSupport = new DefaultColumnWidthSupport() {
                @Override
                public int getMinColumnWidth(int aColumnIndex) {
                    // Same minimums as the resource tab: column 1 is 20, columns 2 and 4 are 50,
                    // and columns 3 and 5 are 30. Other columns use the default.
                    switch (aColumnIndex) {
                        case 1:
                            return 20;
                        case 2:
                        case 4:
                            return 50;
                        case 3:
                        case 5:
                            return 30;
                        default:
                            return super.getMinColumnWidth(aColumnIndex);

                    }
                }
            };

            // The last argument is true here, whereas the repository resource tab passes false.
            operationsModel = new DOMOperationListEditorModel(
                    ServiceElementDPSection.this.getUiContext(),
                    ServiceElementDPSection.this.getDPSectionModel(),
                    "operationsListKey",
                    true
            );

            operationsEditor = new ListEditor(
                    operationsModel,
                    columnWidthSupport,
                    true
            );
        }

        private void createWriteCheckBox() {
            writeTransactionCheckBox = new PanelCheckBox();
            // The checkbox is bound to runInWriteTransactionKey in the enclosing section's model.
            writeTransactionCheckBox.setModelAndKey(ServiceElementDPSection.this.getDPSectionModel(), "runInWriteTransactionKey");
        }
    }

    public ServiceElementDPSection(@NotNull DOMUIContext aUIContext,
                                   @NotNull DOMDPSectionModel aSectionModel,
                                   @NotNull DOMGUIController.Mode aMode,
                                   ServiceElement serviceElement,
                                   DOMGUIController.Options... anOptions) {
        super(aUIContext, aSectionModel, aMode, anOptions);

        // Outside detail-panel mode neither the checkbox nor the service tab is created.
        if (aMode.isDPSection()) {
            final PanelCheckBox aktivatedCheckBox = new PanelCheckBox(UIText.DE("aktiviert"));
            aktivatedCheckBox.setModelAndKey(aSectionModel, "activatedKey");
            addComponentNextToTypeLabel(aktivatedCheckBox, FormAlignment.EAST);

            final ServiceConfigTab tab = new ServiceConfigTab(this.getDPSectionModel(), this.getUiContext(), serviceElement);

            // Index 0 puts the service tab before any tabs the base section already holds.
            this.insertTab(0, tab);
        }
    }

}
