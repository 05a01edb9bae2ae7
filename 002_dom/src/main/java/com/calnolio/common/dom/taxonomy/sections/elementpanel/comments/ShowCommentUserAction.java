/*
 * Opens a modal-style OK/Cancel dialog that lists, filters, edits and deletes the comments
 * attached to one field of an instance document, with print, graphic, clipboard and Excel export
 * and per-column visibility toggles. The outer action's execute builds the panels, loads the
 * comment keys, wires the listeners and shows the dialog. Filter changes flow through a shared
 * property map into reloads of the comment keys and the display panel. Deletions are only
 * collected in a pending list and edits stay in the display panel until OK, when both are written
 * to the value manager. Cancel writes nothing.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.comments;

import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager.CommentKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.excel.export.LNTableExcelExportTable;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.LisaUserActions;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.print.AbstractScalablePrintHandler;
import com.calnolio.lisa.util.print.DefaultHeaderFooterPart;
import com.calnolio.lisa.util.print.HeaderFooter;
import com.calnolio.lisa.util.print.PrintableComponent;
import com.calnolio.lisa.util.print.ScalablePrintProperties;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNKeyStrokeManager;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.sheet.SheetTable;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;
import com.calnolio.lisa.widgets.table.LNTableCellRange;
import com.calnolio.lisa.widgets.table.LNTableSelectionEvent;
import com.calnolio.lisa.widgets.table.LNTableSelectionListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_data.time.interval.UTC_Interval;
import ln.base_data.time.point.UTC;
import ln.base_util.Util;
import ln.ui_x.dialog.DialogBuilder;

import org.jetbrains.annotations.NotNull;

/**
 * This class serves as a user action. This opens a dialog, to view and edit ,
 * delete the comments of a given instance document. Here we have included an option to print and export the comments as a xls.
 */
public final class ShowCommentUserAction extends AbstractUserAction {

    /**
     * Toolbar action that pops up a checkbox menu with one toggle per ConfigurableColumn, preceded
     * by a bold heading framed by dashes.
     */
    private static final class ShowColumnsAction extends AbstractUserAction {

        /**
         * Shared with every ColumnToggleAction so that a toggle can fire the column-change event
         * that the dialog listens to.
         */
        private final ReadOnlyPanelModel columnModel;

        private ShowColumnsAction(UIContext context, ReadOnlyPanelModel columnModel) {
            super(context, Text.NIL, Symbol.CONFIG_16);
            this.columnModel = columnModel;

            setTooltip(UIText.DE("Spalten einblenden"));
        }

        @Override
        protected void execute(ActionEvent actionEvent) {
            // The event source must be a JComponent, because it is used as the popup anchor and
            // its height places the popup directly below it.
            JComponent source = (JComponent) actionEvent.getSource();

            UserActionList list = new UserActionList();
            list.addLabel(
                    UIText.textGlobal("%1 %2 %1")
                            .param("%1", Text.valueOf("---"))
                            .param("%2", UIText.DE("Spalten einblenden"))
                            .build(),
                    false,
                    LookAndFeel.FONT_STANDARD_BOLD
            );
            list.addSeparator();

            // A fresh toggle action is built per constant on every opening, so each one rereads
            // its checked state from the persisted section properties.
            for (ShowCommentUserAction.ConfigurableColumn column : ShowCommentUserAction.ConfigurableColumn.values()) {
                list.add(new ColumnToggleAction(getUIContext(), column, columnModel));
            }

            PopupManager.showPopup(list, source, 0, source.getHeight(), false);
        }

    }

    /**
     * The export/print functionality
     */
    private static final class PrintToolbarAction extends AbstractUserAction {

        /**
         * Kept from createToolbarButton because execute anchors the popup to it; execute must not
         * run before the button has been created.
         */
        private AbstractButton printButton;

        private final SheetTable sheetTable;

        private PrintToolbarAction(UIContext context, SheetTable sheetTable) {
            super(context, UIText.DE("Drucken"), Symbol.PRINT_16);
            this.setAccelerationType(LNKeyStroke.PRINT.getKeyCode());
            this.sheetTable = sheetTable;
        }


        /**
         * Builds a new menu on every click, so the print handler always wraps the sheet table
         * passed in at construction.
         */
        @Override
        protected void execute(ActionEvent actionEvent) {
            PopupManager.showPopup(this.createPrintMenu(), printButton, 0, printButton.getHeight(), false);

        }

        @Override
        public AbstractButton createToolbarButton() {
            printButton = super.createToolbarButton();
            return printButton;
        }

