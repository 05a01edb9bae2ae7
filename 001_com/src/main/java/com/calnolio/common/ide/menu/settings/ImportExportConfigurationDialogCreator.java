/*
 * Builds and shows an OK/Cancel dialog in which the user ticks which settings entries to import or
 * export. The handler supplies the dialog title and the tree of entries. A two-column tree table
 * (name and checkbox) shows that tree, and its model reads and writes the selection directly on
 * the entry objects. On OK, onCommit checks the whole tree for at least one selected entry. If one
 * is found, the handler does the work and the commit callback runs; otherwise the handler reports
 * the empty selection and the callback is not run.
 */
package com.calnolio.common.ide.menu.settings;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.menu.settings.menuentry.AbstractGroupMenuEntry;
import com.calnolio.common.ide.menu.settings.menuentry.AbstractMenuEntry;
import com.calnolio.common.ide.widgets.IDENodeFormatModel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.field.datafield.DataFieldCellFormatFactory;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.LNTreeTable;
import com.calnolio.lisa.widgets.treetable.LNTreeTableCell;

import java.io.IOException;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.OKCancelDialogBuilder;

import org.jetbrains.annotations.NotNull;

public final class ImportExportConfigurationDialogCreator<T> {

    private final ImportExportHandler<T> handler;
    private final FormPanel formPanel = new FormPanel(true);
    private final AbstractGroupMenuEntry<T> menuRoot;

    /**
     * The constructor calls handler.onCreateMenu, so an IOException from building the menu is
     * thrown before any dialog exists. The creator's onCommit is registered as the dialog's commit
     * hook.
     */
    public static void showDialog(IDEContext ideContext, ImportExportHandler handler) throws IOException {
        ImportExportConfigurationDialogCreator menu = new ImportExportConfigurationDialogCreator(ideContext, handler);
        ((OKCancelDialogBuilder) (Object) ((OKCancelDialogBuilder) (Object) ((OKCancelDialogBuilder) (Object) ((OKCancelDialogBuilder) (Object) DialogBuilder.forOKCancel(ideContext)
                .owner(ideContext)).title(handler.getTitle())).content(menu.formPanel)).onCommit(menu::onCommit)).create()
                .show();
    }

    /**
     * Column 0 shows the entry name and column 1 its selection as a Bool checkbox. emptyLabel acts
     * as the placeholder node whenever no entries are installed.
     */
    private static class ConfigurationTreeModel extends AbstractLNTreeTableViewModel {

        private static final UIName emptyLabel = UIName.DE("Keine Einstellungen vorhanden");

        private ConfigurationTreeModel(AbstractGroupMenuEntry<?> modelRoot) {
            super(emptyLabel);
            // The root is installed only when it has children; otherwise the model keeps the
            // emptyLabel passed to super. A null or empty menu therefore shows "Keine
            // Einstellungen vorhanden" instead of a tree. An installed root is set to Bool.TRUE
            // before display.
            if (modelRoot != null && !modelRoot.getChildren().isEmpty()) {
                modelRoot.select(Bool.TRUE);
                this.modelRoot = modelRoot;
                setRoot(modelRoot);
                fireTreeTableDataChanged();
            }
        }

        @NotNull
        @Override
        public Data getToolTip(LNTreeTableCell treeTableCell, boolean b) {
            if (treeTableCell.getNode() instanceof AbstractMenuEntry) {
                return ((AbstractMenuEntry) treeTableCell.getNode()).getToolTip();
            }
            return (Data) Text.NIL;
        }

        @Override
        public Object getDataItem(Object node, int col) {
            if (col == 1) {
                // The placeholder yields Bool.NIL rather than FALSE, so its row carries no
                // checkbox value; other nodes that are not entries read as FALSE.
                if (node == emptyLabel) {
                    return Bool.NIL;
                }
                return node instanceof AbstractMenuEntry ? ((AbstractMenuEntry<?>) node).isSelected() : Bool.FALSE;
            } else if (col == 0) {
                if (node == emptyLabel) {
                    return emptyLabel.format(BaseLocaleManager.getDataFormatContext());
                } else if (node instanceof AbstractMenuEntry) {
                    return ((AbstractMenuEntry<?>) node).getName();
                } else {
                    return node;
                }
            }
            return node;
        }

