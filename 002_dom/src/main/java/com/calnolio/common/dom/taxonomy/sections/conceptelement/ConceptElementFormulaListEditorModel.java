package com.calnolio.common.dom.taxonomy.sections.conceptelement;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DataTypeHolder;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.lisa.widgets.table.LNCellEditor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * {@link FormulaVariableListEditorModel}, that additionally considers dimensions and the fixation of
 * dimensions.
 */
public class ConceptElementFormulaListEditorModel extends FormulaVariableListEditorModel {

    /** number of rows of column labels for masks with multiple dimensions */
    private static final int MULTI_DIM_LABEL_ROWS = 2;

    /** number of rows of column labels for masks with single (or no) dimension */
    private static final int SINGLE_LABEL_ROW = 1;

    /** the number of columns using the same dimension as the mask */
    private int sameDimensionCount = 0;

    /** the number of columns using a dimension other than the mask */
    private int otherDimensionCount = 0;

    /**
     * Creates a new instance of ConceptElementFormulaListEditorModel.
     *
     * @param dpSectionModel the detail panel section model
     * @param label the user friendly label of this property
     * @param deList the list this editor works on
     * @param cellEditor the cell editor that is used in the list editor
     * @param context the dom ui context
     * @param sectionEditable indicates whether the containing section is editable or not
     */
    public ConceptElementFormulaListEditorModel(DOMDPSectionModel dpSectionModel, String label,
            List<DimensionElement> deList, LNCellEditor cellEditor, DOMUIContext context,
            boolean sectionEditable) {
        // The superclass is given null for its last two arguments; the column list is then rebuilt
        // here so the dimension columns reflect the delegates in deList.
        super(dpSectionModel, label, deList, cellEditor, context, sectionEditable, null, null);
        updateColumnList();
    }


    /**
     * This column model uses two rows when dimension columns are present (more than three columns),
     * one row otherwise.
     */
    public int getColumnLabelRowCount() {
        // Without drill-down the list holds only name, field/table and data type columns (3), so
        // more than three means dimension columns were added.
        if (getColumnList().size() > 3) {
            return MULTI_DIM_LABEL_ROWS;
        }
        return SINGLE_LABEL_ROW;
    }

