/*
 * Shows a searchable tree table of creatable node types grouped into folders, used both embedded
 * in the library perspective and inside the library dialog. A NewNodeTreeModel supplies the
 * content and is handed searchState, whose changes switch which of the search field, tree, empty
 * label and toolbar button are visible. Editing the search text or changing currentNode re-runs
 * the model's filter with the current node and text, and a non-empty text also expands the tree
 * and selects the first match. Navigation keys typed in the search field are forwarded to the tree
 * table, so the user can move through results while focus stays in the field.
 */
package com.calnolio.common.ide.perspective.library;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeCreationGroup;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.borders.BorderFactory;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelection;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractButton;
import javax.swing.tree.TreePath;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IDELibraryPanel extends InnerFormPanel {

    /**
     * Drives updateVisibility only; the panel itself never sets it, it only passes searchState to
     * the tree model.
     */
    enum SearchState {
        NODES_FOUND,
        NOTHING_FOUND,
        NO_ELEMENTS,

    }

    /**
     * Starts at NO_ELEMENTS, so until the model reports results only the empty label is shown.
     */
    private final ObjectProperty<SearchState> searchState = new SimpleObjectProperty<>(SearchState.NO_ELEMENTS);

    private final IDEContext ideContext;
    /**
     * Kept as a property so it can either hold the node passed in or be bound to the IDE panel's
     * current node by bindToCurrentNode.
     */
    private final ObjectProperty<IDENode> currentNode;

    private final W_ObservableBoolean focusNewNodeProperty;

    /**
     * Only its nullness is used here: it decides whether the toolbar button is laid out in this
     * panel and is passed to the tree model as a flag.
     */
    private final IDELibraryDialogCreator dialogCreator;

    private final AbstractButton toolbarButton;
    private final StringField searchField;
    private final LNLabel emptyLabel;
    private final LNTreeTable treeTable;

    /**
     * Passed through to the tree model; the dialog supplies its commit method here.
     */
    @FunctionalInterface
    interface NodeCreatedCallback {
        void nodeCreated();
    }

    AbstractButton getToolbarButton() {
        return toolbarButton;
    }

    /**
     * Once bound, any change of the IDE's current node fires the listener registered in initGUI
     * and re-runs the filter.
     */
    void bindToCurrentNode() {
        this.currentNode.bindTo(ideContext.getIDEPanel().propCurrentNode());
    }

    private IDELibraryPanel(@NotNull IDEContext context,
                            @Nullable IDELibraryDialogCreator dialogCreator,
                            @Nullable IDENode currentNode,
                            @Nullable NodeCreatedCallback nodeCreatedCallback,
                            W_ObservableBoolean focusNewNodeProperty,
                            IDENode originNode,
                            IDENode.Orientation orientation) {
        this.dialogCreator = dialogCreator;
        this.ideContext = context;
        this.currentNode = new SimpleObjectProperty<>(currentNode);

        this.focusNewNodeProperty = focusNewNodeProperty;
        // Created before initGUI because updateVisibility, called there, already sets this
        // button's visibility.
        toolbarButton = new FocusNewNodeAction(context).createToolbarButton(true);
        treeTable = new LNTreeTable();
        searchField = new StringField();
        emptyLabel = LNLabel.createCaption(UIText.DE("Keine Details verfügbar!"));

        initGUI(new NewNodeTreeModel(
                context,
                focusNewNodeProperty,
                nodeCreatedCallback,
                searchState,
                dialogCreator != null,
                originNode,
                orientation));
    }

    private void initGUI(NewNodeTreeModel treeModel) {

        // Groups get a folder symbol and the folder row format, using its expanded variant when
        // open; node meta infos get their own default symbol and the blue content format; any
        // other node gets the default symbol and no row format.
        NodeFormatModel formatModel = new NodeFormatModel() {
            @Override
            @NotNull
            public Symbol getSymbol(Object aNode) {
                if (aNode instanceof NodeCreationGroup) {
                    return Symbol.FOLDER_16;
                } else if (aNode instanceof IDENodeMetaInfo) {
                    return ((IDENodeMetaInfo) aNode).getDefaultNodeSymbol();
                } else {
                    return super.getSymbol(aNode);
                }
            }

            @Override
            public LNCellFormat getRowFormat(Object aNode, boolean aExpanded) {
                if (aNode instanceof NodeCreationGroup) {
                    final LNTreeTableRowFormat rowFormat =
                            Resources.getInstance().getRowFormat(Resources.FORMAT_FOLDER_4_STANDARD);
                    // A missing resource format yields no row format instead of a failure.
                    if (rowFormat == null) {
                        return null;
                    }
                    return aExpanded ? rowFormat.getExpandedRowFormat() : rowFormat.getRowFormat();
                } else if (aNode instanceof IDENodeMetaInfo) {
                    final LNTreeTableRowFormat rowFormat =
                            Resources.getInstance().getRowFormat(Resources.FORMAT_CONTENT_BLUE);
                    return rowFormat == null ? null : rowFormat.getRowFormat();
                } else {
                    return null;
                }
            }
        };

        treeTable.setRenderOuterCellBorder(false);
        treeTable.setAllModels(treeModel, formatModel, treeModel);
        treeTable.setRootVisible(false);
        treeTable.setBorder(BorderFactory.getDefaultBorderFactory().createLineBorder(LookAndFeel.EXPLORER_BORDER_COLOR));
        searchState.addChangeListener((obs, oldV, newV) -> updateVisibility());

        // The listener above fires only on changes, so the initial state must be applied once by
        // hand.
        updateVisibility();

        FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
        formLayout.add(0, 0, searchField, FormAlignment.HORIZONTAL_FILL);
        // The label and the tree share cell (0,1); updateVisibility shows the label exactly when
        // the tree is hidden, so only one of them is ever visible.
        formLayout.add(0, 1, emptyLabel, FormAlignment.CENTER);
        formLayout.add(0, 1, treeTable, FormAlignment.BOTH_FILL);
        // In the dialog the button moves to the dialog's button area, so this row is used only
        // when embedded.
        if (dialogCreator == null) {
            formLayout.add(0, 2, toolbarButton, FormAlignment.HORIZONTAL_FILL);
        }
        formLayout.addColumnToFillIfSpaceAvailable(0);
        // Row 1 may shrink down to 50 pixels when space is short and takes any spare height.
        formLayout.setRowToCrunchIfNecessary(1, 50);
        formLayout.addRowToFillIfSpaceAvailable(1);

        currentNode.addChangeListener((obs, oldV, newV) -> updateSearch(ideContext, treeModel));

        SearchFieldListener listener = new SearchFieldListener(ideContext, treeModel);
        searchField.addKeyListener(listener);
        searchField.addFocusListener(listener);

        // Initial filter with the starting node and the empty text; unlike updateSearch it neither
        // expands nor selects.
        treeModel.applyFilter(ideContext, currentNode.get(), searchField.getText());
    }

    /**
     * For a non-empty text such as "ab": filter, expand every row, then select column 0 of the
     * first match's path; if the model has no path for a first match, the selection is left alone.
     * For empty text only the filter runs and expansion is kept.
     */
    private void updateSearch(IDEContext context, NewNodeTreeModel treeModel) {
        treeModel.applyFilter(context, currentNode.get(), searchField.getText());
        if (!searchField.getText().isEmpty()) {
            treeTable.expandAll();
            TreePath firstLeaf = treeTable.getTreePath(treeModel.getFirstMatch());

            if (firstLeaf != null) {
                treeTable.getSelectionModel().setSelection(new LNTreeTableSelection(firstLeaf, 0),
                        true,
                        true);
            }
        }
    }

    /**
     * NODES_FOUND shows tree, field and button; NOTHING_FOUND hides the tree and shows field,
     * button and label; NO_ELEMENTS shows only the label.
     */
    private void updateVisibility() {
        treeTable.setVisible(searchState.get() == SearchState.NODES_FOUND);
        toolbarButton.setVisible(searchState.get() != SearchState.NO_ELEMENTS);
        searchField.setVisible(searchState.get() != SearchState.NO_ELEMENTS);
        emptyLabel.setVisible(searchState.get() != SearchState.NODES_FOUND);
    }

    /**
     * Attached to the search field so focus and keys there drive both filtering and tree
     * navigation.
     */
    private final class SearchFieldListener implements KeyListener, FocusListener {

        private final IDEContext ideContext;
        private final NewNodeTreeModel treeModel;

        private SearchFieldListener(IDEContext ideContext, NewNodeTreeModel treeModel) {
            this.ideContext = ideContext;
            this.treeModel = treeModel;
        }

        @Override
        public void focusLost(FocusEvent e) {
            // When focus moves to a component inside this panel, such as a click into the tree, it
            // is pulled back so further typing keeps filtering.
            if (IDELibraryPanel.this.isAncestorOf(e.getOppositeComponent())) {
                searchField.requestFocus();
            }
        }

        @Override
        public void focusGained(FocusEvent e) {
            // nothing to do
        }

        @Override
        public void keyTyped(KeyEvent e) {
            // nothing to do
        }

        @Override
        public void keyPressed(KeyEvent e) {
            // Arrow keys and Enter go to the tree table's own key handler, letting the user move
            // the selection or act on it without leaving the field.
            if (e.getKeyCode() == KeyEvent.VK_DOWN
                    || e.getKeyCode() == KeyEvent.VK_UP
                    || e.getKeyCode() == KeyEvent.VK_LEFT
                    || e.getKeyCode() == KeyEvent.VK_RIGHT
                    || e.getKeyCode() == KeyEvent.VK_ENTER) {
                treeTable.getKeyHandler().keyPressed(e);
            }
        }

        @Override
        public void keyReleased(KeyEvent e) {
            // Mirrors the check in keyPressed so navigation does not refilter; every other
            // release, including modifier keys, re-runs the search, and since the text field has
            // already applied the keystroke by release time, the new text is used.
            if (e.getKeyCode() != KeyEvent.VK_DOWN
                    && e.getKeyCode() != KeyEvent.VK_UP
                    && e.getKeyCode() != KeyEvent.VK_LEFT
                    && e.getKeyCode() != KeyEvent.VK_RIGHT
                    && e.getKeyCode() != KeyEvent.VK_ENTER) {
                updateSearch(ideContext, treeModel);
            }
        }

    }

    /**
     * Check box that stays in sync with focusNewNodeProperty in both directions: the listener
     * updates the box, execute updates the property.
     */
    private class FocusNewNodeAction extends AbstractUserAction {

        private FocusNewNodeAction(IDEContext context) {
            super(context, UIText.DE("Neues Element selektieren"));
            this.setCheckBox(true);
            focusNewNodeProperty.addChangeListener((obs, oldV, newV) -> setSelected(newV.booleanValue()));
            // The listener reacts only to later changes, so the current value is copied in once.
            setSelected(focusNewNodeProperty.isTrue());
        }

        protected void execute(ActionEvent e) {
            // Writing the negated value toggles the property, which the listener then reflects in
            // the check box.
            focusNewNodeProperty.set(focusNewNodeProperty.isFalse());
        }
    }

    /**
     * Optional values default to null and the orientation to LAST; ideContext and
     * focusNewNodeProperty have no default and must be set, since the panel constructor uses both
     * right away.
     */
    public static final class Builder {
        private IDEContext ideContext;
        private IDELibraryDialogCreator dialogCreator = null;
        private IDENode parentNode = null;
        private NodeCreatedCallback creationCallback = null;
        private W_ObservableBoolean focusNewNodeProperty;
        private IDENode originNode = null;
        private IDENode.Orientation orientation = IDENode.Orientation.LAST;

        public Builder ideContext(IDEContext ideContext) {
            this.ideContext = ideContext;
            return this;
        }

        public Builder parentNode(IDENode parentNode) {
            this.parentNode = parentNode;
            return this;
        }

        public Builder creationCallback(NodeCreatedCallback creationCallback) {
            this.creationCallback = creationCallback;
            return this;
        }

        public Builder focusNewNodeProperty(W_ObservableBoolean focusNewNodeProperty) {
            this.focusNewNodeProperty = focusNewNodeProperty;
            return this;
        }

        public Builder dialog(IDELibraryDialogCreator dialogCreator) {
            this.dialogCreator = dialogCreator;
            return this;
        }

        public Builder originNode(IDENode originNode) {
            this.originNode = originNode;
            return this;
        }

        public Builder orientation(IDENode.Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        public IDELibraryPanel build() {
            return new IDELibraryPanel(ideContext,
                    dialogCreator,
                    parentNode,
                    creationCallback,
                    focusNewNodeProperty,
                    originNode, orientation);
        }
    }
}
