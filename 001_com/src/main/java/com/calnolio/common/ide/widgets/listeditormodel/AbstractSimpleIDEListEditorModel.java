/*
 * Edits a list property of plain Data values in one column, reading the list from the section
 * model on every access. Each insert, remove, move or replace is wrapped in an IDE action run
 * through the context's action handler and then followed by fireModelChanged. The overridden
 * fireModelChanged writes the list back to the property instead of notifying the view. View
 * refreshes come from the property change listener registered in the constructor. Subclasses
 * supply convert, which turns an editor value into the element type.
 */
package com.calnolio.common.ide.widgets.listeditormodel;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.simple.AddSimpleListRowAction;
import com.calnolio.common.ide.action.list.simple.MoveSimpleListRowAction;
import com.calnolio.common.ide.action.list.simple.RemoveSimpleListRowAction;
import com.calnolio.common.ide.action.list.simple.ReplaceSimpleListRowAction;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_util.IteratorUtil;

/**
 * Abstract base class for IDE ListEditorModels that are backed by a DP List containing basic Data types.
 * (Not Complex Objects)
 *
 * @param <T> Type of basic Data objects that are stored in this list model
 */
public abstract class AbstractSimpleIDEListEditorModel<T extends Data> extends AbstractListEditorModel<T> {

    private final IDEContext context;
    private final IDEDPSectionModel sectionModel;
    private final String listPropertyName;

    protected AbstractSimpleIDEListEditorModel(IDEContext context, IDEDPSectionModel sectionModel, String listPropertyName) {
        this(context, sectionModel, listPropertyName, LNTableCellType.NO_COPY_PASTE_SUPPORTED);
    }

    protected AbstractSimpleIDEListEditorModel(IDEContext context, IDEDPSectionModel sectionModel, String listPropertyName, LNTableCellType defaultCellType) {
        super(0, 1, defaultCellType);
        this.context = context;
        this.sectionModel = sectionModel;
        this.listPropertyName = listPropertyName;

        // Calls the superclass method explicitly, because this class's fireModelChanged writes the
        // list back to the property instead of notifying the view.
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener(listPropertyName, (event) -> {
            super.fireModelChanged();
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<T> getList() {
        return (List<T>) sectionModel.get(listPropertyName);
    }

    /**
     * Used by insertRow for the initial value and by setValue for edited values.
     */
    protected abstract T convert(Object value);

    @Override
    @SuppressWarnings("unchecked")
    public void removeRows(List<Integer> rowIndices) {
        // All removals are collected into one CompoundAction, so the handler runs them as a single
        // action.
        final CompoundAction action = new CompoundAction();

        // Walks rowIndices in reverse of the given order without sorting them. For ascending input
        // such as [1, 3], row 3 is removed before row 1, so the first removal does not shift the
        // second index.
        final Iterator<Integer> iterator = new IteratorUtil.ReverseIterator(rowIndices);
        while (iterator.hasNext()) {
            final int rowToDelete = iterator.next();
            action.addAction(new RemoveSimpleListRowAction(sectionModel.getCurrentNode(), listPropertyName, rowToDelete));
        }
        getIDEContext().getActionHandler().executeAction(getIDEContext(), action);
        fireModelChanged();
    }

    @Override
    public void moveRow(int currentIndex, int newIndex) {
        getIDEContext().getActionHandler().executeAction(getIDEContext(),
                new MoveSimpleListRowAction(sectionModel.getCurrentNode(), listPropertyName, currentIndex, newIndex));
        fireModelChanged();
    }

    @Override
    public void insertRow(int rowIndex, Object initialValue) {
        final Data obj = convert(initialValue);
        context.getActionHandler().executeAction(context,
                new AddSimpleListRowAction(sectionModel.getCurrentNode(), listPropertyName, obj, rowIndex));
        fireModelChanged();
    }

    @Override
    public Object getValue(int rowIndex, int columnIndex) {
        // The column index is ignored because the list element itself is the cell value.
        return getList().get(rowIndex);
    }

    @Override
    public void setValue(int rowIndex, int columnIndex, Object value) {
        final Data oldValue = getList().get(rowIndex);
        final Data newValue = convert(value);
        // An edit that converts to an equal value runs no action and writes nothing back.
        final boolean changed = !oldValue.equals(newValue);
        if (changed) {
            getIDEContext().getActionHandler().executeAction(getIDEContext(),
                    new ReplaceSimpleListRowAction(sectionModel.getCurrentNode(), listPropertyName, rowIndex, newValue));
            fireModelChanged();
        }
    }

    protected final IDEContext getIDEContext() {
        return context;
    }

    protected final IDEDPSectionModel getDpSectionModel() {
        return sectionModel;
    }

    /**
     * Writes the current list back to the list property of the sectionModel.
     */
    @Override
    protected void fireModelChanged() {
        // Stores the list returned by getList, which was read from this same property, back under
        // listPropertyName.
        sectionModel.set(listPropertyName, getList());
    }
}
