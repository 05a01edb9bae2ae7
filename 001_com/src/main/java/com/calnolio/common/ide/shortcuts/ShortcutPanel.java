/*
 * Shows key stroke configurations in a white form panel that holds a tree table, styled by a
 * nested format model. The constructor builds a KeyStrokeTableModel from the given list and index.
 * It wraps that model in the tree table together with a KeyStrokeFormatModel that reads the same
 * model, expands every node and lays the table out to fill the panel. Callers attach selection
 * listeners, read the focused configuration and call refresh after changes. They can also ask for
 * expand, print and search toolbar buttons, all bound to this one tree table.
 */
package com.calnolio.common.ide.shortcuts;

import com.calnolio.common.ide.action.IDEActionListener;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.print.DefaultLNTreeTablePrintHandler;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.SearchComponent;
import com.calnolio.lisa.widgets.borders.DefaultFormPanelBorder;
import com.calnolio.lisa.widgets.button.LNButtonFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.search.LNTreeTableSearchProvider;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.treetable.DefaultLNTreeTableFormatModel;
import com.calnolio.lisa.widgets.treetable.ExpandUserAction;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;
import com.calnolio.lisa.widgets.treetable.LNTreeTableRowFormat;
import com.calnolio.lisa.widgets.treetable.LNTreeTableSelectionListener;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Color;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Panel listing the available actions together with their key strokes.
 *
 */
class ShortcutPanel extends FormPanel {
    /**
     * Own copy of the list passed to the constructor, while the table model receives the original
     * list, so later changes to the caller's list do not show up in this copy.
     */
    private final List<KeyStrokeConfiguration> configurations;
    private final KeyStrokeTableModel tableModel;
    private final LNTreeTable treeTable;

    ShortcutPanel(List<KeyStrokeConfiguration> keyStrokes, KeyStrokeIndex index) {
        super((Data) UIText.DE("Verf\u00fcgbare Aktionen"), true);

        setFadingEnabled(false);
        setBackground(Color.WHITE);

        this.configurations = new ArrayList<>(keyStrokes);
        // The format model gets this same table model instance, so its conflict and leaf checks
        // work on exactly the nodes the tree table shows.
        this.tableModel = new KeyStrokeTableModel(keyStrokes, index);
        this.treeTable = new LNTreeTable(tableModel, new KeyStrokeFormatModel(tableModel));
        // Expanding before setupTable means every group starts open.
        treeTable.expandAll();

        setupTable();
    }

    List<KeyStrokeConfiguration> getConfigurations() {
        return configurations;
    }

    void addSelectionListener(LNTreeTableSelectionListener listener) {
        treeTable.getSelectionModel().addSelectionListener(listener);
    }

    /**
     * Tells listeners that all data changed, so the tree table reads its cells and formats again,
     * including the conflict colouring that comes from hasDuplicates.
     */
    void refresh() {
        tableModel.fireTableDataChanged();
    }

    @Nullable
    KeyStrokeConfiguration getFocusedConfiguration() {
        // When nothing is focused, a null node is passed on, and the result comes straight from
        // the table model's getConfiguration, which may return null as the annotation allows.
        LNTreeTableCell focusedCell = treeTable.getSelectionModel().getSelection().getFocusedCell();
        Object focusedNode = focusedCell == null ? null : focusedCell.getNode();
        return tableModel.getConfiguration(focusedNode);
    }

    JComponent createExpandButton(UIContext uiContext) {
        return new ExpandUserAction(uiContext, treeTable).createToolbarButton(true);
    }

    JComponent createPrintButton(UIContext context) {
        // The one handler is passed as both handler arguments of the print button, and the
        // printout is titled with the German text for keyboard shortcuts.
        DefaultLNTreeTablePrintHandler printHandler = new DefaultLNTreeTablePrintHandler(treeTable, (Data) UIText.DE("Tastaturk\u00fcrzel"));
        return LNButtonFactory.createPrintSectionButton(context, printHandler, printHandler, false);
    }

    JComponent createSearchButton(UIContext context) {
        return new SearchComponent(new LNTreeTableSearchProvider(context, treeTable, 0, tableModel), Symbol.FIND_16).createToolbarButton();
    }

