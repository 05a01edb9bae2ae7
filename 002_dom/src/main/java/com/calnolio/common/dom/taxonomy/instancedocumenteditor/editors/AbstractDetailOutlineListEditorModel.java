/*
 * Shows the stored sub-entry rows of one detail outline field as an editable table. Each table
 * column is a DetailOutlineListEditorColumn added by the subclass in initEditorColumns, and every
 * cell read or write goes through getDetailColumn(column) to that object, which reads or writes
 * the InstanceDocumentValueManager under the row's FieldKey. Rows come from the superclass list,
 * except in single empty row mode, where getList makes one placeholder key that is only stored as
 * a real row on the first setValue. Rows created under a calculated row dimension element or an
 * account child filter are appended after the parent's existing rows, and getDetailOriginFieldKey
 * maps displayed rows back to stored rows for removal, selection and dimension changes. Each
 * change ends in fireModelChanged, which notifies the value manager before the list listeners.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.elements.DimensionFolderElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditConf;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCommentManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.RowDimensionManager;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.comments.ShowCommentUserAction;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.LNTextArea;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.SelectionFieldValidator;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditorSelection;
import com.calnolio.lisa.widgets.listeditor.ListEditorUserAction;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCell;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.table.LNTableContext;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.ui_x.dialog.DialogBuilder;
import ln.ui_x.dialog.XDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link ListEditorModel} implementation which represents the sub-entries of a detail outline field as list.
 */
public abstract class AbstractDetailOutlineListEditorModel extends AbstractPanelModelListEditorModel<FieldKey> implements ListEditor.CommentHandler {
    /**
     * Column that receives the inserted value in insertRow; getDimensionColumn casts the column at
     * this index to DimensionColumn, so any column that calls getDimensionColumn needs a
     * DimensionColumn here or a ClassCastException follows.
     */
    private final int masterColumnIndex;
    /**
     * Table column index equals the position in this list; it is filled through addColumn while
     * initEditorColumns runs in the constructor.
     */
    private final List<DetailOutlineListEditorColumn> columns = new ArrayList<>();
    /**
     * Non-null only while the single empty row placeholder is shown: one key with row index 0 that
     * is not yet stored. getList builds it lazily and setValue clears it after storing a real row;
     * several columns check it to answer from the key alone.
     */
    private List<FieldKey> placeholderKeys;

    /**
     * Computed once in the constructor; when true, insertRow searches for the row it just created
     * and selects it, because that row is appended at the end and not at the requested position.
     */
    private final boolean calculatedRow;

    /**
     * Set through setListEditor; selectRowFor reads the focused column from it and sets the
     * selection on it, so it must be set before a row is inserted on a calculated row or a row
     * dimension element is changed.
     */
    private ListEditor listEditor;

    /**
     * Adds comment support to a list editor column; the defaults give a column with no comments in
     * the base comment kind, and ValueColumn and TransactionValueColumn are the columns in this
     * file that override them.
     */
    protected interface DetailOutlineListEditorColumn extends ListEditorColumn {

        default boolean isCommentable() {
            return false;
        }

        /**
         * Decides whether AddCommentUserAction stores the comment for the transaction currency
         * value instead of the base value, and which comment state the commentable cell formats
         * query.
         */
        default boolean isTransactionCommentColumn() {
            return false;
        }

        default String getComment(int index) {
            return null;
        }
    }

    /**
     * The order matters: the shared static formats get their editors first, then the subclass adds
     * its columns (which read the panel model and value manager), and calculatedRow is computed
     * last. Because initEditorColumns runs inside this constructor, subclass fields are not yet
     * initialized while it runs.
     */
    AbstractDetailOutlineListEditorModel(AbstractInstanceDocumentValueEditorModel panelModel, int rowCount, int masterColumnIndex) {
        super(panelModel, rowCount, LNTableCellType.STRING_CELL_TYPE,
                AbstractInstanceDocumentValueEditorModel.SUB_ENTRY_CHANGED,
                new String[]{AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED, AbstractInstanceDocumentValueEditorModel.MULTI_DIMENSION_CHANGED});
        this.masterColumnIndex = masterColumnIndex;
        initCellEditors();
        initEditorColumns();
        calculatedRow  = isCalculatedRow();
    }


    /**
     * Without a cube context the list is empty. Otherwise the show-comments action is always added
     * and the add-comment action only when the value manager is not read-only. The add action gets
     * the editor passed in; the show action's superclass call takes the listEditor field as it is
     * at this moment.
     */
    public List<ListEditorUserAction> getUserActionList(ListEditor listEditor) {

        List<ListEditorUserAction> result = new ArrayList<>();

        CubeContext cubeContext = this.getPanelModel().getCubeContext();
        if (cubeContext != null) {
            if (!this.getPanelModel().getValueManager().isReadonly()) {
                result.add(new AddCommentUserAction(listEditor));
            }
            result.add(new CommentDisplayDelegatingUserAction(cubeContext.getUIContext(),this.getPanelModel().getFieldKey(), this.getValueManager()));
        }

        return result;
    }

    public void setListEditor(ListEditor listEditor) {
        this.listEditor = listEditor;
    }

    @Override
    public final AbstractInstanceDocumentValueEditorModel.DefaultListValueModel getPanelModel() {
        return (AbstractInstanceDocumentValueEditorModel.DefaultListValueModel) super.getPanelModel();
    }

    /**
     * Checks whether the field's dimension key element for the row dimension is calculated or an account child filter is set.
     * @return <code>true</code> if the dimension key element of the row dimension is calculated or an account child filter is set, <code>false</code> otherwise.
     */
    private boolean isCalculatedRow() {
        // Finds the row dimension's position in the value entry element's dimension list and looks
        // up the field's dimension key entry at that position. Example: dimension list [Region,
        // Product] with row dimension Product gives index 1, so key.get(1) is checked for being
        // calculated. With no row dimension or no dimension key only the account child filter
        // decides.
        FieldKey fieldKey = getPanelModel().getFieldKey();
        DimensionElement dimension = getPanelModel().getCubeContext() != null ? getPanelModel().getCubeContext().getRowDimension() : null;
        int indexDimension = getPanelModel().getFieldKey().getValueEntryElement(getValueManager().getTaxonomyCache()).getDimensionList().indexOf(dimension);

        return (dimension != null && fieldKey.getDimensionKey() != null &&
                getValueManager().getTaxonomyCache().getDimensionElementForUUID(fieldKey.getDimensionKey().get(indexDimension)).isCalculated())
                ||  fieldKey.getAccountChildFilter() != null;
    }

