/*
 * Shows a list of toolbar action ids as a one-column sheet and lets the user move the selected
 * entries up or down, with two buttons or with Ctrl+Up and Ctrl+Down. The caller's actionIds list
 * is the model. The sheet is rebuilt from it at construction and whenever the list reports a
 * change, one row per id in list order, so a row index equals a list index. Each change to the
 * table selection is copied into the caller's selectedIndices list and sets whether the two
 * buttons are enabled. A move edits actionIds, shifts the table selection by the same offset and
 * then rebuilds the sheet.
 */
package com.calnolio.common.ide.toolbar;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.list.WList;
import com.calnolio.binding.collection.list.W_ObservableList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.IDEActionListener;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNButton;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.borders.DefaultFormPanelBorder;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.sheet.Column;
import com.calnolio.lisa.widgets.sheet.Row;
import com.calnolio.lisa.widgets.sheet.Sheet;
import com.calnolio.lisa.widgets.sheet.SheetTable;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableCellRange;
import com.calnolio.lisa.widgets.table.LNTableSelection;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;
import com.calnolio.lisa.widgets.table.SelectionVetoException;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

/**
 * Package-private panel with the sheet on the left and a column holding the up and down buttons on
 * the right.
 */
class ToolbarEditorPanel extends InnerFormPanel {
    private final Sheet sheet = new Sheet();
    private final SheetTable sheetTable = new SheetTable();
    /**
     * Supplied and shared by the caller: this panel reorders it in place and listens to it for
     * changes.
     */
    private final W_ObservableList<String> actionIds;
    /**
     * Output list that is rewritten with the selected row indices whenever the table selection
     * changes or the sheet is rebuilt.
     */
    private final W_ObservableList<Integer> selectedIndices;
    private final IDEContext context;
    private final LNButton upButton;
    private final LNButton downButton;

    ToolbarEditorPanel(IDEContext context, W_ObservableList<String> actionIds, W_ObservableList<Integer> selectedIndices) {
        this.upButton = LNButton.createToolbarButton(Text.NIL, Symbol.ARROW_UP_16, UIText.DE("Hoch (Strg+Oben)"));
        this.downButton = LNButton.createToolbarButton(Text.NIL, Symbol.ARROW_DOWN_16, UIText.DE("Runter (Strg+Unten)"));
        this.context = context;
        this.actionIds = actionIds;
        this.selectedIndices = selectedIndices;
        // Fills the sheet before buildLayout attaches it to the table; the table's selection model
        // already exists here because sheetTable is created by its field initializer.
        this.refreshSheet();
        // Any actual change to the list, including the extract and inject steps of a move,
        // rebuilds the whole sheet.
        actionIds.addCollectionListener((list, change, added, removed) -> {
            if (change.happened()) {
                this.refreshSheet();
            }

        });
        this.setMinimumSize(new Dimension(10, 10));
        this.buildLayout();
    }

