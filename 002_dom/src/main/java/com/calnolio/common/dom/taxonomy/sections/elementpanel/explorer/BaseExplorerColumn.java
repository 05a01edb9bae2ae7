/*
 * Supplies the default behaviour for explorer table columns, on which the concrete columns build.
 * Most methods return their input unchanged or a neutral value: width, format, resize index, label
 * format, symbol and data item pass through, label spanning is 1, the tooltip is `Text.NIL` and
 * the label is null. `setDataItem` throws, so only columns that override it accept edits.
 * `createValueEditor` maps a `ConceptElement` or `AdditionalChildrenNode` row to a field key and
 * asks the value manager's read view to build the detail editor for that key.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.explorer;

import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.FieldDataTypeContainer;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AdditionalChildrenNode;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import ln.base_data.Data;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

abstract class BaseExplorerColumn implements ExplorerColumn {

    @Override
    public int getColumnWidth(int baseWidth) {
        return baseWidth;
    }

    @Override
    public LNCellFormat getCellFormat(LNCellFormat baseFormat, Object dataItem, CubeContext ctx) {
        return baseFormat;
    }

    @Override
    public int getResizeColumnIndex(int fixedColumnIndex) {
        return fixedColumnIndex;
    }

    @Override
    public int getColumnLabelSpanning() {
        return 1;
    }

    @NotNull
    @Override
    public Data getToolTip(Object dataItem) {
        // The cast keeps the @NotNull contract, so callers get an empty text rather than null when
        // a column has no tooltip.
        return (Data) Text.NIL;
    }

    @Override
    public Object getColumnLabel() {
        return null;
    }

    @Override
    public LNCellFormat getColumnLabelFormat(LNCellFormat baseFormat) {
        return baseFormat;
    }

    @Override
    public Object getDataItem(Object dataItem, CubeContext ctx) {
        return dataItem;
    }

    @Override
    public boolean setDataItem(Object dataItem, Object value, CubeContext ctx) {
        // Columns that do not override this reject every edit with an exception instead of
        // returning false.
        throw new UnsupportedOperationException("snh");
    }

    @NotNull
    @Override
    public Symbol getSymbol(Object dataItem, @NotNull Symbol symbol) {
        return symbol;
    }

    @Override
    public Object createValueEditor(Object dataItem, CubeContext ctx, boolean statefulMode) {
        // Any row that is neither a concept element nor an additional-children node leaves both
        // variables null and so gets no editor.
        ConceptElement field = null;
        FieldDataTypeContainer categoryUUIDAndChildKey = null;
        if (dataItem instanceof ConceptElement) {
            field = (ConceptElement) dataItem;
            categoryUUIDAndChildKey = new FieldDataTypeContainer((ConceptElement) dataItem);
        } else if (dataItem instanceof AdditionalChildrenNode) {
            AdditionalChildrenNode node = (AdditionalChildrenNode) dataItem;
            field = node.getField();
            categoryUUIDAndChildKey = new FieldDataTypeContainer((AdditionalChildrenNode) dataItem);
        }

        // fields edited directly in the explorer column need no separate editor
        if (field == null || (field.getDimensionList().size() == 0 && InstanceDocumentEditorUtil.isEditableInExplorerColumn(field) && !statefulMode)) {
            // A field with dimensions always gets a separate editor, and stateful mode forces one
            // even for a dimensionless field that could be edited in place.
            return null;
        }

        InstanceDocumentValueManager manager = ctx.getValueManager();
        // The key comes from the container, so an additional-children row gets the editor for its
        // own child entry rather than for the parent field.
        FieldKey fieldKey = InstanceDocumentValueManager
                .createFieldKey(categoryUUIDAndChildKey.getConceptElementUUID(), categoryUUIDAndChildKey.getChildKey());
        return manager.read().createValueEditor(fieldKey, ctx);
    }

    @Override
    public LNTableCellType getCellType(Object dataItem, CubeContext ctx) {
        return LNTableCellType.STRING_CELL_TYPE;
    }

}