    /**
     * Consider variable with same dimension as mask
     */
    @Override
    public int getColumnLabelCellSpanning(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            // Rows 0 and 1 are the name and field/table columns and the last index is the data
            // type column; none of them get a group label, so they span one cell. Here rowIndex is
            // compared like a column position in getColumnList().
            if (rowIndex < 2 || rowIndex == getColumnList().size() - 1) {
                return 1;
            } else {
                // Index 2 is the first dimension column: with fixed dimensions present it starts
                // the same-dimension group, e.g. 2 fixed and 3 other gives a span of 2 there.
                if (getColumnList().size() > 0 && rowIndex == 2 && sameDimensionCount > 0) {
                    return sameDimensionCount;
                }
                // Every other dimension position reports the other-dimension count, including a
                // zero count when no such dimensions exist.
                return otherDimensionCount;
            }

        }
        return 1;
    }

    /**
     * Consider variables with same dimensions as mask
     */
    @NotNull
    @Override
    public Data getColumnLabel(int rowIndex, int columnIndex) {
        // Non-label rows, and single-row layouts, show the column's own label, indexed by
        // rowIndex.
        if (columnIndex != 0 || getColumnLabelRowCount() <= 1) {
            return getColumnList().get(rowIndex).getColumnLabel();
        }
        if (rowIndex < 2 || rowIndex == getColumnList().size() - 1) {
            return UIText.NIL;
        } else {
            // The "same dimension" label appears only at the first dimension position and only if
            // fixed dimensions were found; otherwise that position gets the other-dimension label.
            if (rowIndex == 2 && sameDimensionCount > 0) {
                return UIText.DE("Gleiche Dimension");
            }
            return UIText.DE("Weitere Dimension");
        }
    }

    /**
     * We have to override the method to add the default columns, then sort the dimension columns
     * first, then add the other dimension columns and finally add the data type column.
     */
    @Override
    public void updateColumnList() {
        // Called from the constructor; with no list there is nothing to build and the old columns
        // are kept.
        if (getList() == null) {
            return;
        }

        // The list is rebuilt from scratch so repeated calls never duplicate columns.
        getColumnList().clear();
        getColumnList().add(new VariableNameColumn(getDpSectionModel()));
        getColumnList().add(new FieldOrTableColumn(getDpSectionModel()));

        boolean hasMultiDimensionalDrillDown = false;

        AbstractDOMRootNode root = getDpSectionModel().getCurrentNode().getDOMRootNode();
        final String lang = root.getSelectedLanguage().getID();
        final String label = root.getSelectedDOMLabel().getId();
        // we must use a map to receive exactly one entry for each dimension
        // the map will be sorted by the dimension name in DOM selection
        SortedMap<DimensionElement, FormulaVariableListEditorModel.DimensionColumn> dimensionColumns = new TreeMap<>(
                Comparator.comparing(dim -> dim.getElementName(lang, label)));

        for (VariableDelegate delegate : getList()) {
            DataTypeHolder node = delegate.getDelegateNode();
            if (node instanceof ConceptElement) {
                ConceptElement concept = (ConceptElement) node;
                hasMultiDimensionalDrillDown |= concept.hasMultiDimensionalDrillDown();
                for (DimensionElement current : concept.getDimensionList()) {
                    // Keys are compared by the comparator, so two dimensions with the same display
                    // name count as one column and only the first seen is kept.
                    if (dimensionColumns.containsKey(current)) {
                        continue;
                    }
                    dimensionColumns.put(current, new FixationDimensionColumn(current, getFixedDimensions().contains(current)));
                }
            }
            // we will not ask other types of data type holder elements for dimensions
        }

        // Counts are reset before every rebuild; the spanning logic depends on them matching the
        // current column order.
        sameDimensionCount = 0;
        otherDimensionCount = 0;

        // Dimension columns are shown only if at least one concept has multi-dimensional
        // drill-down; otherwise the counts stay zero.
        if (hasMultiDimensionalDrillDown) {
            List<ListEditorColumn> otherDimensions = new ArrayList<>();
            for (Map.Entry<DimensionElement, DimensionColumn> entry : dimensionColumns.entrySet()) {
                DimensionElement key = entry.getKey();
                if (getFixedDimensions().contains(key)) {
                    // Fixed dimensions go first, in name order, so they form one contiguous group
                    // starting at index 2 for the label spanning.
                    getColumnList().add(entry.getValue());
                    sameDimensionCount++;
                } else {
                    otherDimensions.add(entry.getValue());
                    otherDimensionCount++;
                }
            }
            getColumnList().addAll(otherDimensions);
        }

        // The data type column must stay last; the label methods treat the final index as
        // unlabelled.
        getColumnList().add(new DataTypeColumn());

        // Listeners are notified only after the full list and counts are consistent.
        fireModelChanged();
    }

    /**
     * {@link DimensionColumn} that allows fixation of dimension.
     * This inner class overrides how we interact with properties and how we react to user inputs.
     */
    private class FixationDimensionColumn extends DimensionColumn {

        /** flag that indocates if selected dimension element is "fixed" */
        private final boolean fixed;

        /**
         * Creates a new instance of FixationDimensionColumn.
         *
         * @param dimensionElement DimensionElement in question
         * @param fixed whether the specified dimension is fixed or not
         */
        private FixationDimensionColumn(DimensionElement dimensionElement, boolean fixed) {
            super(dimensionElement);
            this.fixed = fixed;
        }

        /**
         * Returns the full name if fixed is set and the no fixation string if it is not.
         */
        @Override
        public Object getValue(VariableDelegate delegate) {
            DimensionElementElementInterface selected =
                    delegate.getSelectedDimensionElementMap().get(getDimensionElement().getElementID());

            if (selected == null) {
                // A missing selection is only replaced when the delegate has a cell format;
                // without one null is returned.
                if (fixed && getCellFormat(delegate) != null) {
                    // in case of fixated dimensions, rely on the list of fixed dimensions being correct
                    return UIText.DE("Keine Fixierung");
                } else if (!fixed && getCellFormat(delegate) != null) {
                    // An unfixed dimension with no selection shows the dimension element itself.
                    return getDimensionElement();
                }
            }
            return selected;
        }

        /**
         * Sets/removes the dimension element entry.
         */
        @Override
        public void setValue(VariableDelegate delegate, Object value) {
            if (value == null) {
                // Clearing a fixed dimension removes the entry, while clearing an unfixed one
                // stores the dimension element itself, mirroring getValue.
                if (fixed) {
                    // remove entry from selectedDimensions
                    delegate.removeDimensionEntry(getDimensionElement().getElementID());
                } else {
                    delegate.setSelectedDimensionElement(getDimensionElement().getElementID(), getDimensionElement());
                }
            } else {
                delegate.setSelectedDimensionElement(getDimensionElement().getElementID(),
                        (DimensionElementElementInterface) value);
            }
        }

    }

}