    private void buildLayout() {
        this.sheetTable.setSheet(this.sheet);
        this.sheetTable.getSelectionModel().setSelectionPolicy(3);
        // The keyboard shortcuts use the same canMoveUp and canMoveDown guards that enable the
        // buttons, so a key press at the top or bottom edge does nothing.
        this.sheetTable.getTable().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent event) {
                LNKeyStroke keyStroke = LNKeyStroke.create(event);
                if (LNKeyStroke.TRAVERSE_UP_WITH_CTRL_DOWN.equals(keyStroke) && ToolbarEditorPanel.this.canMoveUp(ToolbarEditorPanel.this.sheetTable.getSelectionModel().getSelection())) {
                    ToolbarEditorPanel.this.moveSelection(-1);
                } else if (LNKeyStroke.TRAVERSE_DOWN_WITH_CTRL_DOWN.equals(keyStroke) && ToolbarEditorPanel.this.canMoveDown(ToolbarEditorPanel.this.sheetTable.getSelectionModel().getSelection())) {
                    ToolbarEditorPanel.this.moveSelection(1);
                }

            }
        });
        this.sheetTable.getSelectionModel().addSelectionListener(new LNTableSelectionListener() {
            // Left empty, so no selection change is ever vetoed.
            public void selectionWillChange(LNTableSelectionEvent evt) throws SelectionVetoException {
            }

            public void selectionChanged(LNTableSelectionEvent evt) {
                ToolbarEditorPanel.this.onSelectionChanged(evt);
            }
        });
        // Both buttons start disabled and are only enabled by onSelectionChanged once a movable
        // selection exists.
        this.upButton.setEnabled(false);
        this.downButton.setEnabled(false);
        this.upButton.addActionListener((e) -> {
            this.moveSelection(-1);
        });
        this.downButton.addActionListener((e) -> {
            this.moveSelection(1);
        });
        FormPanel tablePanel = new FormPanel(UIText.DE("Symbolleiste"), true);
        tablePanel.setFadingEnabled(false);
        ((DefaultFormPanelBorder)tablePanel.getBorder()).setBorderColor(LookAndFeel.FORM_PANEL_BORDER_COLOR);
        FormLayout tableLayout = tablePanel.getFormLayout();
        tableLayout.add(0, 0, this.sheetTable, FormAlignment.BOTH_FILL);
        tableLayout.addColumnToFillIfSpaceAvailable(this.sheetTable);
        InnerFormPanel buttonPanel = new InnerFormPanel();
        VerticalFormFlowLayout buttonLayout = VerticalFormFlowLayout.createEmbeddedDefault(buttonPanel);
        // Two fillable rows with equal weight 0.5 above and below the buttons split the spare
        // height evenly, which centres the buttons vertically.
        buttonLayout.addFillableRow(new InnerFormPanel(), 0.5D);
        buttonLayout.addRow(this.upButton);
        buttonLayout.addRow(this.downButton);
        buttonLayout.addFillableRow(new InnerFormPanel(), 0.5D);
        // Column 0 holds the table and column 1 the buttons; only column 0 takes spare space and
        // is the one allowed to shrink.
        FormLayout flowLayout = FormLayout.createEmbeddedDefault(this);
        flowLayout.add(0, 0, tablePanel, FormAlignment.BOTH_FILL);
        flowLayout.add(1, 0, buttonPanel, FormAlignment.BOTH_FILL);
        flowLayout.addRowToFillIfSpaceAvailable(0);
        flowLayout.addColumnToFillIfSpaceAvailable(0);
        flowLayout.setColumnToCrunchIfNecessary(0, 10);
    }

    private void onSelectionChanged(LNTableSelectionEvent evt) {
        // A null event is ignored and leaves the buttons and selectedIndices unchanged.
        if (evt != null) {
            LNTableSelection selection = evt.getNewSelection();
            this.upButton.setEnabled(this.canMoveUp(selection));
            this.downButton.setEnabled(this.canMoveDown(selection));
            // Without a focused cell the selection is treated as empty and selectedIndices is
            // cleared; otherwise it is replaced with every row covered by the selection ranges.
            if (selection.getFocusedCell() != null) {
                ((WList)this.selectedIndices.clear()).injectAll(this.selectedRows(selection));
            } else {
                this.selectedIndices.clear();
            }
        }

    }

    private void refreshSheet() {
        // The column is created again on each rebuild because clear() empties the whole sheet.
        this.sheet.clear();
        Column actionColumn = this.sheet.addColumn();
        actionColumn.setColumnAdjustingWeight(1.0D);
        actionColumn.setFormat(LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat());
        int columnIndex = actionColumn.getColumnIndex();
        Iterator iterator = this.actionIds.iterator();

        // The outer loop makes a single pass and ends at the return; the inner loop adds every
        // row.
        while(true) {
            while(iterator.hasNext()) {
                String actionId = (String)iterator.next();
                Row row = this.sheet.addRow();
                // The separator marker is shown as a plain "Linie" row with an empty symbol.
                if (actionId.equals("__SEPARATOR__")) {
                    row.getCell(columnIndex).setValue(UIText.DE("Linie"));
                    row.getCell(columnIndex).setSymbol(Symbol.EMPTY_16);
                } else {
                    // An id with no registered listener still gets a row, left blank, so the row
                    // count stays equal to actionIds.size().
                    IDEActionListener al = this.context.getAcceleratorManager().getActionListener(actionId);
                    if (al != null) {
                        row.getCell(columnIndex).setValue(al.getShortDescription());
                        Symbol symbol = al.getMenuItemSymbol();
                        if (symbol.isNIL()) {
                            symbol = Symbol.EMPTY_16;
                        }

                        row.getCell(columnIndex).setSymbol(symbol);
                    }
                }
            }

            this.sheet.fireSheetChanged();
            // The table selection is read after the rebuild, and indices past the new end of
            // actionIds are dropped. For example, if the list shrinks to 3 entries while rows 2 to
            // 4 are selected, selectedIndices becomes [2]. An empty selection leaves
            // selectedIndices untouched.
            IList<Integer> selected = this.selectedRows(this.sheetTable.getSelectionModel().getSelection());
            if (!selected.isEmpty()) {
                ((WList)this.selectedIndices.clear()).injectAll(selected.filter((i) -> {
                    return i >= 0 && i < this.actionIds.size();
                }));
            }

            return;
        }
    }

    /**
     * Expands each selection range into the rows it covers, bounds included, range by range. For
     * example, ranges over rows 1 to 2 and row 5 give [1, 2, 5]. A null selection gives an empty
     * list.
     */
    private IList<Integer> selectedRows(LNTableSelection selection) {
        if (selection != null) {
            IListBuilder<Integer> rows = IListBuilder.of();

            for(int i = 0; i < selection.getRangeCount(); ++i) {
                LNTableCellRange range = selection.getRangeAt(i);

                for(int r = range.getFirstPosition().getRow(); r <= range.getLastPosition().getRow(); ++r) {
                    rows.inject(r);
                }
            }

            return rows.build();
        } else {
            return IList.of();
        }
    }

    /**
     * True when something is selected and the topmost selected row is not row 0.
     */
    private boolean canMoveUp(LNTableSelection selection) {
        return selection.isSelected() && selection.getFirstSelectedRow() > 0;
    }

    /**
     * True when something is selected and the bottom selected row is above the last sheet row. For
     * example, with 4 rows, a last selected row of 3 gives 3 < 3, which is false.
     */
    private boolean canMoveDown(LNTableSelection selection) {
        return selection.isSelected() && selection.getLastSelectedRow() < this.sheet.getRowCount() - 1;
    }

    private void moveSelection(int delta) {
        LNTableSelection selection = this.sheetTable.getSelectionModel().getSelection();
        // Copied into a mutable JDK list so it can be sorted and reversed.
        List<Integer> indices = new ArrayList<>(JdkCollectionBridge.asJdkList(this.selectedRows(selection)));
        if (!indices.isEmpty()) {
            Collections.sort(indices);
            if (delta > 0) {
                // Bound check on the highest index before moving down; for upward moves the lowest
                // index plus delta must not be negative.
                if (indices.stream().mapToInt(Integer::intValue).max().getAsInt() + delta > this.actionIds.size()) {
                    return;
                }

                // move the lowest entries first so they do not overtake each other
                Collections.reverse(indices);
            } else if (delta < 0 && indices.stream().mapToInt(Integer::intValue).min().orElse(0) + delta < 0) {
                return;
            }

            // Each entry is taken out and put back delta places away. For an upward move the
            // indices are ascending: rows 2 and 3 moved up go 2 to 1, then 3 to 2. For a downward
            // move they are descending, so rows 2 and 3 go 3 to 4, then 2 to 3, and each entry
            // keeps its position relative to the others.
            Iterator iterator = indices.iterator();

            while(iterator.hasNext()) {
                Integer index = (Integer)iterator.next();
                String id = (String)this.actionIds.extractAtReturningElement(index);
                this.actionIds.injectAt(index + delta, id);
            }

            // The selection is shifted before the explicit rebuild because refreshSheet reads the
            // table selection to refill selectedIndices. The list listener may already have
            // rebuilt the sheet during the moves; this final call works from the moved selection.
            this.shiftSelection(selection, delta);
            this.refreshSheet();
        }
    }

    /**
     * Builds a copy of the selection with every row offset by delta and the columns unchanged,
     * then installs it. For example, a range over rows 2 to 3 with delta -1 becomes rows 1 to 2.
     * The focused cell and both virtual keyboard cells are dereferenced, so all three must be
     * non-null.
     */
    private void shiftSelection(LNTableSelection selection, int delta) {
        LNTableCell focusedCell = new LNTableCell(selection.getFocusedCell().getRow() + delta, selection.getFocusedCell().getColumn());
        LNTableCell keyboardSelectCell = new LNTableCell(selection.getVirtualKeyboardSelectCell().getRow() + delta, selection.getVirtualKeyboardSelectCell().getColumn());
        LNTableCell keyboardTraverseCell = new LNTableCell(selection.getVirtualKeyboardTraverseCell().getRow() + delta, selection.getVirtualKeyboardTraverseCell().getColumn());
        LNTableCellRange[] ranges = new LNTableCellRange[selection.getRangeCount()];

        for(int i = 0; i < selection.getRangeCount(); ++i) {
            LNTableCellRange range = selection.getRangeAt(i);
            LNTableCell first = new LNTableCell(range.getFirstPosition().getRow() + delta, range.getFirstPosition().getColumn());
            LNTableCell second = new LNTableCell(range.getLastPosition().getRow() + delta, range.getLastPosition().getColumn());
            ranges[i] = new LNTableCellRange(first, second);
        }

        LNTableSelection newSelection = new LNTableSelection(ranges, focusedCell, keyboardTraverseCell, keyboardSelectCell);
        this.sheetTable.getSelectionModel().setSelection(newSelection, true, false);
    }
}