    /**
     * Creates a stored sub-entry row and writes the given value into the master column. On a
     * calculated row dimension element or an account child filter the requested row index is
     * ignored and the row is appended; otherwise it is inserted at the given row.
     */
    public void insertRow(int row, Object value) {

        AbstractInstanceDocumentValueEditorModel.DefaultListValueModel panelModel = getPanelModel();
        FieldKey fieldKey = panelModel.getFieldKey();

        // Copied so replaceWithLeafElement can change the entry for the row dimension without
        // touching the field key's own list.
        List<UUID> dimensionKey = fieldKey.getDimensionKey() != null ? new ArrayList<>(fieldKey.getDimensionKey()) : null;

        DimensionElement dimension = getPanelModel().getCubeContext() != null ? getPanelModel().getCubeContext().getRowDimension() : null;
        int indexDimension = getPanelModel().getFieldKey().getValueEntryElement(getValueManager().getTaxonomyCache()).getDimensionList().indexOf(dimension);

        FieldKey parentKey;
        // The row dimension entry of the key is a calculated element (a sum); values cannot be
        // stored on it directly, so it is swapped for a leaf element below.
        boolean handleCalculation = (dimension != null && dimensionKey != null &&
                getValueManager().getTaxonomyCache().getDimensionElementForUUID(dimensionKey.get(indexDimension)).isCalculated());

        if (handleCalculation) {
            replaceWithLeafElement(dimensionKey, dimension, indexDimension);
        }

        // The key without row index is used only to count the existing rows; the second key uses
        // that count as index. Example: three stored rows and an insert at row 0 under a
        // calculated element create the key with index 3.
        if (handleCalculation || fieldKey.getAccountChildFilter() != null) {
            parentKey = InstanceDocumentValueManager.createFieldKey(fieldKey.getConceptElementUUID(), fieldKey.getAccountChildFilter(), dimensionKey);
            int initSize = getValueManager().read().getDetailOutlineRowCount(parentKey);
            parentKey = InstanceDocumentValueManager.createFieldKey(fieldKey.getConceptElementUUID(), fieldKey.getAccountChildFilter(), dimensionKey, initSize);
        } else {
            parentKey = InstanceDocumentValueManager.createFieldKey(fieldKey.getConceptElementUUID(), fieldKey.getAccountChildFilter(), dimensionKey, row);
        }

        // The row must exist in the value manager before a column can write into it.
        getValueManager().write().addDetailOutlineRow(parentKey);

        // For a drill down field the master column gets the row dimension element of the dimension key,
        // unless the inserted value is already a dimension element.
        getDetailColumn(getMasterColumnIndex()).setValue(parentKey,
                (dimension != null && panelModel.getFieldKey().getConceptElement(getValueManager().getTaxonomyCache()).isDrilldownActivated() &&
                (masterColumnIndex == getMasterColumnIndex()) && !(value instanceof DimensionElementElementInterface)) ? dimensionKey.get(indexDimension) : value);

        // A row added under an account child filter inherits the filter's account name.
        if (getPanelModel().getFieldKey().getAccountChildFilter() != null)
            getValueManager().write().setDetailAccountName(parentKey, getPanelModel().getFieldKey().getAccountChildFilter().getAccountName());

        // The new row's displayed position may differ from both the requested index and the stored
        // index, so it is located afterwards by its origin key.
        if (calculatedRow)
            // try to select the current created parent row
            selectRowFor(parentKey);

        fireModelChanged();

    }

    /**
     *  Set the selection for the already calculated real child row.
     */
    private void selectRowFor(FieldKey parentKey) {
        // use the current selected Column for the further selection
        int columnIndex = listEditor.getFocusedCell().getColumn();

        // select the calculated real row
        LNSwingUtilities.invokeLater(() -> {
            // Runs later on the UI event queue, after the current call and its fireModelChanged
            // have finished, so it sees the updated list. It selects the first displayed row whose
            // origin key equals the created key, in the column that had focus when selectRowFor
            // was called; if none matches, the selection stays unchanged.
            List<FieldKey> rows = getList();
            for (int rowIndex = 0; rowIndex < rows.size(); rowIndex++) {
                FieldKey rowKey = rows.get(rowIndex);

                FieldKey originEntryKey =  getValueManager().getDetailOriginFieldKey (rowKey);
                if (originEntryKey.equals (parentKey)) {
                    listEditor.setSelection (rowIndex, columnIndex);
                    break;
                }
            }
        });
    }

    /**
     * Replace the row dimension element with a default leaf node or the first value in case no default leaf node exists.
     * @param dimensionKey the list of dimension UUIDs.
     * @param dimension the row dimension.
     * @param indexDimension the index of the row dimension.
     */
    private void replaceWithLeafElement(List<UUID> dimensionKey, DimensionElement dimension, int indexDimension) {
        // Changes dimensionKey in place; every caller in this file passes a copy. Example: a
        // subtree with the order Total (calculated), A, B, where B is the dimension's default
        // element, gives B; the order Total (calculated), A, C gives A, the first non-calculated
        // element.
        DimensionElementElementInterface replaceElementInterface = null;

        // A concrete element in the key is replaced by an element of its own subtree; when the key
        // holds the dimension itself, the dimension's default element is used directly.
        if (!dimensionKey.get(indexDimension).equals(dimension.getElementID())) {
            Iterator iterator = getValueManager().getTaxonomyCache().getDimensionElementForUUID(dimensionKey.get(indexDimension)).getTreeIterator();
            while (iterator.hasNext()) {
                DimensionElementElementInterface element = (DimensionElementElementInterface) iterator.next();
                if (element.isCalculated())
                    continue;
                // The default element wins as soon as it is met; until then the first
                // non-calculated element is kept as fallback.
                if (element == dimension.getDefaultDimensionElementElement()) {
                    replaceElementInterface = element;
                    break;
                } else if (replaceElementInterface == null) {
                    replaceElementInterface = element;
                }

            }
        } else {
           replaceElementInterface = dimension.getDefaultDimensionElementElement();
        }

        // When nothing was found (no default element, or only calculated elements), the entry
        // becomes null.
        dimensionKey.set(indexDimension, replaceElementInterface == null ? null : replaceElementInterface.getUUID());
    }


    /**
     * Returns null for rows outside the list and while the placeholder row is shown, since that
     * row is not stored yet and so has no comments.
     */
    public String getCommentForCell(int row, int column) {
        if (row >= 0 && row < getList().size()) {
            if (this.placeholderKeys == null) {
                return getDetailColumn(column).getComment(row);
            }
        }

        return null;
    }


    /**
     * Every index is translated to the origin key of its stored row before anything is removed, so
     * removing one row cannot shift the others, and all rows go to the value manager in a single
     * write call.
     */
    @Override
    public void removeRows(List<Integer> rowIndexList) {
        List<FieldKey> detailOriginFieldKeyList = new ArrayList<>();
        for (Integer rowIndex : rowIndexList) {
            detailOriginFieldKeyList.add(getValueManager().getDetailOriginFieldKey(getList().get(rowIndex)));
        }

        this.getValueManager().write().removeDetailOutlineRows(detailOriginFieldKeyList);
        fireModelChanged();
    }

    /**
     * Null and values whose String.valueOf is empty by StringUtil.isEmpty cannot be inserted.
     * Example: "" gives false, "Cash" gives true.
     */
    @Override
    public boolean isMasterColumnValueInsertable(Object value) {
        if (value != null) {
            return !StringUtil.isEmpty(String.valueOf(value));
        } else {
            return false;
        }
    }