        private UserActionList createPrintMenu() {
            UserActionList printMenu = new UserActionList(UIText.DE("Drucken"), LNKeyStroke.PRINT);
            printMenu.setSymbol(Symbol.PRINT_16);

            // One handler is shared by the print, save-as-graphic and clipboard entries, so print
            // properties set through one of them are seen by the others.
            final SheetPrintHandler tempTable = new SheetPrintHandler(sheetTable);

            printMenu.add(new LisaUserActions.PrintUserAction(this.getUIContext(), tempTable, null));

            printMenu.addSeparator();

            printMenu.add(new LisaUserActions.SaveAsGraphicUserAction(this.getUIContext(), tempTable));
            printMenu.add(new LisaUserActions.CopyGraphicToClipboardUserAction(this.getUIContext(), tempTable));
            printMenu.addSeparator();
            // The Excel export reads the table underneath the sheet table directly, not the print
            // handler.
            printMenu.add(new LisaUserActions.ExportToExcelUserAction(this.getUIContext(), new LNTableExcelExportTable(sheetTable.getTable(), Text.valueOf("Test"))));

            return printMenu;
        }
    }

    /**
     * Adapts the sheet table to the scalable print framework: the table itself is the printable
     * component and only a right-hand header part is added.
     */
    private static final class SheetPrintHandler extends AbstractScalablePrintHandler {

        private final SheetTable table;
        /**
         * Stays null until the print framework calls setScalablePrintProperties; the getter
         * returns whatever was last set.
         */
        private ScalablePrintProperties printProperties;

        private SheetPrintHandler(SheetTable table) {
            this.table = table;
        }


        @Override
        public PrintableComponent getPrintableComponent() {
            return this.table;
        }

        @Override
        public HeaderFooter getHeader() {
            HeaderFooter header = new HeaderFooter(true);
            header.setRightComponent(new DefaultHeaderFooterPart(1, true, true));
            return header;
        }

        @Override
        public ScalablePrintProperties getScalablePrintProperties() {
            return this.printProperties;
        }

        @Override
        public void setScalablePrintProperties(ScalablePrintProperties scalablePrintProperties) {
            this.printProperties = scalablePrintProperties;
        }
    }

    //Instance variables
    private final LNLabel noCommentLabel = LNLabel.createCaption(UIText.DE("Keinen Kommentar gefunden"));
    /**
     * Created anew in each execute; it is visible only while there are comments and usable only
     * when deletion is allowed.
     */
    private LNHyperlink clearCommentLink;

    private final InstanceDocumentValueManager valueManager;

    /**
     * Holds the current field key and period under FIELD_KEY_PROPERTY and PERIOD_PROPERTY; the
     * filter panel receives it and its change events drive reloads in addListeners.
     */
    private MutablePanelModel filterModel;
    /**
     * Carries no data here; it only serves as the event source for COLUMN_CONFIG_PROPERTY.
     */
    private ReadOnlyPanelModel columnModel;

    /**
     * Reassigned after updates and deletions because the display panel may hand out a different
     * table afterwards.
     */
    private SheetTable sheetTable;

    private FilterCommentsPanel filterPanel;
    private DisplayCommentsPanel displayPanel;

    /**
     * The field key of the currently selected element.
     */
    private FieldKey fieldKey;
    /**
     * Both buttons are read by updateComponentVisibility, so they must be created before its first
     * call in execute.
     */
    private AbstractButton printButton;
    private AbstractButton columnsButton;

    /**
     * The comment keys of the current field key within the selected period,
     * without the keys removed in this dialog.
     */
    private List<CommentKey> commentKeys;
    /**
     * Keys deleted in this dialog but not yet removed from the manager; they are filtered out of
     * every reload and deleted on OK.
     */
    private List<CommentKey> removedKeys;

    //Constructor
    public ShowCommentUserAction(UIContext context, FieldKey fieldKey, InstanceDocumentValueManager valueManager) {
        super(context, UIText.DE("Kommentare anzeigen"), Symbol.DESCRIPTION_16);
        this.valueManager = valueManager;
        this.fieldKey = fieldKey;
    }

    /**
     * Event name that links ColumnToggleAction.execute to the column listener registered in
     * addListeners.
     */
    private final static String COLUMN_CONFIG_PROPERTY = "columnConfigarationChanged";
    static final String FIELD_KEY_PROPERTY = "fieldKey";
    static final String PERIOD_PROPERTY = "period";

    /**
     * Key of the persisted section properties map that stores one Boolean per column key across
     * dialog openings.
     */
    public final static String SECTION_KEY = ColumnToggleAction.class.getName();

