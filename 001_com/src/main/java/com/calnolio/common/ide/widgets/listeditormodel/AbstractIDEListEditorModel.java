package com.calnolio.common.ide.widgets.listeditormodel;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.IDEAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.MoveComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.RemoveComplexListRowAction;
import com.calnolio.common.ide.action.list.complex.ReplaceComplexListRowAction;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.usermode.UserModeChangeListener;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.ui_node.Activatable;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract base class for IDE ListEditorModels that are backed by a DP List.
 * As this implementation does not know how to create complex items on its own,
 * concrete instances will be constructed by means of "createNewRowObject"
 * and "createCopy" methods (which need to be implemented by concrete sub classes).
 * Warning: By using this list editor model, the set of row objects cannot be controlled any finer
 * than on a per object basis, i.e. no sub attributes of the objects can be changed separately.
 *
 * @param <T> The contained type of the complex List backing this abstract model.
 */
public abstract class AbstractIDEListEditorModel<T extends ComplexProperty> extends AbstractListEditorModel<T> implements Activatable {

    /**
     * Kept as a field so the same listener instance can be removed in deactivate.
     */
    private final UserModeChangeListener userModeListener = (usermode1, usermode2) -> columnCellFormatChanged();
    private final List<Column<T>> columns = new ArrayList<>();
    private final IDEContext context;
    private final IDEDPSectionModel sectionModel;
    private final String listPropertyName;

    /**
     * A new model starts active, but activate is not called by the constructor, so the user mode
     * listener is registered only after an explicit activate call.
     */
    private boolean active = true;

    @SafeVarargs
    protected AbstractIDEListEditorModel(IDEContext context, IDEDPSectionModel model, String listPropertyName, int rowIndex, Column<T> initialColumnProvider, Column<T>... additionalColumnProviders) {
        // Columns are added after the delegating constructor returns, so the property change
        // listener is already registered before any columns exist.
        this(context, model, listPropertyName, rowIndex);

        columns.add(initialColumnProvider);
        columns.addAll(Arrays.asList(additionalColumnProviders));
    }

    protected AbstractIDEListEditorModel(IDEContext context, IDEDPSectionModel sectionModel, String listPropertyName, int rowCount, List<Column<T>> columnList) {
        this(context, sectionModel, listPropertyName, rowCount);

        columns.addAll(columnList);
    }

    protected AbstractIDEListEditorModel(IDEContext context, IDEDPSectionModel sectionModel, String listPropertyName, int rowCount, ColumnListCreator<T> creator) {
        // The creator runs during construction, before the subclass constructor body, so it must
        // not depend on subclass fields.
        this(context, sectionModel, listPropertyName, rowCount, creator.create(context, sectionModel));
    }

    /**
     * Constructor that leaves static definition of the column list to subclasses.
     * Use this constructor if subclasses need to make additional calls before creating the list of columns.
     */
    protected AbstractIDEListEditorModel(IDEContext context, IDEDPSectionModel sectionModel, String listPropertyName, int rowCount) {
        super(rowCount);
        this.context = context;
        this.sectionModel = sectionModel;
        this.listPropertyName = listPropertyName;

        // Any change of the list property only refreshes the view; it does not write back, which
        // avoids a loop with fireModelChanged.
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener(listPropertyName, event -> columnCellFormatChanged());
    }

    /**
     * Replaces the current list of columns with the given one.
     * @param columnList The new columns
     */
    public void updateColumnList(List<Column<T>> columnList) {
        // No change event is fired here; the view shows the new columns only after the next
        // refresh.
        columns.clear();
        columns.addAll(columnList);
    }

    /**
     * Removes all columns.
     */
    public void clearColumns() {
        columns.clear();
    }

    /**
     * Adds a new column to the list.
     * @param index The index the column should get in the list. index &lt;= columns.size()
     * @param column The new column that will be added to the list.
     */
    public void addColumn(int index, Column<T> column) {
        columns.add(index, column);
    }

    /**
     * Adds a new column to the end of the list.
     * @param column The new column that will be added to the list.
     */
    public void addColumn(Column<T> column) {
        columns.add(column);
    }

    /**
     * Adds a list of columns to the list of columns.
     * @param startIndex The index where the first column should be positioned. startIndex &lt;= columns.size()
     *                   The other columns will follow this.
     * @param newColumns The list of columns to add to the list of columns.
     */
    public void addColumns(int startIndex, List<Column<T>> newColumns) {
        columns.addAll(startIndex, newColumns);
    }