    /**
     * Shared by all instances and by the text, account name and account code columns;
     * initCellEditors gives it a new StringField each time a model is constructed.
     */
    static final LNCellFormat leftCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
    @Override
    public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
        return leftCellFormat;
    }

    @Override
    public Object getValue(int row, int column) {
        return getDetailColumn(column).getValue(getList().get(row));
    }

    /**
     * In placeholder mode the row parameter is ignored: the rows under the placeholder key without
     * row index are counted, a row is created at that count (0 when none exist) and the value is
     * written there. Clearing placeholderKeys afterwards makes getList return the stored rows.
     * Example: typing 100 into the empty value cell creates row 0 and stores 100 in it.
     */
    @Override
    public void setValue(int row, int column, @Nullable Object value) {
        ListEditorColumn editorColumn = getDetailColumn(column);

        if (placeholderKeys != null) {
            final int initSize = this.getValueManager().read().getDetailOutlineRowCount(InstanceDocumentValueManager.createFieldKey(placeholderKeys.get(0).getConceptElementUUID(),placeholderKeys.get(0).getAccountChildFilter(), placeholderKeys.get(0).getDimensionKey()));
            FieldKey fieldKey = InstanceDocumentValueManager.createFieldKey(placeholderKeys.get(0).getConceptElementUUID(),placeholderKeys.get(0).getAccountChildFilter(), placeholderKeys.get(0).getDimensionKey(), initSize);
            this.getValueManager().write().addDetailOutlineRow(fieldKey);

            editorColumn.setValue(fieldKey, value);
            placeholderKeys = null;
        } else
            editorColumn.setValue(getList().get(row), value);

        fireModelChanged();
    }

    @Override
    public LNCellFormat getCellFormat(int row, int column) {
        return getDetailColumn(column).getCellFormat(getList().get(row));
    }

    @Override
    public LNTableCellType getCellType(int row, int column) {
        return getDetailColumn(column).getCellType(getList().get(row));
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @NotNull
    @Override
    public UIText getColumnLabel(int column, int rowSpanning) {
        return getDetailColumn(column).getColumnLabel();
    }

    @Override
    public int getColumnLabelCellSpanning(int column, int rowSpanning) {
        return getDetailColumn(column).getColumnLabelCellSpanning();
    }

    /**
     * The single placeholder row also counts, so the footer is shown in single empty row mode as
     * well.
     */
    @Override
    public boolean hasFooterRow() {
        return !getList().isEmpty();
    }

    /**
     * Columns get the field's own key, not a row key, so footer values are totals of the whole
     * field.
     */
    @Override
    public Object getFooterValue(int column) {
        AbstractInstanceDocumentValueEditorModel panelModel = getPanelModel();
        return getDetailColumn(column).getFooterValue(panelModel.getFieldKey(), panelModel.getValueManager());
    }

    @Override
    public LNCellFormat getFooterCellFormat(int column) {
        return getDetailColumn(column).getFooterCellFormat();
    }

    /**
     * In single empty row mode exactly the one input row is shown: no further empty row can be
     * added and the placeholder row cannot be removed.
     */
    @Override
    public boolean isEmptyRowAddableAfter(int row) {
        return !isSingleEmptyRowMode() && super.isEmptyRowAddableAfter(row);
    }

    @Override
    public boolean isRowRemovable(int row) {
        return !isSingleEmptyRowMode() && super.isRowRemovable(row);
    }

    /**
     * Row and direction are not looked at: moving is refused for the whole list when there is an
     * account child filter, a calculated dimension key, or a concept whose field type is not a
     * plain field.
     */
    @Override
    public boolean isRowMovable(int row, MoveDirection moveDirection) {
        return !((getPanelModel().getFieldKey().getAccountChildFilter() != null)
                || (getPanelModel().getFieldKey().isDimensionKeyCalculated(getValueManager().getTaxonomyCache())
                || !getPanelModel().getFieldKey().getConceptElement (getValueManager().getTaxonomyCache()).getFieldType().isField()));
    }

    /**
     * The displayed key is passed as it is, not mapped to an origin key, together with the target
     * index.
     */
    @Override
    public void moveRow(int row, int newRow) {
        FieldKey fieldKey = getList().get(row);
        getValueManager().write().moveDetailOutlineRow(fieldKey, newRow);
        fireModelChanged();
    }

    /**
     * Called from the constructor; must register every column through addColumn in display order,
     * putting the DimensionColumn at masterColumnIndex when a column calls getDimensionColumn.
     */
    protected abstract void initEditorColumns();

    /**
     * In single empty row mode the same placeholder list instance is returned each time;
     * AddCommentUserAction compares against it by identity.
     */
    @Override
    protected List<FieldKey> getList() {
        if (isSingleEmptyRowMode()) {
            if (placeholderKeys == null) {
                FieldKey fieldKey = getPanelModel().getFieldKey();
                if (hasDrilldown()) {
                    // With a drilldown the row dimension entry is replaced by its leaf element, so
                    // the placeholder key points at a storable element; without one the field's
                    // dimension key is used unchanged.
                    List<UUID> dimensionList = new ArrayList<>(fieldKey.getDimensionKey());
                    DimensionElement rowDimension = getPanelModel().getCubeContext().getRowDimension();
                    int dimKeyIndex = getPanelModel().getFieldKey().getValueEntryElement(getValueManager().getTaxonomyCache()).getDimensionList().indexOf(rowDimension);

                    replaceWithLeafElement(dimensionList, rowDimension, dimKeyIndex);
                    placeholderKeys = Collections.singletonList(InstanceDocumentValueManager.createFieldKey(fieldKey.getConceptElementUUID(), fieldKey.getAccountChildFilter(), dimensionList, 0));
                }
                else {
                    placeholderKeys = Collections.singletonList(InstanceDocumentValueManager.createFieldKey(fieldKey.getConceptElementUUID(), fieldKey.getAccountChildFilter(), fieldKey.getDimensionKey(), 0));
                }
            }
            return placeholderKeys;
        } else {
            return super.getList();
        }
    }

    /**
     * The value manager is told about the sub-entry change for the field's concept before the list
     * listeners are notified.
     */
    @Override
    protected void fireModelChanged() {
        getValueManager().fireValueEntryChanged(getPanelModel().getConceptElement().getElementID(), null,
                AbstractInstanceDocumentValueEditorModel.SUB_ENTRY_CHANGED);
        super.fireModelChanged();
    }

    protected final InstanceDocumentValueManager getValueManager() {
        return getPanelModel().getValueManager();
    }

    /**
     * A drilldown needs a cube context with a row dimension and a value entry element that has
     * drilldown activated.
     */
    boolean hasDrilldown() {
        CubeContext cubeContext = getPanelModel().getCubeContext();
        return (cubeContext != null && cubeContext.getRowDimension() != null && getPanelModel().getFieldKey().getValueEntryElement(getValueManager().getTaxonomyCache()).isDrilldownActivated());
    }

    /**
     * True when the panel concept's field type is calculated or a reference.
     */
    boolean isReferenceOrCalculated() {
        AbstractInstanceDocumentValueEditorModel.DefaultListValueModel panelModel = getPanelModel();
        return (panelModel.getConceptElement().getFieldType().isCalculated() || panelModel.getConceptElement().getFieldType().isReference());
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the registered columns.
     */
    DetailOutlineListEditorColumn getDetailColumn(int columnIndex) {
        return columns.get(columnIndex);
    }

    void addColumn(DetailOutlineListEditorColumn column) {
        columns.add(column);
    }

    /**
     * Without a drilldown no row is locked. With one, a row is locked when it has no row dimension
     * element, when that element is locked for dialog editing, or when its full dimension key,
     * taken as a set, is locked for the row's concept.
     */
    protected boolean isLockedRow(FieldKey fieldKey) {
        if (hasDrilldown()) {
            DimensionElementElement value = (DimensionElementElement) getDimensionColumn().getValue(fieldKey);
            return value == null || getValueManager().isElementLockedFor(value, InstanceDocumentValueManager.LockType.DIALOG_EDITION).isElementLocked() ||
                    getValueManager().isDimensionKeyLockedFor(fieldKey.getConceptElement(getValueManager().getTaxonomyCache()), fieldKey.getDimensionKey() != null ? new HashSet<>(fieldKey.getDimensionKey()) : null, InstanceDocumentValueManager.LockType.DIALOG_EDITION).isElementLocked();
        }
        return false;
    }


    /**
     * Check if the model should display a single empty row for input or in fact display all existing rows.
     * @return <code>true</code> if a single empty row should be displayed, <code>false</code> otherwise.
     */
    private boolean isSingleEmptyRowMode() {
        // Compares against super.getList so it does not recurse into the overridden getList.
        // Single empty row mode needs a concept with a plain field type and no stored rows, plus
        // either an account child filter or a drilldown concept with SINGLE_ITEM detail outline
        // and a cube row dimension.
        ConceptElement conceptElement = getPanelModel().getFieldKey().getConceptElement(getValueManager().getTaxonomyCache());
        return conceptElement.getFieldType().isField() &&
                super.getList().isEmpty() &&
                (getPanelModel().getFieldKey().getAccountChildFilter() != null ||
                        (conceptElement.isDrilldownActivated() &&
                                conceptElement.getDetailOutline() == DetailOutlineEnum.SINGLE_ITEM &&
                                getPanelModel().getCubeContext() != null &&
                                getPanelModel().getCubeContext().getRowDimension() != null));
    }


    /**
     * Shared by DebitCreditColumn and TransactionDebitCreditColumn.
     */
    private final static LNTableCellType debitCreditCellType = new LNTableCellType("debitCredit");
    /**
     * Shared format with the debit/credit editor, used by DebitCreditColumn and
     * TransactionDebitCreditColumn.
     */
    private static final LNCellFormat centerCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();

    /**
     * The formats are static, so each new model replaces their editors, and every instance then
     * uses the editors made last.
     */
    private void initCellEditors() {
        centerCellFormat.setCellEditor(InstanceDocumentEditorUtil.createDebitCreditRestrictedStringField());
        leftCellFormat.setCellEditor(new StringField());
    }

    /**
     * Shows and edits each row's value in the local currency and marks cells that have comments in
     * the base comment kind.
     */
    class ValueColumn implements DetailOutlineListEditorColumn {
        private final static int MIN_COLUMN_WIDTH = 50;
        private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
        private final InstanceDocumentCurrency localCurrency;
        private final DebitCreditConf debitCreditConf;
        private final boolean editable;
        private final boolean showTitleCurrency;

        /**
         * The currency and debit/credit configuration are read once here, so the label and label
         * spanning do not follow later changes; getCellType reads the decimal digits again on each
         * call.
         */
        ValueColumn(boolean editable, boolean showTitleCurrency) {
            this.editable = editable;
            this.showTitleCurrency = showTitleCurrency;
            InstanceDocumentValueManager valueManager = getValueManager();
            localCurrency = valueManager.getLocalCurrency();
            debitCreditConf = getPanelModel().getConceptElement().getDebitCreditConf();
            // Number editor with the local currency's decimal digits and no lower or upper limit.
            cellFormat.setCellEditor(new FormattedNumberField(new FormattedNumber(0L, valueManager.getLocalCurrency().getDecimalDigits(), false), Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
        }

        @Override
        public @NotNull UIText getColumnLabel() {
            if (showTitleCurrency) {
                return UIText.textDE("Wert in %1").param("%1", localCurrency.getCurrencyName()).build();
            } else {
                return UIText.DE("Wert");
            }
        }

        /**
         * An editable column uses its editor format only for rows that have a row dimension
         * element and are not locked; other rows get a fresh format without an editor. A
         * non-editable column always returns its own format.
         */
        @Override
        public LNCellFormat getCellFormat(FieldKey fieldKey) {
            LNCellFormat cellFormat;
            if (editable) {
                cellFormat = (getDimensionColumn().getValue(fieldKey) != null && !isLockedRow(fieldKey)) ? this.cellFormat : LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
            } else  {
                cellFormat = this.cellFormat;
            }

            // The comment state is queried in the base comment kind, because
            // isTransactionCommentColumn is false here.
            InstanceDocumentCommentManager.CommentState state = getValueManager().comment().hasCommentForDetailOutlineRow(fieldKey, isTransactionCommentColumn());
            if (state != InstanceDocumentCommentManager.CommentState.NONE) {
                // Cloned before the corner is set so the shared format is not changed; a row's own
                // comment shows a red corner, an inherited one a gray corner, both in border slot
                // 4.
                cellFormat = cellFormat.cloneFormat();
                switch (state) {
                    case COMMENT:
                        cellFormat.setBorderStyle(4, LNCellBorderStyle.RED_CORNER);
                        break;
                    case INHERIT_COMMENT:
                        cellFormat.setBorderStyle(4, LNCellBorderStyle.GRAY_CORNER);
                }
            }
            return cellFormat;
        }

        @Override
        public Object getValue(FieldKey fieldKey) {
            return getValueManager().read().getDisplayValue(fieldKey);
        }

        @Override
        public void setValue(FieldKey fieldKey, Object value) {
           getValueManager().write().setDisplayValue(fieldKey, value);
        }

        @Override
        public LNTableCellType getCellType(FieldKey fieldKey) {
            return DataType.DECIMAL_NUMBER.getCellType(getValueManager().getLocalCurrency().getDecimalDigits());
        }

        /**
         * The label covers two cells when the concept uses the debit/credit look.
         */
        @Override
        public int getColumnLabelCellSpanning() {
            return debitCreditConf.isDebitCreditLookAndFeel() ? 2 : 1;
        }

        /**
         * Both parameters are ignored; the field's total display value is read under the panel's
         * own key.
         */
        @Override
        public Object getFooterValue(FieldKey fieldKey, InstanceDocumentValueManager valueManager) {
            return getValueManager().read().getDisplayValue(getPanelModel().getFieldKey());
        }

        @Override
        public LNCellFormat getFooterCellFormat() {
            return CELL_FORMAT_FOOTER_VALUE;
        }

        /**
         * Returns its own index; the debit/credit columns return one less and AggregationColumn
         * two less.
         */
        @Override
        public int getColumnIndexToAdjust(int internalIndex) {
            return internalIndex;
        }

        /**
         * Example: a width of 30 becomes 50, a width of 80 stays 80.
         */
        @Override
        public int getColumnWidth(int currentWidth, UIScaleContext uiScaleContext) {
            // Keep a minimum width for the number value column.
            return Math.max(currentWidth, MIN_COLUMN_WIDTH);
        }

        @Override
        public boolean isCommentable() {
            return true;
        }

        @Override
        public boolean isTransactionCommentColumn() {
            return false;
        }

        /**
         * Reads comments of the displayed row at index in the base comment kind; getCommentForCell
         * has already checked the index range.
         */
        @Override
        public String getComment(int index) {
            return getValueManager().comment().getAllCommentsForDetailOutlineRow(getList().get(index), isTransactionCommentColumn());
        }
    }

    /**
     * Shows each row's debit/credit indicator as a string, edited through the shared centered
     * format.
     */
    class DebitCreditColumn implements DetailOutlineListEditorColumn {
        private final boolean editable;

        DebitCreditColumn(boolean editable) {
            this.editable = editable;
        }

        @Override
        public @NotNull UIText getColumnLabel() {
            return UIText.NIL;
        }

        /**
         * Same rule as ValueColumn: with editing on, only rows with a row dimension element that
         * are not locked get the editor.
         */
        @Override
        public LNCellFormat getCellFormat(FieldKey fieldKey) {
            if (editable) {
                return (getDimensionColumn().getValue(fieldKey) != null && !isLockedRow(fieldKey)) ? centerCellFormat : LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
            }
            return centerCellFormat;
        }

        @Override
       public Object getValue(FieldKey fieldKey) {
            return getValueManager().read().getDebitCredit(fieldKey);
        }

        @Override
        public void setValue(FieldKey fieldKey, Object value) {
            // The value is cast to String, so any other type throws a ClassCastException.
            getValueManager().write().setDebitCredit(fieldKey, (String) value);
        }

        @Override
        public LNTableCellType getCellType(FieldKey fieldKey) {
            return debitCreditCellType;
        }

        @Override
        public int getColumnLabelCellSpanning() {
            return 1;
        }

        @Override
        public Object getFooterValue(FieldKey fieldKey, InstanceDocumentValueManager valueManager) {
            // Footer shows the debit/credit of the whole field, read under the panel's key.
            return getValueManager().read().getDebitCredit(getPanelModel().getFieldKey());
        }

        @Override
        public LNCellFormat getFooterCellFormat() {
            return CELL_FORMAT_FOOTER_DEBIT_CREDIT;
        }

        @Override
        public int getColumnIndexToAdjust(int internalIndex) {
            return internalIndex - 1;
        }

        /**
         * Width comes from the locale settings and ignores the current width.
         */
        @Override
        public int getColumnWidth(int currentWidth, UIScaleContext uiScaleContext) {
            return UILocaleManager.getInstance().calcActualDebitCreditWidth();
        }
    }

    /**
     * Shows each row's element of the cube row dimension and lets the user choose another visible
     * element, which moves the row's stored values to that element.
     */
    class DimensionColumn implements DetailOutlineListEditorColumn {
        private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        private final LNTableCellType cellType = new LNTableCellType("dimensionType");
        private final int dimensionIndex;
        private final DimensionElement rowDimension;
        private final DimensionElementElementInterface dimensionElement;
        private final boolean showFooter;
        private final List<DimensionElementElement> elements;

        /**
         * Requires a cube context with a row dimension, as the assertions state.
         */
        DimensionColumn(boolean showFooter) {
            this.showFooter = showFooter;
            CubeContext cubeContext = getPanelModel().getCubeContext();
            //It is now necessary that a cubeContext and RowDimension exists, because the caller should check before it is used.
            assert cubeContext != null;

            this.rowDimension = cubeContext.getRowDimension();
            //It is necessary that RowDimension is not null, because it is used.
            assert rowDimension != null;

            // Position of the row dimension inside the field's dimension key, used for every later
            // read and write of that entry.
            this.dimensionIndex = getPanelModel().getFieldKey().getValueEntryElement(getValueManager().getTaxonomyCache()).getDimensionList().indexOf(rowDimension);

            InstanceDocumentValueManager valueManager = getValueManager();
            TaxonomyDependencyCache taxonomyCache = valueManager.getTaxonomyCache();

            dimensionElement = getValueManager().getTaxonomyCache().getDimensionElementForUUID(getPanelModel().getFieldKey().getDimensionKey().get(dimensionIndex));
            // When the field's entry is a calculated element, only elements under it are offered;
            // otherwise all elements of the row dimension. Both are limited to elements visible in
            // the cube context.
            elements = (dimensionElement.isCalculated() ?
                    taxonomyCache.getAllDimensionElementElements(dimensionElement.getElementID()) :
                    taxonomyCache.getAllDimensionElementElements(rowDimension.getElementID()))
                    .stream().filter(dee -> RowDimensionManager.isVisibleElement(dee, cubeContext)).collect(Collectors.toList());

            // Orders by tree position: the tree is walked from the start and whichever element is
            // met first sorts first. Example: tree order A, B, C; comparing C with A meets A first
            // and returns 1, so A comes before C. Each comparison walks the tree again from its
            // start.
            elements.sort((o1, o2) -> {
                Iterator iter = (dimensionElement.isCalculated()) ? dimensionElement.getTreeIterator() : rowDimension.getTreeIterator();
                while (iter.hasNext()) {
                    AbstractDOMNode node = (AbstractDOMNode) iter.next();
                    if (node.equals(o1))
                        return -1;
                    else if (node.equals(o2))
                        return 1;
                }

                return 0;
            });


            // A choice is refused when the element itself is locked for dialog editing or when the
            // dimension key it would create is locked for the concept.
            SelectionFieldValidator selectionFieldValidator = selection -> {
                DimensionElementElement dimensionElementElement = (DimensionElementElement) selection;

                if (valueManager.isElementLockedFor(dimensionElementElement, InstanceDocumentValueManager.LockType.DIALOG_EDITION).isElementLocked()) {
                    throw new SelectionException(UIText.DE("Schreibgesch\u00fctztes Dimensionselement! Bitte w\u00e4hlen Sie ein anderes Dimensionselement!"));
                }

                HashSet<UUID> lockedDimensionElements = new HashSet<>();
                try {
                    getPanelModel().getFieldKey().getDimensionKey().forEach(uuid -> {
                        // Builds the key that would result: entries of the same dimension as the
                        // chosen element are replaced by it, all others are kept. Example: key
                        // [R1, P1] and choosing P2 from P1's dimension checks the set {R1, P2}.
                        if (uuid != null && valueManager.getTaxonomyCache().getDimensionElementForUUID(uuid).getParentDimension().equals(dimensionElementElement.getParentDimension()))  {
                            lockedDimensionElements.add(dimensionElementElement.getUUID());
                        } else {
                            lockedDimensionElements.add(uuid);
                        }
                    });
                    if (valueManager.isDimensionKeyLockedFor(getPanelModel().getFieldKey().getConceptElement(getValueManager().getTaxonomyCache()), lockedDimensionElements, InstanceDocumentValueManager.LockType.DIALOG_EDITION).isElementLocked()) {
                        throw new SelectionException(UIText.DE("Schreibgesch\u00fctztes Dimensionselement! Bitte w\u00e4hlen Sie ein anderes Dimensionselement!"));
                    }
                } catch (SelectionException selectionException) {
                    throw selectionException;
                }
            };

            // The editor offers only the sorted, visible elements and runs the lock check on each
            // choice.
            ListSelectionField cellEditor = new ListSelectionField(elements, selectionFieldValidator);

            cellFormat.setCellEditor(cellEditor);
        }

        @Override
        public @NotNull UIText getColumnLabel() {
            return UIText.GLOBAL(rowDimension.toString());
        }

        /**
         * The placeholder row shows the leaf element its key would get. A row whose key holds a
         * calculated element shows the element of its origin row; other rows show the element in
         * their own key.
         */
        @Override
        public @Nullable Object getValue(FieldKey fieldKey) {
            if (placeholderKeys != null && placeholderKeys.get(0).equals(fieldKey)) {
                List<UUID> uuids = new ArrayList<>(fieldKey.getDimensionKey());
                replaceWithLeafElement(uuids, rowDimension, dimensionIndex);
                return getValueManager().getTaxonomyCache().getDimensionElementForUUID(uuids.get(dimensionIndex));
            }

            if (getValueManager().getTaxonomyCache().getDimensionElementForUUID(fieldKey.getDimensionKey().get(dimensionIndex)).isCalculated() ) {
                return getValueManager().getTaxonomyCache().getDimensionElementForUUID(getValueManager().getDetailOriginFieldKey(fieldKey).getDimensionKey().get(dimensionIndex));
            }

            return getValueManager().getTaxonomyCache().getDimensionElementForUUID(fieldKey.getDimensionKey().get(dimensionIndex));
        }

        /**
         * Null values are ignored. The stored origin row is moved, not the displayed key: the
         * origin dimension key is copied, its row dimension entry is set to the resolved element,
         * and the target key is built from the concept UUID and that key only.
         */
        @Override
        public void setValue(FieldKey fieldKey, Object value) {
            if (value == null)
                return;

            fieldKey = getValueManager().getDetailOriginFieldKey(fieldKey);

            List<UUID> key = new ArrayList<>(fieldKey.getDimensionKey());
            DimensionElementElementInterface dimElem = resolveElement(value);
            // Values that cannot be resolved to a row dimension element leave the row unchanged.
            if (dimElem == null) {
                return;
            }

            key.set(dimensionIndex, dimElem.getUUID());
            FieldKey targetFieldKey = InstanceDocumentValueManager.createFieldKey (fieldKey.getConceptElementUUID(), key);
            changeEntryRowDimElement(fieldKey, targetFieldKey);
            fireModelChanged();
        }

        /**
         * Returns an element of the row dimension directly. An element of another dimension is
         * matched by identifier against the row dimension tree; anything that is not a
         * DimensionElementElement gives null.
         */
        @Nullable
        private DimensionElementElementInterface resolveElement(Object value) {
            if (value instanceof DimensionElementElement) {
                if (((DimensionElementElement) value).getParentDimension().equals(rowDimension)) {
                   return (DimensionElementElementInterface) value;
                }

                Iterator iter = rowDimension.getTreeIterator();
                while (iter.hasNext()) {
                    AbstractDOMNode node = (AbstractDOMNode) iter.next();
                    if (node.getIdentifier().equals(((DimensionElementElement) value).getIdentifier())) {
                        return  (DimensionElementElementInterface) node;
                    }
                }
            }
            return null;
        }

        @Override
        public LNTableCellType getCellType(FieldKey fieldKey) {
            return cellType;
        }

        /**
         * The placeholder row (compared by identity) is read-only. Other rows can be edited when
         * the field has no dimension key, or when each key entry belonging to the row dimension is
         * the dimension itself or a folder element; an empty match also counts. Locked rows never
         * get the editor.
         */
        @Override
        public LNCellFormat getCellFormat(FieldKey fieldKey) {
            boolean editable = false;

            if (placeholderKeys != null && fieldKey == placeholderKeys.get(0)) {
                editable = false;
            } else if (getPanelModel().getFieldKey().getDimensionKey() != null && getPanelModel().getFieldKey().getDimensionKey()
                    .stream()
                    .map(uuid -> getValueManager().getTaxonomyCache().getDimensionElementForUUID(uuid))
                    .filter(dimensionElementElementInterface -> dimensionElementElementInterface.getParentDimension().equals(rowDimension))
                    .allMatch(dimensionElementElementInterface -> dimensionElementElementInterface instanceof DimensionElement || dimensionElementElementInterface instanceof DimensionFolderElement)) {
                editable = true;
            }
            else if (getPanelModel().getFieldKey().getDimensionKey() == null) {
                editable = true;
            }

            return editable && !isLockedRow(fieldKey) ? cellFormat : NO_CELL_EDITOR_CELL_FORMAT;
        }

        @Override
        public int getColumnLabelCellSpanning() {
            return 1;
        }

        /**
         * With showFooter on, this column shows the sum label in the footer.
         */
        @Override
        public Object getFooterValue(FieldKey fieldKey, InstanceDocumentValueManager valueManager) {
            return showFooter ? UIText.DE("Summe") : null;
        }

        @Override
        public LNCellFormat getFooterCellFormat() {
            return CELL_FORMAT_FOOTER_MAIN;
        }

        @Override
        public int getColumnIndexToAdjust(int internalIndex) {
            return internalIndex;
        }

        @Override
        public int getColumnWidth(int currentWidth, UIScaleContext uiScaleContext) {
            return currentWidth;
        }
    }

    /**
     * Will change the row dim element for all fields of the entry row.
     *
     * @param originFieldKey the key of the entry row to move
     * @param targetFieldKey the key with the new row dimension element
     */
    public void changeEntryRowDimElement (FieldKey originFieldKey, FieldKey targetFieldKey) {
        // The value manager moves every value of the entry row to the target key and returns the
        // new key, which selectRowFor then selects; this needs the listEditor field to be set.
        selectRowFor(getValueManager().write().moveDetailOutlineRowToOtherDimKey(originFieldKey, targetFieldKey));
    }

    /**
     * Opens a dialog in which a comment can be entered via keyboard.
     * The new comment is added to the comments of the focused row.
     *
     * Only visible for commentable cells that have a value.
     */
    private final class AddCommentUserAction extends ListEditorUserAction {
        /**
         * The editor the action was created for; isVisible reads the focused cell from it.
         */
        private final ListEditor listEditor;

        protected AddCommentUserAction(ListEditor listEditor) {
            super(listEditor, UIName.DE("Kommentar anlegen"), Symbol.createCascadingSymbol(Symbol.DESCRIPTION_16, Symbol.SMALL_EDIT_16), null);
            this.listEditor = listEditor;
        }

        /**
         * Nothing happens when the focused row lies past the list end or when only the placeholder
         * row is shown, since a comment needs a stored row.
         */
        @Override
        protected void execute(ListEditorSelection listEditorSelection) {
            int row = listEditorSelection.getFocusedRow();
            if (row >= getList().size()) {
                return;
            }

            if (getList() != placeholderKeys) {
                FormPanel formPanel = new FormPanel(true);
                LNTextArea textArea = new LNTextArea();
                LNScrollPane scrollPane = LNScrollPane.create();
                scrollPane.setViewportView(textArea);
                scrollPane.setPreferredSize(new Dimension(300, 100));

                formPanel.add(0, 0, scrollPane, FormPanel.BOTH_FILL);
                formPanel.addColToFillIfSpaceAvailable(0);
                formPanel.addRowToFillIfSpaceAvailable(0);

                XDialog dialog = DialogBuilder.forOKCancel(getUIContext())
                        .title(UIText.DE("Kommentar anlegen"))
                        .content(formPanel)
                        .owner(getUIContext().getXWindow())
                        .create();
                dialog.show();

                if (!dialog.isCanceled()) {
                    // Trailing empty lines and surrounding whitespace are removed; a comment left
                    // empty shows an error and nothing is stored.
                    String comment = StringUtil.trimAndRemoveLastEmptyLines(textArea.getText());
                    if (comment.isEmpty()) {
                        LNOptionPane.showErrorMessage(getUIContext().getXWindow(), UIText.DE("Eigenschaften"), UIText.DE("Bitte geben Sie einen Kommentar an."));
                        return;
                    }

                    FieldKey key = getList().get(row);
                    // The focused column picks the comment kind: the transaction value column
                    // stores it for the transaction currency value, any other column for the base
                    // value.
                    if (getDetailColumn(listEditorSelection.getFocusedColumn()).isTransactionCommentColumn()) {
                        getValueManager().comment().addCommentForTransactionCurrencyValue(key, comment);
                    } else {
                        getValueManager().comment().addComment(key, comment);
                    }

                    fireModelChanged();
                }
            }
        }

        /**
         * Always usable; isVisible alone decides whether the action is offered.
         */
        @Override
        protected boolean isUsable(ListEditorSelection listEditorSelection) {
            return true;
        }

        @Override
        protected void fillPopupMenu(UserActionList result, LNTableContext context) {
            super.fillPopupMenu(result, context);
        }

        /**
         * Shown only when a cell has focus, its column is commentable, its row is inside the list
         * and the column has a value for that row.
         */
        @Override
        protected boolean isVisible(boolean isVisibleOnToolbar) {
            LNTableCell focusedCell = listEditor.getFocusedCell();

            if (focusedCell != null) {
                DetailOutlineListEditorColumn column = getDetailColumn(focusedCell.getColumn());
                return column.isCommentable() && focusedCell.getRow() < getList().size() && column.getValue(getList().get(focusedCell.getRow())) != null;
            }

            return false;
        }

        @Override
        public Location getLocation() {
            return Location.POPUP;
        }

        @Override
        public LNKeyStroke getAccelerator() {
            return LNKeyStroke.NEW;
        }
    }

    /**
     * Will delegate to a ShowCommentUserAction.
     */
    public final class CommentDisplayDelegatingUserAction extends ListEditorUserAction {
        /**
         * Wraps a ShowCommentUserAction for the panel's field key, so it shows the comments of the
         * whole field, not of the focused row.
         */
        private final ShowCommentUserAction commentAction;

        /**
         * The superclass call takes the outer listEditor field, not a parameter, so it gets
         * whatever editor was set before creation.
         */
        public CommentDisplayDelegatingUserAction(UIContext uiContext,FieldKey fieldKey, InstanceDocumentValueManager valueManager) {
            super(listEditor, UIText.DE("Kommentare anzeigen"), Symbol.DESCRIPTION_16, null);

            commentAction = new ShowCommentUserAction(uiContext, fieldKey, valueManager );
        }

        @Override
        protected void execute(ListEditorSelection listEditorSelection) {
            // The list editor selection is not passed on; the wrapped action runs with null.
            commentAction.executeNow(null);
        }

        @Override
        protected boolean isUsable(ListEditorSelection listEditorSelection) {
            return true;
        }

        @Override
        protected boolean isVisible(boolean isVisibleOnToolbar) {
            return true;
        }

        @Override
        public Location getLocation() {
            return Location.POPUP;
        }

        @Override
        public LNKeyStroke getAccelerator() {
            return LNKeyStroke.CTRL_SHIFT_SPACE;
        }

        @Override
        protected void fillPopupMenu(UserActionList result, LNTableContext context) {
            super.fillPopupMenu(result, context);
        }

    }

    /**
     * Debit/credit indicator for the value in transaction currency; has no label and no footer
     * value.
     */
    class TransactionDebitCreditColumn implements DetailOutlineListEditorColumn {
        @Override
        public LNCellFormat getCellFormat(FieldKey fieldKey) {
            // Rows get the editor only when they have a transaction currency and are not locked.
            return getValueManager().read().getDetailTransactionCurrency(fieldKey) != null && !isLockedRow(fieldKey) ? centerCellFormat : NO_CELL_EDITOR_CELL_FORMAT;
        }

        @Override
        public Object getValue(FieldKey fieldKey) {
            return getValueManager().read().getDetailTransactionCurrencyDebitCredit(fieldKey);
        }

        @Override
        public void setValue(FieldKey fieldKey, Object value) {
            getValueManager().write().setDetailTransactionCurrencyDebitCredit(fieldKey, (String) value);
        }

        @Override
        public LNTableCellType getCellType(FieldKey fieldKey) {
            return debitCreditCellType;
        }

        @Override
        public int getColumnLabelCellSpanning() {
            return 1;
        }

        @Override
        public Object getFooterValue(FieldKey fieldKey, InstanceDocumentValueManager valueManager) {
            return null;
        }

        @Override
        public LNCellFormat getFooterCellFormat() {
            return CELL_FORMAT_FOOTER_DEBIT_CREDIT;
        }

        @Override
        public @NotNull UIText getColumnLabel() {
            return UIText.NIL;
        }

        @Override
        public int getColumnIndexToAdjust(int internalIndex) {
            return internalIndex - 1;
        }

        @Override
        public int getColumnWidth(int currentWidth, UIScaleContext uiScaleContext) {
            return UILocaleManager.getInstance().calcActualDebitCreditWidth();
        }
    }

    /**
     * Shows and edits each row's value in its transaction currency and marks its comments in the
     * transaction comment kind.
     */
    class TransactionValueColumn implements DetailOutlineListEditorColumn {
        private final static int MIN_COLUMN_WIDTH = 50;

        @Override
        public @NotNull UIText getColumnLabel() {
            return UIText.DE("Wert in TW");
        }

        @Override
        public LNCellFormat getCellFormat(FieldKey fieldKey) {
            LNCellFormat cellFormat;

            // Locked rows get a format without an editor; other rows get a format built on each
            // call to match their own currency.
            if (isLockedRow(fieldKey)) {
                 cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
            } else {
                cellFormat = createValueCellFormat(getValueManager().read().getDetailTransactionCurrency(fieldKey));
            }
            // Queried in the transaction comment kind; as in ValueColumn, the format is cloned
            // before a corner is set.
            InstanceDocumentCommentManager.CommentState state = getValueManager().comment().hasCommentForDetailOutlineRow(fieldKey, isTransactionCommentColumn());
            if (state != InstanceDocumentCommentManager.CommentState.NONE) {
                cellFormat = cellFormat.cloneFormat();
                switch (state) {
                    case COMMENT:
                        cellFormat.setBorderStyle(4, LNCellBorderStyle.RED_CORNER);
                        break;
                    case INHERIT_COMMENT:
                        cellFormat.setBorderStyle(4, LNCellBorderStyle.GRAY_CORNER);
                }
            }
            return cellFormat;
        }

        @Override
        public Object getValue(FieldKey fieldKey) {
            return getValueManager().read().getDetailTransactionCurrencyDisplayValue(fieldKey);
        }

        @Override
        public void setValue(FieldKey fieldKey, Object value) {
            getValueManager().write().setDetailTransactionCurrencyDisplayValue(fieldKey, (FormattedNumber) value);
        }

        @Override
        public LNTableCellType getCellType(FieldKey fieldKey) {
            // The number cell type follows the row's currency digits; a row without a transaction
            // currency gets a type without copy and paste support.
            InstanceDocumentCurrency currency = getValueManager().read().getDetailTransactionCurrency(fieldKey);
            if (currency != null) {
                return DataType.DECIMAL_NUMBER.getCellType(currency.getDecimalDigits());
            }
            return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
        }

        @Override
        public int getColumnLabelCellSpanning() {
            return getPanelModel().getConceptElement().getDebitCreditConf().isDebitCreditLookAndFeel() ? 2 : 1;
        }

        @Override
        public Object getFooterValue(FieldKey fieldKey, InstanceDocumentValueManager valueManager) {
            // The value in transaction currency is only shown per row, not in the footer.
            return null;
        }

        @Override
        public LNCellFormat getFooterCellFormat() {
            return CELL_FORMAT_FOOTER_VALUE;
        }

        /**
         * Only a known currency gets a number editor, with its decimal digits and no limits;
         * without a currency the cell cannot be edited.
         */
        private LNCellFormat createValueCellFormat(InstanceDocumentCurrency instanceDocumentCurrency) {
            LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT.cloneFormat();
            if (instanceDocumentCurrency != null) {
                cellFormat.setCellEditor(new FormattedNumberField(
                        new FormattedNumber(0L, instanceDocumentCurrency.getDecimalDigits(), false),
                        Double.NEGATIVE_INFINITY, Double.POSITIVE_INFINITY));
            }
            return cellFormat;
        }

        @Override
        public int getColumnIndexToAdjust(int internalIndex) {
            return internalIndex;
        }

        @Override
        public int getColumnWidth(int currentWidth, UIScaleContext uiScaleContext) {
            return Math.max(currentWidth, MIN_COLUMN_WIDTH);
        }

        @Override
        public boolean isCommentable() {
            return true;
        }

        @Override
        public boolean isTransactionCommentColumn() {
            return true;
        }

        @Override
        public String getComment(int index) {
            return getValueManager().comment().getAllCommentsForDetailOutlineRow(getList().get(index), isTransactionCommentColumn());
        }
    }

    /**
     * Shows and edits each row's transaction currency, chosen from the currencies the value
     * manager offered when the column was built.
     */
    class TransactionCurrencyColumn implements DetailOutlineListEditorColumn {

        private final LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
        private final LNTableCellType cellType = new LNTableCellType("currencyType");
        private final boolean editable;
        private final boolean showFooter;

        TransactionCurrencyColumn(boolean editable, boolean showFooter) {
            this.editable = editable;
            this.showFooter = showFooter;
            ListSelectionField cellEditor = new ListSelectionField(getValueManager().getTransactionCurrencies());
            cellFormat.setCellEditor(cellEditor);
        }

        @Override
        public @NotNull UIText getColumnLabel() {
            return UIText.DE("Transaktionsw\u00e4hrung (TW)");
        }

        @Override
        public LNCellFormat getCellFormat(FieldKey fieldKey) {
            if (editable) {
                return (getDimensionColumn().getValue(fieldKey) != null && !isLockedRow(fieldKey)) ? cellFormat : LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
            }
            return cellFormat;
        }

        @Override
        public Object getValue(FieldKey fieldKey) {
            return getValueManager().read().getDetailTransactionCurrency(fieldKey);
        }

        @Override
        public void setValue(FieldKey fieldKey, Object value) {
            // The chosen or pasted currency first passes through the helper of
            // ValuePerTransactionCurrencyListEditorModel, and its result is what gets stored.
            value = ValuePerTransactionCurrencyListEditorModel.handlePastedTransactionCurrencies((InstanceDocumentCurrency) value, getPanelModel().getValueManager());
            setTransactionCurrency(fieldKey, (InstanceDocumentCurrency) value);
        }

        @Override
        public LNTableCellType getCellType(FieldKey fieldKey) {
            return cellType;
        }

        @Override
        public int getColumnLabelCellSpanning() {
            return 1;
        }

        @Override
        public Object getFooterValue(FieldKey fieldKey, InstanceDocumentValueManager valueManager) {
            return showFooter ? UIText.DE("Summe") : null;
        }

        @Override
        public LNCellFormat getFooterCellFormat() {
            return CELL_FORMAT_FOOTER_MAIN;
        }

        @Override
        public int getColumnIndexToAdjust(int internalIndex) {
            return internalIndex;
        }

        @Override
        public int getColumnWidth(int currentWidth, UIScaleContext uiScaleContext) {
            return currentWidth;
        }

        /**
         * A null currency clears it. When a row with a stored calculation value changes to a
         * currency with a different number of decimal digits, the calculation value is rebuilt
         * with the new digits, keeping its double value and show-zero flag. Example: 12.345 stored
         * with three digits, then switched to a two-digit currency, is rebuilt from 12.345 with
         * two digits.
         */
        private void setTransactionCurrency(FieldKey fieldKey, InstanceDocumentCurrency newValue) {
            InstanceDocumentCurrency oldValue = getValueManager().read().getDetailTransactionCurrency(fieldKey);
            FormattedNumber calculationValue = getValueManager().read().getDetailTransactionCurrencyCalculationValue(fieldKey);

            if (newValue == null) {
                getValueManager().write().setDetailTransactionCurrency(fieldKey, null);
            } else if (oldValue != null && calculationValue != null && oldValue.getDecimalDigits() != newValue.getDecimalDigits()) {
                FormattedNumber newCalculationValue = new FormattedNumber(calculationValue.doubleValue(), newValue.getDecimalDigits(), calculationValue.isShowZero());
                getValueManager().write().setDetailTransactionCurrency(fieldKey, newValue);
                getValueManager().write().setDetailTransactionCurrencyCalculationValue(fieldKey, newCalculationValue);
            } else {
                getValueManager().write().setDetailTransactionCurrency(fieldKey, newValue);
            }
        }
    }


    /**
     * Read-only marker column: shows "-" for rows whose aggregation type is MINUS and nothing
     * otherwise.
     */
    class AggregationColumn implements DetailOutlineListEditorColumn {
        /**
         * Ten units scaled by the font zoom factor and cut to int. Example: a zoom of 1.5 gives
         * 15, a zoom of 1.25 gives 12.
         */
        private final int width = (int) (5 * 2 * UILocaleManager.getInstance().getUIFontSize().getZoomFactor());

        public @NotNull UIText getColumnLabel() {
            return UIText.NIL;
        }

        @Override
        public Object getValue(FieldKey fieldKey) {
            return Util.equals(getValueManager().read().getDetailAggregationtype(fieldKey), AggregationType.MINUS) ? "-" : null;
        }

        @Override
        public void setValue(FieldKey fieldKey, Object value) {
            // Writing is refused; the column only displays the aggregation type.
            throw new UnsupportedOperationException();
        }

        @Override
        public LNTableCellType getCellType(FieldKey fieldKey) {
            return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
        }

        @Override
        public LNCellFormat getCellFormat(FieldKey fieldKey) {
            return null;
        }

        @Override
        public int getColumnLabelCellSpanning() {
            return 1;
        }

        @Override
        public Object getFooterValue(FieldKey fieldKey, InstanceDocumentValueManager valueManager) {
            return null;
        }

        @Override
        public LNCellFormat getFooterCellFormat() {
            return CELL_FORMAT_FOOTER_MAIN;
        }

        @Override
        public int getColumnIndexToAdjust(int internalIndex) {
            return internalIndex - 2;
        }

        @Override
        public int getColumnWidth(int currentWidth, UIScaleContext uiScaleContext) {
            return width;
        }
    }

    /**
     * Account name of each row; in placeholder mode it comes from the key's account child filter.
     */
    class AccountNameColumn implements DetailOutlineListEditorColumn {

        @Override
        public @NotNull UIText getColumnLabel() {
            return UIText.DE("Bezeichnung");
        }

        @Override
        public Object getValue(FieldKey fieldKey) {
            if (placeholderKeys != null) {
                return fieldKey.getAccountChildFilter() == null ? null : fieldKey.getAccountChildFilter().getAccountName();
            }
            return getValueManager().read().getDetailAccountName(fieldKey);
        }

        @Override
        public void setValue(FieldKey fieldKey, Object value) {
            getValueManager().write().setDetailAccountName(fieldKey, (String) value);
        }

        @Override
        public LNTableCellType getCellType(FieldKey fieldKey) {
            return LNTableCellType.STRING_CELL_TYPE;
        }

        @Override
        public LNCellFormat getCellFormat(FieldKey fieldKey) {
            // Editable only for plain FIELD concepts on rows without an account child filter;
            // filtered rows take their name from the filter.
            return (fieldKey.getConceptElement(getValueManager().getTaxonomyCache()).getFieldType() == FieldType.FIELD && fieldKey.getAccountChildFilter() == null) ? AbstractDetailOutlineListEditorModel.leftCellFormat : NO_CELL_EDITOR_CELL_FORMAT;
        }

        @Override
        public int getColumnLabelCellSpanning() {
            return 1;
        }

        @Override
        public Object getFooterValue(FieldKey fieldKey, InstanceDocumentValueManager valueManager) {
            return null;
        }

        @Override
        public LNCellFormat getFooterCellFormat() {
            return CELL_FORMAT_FOOTER_MAIN;
        }

        @Override
        public int getColumnIndexToAdjust(int internalIndex) {
            return internalIndex;
        }

        @Override
        public int getColumnWidth(int currentWidth, UIScaleContext uiScaleContext) {
            return currentWidth;
        }
    }

    /**
     * Account code of each row, read from the key's account child filter in placeholder mode, with
     * an optional sum label in the footer.
     */
    class AccountCodeColumn implements DetailOutlineListEditorColumn {
        private final boolean showFooter;

        AccountCodeColumn(boolean showFooter) {
            this.showFooter = showFooter;
        }

        @Override
        public @NotNull UIText getColumnLabel() {
            return UIText.DE("Konto");
        }

        @Override
        public Object getValue(FieldKey fieldKey) {
            if (placeholderKeys != null) {
                return fieldKey.getAccountChildFilter() == null ? null : fieldKey.getAccountChildFilter().getAccountCode();
            }
            return getValueManager().read().getDetailAccountCode(fieldKey);
        }

        @Override
        public void setValue(FieldKey fieldKey, Object value) {
            getValueManager().write().setDetailAccountCode(fieldKey, (String) value);
        }

        @Override
        public LNTableCellType getCellType(FieldKey fieldKey) {
            return LNTableCellType.STRING_CELL_TYPE;
        }

        @Override
        public LNCellFormat getCellFormat(FieldKey fieldKey) {
            // Same edit rule as the account name: plain FIELD concept and no account child filter
            // on the row.
            return (fieldKey.getConceptElement(getValueManager().getTaxonomyCache()).getFieldType() == FieldType.FIELD && fieldKey.getAccountChildFilter() == null) ? AbstractDetailOutlineListEditorModel.leftCellFormat : NO_CELL_EDITOR_CELL_FORMAT;
        }

        @Override
        public int getColumnLabelCellSpanning() {
            return 1;
        }

        @Override
        public Object getFooterValue(FieldKey fieldKey, InstanceDocumentValueManager valueManager) {
            return showFooter ? UIText.DE("Summe") : null;
        }

        @Override
        public LNCellFormat getFooterCellFormat() {
            return CELL_FORMAT_FOOTER_MAIN;
        }

        @Override
        public int getColumnIndexToAdjust(int internalIndex) {
            return internalIndex;
        }

        @Override
        public int getColumnWidth(int currentWidth, UIScaleContext uiScaleContext) {
            return currentWidth;
        }
    }

    /**
     * Free text of each row, always edited through the shared left format; the editable flag only
     * decides whether the footer shows the sum label.
     */
    class TextColumn implements DetailOutlineListEditorColumn {
        private final boolean editable;

        TextColumn(boolean editable) {
            this.editable = editable;
        }

        @Override
        public @NotNull UIText getColumnLabel() {
            return UIText.DE("Text");
        }

        @Override
        public LNCellFormat getCellFormat(FieldKey fieldKey) {
            return leftCellFormat;
        }

        @Override
        public Object getValue(FieldKey fieldKey) {
            return getValueManager().read().getDetailText(fieldKey);
        }

        @Override
        public void setValue(FieldKey fieldKey, Object value) {
            getValueManager().write().setDetailText(fieldKey, (String) value);
        }

        @Override
        public LNTableCellType getCellType(FieldKey fieldKey) {
            return LNTableCellType.STRING_CELL_TYPE;
        }

        @Override
        public int getColumnLabelCellSpanning() {
            return 1;
        }

        @Override
        public Object getFooterValue(FieldKey fieldKey, InstanceDocumentValueManager valueManager) {
            return editable ? UIText.DE("Summe") : null;
        }

        @Override
        public LNCellFormat getFooterCellFormat() {
            return CELL_FORMAT_FOOTER_MAIN;
        }

        @Override
        public int getColumnIndexToAdjust(int internalIndex) {
            return internalIndex;
        }

        @Override
        public int getColumnWidth(int currentWidth, UIScaleContext uiScaleContext) {
            return currentWidth;
        }
    }

    /**
     * Casts the master column; throws ClassCastException when a subclass put another column type
     * at masterColumnIndex.
     */
    private DimensionColumn getDimensionColumn() {
        return (DimensionColumn) getDetailColumn(masterColumnIndex);
    }
}