    /**
     * Each invocation resets the link, models and removed keys, so nothing pending carries over
     * from an earlier opening.
     */
    @Override
    protected void execute(ActionEvent actionEvent) {
        //Initialization
        this.clearCommentLink = new LNHyperlink(UIText.DE("Kommentar löschen"));
        this.filterModel = new MutablePanelModel();
        this.columnModel = new ReadOnlyPanelModel();
        // The initial load spans the full UTC range, so before any period is chosen all comment
        // keys of the field are listed.
        this.removedKeys = new ArrayList<CommentKey>();

        //Set commentKeys.
        this.commentKeys = this.loadCommentKeys(UTC_Interval.valueOf(UTC.FIRST, UTC.LAST));

        //The main panels
        this.filterPanel = new FilterCommentsPanel(this.filterModel, this.valueManager, this.fieldKey);
        // The display panel receives this action so it can call back into methods such as
        // updateComponentVisibility.
        this.displayPanel = new DisplayCommentsPanel(this, this.getUIContext(), this.valueManager, this.fieldKey);
        this.displayPanel.setScrollableTracksViewPortWidth(true);
        this.sheetTable = this.displayPanel.getSheetTable();

        //Export and config buttons
        this.printButton = new PrintToolbarAction(this.getUIContext(), this.sheetTable).createToolbarButton();
        this.columnsButton = new ShowColumnsAction(this.getUIContext(), this.columnModel).createToolbarButton();

        //Filter panel
        FormPanel filterFormPanel = new FormPanel(UIText.DE("Filter"), true);
        filterFormPanel.enableToggling("filterPanel");
        filterFormPanel.add(0, 0, this.filterPanel, FormAlignment.HORIZONTAL_FILL);
        filterFormPanel.addColToFillIfSpaceAvailable(this.filterPanel);

        //Comment display panel
        FormPanel commentFormPanel = new FormPanel(UIText.DE("Kommentare"), true);
        commentFormPanel.enableToggling("Kommentare");
        InnerFormPanel innerFormPanel = new InnerFormPanel();
        HorizontalFormFlowLayout embeddedFlowLayout = HorizontalFormFlowLayout.createEmbeddedDefault(innerFormPanel);
        embeddedFlowLayout.addColumn(this.printButton);
        embeddedFlowLayout.addColumn(this.columnsButton);
        embeddedFlowLayout.addColumn(this.clearCommentLink);

        commentFormPanel.add(0, 0, innerFormPanel);
        // The label shares cell (0, 0) with the toolbar row; updateComponentVisibility shows
        // exactly one of the label and the buttons.
        commentFormPanel.add(0, 0, this.noCommentLabel);
        commentFormPanel.add(0, 1, this.displayPanel, FormLayout.HORIZONTAL_FILL);
        commentFormPanel.addColToFillIfSpaceAvailable(this.displayPanel);

        //Setting the Initial value of the model
        //The model holds the information of fieldKey i.e. the selected instance document.
        this.filterModel.set(FIELD_KEY_PROPERTY, this.fieldKey);
        this.updateComponentVisibility();

        //Setting the overall dialog content panels
        LNPanel contentPanel = new LNPanel();
        contentPanel.setBackground(LookAndFeel.COLOR_APPLICATION_BACKGROUND_BLUE);

        FormLayout contentPanelLayout = FormLayout.createEmbeddedDefault(contentPanel);
        contentPanelLayout.add(0, 0, filterFormPanel, FormLayout.HORIZONTAL_FILL);
        contentPanelLayout.add(0, 1, commentFormPanel, FormLayout.HORIZONTAL_FILL);
        //Let the first column and the second row take the remaining space.
        contentPanelLayout.addColumnToFillIfSpaceAvailable(0);
        contentPanelLayout.addRowToFillIfSpaceAvailable(1);

        //Listeners
        this.addListeners();
        updateDeleteUsable();

        DialogBuilder.forOKCancel(this.getUIContext())
                .title(UIText.DE("Kommentare anzeigen"))
                .content(contentPanel)
                .onCommit(postCommitAction -> {
                    saveComments();
                    postCommitAction.run();
                })
                .onCancel(Runnable::run)
                .owner(this.getUIContext().getXWindow())
                .create()
                .show();

        // Runs once the dialog's show call has returned.
        displayPanel.deactivate();
    }

    /**
     * Edits are applied first and the deletions after, so a comment that was edited and then
     * deleted ends up deleted.
     */
    private void saveComments() {
        displayPanel.getEditedComments().forEach((key, text) -> valueManager.comment().updateComment(key, text));
        valueManager.comment().deleteComment(removedKeys);
    }