    private void setupTable() {
        treeTable.getSelectionModel().setSelectionPolicy(1);
        // With the root hidden, its children form the top level of the table.
        treeTable.setRootVisible(false);
        treeTable.setRenderOuterCellBorder(false);

        // The table sits alone in cell 0,0 and fills it both ways, and marking column 0 and row 0
        // to take spare space lets it grow with the panel.
        FormLayout layout = getFormLayout();
        layout.add(0, 0, treeTable, FormAlignment.BOTH_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);

        ((DefaultFormPanelBorder) getBorder()).setBorderColor(LookAndFeel.FORM_PANEL_BORDER_COLOR);
        // A zero minimum size lets enclosing layouts shrink the panel below the table's preferred
        // size.
        setMinimumSize(new Dimension(0, 0));
    }

    /**
     * Formats for the tree table: a fixed first-column format, borderless formats for sum rows,
     * red text for conflicting key strokes, folder or content row styles, two extra pixels of row
     * height, and action icons.
     */
    private static class KeyStrokeFormatModel extends DefaultLNTreeTableFormatModel {
        /**
         * Three separate formats are taken from the traversable-left format, and the constructor
         * then adjusts each one.
         */
        private final LNCellFormat conflictFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        private final LNCellFormat labelFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        private final LNCellFormat firstColumnFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        private final LNTreeTableRowFormat folderRowFormat = Resources.getInstance().getRowFormat(Resources.FORMAT_FOLDER_4_STANDARD);
        private final LNTreeTableRowFormat contentRowFormat = Resources.getInstance().getRowFormat(Resources.FORMAT_CONTENT_BLUE);
        private final KeyStrokeTableModel tableModel;

        private KeyStrokeFormatModel(KeyStrokeTableModel tableModel) {
            this.tableModel = tableModel;
            conflictFormat.setForeground(LookAndFeel.COLOR_FOREGROUND_RED);
            labelFormat.setBorderStyle(3, LNCellBorderStyle.NONE);
            firstColumnFormat.setBorderStyle(3, LNCellBorderStyle.BLACK);
            // Column 0 is set to 500 wide and is the only column this model gives an adjusting
            // weight.
            setColumnWidth(0, 500);
            setColumnAdjustingWeight(0, 1.0);
        }

        @Override
        public LNCellFormat getColumnCellFormat(int column, boolean showsSum) {
            // Column 0 keeps its own format even in sum rows. Other columns use the borderless
            // label format in sum rows, and otherwise the default format with the sum flag
            // cleared.
            if (column == 0) {
                return firstColumnFormat;
            } else {
                return showsSum ? labelFormat : super.getColumnCellFormat(column, false);
            }
        }

        public LNCellFormat getRowFormat(Object o, boolean expanded) {
            // Leaves get the blue content style and inner nodes get the folder style, and expanded
            // picks that style's expanded variant.
            LNTreeTableRowFormat rowFormat = tableModel.isLeaf(o) ? contentRowFormat : folderRowFormat;
            return expanded ? rowFormat.getExpandedRowFormat() : rowFormat.getRowFormat();
        }

        @Override
        public LNCellFormat getColumnLabelFormat(int column, int pos, boolean showsSum) {
            return showsSum ? labelFormat : super.getColumnLabelFormat(column, pos, false);
        }

        @Override
        public LNCellFormat getCellFormat(Object node, int column, boolean expanded) {
            // Column 0 holds the action name, so key stroke column N maps to index N - 1 in the
            // model; column 1 asks hasDuplicates about index 0, and column 0 passes -1.
            if (tableModel.hasDuplicates(node, column - 1)) {
                return conflictFormat;
            }
            return super.getCellFormat(node, column, expanded);
        }

        @Override
        public int getRowHeight(Object node, boolean expanded, UIScaleContext ctx) {
            // Every row is two pixels taller than the default height.
            return super.getRowHeight(node, expanded, ctx) + 2;
        }

        @NotNull
        @Override
        public Symbol getSymbol(Object node) {
            // Only configuration nodes can show an icon, so group nodes and configurations without
            // an action listener get NIL.
            if (node instanceof KeyStrokeConfiguration) {
                IDEActionListener actionListener = ((KeyStrokeConfiguration) node).getActionListener();
                if (actionListener != null) {
                    Symbol symbol = actionListener.getMenuItemSymbol();
                    // An action without a menu symbol gets the empty 16-pixel symbol instead of
                    // NIL, so every row with an action listener returns a non-NIL symbol.
                    return symbol.isNIL() ? Symbol.EMPTY_16 : symbol;
                }
            }
            return Symbol.NIL;
        }
    }
}