    @Override
    public int getColumnCount() {
        return columns.size();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<T> getList() {
        if (active) {
            // Unchecked cast: the property must hold a List of T, otherwise a ClassCastException
            // occurs later when elements are read.
            return (List<T>) sectionModel.get(listPropertyName);
        }
        else
        {
            // An inactive model shows an empty list instead of reading the DP property
            return Collections.emptyList();
        }
    }

    @Override
    public void removeRows(List<Integer> rowIndices) {
        // Rows are removed in descending order so that each removal leaves the indices still
        // pending valid. For example, removing rows 1 and 3 removes 3 first, then 1. This sorts
        // the caller's list in place.
        Collections.sort(rowIndices, (o1, o2) -> Integer.compare(o2, o1));
        final CompoundAction action = new CompoundAction();
        for (final int row : rowIndices) {
            // All removals go into one compound action, so they are executed together as a single
            // action.
            action.addAction(createRemoveComplexListRowAction(sectionModel.getCurrentNode(), listPropertyName, row));
        }
        getIDEContext().getActionHandler().executeAction(getIDEContext(), action);
        fireModelChanged();
    }

    @Override
    public void moveRow(int currentIndex, int newIndex) {
        getIDEContext().getActionHandler().executeAction(getIDEContext(),
                new MoveComplexListRowAction(sectionModel.getCurrentNode(), listPropertyName, currentIndex, newIndex));
        fireModelChanged();
    }

    /**
     * Inserts a new row into this editor, creating a new D&amp;P object via an IDEAction.
     *
     * @param rowIndex     The index of the newly created row
     * @param initialValue An initial value for the newly created row, or null if no value is supplied
     */
    @Override
    public void insertRow(int rowIndex, Object initialValue) {
        T newObj = createNewRowObject(rowIndex, initialValue);
        context.getActionHandler().executeAction(context,
                createAddComplexListRowAction(sectionModel.getCurrentNode(), listPropertyName, newObj, rowIndex));
        fireModelChanged();
    }

    @Override
    public Object getValue(int rowIndex, int columnIndex) {
        return columns.get(columnIndex).getValue(getList().get(rowIndex), rowIndex);
    }

    @Override
    public void setValue(int rowIndex, int columnIndex, Object value) {
        // A copy is edited, not the stored object, so the list changes only through the replace
        // action.
        T obj = createCopy(getList().get(rowIndex));
        if (columns.get(columnIndex).updateRowObject(obj, value, rowIndex)) {
            getIDEContext().getActionHandler().executeAction(getIDEContext(),
                    createReplaceComplexListRowAction(sectionModel.getCurrentNode(), listPropertyName, rowIndex, obj));
            fireModelChanged();
        } else {
            // The unused copy is killed so that it does not remain registered in the context.
            obj.kill(context);
        }
    }

    @Override
    public LNCellFormat getCellFormat(int rowIndex, int columnIndex) {
        return columns.get(columnIndex).getCellFormat(getList().get(rowIndex));
    }

    @NotNull
    @Override
    public Data getColumnLabel(int column, int labelRow) {
        return columns.get(column).getColumnLabel(labelRow);
    }

    @Override
    public LNTableCellType getCellType(int row, int column) {
        if (getList().isEmpty()) {
            // When the list is empty, the cell type of the master column is used regardless of the
            // row and column asked for.
            return getCellTypeForMasterColumnInEmptyRow();
        }
        return columns.get(column).getCellType(getList().get(row));
    }

    @Override
    public void activate() {
        context.getUserDefinedConfigurationManager().addUserModeChangeListener(userModeListener);
    }

    @Override
    public void deactivate() {
        context.getUserDefinedConfigurationManager().removeUserModeChangeListener(userModeListener);
    }

    /**
     * Set whether the model should be active or not.
     */
    public void setActive(final boolean active) {
        // Repeated calls with the same value do nothing, so listeners are never added twice.
        if (this.active != active) {
            this.active = active;
            if (active) {
                activate();
                // Refreshes after reactivation, because getList returned an empty list while the
                // model was inactive.
                fireModelChanged();
            } else {
                deactivate();
            }
        }
    }

    /**
     * Should return a copy of the row object that is modified when a cell is edited.
     * If the edit does not change the copy, the copy is killed again.
     */
    protected abstract T createCopy(T currentValue);

    /**
     * Should return a new row object for a newly inserted row.
     *
     * Implemented by concrete subclasses
     *
     * @param rowIndex The index of the newly created row
     * @param initialValue An initial value for the newly created row, or null if no value is supplied
     * @return The new row object.
     */
    protected abstract T createNewRowObject(int rowIndex, Object initialValue);

    protected final IDEContext getIDEContext() {
        return context;
    }

    protected final IDEDPSectionModel getDPSectionModel() {
        return sectionModel;
    }

    protected void doIfColumnCellFormatChanged() {}

    protected final String getListPropertyName() {
        return listPropertyName;
    }

    /**
     * Writes the current list back to the list property of the sectionModel.
     */
    @Override
    protected void fireModelChanged() {
        // This writes the list back to the property instead of only notifying the view; the view
        // refreshes through the property change listener.
        if (active) {
            sectionModel.set(listPropertyName, getList());
        }
    }

    protected final void columnCellFormatChanged() {
        doIfColumnCellFormatChanged();
        // The super call only notifies the view and does not write back, unlike the overridden
        // fireModelChanged.
        super.fireModelChanged();
    }

    /**
     * Creates the action that adds a row. Subclasses may use a different implementation of AddComplexListRowAction.
     */
    protected IDEAction createAddComplexListRowAction(IDENode currentNode, String prop, T obj, int pos){
        return new AddComplexListRowAction<>(currentNode, prop, obj, pos);
    }

    /**
     * Creates the action that removes a row. Subclasses may use a different implementation of RemoveComplexListRowAction.
     */
    protected IDEAction createRemoveComplexListRowAction(IDENode currentNode, String prop, int pos){
        return new RemoveComplexListRowAction<>(currentNode, prop, pos);
    }

    /**
     * Creates the action that replaces a row. Subclasses may use a different implementation of ReplaceComplexListRowAction.
     */
    protected IDEAction createReplaceComplexListRowAction(IDENode currentNode, String prop, int pos, T obj){
        return new ReplaceComplexListRowAction(currentNode, prop, pos, obj);
    }

    @FunctionalInterface
    protected interface ColumnListCreator<T> {
        List<Column<T>> create(IDEContext ctx, IDEDPSectionModel sectionModel);
    }
}