    /**
     * Public so the display panel can trigger it; when there are no comments only the "no comment"
     * caption stays visible.
     */
    public void updateComponentVisibility() {
        boolean hasComments = hasComments();
        noCommentLabel.setVisible(!hasComments);
        printButton.setVisible(hasComments);
        columnsButton.setVisible(hasComments);
        displayPanel.setVisible(hasComments);
        clearCommentLink.setVisible(hasComments);
    }

    /**
     * Both conditions must hold: at least one key remains after filtering by period and removed
     * keys, and the manager reports a comment state other than NONE for the field.
     */
    private boolean hasComments() {
        return this.commentKeys.size() > 0
                && valueManager.comment().hasComment(fieldKey) != InstanceDocumentCommentManager.CommentState.NONE;
    }

    /**
     * Deletion needs an editable document, at least one comment and a non-empty table selection;
     * the selection listener below repeats the same test on every change.
     */
    private void updateDeleteUsable() {
        clearCommentLink.setUsable(!valueManager.isReadonly()
                && hasComments()
                && this.sheetTable.getSelectionModel().getSelection().isSelected());
    }

    /**
     * The removeAll step keeps rows deleted in this dialog hidden after a reload, even though the
     * manager still holds them until OK.
     */
    private List<CommentKey> loadCommentKeys(UTC_Interval interval) {
        List<CommentKey> keyList = this.valueManager.comment().getCommentKeys(this.fieldKey, interval);
        keyList.removeAll(this.removedKeys);
        return keyList;
    }

    private void addListeners() {
        //Listener for changes of the selected field key or period
        this.filterModel.getPropertyChangeFacade().addPropertyChangeListener(propertyChangeEvent -> {
            String propertyName = propertyChangeEvent.getPropertyName();

            if (Util.equals(propertyName, FIELD_KEY_PROPERTY)) {
                // On a field change the keys are reloaded with the period currently stored in the
                // filter model, not the full range used at start.
                this.fieldKey = (FieldKey) filterModel.get(propertyName);
                this.commentKeys = loadCommentKeys((UTC_Interval) filterModel.get(PERIOD_PROPERTY));
            } else if (Util.equals(propertyName, PERIOD_PROPERTY)) {
                this.commentKeys = loadCommentKeys((UTC_Interval) this.filterModel.get(propertyName));
                // Only period changes refresh the filter panel's usable state.
                this.filterPanel.updateUsable();
            }

            this.displayPanel.updateComments(fieldKey, commentKeys);
            this.sheetTable = this.displayPanel.getSheetTable();
            this.updateComponentVisibility();

        });

        // Shared by the delete link and the delete-selection key stroke on the table.
        ActionListener deleteCommentAction = actionEvent -> {
            // Collects every row of every selected range, bounds inclusive; for example ranges
            // covering rows 1 to 2 and row 5 give [1, 2, 5].
            List<Integer> selectedRows = new ArrayList<>(this.commentKeys.size());
            int selectedRangesCount = this.sheetTable.getSelectionModel().getSelection().getRangeCount();
            for (int i = 0; i < selectedRangesCount; i++) {
                LNTableCellRange selectedRange = this.sheetTable.getSelectionModel().getSelection().getRangeAt(i);
                for (int row = selectedRange.getFirstPosition().getRow(); row <= selectedRange.getLastPosition().getRow(); row++) {
                    selectedRows.add(row);
                }
            }

            this.sheetTable = this.displayPanel.getSheetTable();
            // The display panel removes the rows and returns their comment keys, which are parked
            // in removedKeys until OK.
            this.removedKeys.addAll(this.displayPanel.removeRows(selectedRows));
            // Reloading after the removal drops the deleted keys, so hasComments turns false once
            // the last row is gone.
            this.commentKeys = loadCommentKeys((UTC_Interval) filterModel.get(PERIOD_PROPERTY));
            updateComponentVisibility();
            updateDeleteUsable();
        };

        clearCommentLink.addActionListener(deleteCommentAction);
        // The accelerator and the selection listener below are attached to the sheet table that
        // exists when addListeners runs.
        LNKeyStrokeManager.addKeyAccelerator(sheetTable, LNKeyStroke.DELETE_SELECTION, deleteCommentAction);

        this.sheetTable.getSelectionModel().addSelectionListener(new LNTableSelectionListener() {
            @Override
            public void selectionWillChange(LNTableSelectionEvent lnTableSelectionEvent) {}

            @Override
            public void selectionChanged(LNTableSelectionEvent lnTableSelectionEvent) {
                ShowCommentUserAction.this.clearCommentLink.setUsable(!valueManager.isReadonly()
                        && hasComments()
                        && ShowCommentUserAction.this.sheetTable.getSelectionModel().getSelection().isSelected());
            }
        });

        // Rebuilds the display with the current field and period when a column toggle fires,
        // letting the panel pick up the new column settings.
        PropertyChangeListener columnListener = propertyChangeEvent -> {
            String propertyName = propertyChangeEvent.getPropertyName();
            if (Util.equals(propertyName, COLUMN_CONFIG_PROPERTY)) {
                this.displayPanel.updateComments(this.fieldKey, loadCommentKeys((UTC_Interval) this.filterModel.get(PERIOD_PROPERTY)));
            }
        };
        this.columnModel.getPropertyChangeFacade().addPropertyChangeListener(COLUMN_CONFIG_PROPERTY, columnListener);
    }

