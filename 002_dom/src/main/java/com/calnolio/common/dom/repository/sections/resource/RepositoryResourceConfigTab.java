/*
 * Configuration tab for a repository resource that binds three controls to one section model: a
 * dynamic-key checkbox, an operations list behind a show/hide toggle, and a role-access list. Each
 * list has a "Gehe zu" link that navigates to the node behind the focused row. initialize adds
 * rows in a fixed order and then registers listeners that keep the links and visibility in step
 * with model changes. The operations and role editors and models are created in layoutOperations,
 * so the navigation setup that runs after it finds them set.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.repository.elements.resource.RepositoryResourceElement;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.DefaultColumnWidthSupport;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.lisa.widgets.table.SelectionVetoException;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public class RepositoryResourceConfigTab extends AbstractResourceConfigTab {

    private static final UIText goToText = UIText.DE("Gehe zu");

    private final LNHyperlink operationsLink = new LNHyperlink();
    private final LNHyperlink roleLink = new LNHyperlink();

    private final LNCheckBox operationsToggle = new LNCheckBox();

    /**
     * Assigned in createOperationsEditor during layoutOperations, so this stays null until
     * initialize reaches that step.
     */
    private ListEditor operationsEditor;
    private DOMOperationListEditorModel operationsModel;

    private ListEditor roleEditor;
    private RoleAccessListEditorModel roleModel;

    private final PanelCheckBox dynamicCheckBox = new PanelCheckBox();
    private final DOMDPSectionModel sectionModel;
    private final DOMUIContext uiContext;

    /**
     * Constructor
     *
     * @param sectionModelToModify The {@link DOMDPSectionModel} which contains
     *                             the values to be modified by the GUI elements
     * @param uiContext            The {@link DOMUIContext} of the creating GUI entity
     * @param resourceElement      The {@link RepositoryResourceElement} for which the parent
     *                             section has been created
     */
    public RepositoryResourceConfigTab(DOMDPSectionModel sectionModelToModify, DOMUIContext uiContext, RepositoryResourceElement resourceElement) {
        super(sectionModelToModify, uiContext);
        this.sectionModel = sectionModelToModify;
        this.uiContext = uiContext;
        initialize(resourceElement);
    }

    private void initialize(RepositoryResourceElement resourceElement) {
        // Order matters: rows appear in the order these calls add them, and both navigation setups
        // use the editors that layoutOperations creates.
        bindDynamicKey();
        loadDynamicCheck();
        initChoosableJavaClassNameField(resourceElement);
        initContainerField(resourceElement);
        initAbstractResourcesGUI();
        layoutDynamicRow();
        layoutOperations();
        initContentGUI();
        setupOperationsNavigation();
        setupRoleNavigation();
        setThirdLayoutColumnToFill();

        // Loads the dynamic flag a second time after the events already queued on the Swing
        // thread, in addition to the direct call above.
        LNSwingUtilities.invokeLater(this::loadDynamicCheck);
    }

    private void bindDynamicKey() {
        // Bind the dynamic key (checkbox)
        dynamicCheckBox.setModelAndKey(sectionModel, "isDynamicKey");
        // A change of the dynamic flag is re-announced as a change of propertyURIPath, so
        // listeners on the URI path refresh as well.
        sectionModel
                .getPropertyChangeFacade()
                .addPropertyChangeListener(
                        "isDynamicKey",
                        event -> sectionModel.firePropertyChange("propertyURIPath")
                );
    }

    private void layoutDynamicRow() {
        // Dynamic
        addNextRowComponent(0, LNLabel.createCaption(UIText.DE("Dynamisch:")), FormAlignment.LABEL_WEST);
        addCurrentRowComponent(1, 1, dynamicCheckBox, FormAlignment.NORTHWEST);
    }

    private void setupOperationsNavigation() {
        operationsLink.addActionListener(e ->
                uiContext.navigateTo(new DOMNavigationPoint(
                        getOperationsTargetNode().getElementID(),
                        uiContext,
                        true
                ))
        );

        // After layoutOperations this editor is set, so the link follows focus and selection
        // changes as well as changes to the operations list.
        if (operationsEditor != null) {
            operationsEditor.addSelectionListener(new LNTableSelectionListener() {
                @Override
                public void selectionWillChange(LNTableSelectionEvent anEvent) throws SelectionVetoException {
                }

                @Override
                public void selectionChanged(LNTableSelectionEvent anEvent) {
                    updateOperationsLink();
                }
            });
        }

        sectionModel
                .getPropertyChangeFacade()
                .addPropertyChangeListener(
                        "operationsListKey",
                        e -> updateOperationsLink()
                );
    }

    private void setupRoleNavigation() {
        roleLink.addActionListener(e ->
                uiContext.navigateTo(new DOMNavigationPoint(
                        getRoleTargetNode().getElementID(),
                        uiContext,
                        true
                ))
        );

        if (roleEditor != null) {
            // The role link follows the focused row of the role editor and changes to the role
            // list.
            roleEditor.addListEditorFocusedRowEditorListener(row -> updateRoleLink());
        }

        sectionModel
                .getPropertyChangeFacade()
                .addPropertyChangeListener(
                        "roleAccessEntryElementsListKey",
                        e -> updateRoleLink()
                );

        // Sets the initial role link state. The operations link gets no initial update here; it
        // first changes on a selection or list change.
        updateRoleLink();
    }

    /**
     * The link shows "Gehe zu" and is visible only when the focused cell resolves to a node;
     * otherwise its text is cleared and it is hidden.
     */
    private void updateOperationsLink() {
        final var nav = getOperationsTargetNode();

        operationsLink.setText(nav != null
                ? goToText
                : Text.NIL
        );
        operationsLink.setVisible(nav != null);
    }

    private void updateRoleLink() {
        final var nav = getRoleTargetNode();

        roleLink.setText(nav != null
                ? goToText
                : Text.NIL
        );
        roleLink.setVisible(nav != null);
    }

    private AbstractDOMNode getOperationsTargetNode() {
        // The operations target is resolved from both the focused row and the adjusted focused
        // column.
        return operationsModel.getNavigationTargetNode(
                operationsEditor.getFocusedRowIndex(),
                operationsEditor.getAdjustedFocusedColumnIndex()
        );
    }

    private AbstractDOMNode getRoleTargetNode() {
        // The role target is resolved from the focused row alone.
        return roleModel.getNavigationTargetNode(
                roleEditor.getFocusedRowIndex()
        );
    }

    private void loadDynamicCheck() {
        // The model must hold a Boolean under isDynamicKey, because the cast unboxes it.
        dynamicCheckBox.setSelected((boolean) sectionModel.get("isDynamicKey"));
    }

    /**
     * Layout & GUI generation for the operations and role sections. Since these
     * elements need special visibility and content generation, separate methods
     * are used
     */
    private void layoutOperations() {
        // Operations
        operationsToggle.addActionListener(e -> {
            // Turning the toggle off discards every operation; turning it on only shows the editor
            // again.
            if (!operationsToggle.isSelected()) {
                operationsModel.clearList();
            }
            updateVisibility();
        });
        // Initial toggle state: ticked exactly when the model already holds at least one
        // operation.
        operationsToggle.setSelected(!((List<?>) sectionModel.get("operationsListKey")).isEmpty());

        // Role editor (separate to visibility toggle)
        roleModel = new RoleAccessListEditorModel(
                uiContext,
                sectionModel,
                "roleAccessEntryElementsListKey"
        );
        roleEditor = new ListEditor(roleModel);

        // The caption, toggle, operations editor and operations link share one row; the role
        // editor and role link go on the next row.
        addNextRowComponent(0, LNLabel.createCaption(UIText.DE("Operationen:")), FormAlignment.LABEL_WEST);
        addCurrentRowComponent(1, 1, operationsToggle, FormAlignment.NORTHWEST);
        createOperationsEditor();
        addCurrentRowComponent(2, 1, operationsEditor, FormAlignment.WEST);
        addCurrentRowComponent(3, 2, operationsLink, FormAlignment.HORIZONTAL_FILL);
        addNextRowComponent(2, 2, roleEditor, FormAlignment.WEST);
        addCurrentRowComponent(3, 2, roleLink, FormAlignment.WEST);

        // Update visibility when the list of operations changes
        sectionModel
                .getPropertyChangeFacade()
                .addPropertyChangeListener(
                        "operationsListKey",
                        e -> updateVisibility()
                );

        updateVisibility();
    }

    private void createOperationsEditor() {
        final DefaultColumnWidthSupport columnWidthSupport = new DefaultColumnWidthSupport() {
            @Override
            public int getMinColumnWidth(int aColumnIndex) {
                // Minimum widths per operations column: column 1 is 20, columns 2 and 4 are 50,
                // and columns 3 and 5 are 30. Column 0 and any column beyond 5 fall back to the
                // default.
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

        // The last argument is false here, whereas the service tab passes true.
        operationsModel = new DOMOperationListEditorModel(
                uiContext,
                sectionModel,
                "operationsListKey",
                false
        );

        operationsEditor = new ListEditor(
                operationsModel,
                columnWidthSupport,
                true
        );
    }

    /**
     * Changes the visibility of dependent elements depending on value changes
     * of model fields.
     */
    private void updateVisibility() {
        // The operations editor follows the toggle, while the role editor follows the list
        // contents. With the toggle ticked but no operations yet, the operations editor shows and
        // the role editor stays hidden.
        if (operationsEditor != null) {
            operationsEditor.setVisible(operationsToggle.isSelected());
        }
        if (roleEditor != null) {
            roleEditor.setVisible(!((List<?>) sectionModel.get("operationsListKey")).isEmpty());
        }
    }
}
