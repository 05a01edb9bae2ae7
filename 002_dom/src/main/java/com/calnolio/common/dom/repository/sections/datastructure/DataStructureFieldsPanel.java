/*
 * Shows a captioned list editor over a data structure's entry list and, below it, a link that
 * navigates to the element behind the focused entry's type. The constructor builds the editor
 * model from the given keys, attaches the rename and legacy-column-name actions and a comment
 * handler, then wires listeners and lays out the components. Each focus or selection change reruns
 * updateNavigationLink, which asks findNode for a target and shows the link only when one exists;
 * clicking the link asks findNode again for the current focus and navigates there.
 */
package com.calnolio.common.dom.repository.sections.datastructure;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.repository.elements.DOMDataStructureEntry;
import com.calnolio.common.dom.repository.sections.resource.LegacyColumnNamesCommentHandler;
import com.calnolio.common.dom.repository.sections.resource.ManageLegacyColumnNamesUserAction;
import com.calnolio.common.dom.repository.sections.resource.RenameColumnUserAction;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNode;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.DefaultColumnWidthSupport;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.lisa.widgets.table.SelectionVetoException;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

public class DataStructureFieldsPanel extends InnerFormPanel {

    private final LNLabel caption;
    private final LNHyperlink navigationLink;
    private final ListEditor listEditor;
    private final DOMDPSectionModel sectionModel;
    private final DOMUIContext context;
    private final String modelKey;

    /**
     * modelKey names the model value holding the List of DOMDataStructureEntry that findNode
     * reads; propertyKeys are passed on to the editor model unchanged.
     */
    public DataStructureFieldsPanel(final DOMUIContext context, final DOMDPSectionModel sectionModel,
                             final String modelKey, final String removableEntriesKey, final String... propertyKeys) {
        this.caption = LNLabel.createCaption((Data) UIText.DE("Felder:")); //NON-NLS$NON-NLS
        this.navigationLink = new LNHyperlink();
        this.context = context;
        this.sectionModel = sectionModel;
        this.modelKey = modelKey;

        final DataStructureListEditorModel model =
            new DataStructureListEditorModel(context, sectionModel, this.modelKey, removableEntriesKey, null,
                                             propertyKeys);
        final DefaultColumnWidthSupport columnWidthSupport = new DefaultColumnWidthSupport() {
            @Override
            public int getMinColumnWidth(int column) {
                // Column 1 holds the type field whose delegate element findNode navigates to and
                // gets a minimum width of 50, column 2 gets 30, and every other column keeps the
                // default.
                if (column == 1) {
                    return 50;
                } else if (column == 2) {
                    return 15 * 2;
                } else {
                    return super.getMinColumnWidth(column);
                }
            }
        };

        this.listEditor = new ListEditor(model, columnWidthSupport, true);
        this.listEditor.addListEditorUserAction(new RenameColumnUserAction(this.listEditor, sectionModel, modelKey));
        this.listEditor.addListEditorUserAction(new ManageLegacyColumnNamesUserAction(this.listEditor, sectionModel, modelKey));
        this.listEditor.setCommentHandler(new LegacyColumnNamesCommentHandler(sectionModel, modelKey));
        // Listeners are wired before layout, and the last step of initListeners sets the link text
        // and visibility for the initial focus.
        this.initListeners();
        this.layoutComponents();
    }

    private void initListeners() {
        this.listEditor.addListEditorFocusedRowEditorListener(this::updateNavigationLink);
        this.listEditor.addSelectionListener(new LNTableSelectionListener() {
            @Override
            public void selectionWillChange(LNTableSelectionEvent e) throws SelectionVetoException {
            }

            @Override
            public void selectionChanged(LNTableSelectionEvent e) {
                updateNavigationLink(listEditor.getFocusedRowIndex());
            }
        });
        this.navigationLink.addActionListener(e -> {
            // Looks the node up again from the current focused row and column instead of keeping
            // the one found when the link text was set.
            final AbstractDOMNode node = this.findNode(this.listEditor.getFocusedRowIndex(),
                                                       this.listEditor.getFocusedCell().getColumn());
            // A null node means the focus is not on a navigable type cell, so the click does
            // nothing.
            if (node != null) {
                this.context.navigateTo(new DOMNavigationPoint(node.getElementID(), this.context));
            }
        });
        this.updateNavigationLink(this.listEditor.getFocusedRowIndex());
    }

    private void layoutComponents() {
        // Enabling the link is queued through invokeLater, so it happens on a later pass of the UI
        // event queue rather than during construction.
        LNSwingUtilities.invokeLater(() -> this.navigationLink.setUsable(true));

        final InnerFormPanel panel = new InnerFormPanel();
        final FormLayout panelLayout = FormLayout.createEmbeddedDefault(panel);
        panelLayout.add(0, 0, this.listEditor);
        panelLayout.add(1, 0, this.navigationLink, FormAlignment.HORIZONTAL_FILL);
        panelLayout.setColumnToCrunchIfNecessary(this.listEditor, 0);

        final FormLayout thisLayout = FormLayout.createEmbeddedDefault(this);
        thisLayout.add(0, 0, this.caption, FormAlignment.NORTHWEST);
        thisLayout.add(1, 0, panel, FormAlignment.BOTH_FILL);
        thisLayout.addRowToFillIfSpaceAvailable(0);
        thisLayout.addColumnToFillIfSpaceAvailable(1);
    }

    private void updateNavigationLink(final int row) {
        // Without a focused cell the column becomes -1, which findNode never matches, so the link
        // is hidden.
        final AbstractDOMNode node = this.findNode(row, this.listEditor.getFocusedCell() != null ? this.listEditor
            .getFocusedCell().getColumn() : -1);
        if (node != null) {
            // The text is only updated when a node exists; while hidden, the link keeps its
            // previous text.
            this.navigationLink.setText((Data) UIText.textDE("Gehe zu '%1'") //NON-NLS$NON-NLS
                                          .param("%1", (Data) Text.safeValueOf(node.toString())).build()); //NON-NLS$NON-NLS
        }
        this.navigationLink.setVisible(node != null);
    }

    private AbstractDOMNode findNode(final int row, final int column) {
        final List<DOMDataStructureEntry> dataStructureEntryList =
            (List<DOMDataStructureEntry>) this.sectionModel.get(this.modelKey);
        // Only column 1 with an in-range row can yield a node; for example, row 2 in a 3-entry
        // list passes, while row 3 or a negative row returns null.
        if (column == 1 && row >= 0 && row < dataStructureEntryList.size()) {
            final RepositoryTypeFieldNode fieldNode = dataStructureEntryList.get(row).getDataTypeFieldNode();
            final Object delegateElement = fieldNode != null ? fieldNode.getDelegateElement() : null;
            // Entries without a field node, or whose delegate is not an AbstractDOMNode, give
            // null.
            return delegateElement instanceof AbstractDOMNode ? (AbstractDOMNode) delegateElement : null;
        }
        return null;
    }
}