        public boolean isLeaf(Object o) {
            // Nodes that are not groups report zero children in getChildCount, so they are always
            // leaves.
            return getChildCount(o) == 0;
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            if (parent instanceof AbstractGroupMenuEntry<?>) {
                return ((AbstractGroupMenuEntry<?>) parent).getChildren().indexOf(child);
            } else {
                // A parent that is not a group answers 0 here, not -1.
                return 0;
            }
        }

        @Override
        protected boolean setDataItem(Object node, int col, Object value) {
            // Only Bool edits in column 1 on entries are applied; anything else is ignored but
            // still reported as handled by returning true.
            if (col == 1 && value instanceof Bool && node instanceof AbstractMenuEntry) {
                AbstractMenuEntry<?> node1 = (AbstractMenuEntry<?>) node;
                node1.select((Bool) value);
                AbstractGroupMenuEntry<?> parent = node1.getParentEntry();
                if (parent != null) {
                    // After a child changes, the parent is asked to update its own selection, so a
                    // group's checkbox can follow its children.
                    parent.selectIfNecessary();
                }
            }
            return true;
        }

        @Override
        public Object getParent(Object node) {
            if (node instanceof AbstractMenuEntry<?>) {
                return ((AbstractMenuEntry<?>) node).getParentEntry();
            }
            // Any node that is not an entry, such as the placeholder, reports emptyLabel as its
            // parent.
            return emptyLabel;
        }

        @Override
        public Object getChild(Object parent, int index) {
            if (parent instanceof AbstractGroupMenuEntry<?>) {
                return ((AbstractGroupMenuEntry<?>) parent).getChildren().get(index);
            }
            return emptyLabel;
        }

        @Override
        public int getChildCount(Object parent) {
            if (parent instanceof AbstractGroupMenuEntry<?>) {
                return ((AbstractGroupMenuEntry<?>) parent).getChildren().size();
            }
            return 0;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public int getColumnLabelRowCount() {
            // No header rows are shown, which is why getColumnLabel can return null.
            return 0;
        }

        @Override
        public Object getColumnLabel(int labelRow, int column) {
            return null;
        }
    }

    /**
     * Gives column 1 the standard Bool cell format so it renders as a checkbox, and adds a dashed
     * border to the focused row.
     */
    private static class CellFormatModel extends IDENodeFormatModel {

        private final LNCellFormat booleanCellFormat;

        private CellFormatModel(IDEContext ideContext) {
            super(ideContext);
            booleanCellFormat = DataFieldCellFormatFactory.getCellFormat(ideContext, (DataType) Bool.TYPE);
        }

        @Override
        public LNCellFormat getColumnCellFormat(int col, boolean hasFocus) {
            if (col == 1) {
                return booleanCellFormat;
            }
            return super.getColumnCellFormat(col, hasFocus);
        }

        @Override
        public LNCellFormat getRowFormat(Object row, boolean focus) {
            LNCellFormat cellFormat = super.getRowFormat(row, focus);
            // super may return null, so the border is set only when a format exists and the row
            // has focus.
            if (cellFormat != null && focus) {
                cellFormat.setBorderStyle(1, LNCellBorderStyle.BLACK_DASHED);
            }
            return cellFormat;
        }
    }

    private ImportExportConfigurationDialogCreator(IDEContext ideContext,
                                                   ImportExportHandler<T> handler) throws IOException {
        this.handler = handler;
        // The handler may return null; both ConfigurationTreeModel and
        // MenuSettingsUtil.hasSelectedEntry accept a null root.
        menuRoot = handler.onCreateMenu(ideContext);
        LNTreeTable table = new LNTreeTable(
                new ConfigurationTreeModel(menuRoot),
                new CellFormatModel(ideContext));
        table.setAutoCalcPreferredColumnWidth(true);
        table.setAutoCalcPreferredColumnWidthOnlyExtend(true);
        table.setColumnWidthResizingMode(0);
        // The table fills the panel's only cell, and that row and column take any spare space, so
        // the table grows with the dialog.
        formPanel.add(0, 0, table, FormAlignment.BOTH_FILL);
        formPanel.addColToFillIfSpaceAvailable(0);
        formPanel.addRowToFillIfSpaceAvailable(0);
    }

    /**
     * Called with the dialog's own commit action, which runs only after the handler has finished
     * with a non-empty selection.
     */
    public void onCommit(Runnable commit) {
        if (MenuSettingsUtil.hasSelectedEntry(menuRoot)) {
            handler.onCommit(formPanel, menuRoot);
            commit.run();
        } else {
            handler.onEmptySelection(formPanel);
        }
    }
}
