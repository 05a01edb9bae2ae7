/*
 * Wraps the Swing component that shows a table element on a dashboard and moves focus and cell
 * selection onto it. When the focus target is one of the table's columns, the column's position in
 * the element's column list is looked up. If the wrapped component is a ListEditor, the matching
 * cell of its LNTable is selected, with the model row first mapped to its sorted position. The
 * component itself then asks for focus whatever the target was.
 */
package com.calnolio.common.dom.taxonomy.elements.dashboardBuilder;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.widgets.DefaultDOMDashboardTargetPanel;
import com.calnolio.common.dom.dashboard.widgets.UIComponent;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.taxonomy.elements.TableElement;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.elements.table.TaxonomyTableValueListEditorViewModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNTable;
import com.calnolio.lisa.widgets.table.LNTableSelection;

import javax.swing.JComponent;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

public final class TableUIComponent extends UIComponent<TableElement>
    {
        private static final long serialVersionUID = -952288592465616117L;

        /**
         * The same component passed to the superclass; requestFocusFor checks its runtime type to
         * decide whether a cell can be selected.
         */
        private final JComponent component;
        /**
         * Supplies the column list whose indexOf gives the column index of the selection.
         */
        private final TableElement tableElement;

        TableUIComponent(final JComponent aValue, final TableElement tableElement, final UIComponentLayoutConfiguration aLayoutConfiguration)
        {
            super(aValue, tableElement, aLayoutConfiguration);
            this.component = aValue;
            this.tableElement = tableElement;
        }

        @Override
        public void requestFocusFor(UUID aElementID, DefaultDOMDashboardTargetPanel.ComponentFocus aType, @Nullable AbstractDOMNode aFocusElement, @Nullable Integer aRowNumber)
        {
            // Callers must route the request to the component of the matching element; this is
            // checked only when assertions are enabled.
            assert getElementID().equals(aElementID);
            if (aFocusElement instanceof TableColumnElement)
            {
                final TableColumnElement column = (TableColumnElement) aFocusElement;
                // indexOf compares with equals; a column missing from the list yields -1, which is
                // passed on unchanged as the column index.
                final int columnIndex = tableElement.getTableColumnElementList().indexOf(column);
                if (component instanceof ListEditor)
                {
                    final LNTable step1Table = ((ListEditor) component).getLNTable();

                    // Stays -1 when no row number is given, which leads to the last-row fallback
                    // below.
                    int rowNumber = -1;
                    if (aRowNumber != null)
                    {
                        final TaxonomyTableValueListEditorViewModel model = (TaxonomyTableValueListEditorViewModel) step1Table.getModel();
                        // The given number is an index into the unsorted model; converting it to
                        // the sorted index makes the selected cell match the row that is
                        // displayed.
                        rowNumber = model.getModel().indexToSortedIndex(aRowNumber);
                    }
                    if (rowNumber == -1)
                    {
                        // When the row number is invalid we use the last one.
                        assert step1Table.getModel().getRowCount() > 0;
                        // Example: with 5 rows the fallback selects row 4.
                        rowNumber = step1Table.getModel().getRowCount() - 1;
                    }
                    step1Table.getSelectionModel().setSelection(new LNTableSelection(rowNumber, columnIndex), true, true);
                }

            }
            // Runs on every request, also when the target is not a column or the component is not
            // a ListEditor, so focus moves even when no cell is selected.
            requestFocus();
        }
    }
