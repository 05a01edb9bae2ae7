/*
 * Shows the comments attached to one fact as a sortable sheet and lets the user read and edit each
 * comment in a modal properties dialog. The constructor loads the comment keys and builds one
 * CommentDetails for each. addColumns then chooses which columns exist from the fact's concept and
 * the view config, and populateRow fills one row per entry. Header clicks go through toggleSort,
 * and clicks on the comment column open the dialog; both redraw through refreshRows. The panel
 * registers itself as a comment listener, so each comment change rebuilds it via updateComments
 * until deactivate unregisters it.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.comments;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager.CommentKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.ValueKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDosumentCommentListener;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.sheet.Cell;
import com.calnolio.lisa.widgets.sheet.CellControllerAdapter;
import com.calnolio.lisa.widgets.sheet.CellFormula;
import com.calnolio.lisa.widgets.sheet.Column;
import com.calnolio.lisa.widgets.sheet.ColumnLabels;
import com.calnolio.lisa.widgets.sheet.LabelCell;
import com.calnolio.lisa.widgets.sheet.Row;
import com.calnolio.lisa.widgets.sheet.Sheet;
import com.calnolio.lisa.widgets.sheet.SheetTable;
import com.calnolio.lisa.widgets.table.DefaultLNCellContentFormatter;
import com.calnolio.lisa.widgets.table.LNCellBackground;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableSelection;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.UIManager;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.time.interval.UTC_Interval;
import ln.base_data.time.point.UTC;
import ln.base_locale.BaseLocaleManager;
import ln.ui_x.dialog.OKCancelDialogBuilder;

import org.jetbrains.annotations.NotNull;

public final class DisplayCommentsPanel extends InnerFormPanel implements InstanceDosumentCommentListener {

    private final UIContext uiContext;
    private final LNCellFormat columnLabelFormat = LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER.cloneFormat();
    private final Sheet sheet = new Sheet();
    private final InstanceDocumentValueManager valueManager;
    /**
     * Keys of the comments shown; updateComments refills this list in place, and
     * loadCommentDetails builds commentDetails from it.
     */
    private final List<CommentKey> commentKeys;
    /**
     * Comment texts committed in the dialog, keyed by comment key; a second edit of the same
     * comment replaces the first. Callers read them through getEditedComments.
     */
    private final Map<CommentKey, String> editedComments = new HashMap<>();
    /**
     * Model rows in load order. refreshRows sorts a copy, so this list keeps the loaded order
     * while the sheet may show another order.
     */
    private final List<CommentDetails> commentDetails = new ArrayList<>();
    private final ShowCommentUserAction userAction;
    /**
     * Column the rows are sorted by, or null for load order; toggleSort is the only code that
     * changes it and sortDescending.
     */
    private CommentsColumn.ColumnType sortColumnType;
    private boolean sortDescending;
    private FieldKey fieldKey;
    private SheetTable sheetTable;
    /**
     * Compares by the current sort column and flips the sign for descending; refreshRows only uses
     * it while sortColumnType is non-null.
     */
    private final Comparator<CommentDetails> sortComparator = new Comparator<CommentDetails>() {
        @Override
        public int compare(CommentDetails o1, CommentDetails o2) {
            final int retVal = sortColumnType.compare(o1, o2);
            return sortDescending ? -retVal : retVal;
        }
    };

    /**
     * Controller of the first-comment-line column: clicks on cells that hold a CommentFormula open
     * the properties dialog, and other cells in that column are left to normal selection.
     */
    private final CellControllerAdapter firstLineController = new CellControllerAdapter() {
        @Override
        public boolean isPreSelectionClickEnabled(Cell cell) {
            return cell.getFormula() instanceof CommentFormula;
        }

        @Override
        public boolean preSelectionClicked(Cell cell) {
            CellFormula formula = cell.getFormula();
            if (formula instanceof CommentFormula) {
                final CommentFormula commentFormula = (CommentFormula) formula;
                final CommentDetails commentDetails = commentFormula.getDetails();
                final CommentKey commentKey = DisplayCommentsPanel.this.valueManager.comment().getCommentKeys(fieldKey, null).get(0);
                final ConceptElement element = commentKey.getConceptElement(valueManager.getTaxonomyCache());
                final OKCancelDialogBuilder builder = OKCancelDialogBuilder.forOKCancel(uiContext);
                builder.modal(true);
                // Dialog grid: column 0 holds the captions and column 1 the values; rows 0 to 4
                // are type, scope, last change, commented versus current value, and the editable
                // text.
                final FormPanel panel = new FormPanel();
                final LNTextArea commentPane = new LNTextArea();
                FilterCommentsPanel contextScopePanel;
                final LNLabel commentLabel = LNLabel.createCaption(UIText.DE("Kommentar"));
                commentLabel.setFont(LookAndFeel.FONT_STANDARD_BOLD);
                // display Fact Context section
                contextScopePanel = new FilterCommentsPanel(commentDetails.getElement(),
                        commentDetails.getCommentKey().getDimensionKey(), valueManager);

                panel.add(0, 0, LNLabel.createCaption(UIText.DE("Typ:")), FormPanel.LABEL_WEST);
                panel.add(1, 0, commentLabel, FormAlignment.NORTHWEST);
                panel.add(0, 1, LNLabel.createCaption(UIText.DE("Bezug auf:")), FormPanel.LABEL_WEST);
                panel.add(1, 1, contextScopePanel, FormPanel.HORIZONTAL_FILL);
                final InnerFormPanel modifiedInformationPanel = new InnerFormPanel();
                final HorizontalFormFlowLayout modifiedInformationLayout = HorizontalFormFlowLayout.createEmbeddedDefault(modifiedInformationPanel);
                // The last-change row lays out the timestamp, formatted for the data locale, a
                // caption and the user side by side in one flow panel.
                modifiedInformationLayout.addColumn(LNLabel.createOuterHeadline(commentDetails.getLastModifiedTime().format(BaseLocaleManager.getDataFormatContext())));
                modifiedInformationLayout.addColumn(LNLabel.createCaption(UIText.DE("von (DE:Urheber)")));
                modifiedInformationLayout.addColumn(LNLabel.createOuterHeadline(Text.safeValueOf(commentDetails.getLastModifiedUser())));
                panel.add(0, 2, LNLabel.createCaption(UIText.DE("Letzte \u00c4nderung:")), FormPanel.LABEL_WEST);
                panel.add(1, 2, modifiedInformationPanel, FormPanel.HORIZONTAL_FILL);
                panel.add(0, 3, LNLabel.createCaption(UIText.DE("Kommentierter Wert:")), FormPanel.LABEL_WEST);
                final InnerFormPanel commentedValuePanel = new InnerFormPanel();
                final HorizontalFormFlowLayout commentedValueLayout = HorizontalFormFlowLayout.createEmbeddedDefault(commentedValuePanel);
                // Puts the value stored with the comment next to the fact's value now, so the user
                // can see whether the commented value has changed since.
                commentedValueLayout.addColumn(LNLabel.createOuterHeadline(Text.safeValueOf(getCommentValue(commentDetails))));
                commentedValueLayout.addColumn(LNLabel.createCaption(UIText.DE("Aktueller Wert:")));
                commentedValueLayout.addColumn(LNLabel.createOuterHeadline(Text.safeValueOf(getCurrentValueText(commentDetails))));
                panel.add(1, 3, commentedValuePanel, FormPanel.HORIZONTAL_FILL);
                panel.add(0, 4, LNLabel.createCaption(UIText.DE("Kommentar")), FormAlignment.NORTHWEST);
                final LNScrollPane modifiedCommentScrollPane = LNScrollPane.create(commentPane);
                commentPane.setText(commentDetails.getComment());
                // In a read-only document the text can be viewed but not changed; the dialog still
                // opens.
                commentPane.setUsable(!valueManager.isReadonly());
                panel.add(1, 4, modifiedCommentScrollPane, FormLayout.BOTH_FILL);
                modifiedCommentScrollPane.setViewportView(commentPane);
                // The text area gets the scope panel's width and 100 pixels of height, and the two
                // fill calls let it take any extra space when the dialog grows.
                modifiedCommentScrollPane.setPreferredSize(new Dimension(contextScopePanel.getPreferredSize().width, 100));
                panel.getFormLayout().addColumnToFillIfSpaceAvailable(modifiedCommentScrollPane);
                panel.getFormLayout().addRowToFillIfSpaceAvailable(modifiedCommentScrollPane);
                builder.content(panel);
                builder.title(UIText.DE("Eigenschaften"));
                // The text is trimmed, so whitespace-only input counts as empty: it shows an error
                // and skips dialog.run(). Non-empty text updates the shown details, is recorded in
                // editedComments and triggers a redraw before the dialog runnable is called.
                builder.onCommit(dialog -> {
                    final String text = commentPane.getText().trim();
                    if (!text.isEmpty()) {
                        commentDetails.setComment(text);
                        editedComments.put(commentDetails.getCommentKey(), text);
                        refreshRows();
                        dialog.run();
                    } else {
                        LNOptionPane.showErrorMessage(uiContext.getXWindow(), UIText.DE("Eigenschaften"),
                                UIText.DE("Bitte geben Sie einen Kommentar an."));
                    }
                });
                builder.owner(uiContext.getXWindow());
                builder.create().show();
                // Returning true reports the click as handled; cells without a CommentFormula
                // return false.
                return true;
            }
            return false;
        }
    };

    /**
     * Controller for header cells: each header click toggles sorting on that header's column type,
     * read from the CommentsColumn stored as the column's user object.
     */
    private final CellControllerAdapter labelController = new CellControllerAdapter() {
        @Override
        public boolean isPreSelectionClickEnabled(Cell cell) {
            return true;
        }

        @Override
        public boolean preSelectionClicked(Cell cell) {
            final CommentsColumn column = (CommentsColumn) cell.getColumn().getUserObject();
            return toggleSort(column.getColumnType());
        }
    };

    /**
     * Constructor of the comment panel.
     *
     * @param userAction   The user action responsible for creating this panel. Currently used to assist user action visibility control.
     * @param uiContext
     * @param valueManager Value manager interface providing access to all required business data.
     * @param fieldKey     Key to the currently selected fact.
     */
    DisplayCommentsPanel(final ShowCommentUserAction userAction, final UIContext uiContext,
                         final InstanceDocumentValueManager valueManager,
                         final FieldKey fieldKey) {
        this.uiContext = uiContext;
        this.valueManager = valueManager;
        this.fieldKey = fieldKey;
        // Keys must be loaded before initLayout, which reads them through loadCommentDetails.
        this.commentKeys = loadCommentKeys();
        this.userAction = userAction;
        initLayout();

        // Set this instance as a CommentListener. See @commentChanged() for further information.
        valueManager.addCommentListener(this);
    }

    /**
     * Updates the panel again with the given field key and comments.
     *
     * @param fieldKey
     * @param commentKeys
     */
    void updateComments(final FieldKey fieldKey, final List<CommentKey> commentKeys) {
        if (!this.fieldKey.equals(fieldKey)) {
            this.fieldKey = fieldKey;
        }
        this.commentKeys.clear();
        this.commentKeys.addAll(commentKeys);
        // A new field key can change which account, dimension and currency columns exist, so the
        // sheet is cleared and its columns are rebuilt before the details are reloaded and the
        // rows redrawn; the user action then adjusts component visibility.
        sheet.clear();
        addColumns();
        loadCommentDetails();
        refreshRows();
        userAction.updateComponentVisibility();
    }

    Map<CommentKey, String> getEditedComments() {
        // Read-only view, so edits committed in the dialog later still show through it.
        return Collections.unmodifiableMap(editedComments);
    }

    SheetTable getSheetTable() {
        return sheetTable;
    }

    /**
     * Builds the header format, the columns and the first rows, then wraps the sheet in a table.
     * Rows are filled here directly rather than by refreshRows because refreshRows needs
     * sheetTable, which does not exist yet at that point.
     */
    private void initLayout() {
        final FormLayout layout = FormLayout.createEmbeddedDefault(this);
        columnLabelFormat.setFont(LookAndFeel.FONT_STANDARD_BOLD);
        columnLabelFormat.setForeground(UIManager.getColor("Hyperlink.foreground"));
        // The header symbol shows A-to-Z or Z-to-A only on the sorted column; other headers, and
        // every header while unsorted, show no symbol.
        columnLabelFormat.setCellContentFormatter(new DefaultLNCellContentFormatter() {
            @Override
            @NotNull
            public Symbol getSymbol(Object userObject) {
                final CommentsColumn column = (CommentsColumn) userObject;
                if (column.getColumnType() == sortColumnType) {
                    return sortDescending ? Symbol.SORT_Z_TO_A_16 : Symbol.SORT_A_TO_Z_16;
                } else {
                    return Symbol.NIL;
                }
            }
        });
        addColumns();
        loadCommentDetails();
        for (final CommentDetails commentDetails : commentDetails) {
            populateRow(commentDetails);
        }
        sheetTable = new SheetTable();
        sheetTable.setSheet(sheet);
        sheetTable.setAutoCalcPreferredColumnWidth(true);
        layout.add(0, 0, sheetTable);
        sheetTable.getSelectionModel().setSelection(new LNTableSelection(1, 0), true, false);
    }

    /**
     * Builds one CommentDetails per key, in key order, and takes the time, user, values and text
     * from the comment manager. It clears first so that repeated calls do not duplicate entries.
     */
    private void loadCommentDetails() {
        commentDetails.clear();
        for (CommentKey commentKey: commentKeys) {
            final InstanceDocumentCommentManager comment = valueManager.comment();
            commentDetails.add(new CommentDetails(commentKey,
                    commentKey.getConceptElement(valueManager.getTaxonomyCache()),
                    comment.getTimeStamp(commentKey),
                    comment.getUser(commentKey),
                    comment.getTransactionCurrencyValue(commentKey),
                    comment.getValue(commentKey),
                    comment.getComment(commentKey),
                    valueManager));
        }
    }

    /**
     * Column order is fixed: field, optional account, optional time and user, one column per
     * dimension, optional transaction-currency value, value, and first comment line. For example,
     * a concept with two dimensions, no account or currency information, and both configurable
     * columns shown gets seven columns. Each column's CommentsColumn user object tells populateRow
     * and the header controller what the column holds.
     */
    private void addColumns() {
        sheet.addColumn().setUserObject(new CommentsColumn(UIText.DE("Position/Feld"), null, CommentsColumn.ColumnType.FIELD_NAME));

        final ConceptElement conceptElement = fieldKey.getConceptElement(valueManager.getTaxonomyCache());
        if (conceptElement.getDetailOutline() != null && conceptElement.getDetailOutline().containsAccountInformation()) {
            sheet.addColumn().setUserObject(new CommentsColumn(UIText.DE("Konto"), null, CommentsColumn.ColumnType.ACCOUNT));
        }
        if (isLastModifiedTimeVisible()) {
            sheet.addColumn().setUserObject(new CommentsColumn(UIText.DE("Zeitpunkt"), null, CommentsColumn.ColumnType.LAST_MODIFIED_TIME));
        }
        if (isLastModifiedUserVisible()) {
            sheet.addColumn().setUserObject(new CommentsColumn(UIText.DE("Benutzer (DE:EZ)"), null, CommentsColumn.ColumnType.LAST_MODIFIED_USER));
        }

        // Bei Dimensionen nicht Column Id sondern Label verwenden
        if (conceptElement.getDimensionList() != null) {
            // Dimension columns are headed by each dimension element's label in the language
            // selected on its DOM root. Each one carries its position i so that populateRow can
            // pick the matching UUID from a fact's dimension key.
            for (int i = 0; i < conceptElement.getDimensionList().size(); i++) {
                final Column column = sheet.addColumn();
                final String defaultLangCode = conceptElement.getDimensionList().get(i).getParentDimension().getDOMRootNode().getSelectedLanguage().getID();
                column.setUserObject(new CommentsColumn(Text.safeValueOf(conceptElement.getDimensionList().get(i).getElementName(defaultLangCode, "label")), i, CommentsColumn.ColumnType.DIMENSION));
            }
        }
        if (conceptElement.getDetailOutline() != null && conceptElement.getDetailOutline().containsTransactionCurrencyValue()) {
            sheet.addColumn().setUserObject(new CommentsColumn(UIText.DE("Wert in TW"), null, CommentsColumn.ColumnType.VALUE_IN_TC));
        }
        sheet.addColumn().setUserObject(new CommentsColumn(UIText.DE("Wert"), null, CommentsColumn.ColumnType.VALUE));
        final Column column = sheet.addColumn();
        column.setUserObject(new CommentsColumn(UIText.DE("1. Kommentarzeile"), null, CommentsColumn.ColumnType.FIRST_LINE_OF_COMMENT));
        column.setController(firstLineController);
        // Header cells hold the CommentsColumn itself, which the header formatter reads to draw
        // the sort symbol, and all of them share labelController.
        final ColumnLabels headerRow = sheet.addColumnLabels();
        headerRow.setFormat(columnLabelFormat);
        for (int i = 0; i < sheet.getColumnCount(); i++) {
            final CommentsColumn header = (CommentsColumn) sheet.getColumn(i).getUserObject();
            final LabelCell headerCell = headerRow.getLabelCell(i);
            headerCell.setValue(header);
            headerCell.setSpanning(header.getSortOrder());
            headerCell.setController(labelController);
        }
    }

    /**
     * Appends one row and fills each cell according to its column's type, so it must run after
     * addColumns has set up the columns.
     */
    private void populateRow(CommentDetails commentDetails) {
        final Row row = sheet.addRow();
        for (int columnIndex = 0; columnIndex < sheet.getColumnCount(); columnIndex++) {
            final CommentsColumn header = (CommentsColumn) sheet.getColumn(columnIndex).getUserObject();
            final Cell cell = row.getCell(columnIndex);
            final CommentsColumn.ColumnType columnType = header.getColumnType();
            switch (columnType) {
                case FIELD_NAME:
                    cell.setValue(commentDetails.getElement());
                    break;
                case ACCOUNT:
                    // Konto darstellen, sobald wir auf ein Konto gescoped sind
                    final FieldKey commentedFactKey = commentDetails.getCommentKey().getFieldKey();
                    final DetailOutlineEnum cpi = commentedFactKey.getConceptElement(valueManager.getTaxonomyCache()).getDetailOutline();
                    // Account text is shown only when the commented fact's own concept carries
                    // account information and the fact points at a detail row. A null code or name
                    // becomes empty, so code 4400 with no name gives "4400 ".
                    if (cpi != null && cpi.containsAccountInformation() && commentedFactKey.getDetailOutlineIndex() != ValueKey.NO_ROW_VALUE) {
                        final String accountCode = valueManager.read().getDetailAccountCode(commentDetails.getCommentKey().getFieldKey());
                        final String accountName = valueManager.read().getDetailAccountName(commentDetails.getCommentKey().getFieldKey());
                        cell.setValue((accountCode != null ? accountCode : "") + " " + (accountName != null ? accountName : ""));
                    } else {
                        cell.setValue("");
                    }
                    break;
                case DIMENSION:
                    final List<UUID> dimensionKey = commentDetails.getCommentKey().getFieldKey().getDimensionKey();
                    // The column's stored index picks the UUID from the fact's dimension key, and
                    // that UUID is resolved to its dimension element; a fact without a dimension
                    // key shows nothing.
                    cell.setValue(dimensionKey != null ? valueManager.getTaxonomyCache().getDimensionElementForUUID(dimensionKey.get(header.getColumnIndex())) : null);
                    break;
                case LAST_MODIFIED_TIME:
                    cell.setValue(commentDetails.getLastModifiedTime().format(BaseLocaleManager.getDataFormatContext()));
                    break;
                case LAST_MODIFIED_USER:
                    cell.setValue(commentDetails.getLastModifiedUser());
                    break;
                case VALUE_IN_TC:
                    cell.setValue(commentDetails.getValueInTC());
                    break;
                case VALUE:
                    // For number types a blank value is shown as 0. The data type is read from the
                    // panel's field key, not from the commented fact.
                    String value = commentDetails.getValue();
                    final DataType dataType = fieldKey.getConceptElement(valueManager.getTaxonomyCache()).getDataType();
                    if (dataType != null && dataType.getGroup() == DataType.DataTypeGroup.NUMBER) {
                        value = value.isBlank() ? "0" : value;
                    }
                    cell.setValue(value);
                    break;
                case FIRST_LINE_OF_COMMENT:
                    final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_COLUMN_LABEL_CENTER.cloneFormat();
                    cellFormat.setFont(LookAndFeel.FONT_STANDARD_BOLD);
                    cellFormat.setForeground(UIManager.getColor("xxx.foreground"));
                    cell.setFormat(cellFormat);
                    // The cell shows the comment's first line through CommentFormula, which also
                    // lets firstLineController find the details behind a clicked cell.
                    cell.setFormula(new CommentFormula(commentDetails));
                    break;
            }
        }
    }

    /**
     * Takes positions in commentDetails, collects each entry's key in the order given, removes the
     * entries and redraws; the removed keys are returned to the caller.
     */
    public List<CommentKey> removeRows(List<Integer> commentsForTableRows) {
        final List<CommentKey> commentKeyList = new ArrayList<>();
        for (Integer commentRow: commentsForTableRows) {
            commentKeyList.add(commentDetails.get(commentRow).getCommentKey());
            commentDetails.remove(commentRow.intValue());
        }
        refreshRows();
        return commentKeyList;
    }

    /**
     * The column is shown when the view config stores no section properties for the comments
     * section; otherwise the stored Boolean for this column decides.
     */
    private boolean isLastModifiedTimeVisible() {
        final Map<String, Object> sectionProperties = uiContext.getAppFrameViewConfig().getSectionProperties(ShowCommentUserAction.SECTION_KEY);
        return sectionProperties == null || (Boolean) sectionProperties.get(ShowCommentUserAction.ConfigurableColumn.LAST_MODIFIED_TIME.getKey());
    }

    private boolean isLastModifiedUserVisible() {
        final Map<String, Object> sectionProperties = uiContext.getAppFrameViewConfig().getSectionProperties(ShowCommentUserAction.SECTION_KEY);
        return sectionProperties == null || (Boolean) sectionProperties.get(ShowCommentUserAction.ConfigurableColumn.USER.getKey());
    }

    /**
     * Cycles a column through ascending, descending and unsorted: a click on a new column starts
     * ascending, a second click makes it descending, and a third clears sorting back to load
     * order. For example, with FIELD_NAME ascending, a click on VALUE gives VALUE ascending. It
     * always returns true, so the header click counts as handled.
     */
    private boolean toggleSort(CommentsColumn.ColumnType sortColumnType) {
        if (this.sortColumnType == sortColumnType) {
            if (sortDescending) {
                this.sortColumnType = null;
                sortDescending = false;
            } else {
                sortDescending = true;
            }
        } else {
            this.sortColumnType = sortColumnType;
            sortDescending = false;
        }
        refreshRows();
        return true;
    }

    private void refreshRows() {
        // Sorting a copy leaves commentDetails in load order.
        List<CommentDetails> refreshedComments = new ArrayList<>(commentDetails);
        if (sortColumnType != null) {
            refreshedComments.sort(sortComparator);
        }
        sheet.removeAllRows();
        if (!commentDetails.isEmpty()) {
            LNCellFormat legends = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
            legends.setBackground(LNCellBackground.UNIQUE_DATA_2);

            for (CommentDetails detailRow : refreshedComments) {
                populateRow(detailRow);
            }
        } else {
            // With no comments, one empty row is added so the table still shows a row.
            sheet.addRow();
        }
        // Resets the selection to the top-left cell and notifies listeners once the rows are
        // rebuilt; this needs sheetTable, so it cannot run before initLayout creates it.
        sheetTable.getSelectionModel().setSelection(new LNTableSelection(0, 0), true, false);
        sheet.fireSheetChanged();
    }

    private List<CommentKey> loadCommentKeys() {
        // The interval runs from UTC.FIRST to UTC.LAST, so comments from any time are included.
        return valueManager.comment().getCommentKeys(fieldKey, UTC_Interval.valueOf(UTC.FIRST, UTC.LAST));
    }

    /**
     * Chooses how to describe the fact's present value. A transaction-currency comment uses the
     * transaction-currency amount, debit/credit and currency. A local-currency concept uses the
     * display value, debit/credit and the local currency. Other numbers add only debit/credit, and
     * anything else shows the bare value.
     */
    private String getCurrentValueText(CommentDetails commentDetail) {
        final InstanceDocumentValueManager valueManager = commentDetail.getValueManager();
        if (commentDetail.getCommentKey().isTcComment()) {
            return formatValue(valueManager.read().getDetailTransactionCurrencyDisplayValue(commentDetail.getCommentKey().getFieldKey()),
                    valueManager.read().getDetailTransactionCurrencyDebitCredit(commentDetail.getCommentKey().getFieldKey()),
                    valueManager.read().getDetailTransactionCurrency(commentDetail.getCommentKey().getFieldKey()));
        } else if (commentDetail.getCommentKey().getFieldKey().getConceptElement(valueManager.getTaxonomyCache()).getDataType() == DataType.VALUE_IN_LOCAL_CURRENCY) {
            return formatValue(valueManager.read().getDisplayValue(commentDetail.getCommentKey().getFieldKey()),
                    valueManager.read().getDebitCredit(commentDetail.getCommentKey().getFieldKey()),
                    valueManager.getLocalCurrency());
        } else if (commentDetail.getCommentKey().getFieldKey().getConceptElement(valueManager.getTaxonomyCache()).getDataType().getGroup() == DataType.DataTypeGroup.NUMBER) {
            return formatValue(valueManager.read().getDisplayValue(commentDetail.getCommentKey().getFieldKey()),
                    valueManager.read().getDebitCredit(commentDetail.getCommentKey().getFieldKey()), null);
        } else {
            return formatValue(valueManager.read().getDisplayValue(commentDetail.getCommentKey().getFieldKey()), null, null);
        }
    }

    /**
     * Joins the value, debit/credit marker and currency name with single spaces and skips null
     * parts; a null value gives an empty string even when the others are set. For example, 1200
     * with "D" and no currency gives "1200 D".
     */
    private String formatValue(Object value, String dbtCrdt, InstanceDocumentCurrency currency) {
        final StringBuilder valueBuffer = new StringBuilder();
        if (value != null) {
            valueBuffer.append(value);
            if (dbtCrdt != null) {
                valueBuffer.append(" ");
                valueBuffer.append(dbtCrdt);
            }
            if (currency != null) {
                valueBuffer.append(" ");
                valueBuffer.append(currency.getCurrencyName());
            }
        }
        return valueBuffer.toString();
    }

    /**
     * Value stored with the comment: the transaction-currency value for TC comments, otherwise the
     * plain value, with null shown as an empty string.
     */
    private String getCommentValue(CommentDetails commentDetail) {
        String value = commentDetail.getValue();
        if (commentDetail.getCommentKey().isTcComment()) {
            value = commentDetail.getValueInTC();
        }
        if (value == null) {
            value = "";
        }
        return value;
    }

    /**
     * Rebuilds the Comments lists with all of its rows from scratch by reloading itself with the
     * current displayed FieldKey.
     */
    @Override
    public void commentChanged() {
        updateComments(fieldKey, loadCommentKeys());
    }

    /**
     * Unregisters the listener added in the constructor; until this is called, each comment change
     * rebuilds this panel.
     */
    public void deactivate() {
        valueManager.removeCommentListener(this);
    }

    /**
     * Cell formula that shows a comment's first line and keeps its CommentDetails for the dialog.
     */
    private final static class CommentFormula implements CellFormula {

        private final CommentDetails details;

        private CommentFormula(CommentDetails details) {
            this.details = details;
        }

        CommentDetails getDetails() {
            return details;
        }

        @Override
        public Object getValue(Cell cell) {
            // Splits on \n only, so "Check\nsee note" shows "Check"; the text is read from the
            // details each time, so a dialog edit appears after a redraw.
            return details.getComment().split("\n")[0];
        }

        @Override
        public boolean setValue(Cell cell, Object value) {
            // Returning false rejects edits typed into the cell; changes go through the dialog
            // instead.
            return false;
        }
    }
}
