/*
 * Shows and edits the debit/credit marker of each explorer row. Reads and writes go through the
 * context's value manager, keyed by a `FieldKey`. For a `ConceptElement` row the key is built from
 * the element. For an `AdditionalChildrenNode` row it is built from the node's field and account
 * child key, and the cell is active only when the detail outline is `ACCOUNTS` or
 * `ACCOUNTS_WITH_SHAREHOLDER_ID` and the key has exactly one detail row. A write that changes the
 * value fires `VALUE_CHANGED` on the value manager.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.explorer;

import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentEditorUtil;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.DecimalDebitCreditValueEditor;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.CubeContext;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.additionalchildren.AdditionalChildrenNode;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;
import java.util.stream.Collectors;

final class DebitCreditColumn extends BaseExplorerColumn {

    public DebitCreditColumn() {}

    @Override
    public int getColumnWidth(int baseWidth) {
        // The base width is ignored, and the width comes from the locale-dependent debit/credit
        // width.
        return UILocaleManager.getInstance().calcActualDebitCreditWidth();
    }

    @Override
    public LNCellFormat getCellFormat(LNCellFormat baseFormat, Object dataItem, CubeContext ctx) {
        InstanceDocumentValueManager valueManager = ctx.getValueManager();

        // Field rows take their format from the field's own cell format list; other concept
        // elements fall through to the centered default.
        if (dataItem instanceof ConceptElement && ((ConceptElement) dataItem).getFieldType().isField()) {
            return getFieldCellFormat((ConceptElement) dataItem, valueManager);
        }

        if (dataItem instanceof AdditionalChildrenNode) {
            AdditionalChildrenNode node = (AdditionalChildrenNode) dataItem;
            boolean cellContainsDebitCredit = node.getField().getDetailOutline() == DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID
                    || node.getField().getDetailOutline() == DetailOutlineEnum.ACCOUNTS;
            // An account-type child row gets the debit/credit editor format only when debit/credit
            // look and feel is on and the outline has exactly one row; with two or more rows it
            // falls back to the centered default.
            if (cellContainsDebitCredit && CubeContext.getField(dataItem).getDebitCreditConf().isDebitCreditLookAndFeel()) {

                FieldKey fieldKey = InstanceDocumentValueManager
                        .createFieldKey(node.getField(), node.getAccountChildKey());
                if (valueManager.read().getDetailOutlineRowCount(fieldKey) == 1) {
                    int decimals = InstanceDocumentEditorUtil.getDecimals(valueManager, node.getField());
                    // The decimals of the field select the format list, and entry 1 of that list
                    // is the one used for this column.
                    return DecimalDebitCreditValueEditor.getCellFormatList(decimals).get(1);
                }
            }
        }

        // Every row that matched no case above gets a clone of the shared traversable centered
        // format.
        return LNCellFormatFactory.FORMAT_TRAVERSABLE_CENTER.cloneFormat();
    }

    @Override
    public Object getDataItem(Object dataItem, CubeContext ctx) {
        ConceptElement field = CubeContext.getField(dataItem);
        if (field == null) {
            // Rows with no resolvable field show an empty cell.
            return null;
        }

        InstanceDocumentValueManager valueManager = ctx.getValueManager();

        if (dataItem instanceof ConceptElement) {
            return valueManager.read().getDebitCredit(InstanceDocumentValueManager.createFieldKey(field));
        } else if (dataItem instanceof AdditionalChildrenNode) {
            AdditionalChildrenNode node = (AdditionalChildrenNode) dataItem;
            // Child rows read with the account child key, so each account row shows its own
            // marker.
            FieldKey fieldKey = InstanceDocumentValueManager.createFieldKey(field, node.getAccountChildKey());
            return valueManager.read().getDebitCredit(fieldKey);
        } else {
            return null;
        }
    }

    @Override
    public boolean setDataItem(Object dataItem, Object value, CubeContext ctx) {
        InstanceDocumentValueManager valueManager = ctx.getValueManager();

        if (dataItem instanceof ConceptElement && ((ConceptElement) dataItem).getFieldType().isField()) {
            ConceptElement element = (ConceptElement) dataItem;

            FieldKey fieldKey = InstanceDocumentValueManager.createFieldKey(element);
            // The value must be a String, or the cast throws `ClassCastException`.
            boolean modified = valueManager.write().setDebitCredit(fieldKey, (String) value);

            if (modified) {
                // Listeners are notified only when the write actually changed the stored value.
                valueManager.fireValueEntryChanged(element.getElementID(), null, AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
            }
            return modified;

        } else if (dataItem instanceof AdditionalChildrenNode) {
            AdditionalChildrenNode node = (AdditionalChildrenNode) dataItem;
            boolean cellContainsDebitCredit = node.getField().getDetailOutline() == DetailOutlineEnum.ACCOUNTS_WITH_SHAREHOLDER_ID
                    || node.getField().getDetailOutline() == DetailOutlineEnum.ACCOUNTS;
            if (!cellContainsDebitCredit) {
                // Child rows outside the two account outlines cannot hold a marker, so the edit is
                // refused.
                return false;
            }

            FieldKey fieldKey = InstanceDocumentValueManager.createFieldKey(node.getField(), node.getAccountChildKey());
            if (valueManager.read().getDetailOutlineRowCount(fieldKey) != 1) {
                // Outlines with zero or several detail rows are refused, because there is no
                // single row to write into.
                return false;
            }

            List dims = node.getField().getDimensionList().stream().map(DOMNode::getUUID).collect(Collectors.toList());
            // The write key, unlike the lookup key above, also carries the UUIDs of the field's
            // dimensions and row index 0, which targets the one existing detail row.
            fieldKey = InstanceDocumentValueManager.createFieldKey(node.getField(), node.getAccountChildKey(), dims, 0);
            boolean modified = valueManager.write().setDebitCredit(fieldKey, (String) value);

            if (modified) {
                valueManager.fireValueEntryChanged(node.getField().getElementID(), null, AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED);
            }
            return modified;
        } else {
            return false;
        }
    }

    @Override
    public int getResizeColumnIndex(int defaultResizeColumnIndex) {
        // The default index is shifted by the distance between SH_FLAG and VALUE in the enum. With
        // the declared order (VALUE 1, SH_FLAG 2) that distance is 1, so a default of 5 becomes 4.
        return defaultResizeColumnIndex - (ExplorerColumnType.SH_FLAG.ordinal() - ExplorerColumnType.VALUE.ordinal());
    }

    @Override
    public LNTableCellType getCellType(Object dataItem, CubeContext ctx) {
        return new LNTableCellType("debitCredit");
    }

    private LNCellFormat getFieldCellFormat(ConceptElement field, InstanceDocumentValueManager valueManager) {
        List<LNCellFormat> cellFormatList = readCellFormats(field, valueManager);
        if (1 >= cellFormatList.size()) {
            // When the list has fewer than two entries, for example size 1 (since 1 >= 1), null is
            // returned in place of a format.
            return null;
        }

        LNCellFormat baseFormat = cellFormatList.get(1);
        LNCellFormat cellFormat = baseFormat.cloneFormat();
        // The alignment is set on the clone, not on entry 1 of the list.
        cellFormat.setHorizontalAlignment(1);
        return cellFormat;
    }

    private List<LNCellFormat> readCellFormats(ConceptElement field, InstanceDocumentValueManager valueManager) {
        FieldKey fieldKey = InstanceDocumentValueManager.createFieldKey(field);
        return valueManager.read().getCellFormatList(fieldKey, false);
    }

}