    /**
     * This represents the options which could be visible for the user regarding the different kind of columns avaialble in the sheet table.
     */
    public enum ConfigurableColumn {
        /**
         * Each key names this column's Boolean entry in the section properties map stored under
         * SECTION_KEY.
         */
        LAST_MODIFIED_TIME(UIText.DE("Zeitpunkt"), "time"),
        USER(UIText.DE("Benutzer (DE:EZ)"), "user");

        private final UIText optionName;
        private final String key;

        ConfigurableColumn(@NotNull UIText name, String key) {
            this.key = key;
            optionName = name;
        }

        public String getKey() {
            return this.key;
        }

        @NotNull
        public UIText getOptionName() {
            return this.optionName;
        }
    }

    /**
     * Checkbox action that flips one column's persisted visibility flag and notifies the dialog
     * through the column model.
     */
    private static final class ColumnToggleAction extends AbstractUserAction {

        private final ShowCommentUserAction.ConfigurableColumn column;
        private final ReadOnlyPanelModel columnModel;

        ColumnToggleAction(UIContext context, ShowCommentUserAction.ConfigurableColumn column, ReadOnlyPanelModel columnModel) {
            super(context, column.getOptionName());
            this.column = column;
            this.columnModel = columnModel;
            this.setCheckBox(true);

            Map<String, Object> properties;
            boolean value;
            // With no stored map, a new one is created and registered, and the column defaults to
            // visible.
            if (((properties = context.getAppFrameViewConfig().getSectionProperties(SECTION_KEY)) == null)) {
                value = true;
                properties = new HashMap<>();
                context.getAppFrameViewConfig().setSectionProperties(SECTION_KEY, properties);
            } else {
                Object objValue = properties.get(column.getKey());
                // A missing entry also counts as visible; a stored value must be a Boolean or the
                // cast fails.
                value = objValue == null || ((Boolean) objValue);
            }

            // The value is always written back, which guarantees that execute finds an entry for
            // this column to flip.
            properties.put(column.getKey(), value);
            setSelected(value);
        }

        @Override
        protected void execute(ActionEvent actionEvent) {
            Map<String, Object> properties;
            boolean value;
            properties = this.getUIContext().getAppFrameViewConfig().getSectionProperties(SECTION_KEY);
            // Flips the stored flag, for example true becomes false; it relies on the constructor
            // having stored an entry, otherwise unboxing null fails.
            value = !(Boolean) properties.get(column.getKey());

            properties.put(column.getKey(), value);
            // The event carries no new value; listeners reread the section properties map.
            columnModel.firePropertyChange(COLUMN_CONFIG_PROPERTY);
        }

    }

    /**
     * Keyboard shortcut this action reports for opening the dialog.
     */
    public LNKeyStroke getAccelerator() {
        return LNKeyStroke.CTRL_SHIFT_SPACE;
    }

    /**
     * Plain key-value store for the filter state; set overwrites any earlier value and fires no
     * event itself.
     */
    private static class MutablePanelModel extends AbstractPanelModel implements Serializable {

        private final Map<String, Object> values = new HashMap<>();

        @Override
        public final void set(String key, Object value) {
            this.values.put(key, value);
        }

        @Override
        public final Object get(String key) {
            return this.values.get(key);
        }
    }

    /**
     * Rejects set with UnsupportedOperationException, so callers can only read it or fire events
     * on it.
     */
    private static class ReadOnlyPanelModel extends AbstractPanelModel implements Serializable {
        @Override
        public final void set(String key, Object value) {
            throw new UnsupportedOperationException();
        }

        private final Map<String, Object> values = new HashMap<>();

        @Override
        public final Object get(String key) {
            return this.values.get(key);
        }
    }
}
