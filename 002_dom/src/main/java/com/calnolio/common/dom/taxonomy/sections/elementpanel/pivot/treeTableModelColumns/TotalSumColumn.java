/*
 * Read-only pivot column that shows the total for one sum dimension element. Values come from the
 * base readValue, with the sum element as the column dimension and the row's own dimension element
 * from the additional-children manager. Only the leaf header row gets a label: the element's sum
 * name, or the German UI text "Summe" when none is set. Any attempt to write a value throws.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.treeTableModelColumns;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElementInterface;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.FieldDataTypeContainer;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.FieldChildRowNode;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.DimensionColumnHelper;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.PivotCubeContext;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

public class TotalSumColumn extends BasePivotColumn {
    private final DimensionElement sumElement;

    public TotalSumColumn(final PivotCubeContext context, DimensionColumnHelper columnHelper, DimensionElement sumElement, PivotCubeTreeTableColumn.ValueType valueType) {
        super(context, columnHelper, sumElement, valueType);
        this.sumElement = sumElement;
    }

    /**
     * Resolves the row's field container and row dimension the same way getDataItem does, so the
     * key matches the one used for reading.
     */
    @Override
    public FieldKey createFieldKey(final Object rowObject) {
        final FieldDataTypeContainer fieldContainer = getContext().createFieldContainer(rowObject);
        final DimensionElementElementInterface dimensionElement = getContext().getAdditionalChildrenManager().getRowDimensionElement(rowObject);
        return buildFieldKey(this.sumElement, fieldContainer, dimensionElement);
    }

    @Override
    public Object getColumnLabel(int level) {
        try {
            return level == -1 ? this.sumLabel() : null;
        } catch (UnsupportedOperationException e) {
            // unwrapException returns its argument unchanged, so the caught exception is rethrown
            // as is.
            throw unwrapException(e);
        }
    }

    @Override
    public Object getDataItem(final Object row) {
        try {
            Object dataItem;
            // Only concept rows and field child rows have a stored total; any other row object,
            // including null, yields an empty cell.
            if (!(row instanceof ConceptElement) && !(row instanceof FieldChildRowNode)) {
                dataItem = null;
            } else {
                final DimensionElementElementInterface dimensionElement = getContext().getAdditionalChildrenManager().getRowDimensionElement(row);
                dataItem = this.readValue(this.sumElement, getContext().createFieldContainer(row), dimensionElement);
            }

            return dataItem;
        } catch (UnsupportedOperationException e) {
            throw unwrapException(e);
        }
    }

    @Override
    public boolean setDataItem(final Object row, final Object value) {
        // Always throws, whatever the row or value, so a caller that writes here gets an
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("snh - calculated value can not be changed!");
    }

    /**
     * A null sum name falls back to the German text "Summe", passed through the display format
     * context for the current locale.
     */
    private String sumLabel() {
        String name = this.sumElement.getSumName();
        if (name == null) {
            name = DisplayDataFormatContextManager.toDisplayString((Data) UIText.DE("Summe"));
        }

        return name;
    }

    private static UnsupportedOperationException unwrapException(UnsupportedOperationException e) {
        return e;
    }
}
