/*
 * Turns instance-document value entries into flat ExcelExportRowForInstanceDocument rows for a
 * spreadsheet export, with one entry point for table cells (fillTableRows) and one for fields
 * (fillFieldRows). Each entry point checks the runtime class of the value entry and hands it to a
 * private builder. Every row those builders create carries the same supplier, container, cube,
 * components and currency that the caller passed in. Table builders always return exactly one row,
 * while field builders that read a list return one row per list item, with totalRevision deciding
 * what an empty list gives. Amounts on most field paths go through adaptSignForValue, which may
 * negate them based on period type, debit/credit configuration and aggregation type;
 * multi-dimensional entries recurse back into fillFieldRows for each sub-entry and tag the rows
 * they get back with dimension texts.
 */
package com.calnolio.common.dom.taxonomy.export;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.taxonomy.elements.AbstractLNTaxNode;
import com.calnolio.common.dom.taxonomy.elements.AbstractTaxonomyDashboardComponentElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.elements.enums.ColumnType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditConf;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.elements.table.TableColumnElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AbstractNumberValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.AccountWithShareholderIDValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.InstanceDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.LocalCurrencyValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultiDimensionalValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.MultipleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.PercentageValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleChoiceValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleDocumentValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemPercentageValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.SingleItemValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountPerTransactionValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerAccountValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.ValuePerTransactionValueEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorAccountWithShareholderIDEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorMultiDimEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleDocumentEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleItemEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorSingleItemPercentageEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerAccountEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerAccountPerTransactionEntry;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries.detailoutline.InstanceDocumentEditorValuePerTransactionEntry;
import com.calnolio.lisa.util.FormattedNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import ln.base_data.other.UUID;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static methods and no fields, so there is no shared state between calls; each call
 * works only on the objects passed to it and returns newly built row lists.
 */
public class InstanceDocumentExcelExportHandler {

    /**
     * 根据期间类型、借贷配置、汇总方式和字段类型，决定输出值是否需要取反
     *
     * @param pte             期间类型
     * @param dbCrConf        借贷配置
     * @param value           计算结果
     * @param aggregationType 汇总方式，AggregationType.PLUS / AggregationType.MINUS / AggregationType.NONE
     * @param fieldType       字段类型
     * @return 调整正负后的值
     */
    public static FormattedNumber adaptSignForValue(PeriodTypeEnum pte, @Nullable DebitCreditConf dbCrConf, FormattedNumber value, AggregationType aggregationType, FieldType fieldType) {
        // SUM 类型的字段按 PLUS 处理
        if (fieldType == FieldType.SUM) {
            // Rebinding the parameter makes a SUM field follow the PLUS rules below whatever
            // aggregation type it declares. For example, a DURATION SUM field with value 200 and
            // the debit/credit look and feel switched on is exported as -200, even if its
            // aggregation type is MINUS. The caller's argument is not affected, because only the
            // local parameter is changed.
            aggregationType = AggregationType.PLUS;
        }

        // 仅在借贷显示模式下调整正负
        if (value != null && dbCrConf != null && dbCrConf.isDebitCreditLookAndFeel()) {
            // Nothing is negated unless the value is non-null, a configuration is present and its
            // debit/credit look and feel is on; otherwise the input is returned as is. For a
            // DURATION period, PLUS and NONE are negated and MINUS is kept. For example, 300 with
            // PLUS becomes -300, and 300 with MINUS stays 300. DURATION uses == here while INSTANT
            // below calls equals on pte, so pte must be non-null once this block is entered.
            if (pte == PeriodTypeEnum.DURATION_TYPE && (aggregationType == AggregationType.PLUS || aggregationType == AggregationType.NONE)) {
                // Builds the negated number through createClone from longValue() times -1 and
                // rebinds the local variable to that clone. The value handed in by the caller is
                // returned only when no flip happens.
                value = value.createClone(value.longValue() * -1);
            } else if (pte.equals(PeriodTypeEnum.INSTANT_TYPE)) {
                // An INSTANT period splits on whether the configuration marks the concept as
                // assets. A period type that is neither DURATION nor INSTANT skips both branches
                // and comes back unchanged.
                boolean assets = dbCrConf.isAssets();
                // Because && binds tighter than ||, this reads (assets and MINUS) or (not assets
                // and PLUS or NONE), so assets and non-assets flip in opposite cases. Worked
                // values with 100: assets with MINUS gives -100, assets with PLUS or NONE stays
                // 100, non-assets with PLUS or NONE gives -100, and non-assets with MINUS stays
                // 100.
                boolean flipSign = assets && aggregationType == AggregationType.MINUS || !assets && (aggregationType == AggregationType.PLUS || aggregationType == AggregationType.NONE);
                if (flipSign) {
                    value = value.createClone(value.longValue() * -1);
                }
            }
        }

        // Returns either the caller's original reference or a negated clone; a null value comes
        // back as null.
        return value;
    }


    /**
     * 导出表格中某个单元格的值
     */
    public static List<ExcelExportRowForInstanceDocument> fillTableRows(InstanceDocumentValueEntry entry, Taxonomy taxonomy,
                                                                        InstanceDocumentValueManager idvm, Supplier<Object> supplier,
                                                                        TaxonomyContainerElement container, @Nullable CubeElement cube,
                                                                        List<AbstractTaxonomyDashboardComponentElement> components,
                                                                        TableColumnElement column, InstanceDocumentCurrency idc,
                                                                        String columnName, ColumnType columnType, int rowIndex) {
        // The instanceof checks run top to bottom and the first match wins, so an entry that
        // passes more than one check goes to the earliest branch; reordering these branches
        // changes which builder runs. Every table builder returns a one-element list from
        // Collections.singletonList, which cannot be added to. None of the table paths call
        // adaptSignForValue, so table cells are exported with the sign their calculation gives,
        // unlike most field paths.
        if (entry instanceof LocalCurrencyValueEntry) {
            // 区分货币填报
            return createTableLocalCurrencyRows(idvm, supplier, container, cube, components, column, entry, idc, columnName, columnType, rowIndex);
        } else if (entry instanceof AbstractNumberValueEntry) {
            // “Number” and “Decimal” fields
            return createTableNumberRows(idvm, supplier, container, cube, components, column, entry, idc, columnName, columnType, rowIndex);
        } else if (entry instanceof SingleChoiceValueEntry) {
            // 单项选择
            return createTableChoiceRows(taxonomy, idvm, supplier, container, cube, components, column, entry, idc, columnName, columnType, rowIndex);
        } else if (entry instanceof PercentageValueEntry) {
            // 百分比 field
            return createTablePercentageRows(idvm, supplier, container, cube, components, column, entry, idc, columnName, columnType, rowIndex);
        } else {
            // 其余类型按文本输出
            return createTableTextRows(idvm, supplier, container, cube, components, column, entry, idc, columnName, columnType, rowIndex);
        }
    }

    /**
     * Handles every entry type that none of the earlier instanceof branches matched. It exports
     * the value as text from getStringCalculationValue, resolved against the table column rather
     * than a field, and makes no number or sign conversion.
     */
    private static List<ExcelExportRowForInstanceDocument> createTableTextRows(InstanceDocumentValueManager idvm, Supplier<Object> supplier,
                                                                               TaxonomyContainerElement container, CubeElement cube,
                                                                               List<AbstractTaxonomyDashboardComponentElement> components,
                                                                               TableColumnElement column,
                                                                               InstanceDocumentValueEntry entry, InstanceDocumentCurrency idc,
                                                                               String columnName, ColumnType columnType, int rowIndex) {
        ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(supplier, container, cube, components, idc, columnName, columnType);
        // rowIndex is stored exactly as the caller gives it, with no check or offset, so the
        // caller alone decides how rows are counted and whether they start at zero.
        excelExportObject.setColumnName(columnName);
        excelExportObject.setRowIndex(rowIndex);
        excelExportObject.setValue(entry.getStringCalculationValue(idvm, column));
        return Collections.singletonList(excelExportObject);
    }

    /**
     * Resolves a single-choice cell to an element of the column's own enumeration rather than a
     * field enumeration. The entry's display value is cast to UUID first, so a display value of
     * any other class fails with ClassCastException, while a null passes the cast and is handed to
     * findSelectedListElement as null. The taxonomy argument is passed in but does not take part
     * in the lookup.
     */
    private static List<ExcelExportRowForInstanceDocument> createTableChoiceRows(Taxonomy taxonomy,
                                                                                 InstanceDocumentValueManager idvm,
                                                                                 Supplier<Object> supplier,
                                                                                 TaxonomyContainerElement container,
                                                                                 CubeElement cube,
                                                                                 List<AbstractTaxonomyDashboardComponentElement> components,
                                                                                 TableColumnElement column,
                                                                                 InstanceDocumentValueEntry entry,
                                                                                 InstanceDocumentCurrency idc,
                                                                                 String columnName, ColumnType columnType,
                                                                                 int rowIndex) {
        ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(supplier, container, cube, components, idc, columnName, columnType);
        excelExportObject.setColumnName(columnName);
        excelExportObject.setRowIndex(rowIndex);
        // 在 column 的 enumeration 中查找所选项对应的列表元素
        excelExportObject.setValue(column.getEnumeration().findSelectedListElement((UUID) entry.getDisplayValue(idvm, column)));

        return Collections.singletonList(excelExportObject);
    }

    /**
     * Stores the caller's currency on the row through its setter as well as through the
     * constructor. The calculation value is passed on without the FormattedNumber cast that the
     * number and percentage builders apply, so its type is whatever getCalculationValue declares.
     */
    private static List<ExcelExportRowForInstanceDocument> createTableLocalCurrencyRows(InstanceDocumentValueManager idvm,
                                                                                        Supplier<Object> supplier, TaxonomyContainerElement container,
                                                                                        CubeElement cube,
                                                                                        List<AbstractTaxonomyDashboardComponentElement> components,
                                                                                        TableColumnElement column,
                                                                                        InstanceDocumentValueEntry entry,
                                                                                        InstanceDocumentCurrency idc,
                                                                                        String columnName, ColumnType columnType,
                                                                                        int rowIndex) {
        ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(supplier, container, cube, components, idc, columnName, columnType);

        excelExportObject.setInstanceDocumentCurrency(idc);
        excelExportObject.setValue(entry.getCalculationValue(idvm, column));
        excelExportObject.setColumnName(columnName);
        excelExportObject.setRowIndex(rowIndex);
        return Collections.singletonList(excelExportObject);
    }

    /**
     * Casts the calculation value to FormattedNumber. An AbstractNumberValueEntry whose
     * calculation value is of another class therefore throws ClassCastException here, while a null
     * value passes the cast and is stored as null. The number is kept exactly as calculated, with
     * no debit/credit sign change.
     */
    private static List<ExcelExportRowForInstanceDocument> createTableNumberRows(InstanceDocumentValueManager idvm,
                                                                                 Supplier<Object> supplier, TaxonomyContainerElement container,
                                                                                 @Nullable CubeElement cube,
                                                                                 List<AbstractTaxonomyDashboardComponentElement> components,
                                                                                 TableColumnElement column,
                                                                                 InstanceDocumentValueEntry entry,
                                                                                 InstanceDocumentCurrency idc,
                                                                                 String columnName, ColumnType columnType,
                                                                                 int rowIndex) {
        ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(supplier, container, cube, components, idc, columnName, columnType);

        excelExportObject.setValue((FormattedNumber)entry.getCalculationValue(idvm, column));
        excelExportObject.setColumnName(columnName);
        excelExportObject.setRowIndex(rowIndex);
        return Collections.singletonList(excelExportObject);
    }

    /**
     * Same steps as the number builder: a cast to FormattedNumber plus column name and row index.
     * Unlike the percentage path in field export, no text form of the value is written to the row.
     */
    private static List<ExcelExportRowForInstanceDocument> createTablePercentageRows(InstanceDocumentValueManager idvm,
                                                                                     Supplier<Object> supplier, TaxonomyContainerElement container,
                                                                                     @Nullable CubeElement cube,
                                                                                     List<AbstractTaxonomyDashboardComponentElement> components,
                                                                                     TableColumnElement column,
                                                                                     InstanceDocumentValueEntry entry,
                                                                                     InstanceDocumentCurrency idc,
                                                                                     String columnName, ColumnType columnType,
                                                                                     int rowIndex) {
        ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(supplier, container, cube, components, idc, columnName, columnType);

        excelExportObject.setValue((FormattedNumber)entry.getCalculationValue(idvm, column));
        excelExportObject.setColumnName(columnName);
        excelExportObject.setRowIndex(rowIndex);
        return Collections.singletonList(excelExportObject);
    }

    /**
     * 导出字段的值，按值条目的类型生成 0~n 行
     */
    public static List<ExcelExportRowForInstanceDocument> fillFieldRows(InstanceDocumentValueEntry ivm, Taxonomy taxonomy,
                                                                        Map<UUID, AbstractDOMNode> nodeCache,
                                                                        InstanceDocumentValueManager idvm, Supplier<Object> rep,
                                                                        TaxonomyContainerElement container,
                                                                        CubeElement cube,
                                                                        List<AbstractTaxonomyDashboardComponentElement> components,
                                                                        ConceptElement field,
                                                                        InstanceDocumentCurrency idc,
                                                                        boolean totalRevision) {
        // Dispatch is by the first matching instanceof in this order. MultiDimensionalValueEntry
        // is tested first, and its sub-entries come back through this same method, so nesting is
        // handled by recursion. totalRevision is forwarded to every builder. In the list-based
        // builders, false turns an empty list into one placeholder row with no value set, and true
        // turns it into an empty list. nodeCache is used only on the multi-dimensional path, where
        // dimension member IDs are resolved to taxonomy nodes.
        if (ivm instanceof MultiDimensionalValueEntry) {
            // 多维
            return createMultiDimensionalFieldRows(taxonomy, nodeCache, idvm, rep, container, cube, components, field, ivm, idc, totalRevision);

        } else if (ivm instanceof SingleItemValueEntry) {
            // 单条目字段
            return createSingleItemFieldRows(taxonomy, idvm, rep, container, cube, components, field, ivm, idc, totalRevision);
        } else if (ivm instanceof SingleDocumentValueEntry) {
            // 单文档字段
            return createSingleDocumentFieldRows(idvm, rep, container, cube, components, field, ivm, idc, totalRevision);
        } else if (ivm instanceof ValuePerTransactionValueEntry) {
            // 每次交易的值
            return createValuePerTransactionFieldRows(taxonomy, idvm, rep, container, cube, components, field, ivm, idc, totalRevision);
        } else if (ivm instanceof ValuePerAccountValueEntry) {
            // 每个账户的值
            return createValuePerAccountFieldRows(taxonomy, idvm, rep, container, cube, components, field, ivm, idc, totalRevision);
        } else if (ivm instanceof AccountWithShareholderIDValueEntry) {
            // 账户持股人ID
            return createAccountShareholderFieldRows(taxonomy, idvm, rep, container, cube, components, field, ivm, idc, totalRevision);
        } else if (ivm instanceof LocalCurrencyValueEntry) {
            // 区分货币填报
            return createLocalCurrencyFieldRow(idvm, rep, container, cube, components, field, ivm, idc, totalRevision);
        } else if (ivm instanceof AbstractNumberValueEntry) {
            // “Number” and “Decimal” fields
            return createNumberFieldRow(idvm, rep, container, cube, components, field, ivm, idc, totalRevision);
        } else if (ivm instanceof SingleChoiceValueEntry) {
            // 单项选择
            return createChoiceFieldRows(taxonomy, idvm, rep, container, cube, components, field, ivm, idc, totalRevision);
        } else if (ivm instanceof MultipleChoiceValueEntry) {
            // 多项选择
            return createMultipleChoiceFieldRows(taxonomy, idvm, rep, container, cube, components, field, ivm, idc, totalRevision);
        } else if (ivm instanceof PercentageValueEntry) {
            // 百分比 field
            return createNumberWithTextFieldRow(idvm, rep, container, cube, components, field, ivm, idc, totalRevision);
        } else if (ivm instanceof SingleItemPercentageValueEntry) {
            // Single-item percentage rows are built without the field or the value manager, so
            // their values skip adaptSignForValue and keep the sign stored in each item.
            return createSingleItemPercentageFieldRows(rep, container, cube, components, ivm, idc, totalRevision);
        } else if (ivm instanceof ValuePerAccountPerTransactionValueEntry) {
            // 每个会计科目的每笔交易价值
            return createValuePerAccountPerTransactionFieldRows(idvm, rep, container, cube, components, field, ivm, idc, totalRevision);
        } else {
            // 其余类型按文本输出
            return createTextFieldRows(idvm, rep, container, cube, components, field, ivm, idc, totalRevision);
        }
    }

    /**
     * 多维：对每个子条目递归导出，并为生成的行设置 dimension 取值
     */
    private static List<ExcelExportRowForInstanceDocument> createMultiDimensionalFieldRows(Taxonomy taxonomy,
                                                                                           Map<UUID, AbstractDOMNode> nodeCache,
                                                                                           InstanceDocumentValueManager idvm, Supplier<Object> rep,
                                                                                           TaxonomyContainerElement container, CubeElement cube,
                                                                                           List<AbstractTaxonomyDashboardComponentElement> components,
                                                                                           ConceptElement field,
                                                                                           InstanceDocumentValueEntry ivm,
                                                                                           InstanceDocumentCurrency idc, boolean totalRevision) {

        // Builds the rows by exporting each sub-entry's own value entry and tagging every row it
        // yields with one map from dimension to member text. The cast is safe because
        // fillFieldRows only calls this builder after the instanceof check for
        // MultiDimensionalValueEntry.
        MultiDimensionalValueEntry multiDimEntry = (MultiDimensionalValueEntry) ivm;
        List<InstanceDocumentEditorMultiDimEntry> editorMultiDimEntryList = multiDimEntry.getValueEntryList();
        List<ExcelExportRowForInstanceDocument> rows = new ArrayList<>();

        // With totalRevision false and no sub-entries, the field still yields one untagged
        // placeholder row with null column name and type. With totalRevision true and no
        // sub-entries, the else branch loops zero times and an empty list is returned.
        if (!totalRevision && editorMultiDimEntryList.size() == 0) {
            // 没有条目时输出一个空行
            rows.add(new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null));
        } else {
            // Dimensions are read from the field once and matched to key IDs by position. The i-th
            // ID of a sub-entry's key is paired with the i-th dimension, so a key must not hold
            // more IDs than the field has dimensions; otherwise dimensions.get throws
            // IndexOutOfBoundsException.
            List<DimensionElement> dimensions = field.getDimensionList();
            for (InstanceDocumentEditorMultiDimEntry editorMultiDimEntry : editorMultiDimEntryList) {
                // Empty sub-entries are skipped only when totalRevision is true. With false every
                // sub-entry is exported, including empty ones, whose recursive call may then
                // return its own placeholder row that still gets this sub-entry's dimension texts.
                if (!editorMultiDimEntry.isEmpty() || !totalRevision) {

                    // 记录该条目对应的 dimension 取值
                    Map<DimensionElement, String> dimensionTextMap = new HashMap<>();
                    // Example: a field with dimensions [D1, D2] and a key [idA, idB] gives the map
                    // {D1: text of node idA, D2: text of node idB}. Each ID is cast to UUID,
                    // looked up through findNodeCached with the shared nodeCache, cast to
                    // AbstractLNTaxNode and turned into text with toString. A fresh map is built
                    // for every exported sub-entry.
                    for (int i = 0; i < editorMultiDimEntry.getDimensionKey().size(); i++) {
                        dimensionTextMap.put(dimensions.get(i), ((AbstractLNTaxNode) taxonomy.findNodeCached((UUID) editorMultiDimEntry.getDimensionKey().get(i), nodeCache)).toString());
                    }

                    // 递归调用
                    List<ExcelExportRowForInstanceDocument> subEntryRows = fillFieldRows(editorMultiDimEntry.getValueEntry(), taxonomy, nodeCache, idvm, rep, container, cube, components, field, idc,  totalRevision);

                    // The recursion passes the same field, currency, totalRevision and context, so
                    // nested rows come from whichever builder matches the sub-entry's value type.
                    // Every row returned for one sub-entry is given the same map built above; when
                    // the nested builder returns an empty list, this sub-entry adds no rows.
                    for (ExcelExportRowForInstanceDocument excelExportObject : subEntryRows) {
                        // 这里设置 dimensionTextMap
                        excelExportObject.setDimensionElementStringMap(dimensionTextMap);
                        rows.add(excelExportObject);
                    }
                }
            }

        }

        // Rows keep sub-entry order, and the rows of one sub-entry stay next to each other in the
        // order their builder produced them.
        return rows;
    }

    /**
     * 文本及其他未单独处理的类型
     */
    private static List<ExcelExportRowForInstanceDocument> createTextFieldRows(InstanceDocumentValueManager idvm, Supplier<Object> rep,
                                                                               TaxonomyContainerElement container, CubeElement cube,
                                                                               List<AbstractTaxonomyDashboardComponentElement> components,
                                                                               ConceptElement field, InstanceDocumentValueEntry ivm,
                                                                               InstanceDocumentCurrency idc, boolean totalRevision) {
        // Handles field entries that none of the earlier branches matched, such as plain text. It
        // writes one row holding getStringCalculationValue resolved against the field, with no
        // text column, no sign change and no use of totalRevision.
        ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null);
        excelExportObject.setValue(ivm.getStringCalculationValue(idvm, field));
        return Collections.singletonList(excelExportObject);
    }

    /**
     * 单项选择
     */
    private static List<ExcelExportRowForInstanceDocument> createChoiceFieldRows(Taxonomy taxonomy,
                                                                                 InstanceDocumentValueManager idvm,
                                                                                 Supplier<Object> rep,
                                                                                 TaxonomyContainerElement container, CubeElement cube,
                                                                                 List<AbstractTaxonomyDashboardComponentElement> components,
                                                                                 ConceptElement field, InstanceDocumentValueEntry ivm,
                                                                                 InstanceDocumentCurrency idc, boolean totalRevision) {
        // Resolves the selected element against the field's selected enumeration, where the table
        // path uses the column enumeration instead. As in the table case, a display value that is
        // not a UUID fails at the cast.
        ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null);

        excelExportObject.setValue(field.getSelectedEnum().findSelectedListElement((UUID) ivm.getDisplayValue(idvm, field)));
        return Collections.singletonList(excelExportObject);
    }

    /**
     * 多项选择：每个所选项一行
     */
    private static List<ExcelExportRowForInstanceDocument> createMultipleChoiceFieldRows(Taxonomy taxonomy,
                                                                                 InstanceDocumentValueManager idvm,
                                                                                 Supplier<Object> rep,
                                                                                 TaxonomyContainerElement container, CubeElement cube,
                                                                                 List<AbstractTaxonomyDashboardComponentElement> components,
                                                                                 ConceptElement field, InstanceDocumentValueEntry ivm,
                                                                                 InstanceDocumentCurrency idc, boolean totalRevision) {

        // Writes one row per selected UUID, in the order getSelectedListElementUUIDList returns
        // them; a UUID listed twice gives two identical rows. Each row's value is the element that
        // the field's selected enumeration finds for that UUID.
        MultipleChoiceValueEntry entry = (MultipleChoiceValueEntry)ivm;
        List<ExcelExportRowForInstanceDocument> excelExportRows = new ArrayList<>();

        List<UUID> valueList = entry.getSelectedListElementUUIDList();
        // No selection with totalRevision false gives one placeholder row with no value set, so
        // the field still shows up; with totalRevision true the empty loop gives an empty list.
        if (!totalRevision && valueList.size() == 0) {
            excelExportRows.add(new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null));
        } else {
            for (UUID value : valueList) {
                ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null);
                excelExportObject.setValue(field.getSelectedEnum().findSelectedListElement(value));
                excelExportRows.add(excelExportObject);
            }
        }
        return excelExportRows;
    }

    /**
     * Each item becomes one row holding its sign-adapted calculation value and its own text. All
     * items share the field's period type, debit/credit configuration, aggregation type and field
     * type, so the flip decision is the same for every non-null item value; for example, with
     * items 10 and -4 on a flipping field the rows hold -10 and 4.
     */
    private static List<ExcelExportRowForInstanceDocument> createSingleItemFieldRows(Taxonomy taxonomy,
                                                                                     InstanceDocumentValueManager idvm,
                                                                                     Supplier<Object> rep,
                                                                                     TaxonomyContainerElement container, CubeElement cube,
                                                                                     List<AbstractTaxonomyDashboardComponentElement> components,
                                                                                     ConceptElement field, InstanceDocumentValueEntry ivm,
                                                                                     InstanceDocumentCurrency idc, boolean totalRevision) {

        SingleItemValueEntry itemValueEntry = (SingleItemValueEntry) ivm;
        List<ExcelExportRowForInstanceDocument> excelExportRows = new ArrayList<>();

        List<InstanceDocumentEditorSingleItemEntry> entryList = itemValueEntry.getValueEntryList();
        if (!totalRevision && entryList.size() == 0) {
            excelExportRows.add(new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null));
        } else {
            for (InstanceDocumentEditorSingleItemEntry item : entryList) {
                ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null);

                excelExportObject.setValue(adaptSignForValue(
                        field.getPeriodType(),
                        field.getDebitCreditConf(),
                        item.getCalculationValue(),
                        field.getAggregationType(),
                        field.getFieldType()));

                excelExportObject.setText(item.getText());
                excelExportRows.add(excelExportObject);
            }
        }
        return excelExportRows;
    }

    /**
     * Each transaction entry becomes one row carrying two amounts: the transaction-currency amount
     * next to its currency, and the local-currency amount as the main value. Both go through
     * adaptSignForValue with the same field settings, so when both are non-null they are negated
     * together or both left alone.
     */
    private static List<ExcelExportRowForInstanceDocument> createValuePerTransactionFieldRows(Taxonomy taxonomy,
                                                                                              InstanceDocumentValueManager idvm,
                                                                                              Supplier<Object> rep,
                                                                                              TaxonomyContainerElement container, CubeElement cube,
                                                                                              List<AbstractTaxonomyDashboardComponentElement> components,
                                                                                              ConceptElement field, InstanceDocumentValueEntry ivm,
                                                                                              InstanceDocumentCurrency idc, boolean totalRevision) {

        ValuePerTransactionValueEntry entry = (ValuePerTransactionValueEntry) ivm;
        List<ExcelExportRowForInstanceDocument> excelExportRows = new ArrayList<>();

        List<InstanceDocumentEditorValuePerTransactionEntry> entryList = entry.getEntryValuePerTransactionCurrencyContainerList();
        if (!totalRevision && entryList.size() == 0) {
            excelExportRows.add(new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null));
        } else {
            for (InstanceDocumentEditorValuePerTransactionEntry item : entryList) {
                ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null);

                excelExportObject.setTransactionCurrency(item.getTransactionCurrency());
                excelExportObject.setTransactionCurrencyValue(adaptSignForValue(
                        field.getPeriodType(),
                        field.getDebitCreditConf(),
                        item.getTransactionCurrencyCalculationValue(),
                        field.getAggregationType(),
                        field.getFieldType()));

                // Replaces the currency given to the constructor with this item's local currency,
                // so each row names the currency of the value set just below. Rows of one field
                // can therefore carry different currencies.
                excelExportObject.setInstanceDocumentCurrency(item.getLocalCurrency());
                excelExportObject.setValue(adaptSignForValue(
                        field.getPeriodType(),
                        field.getDebitCreditConf(),
                        item.getLocalCurrencyCalculationValue(),
                        field.getAggregationType(),
                        field.getFieldType()));

                excelExportRows.add(excelExportObject);
            }
        }
        return excelExportRows;
    }

    /**
     * One row per account entry, carrying the account name and code as separate columns plus the
     * item's calculation value after the field's debit/credit sign rules.
     */
    private static List<ExcelExportRowForInstanceDocument> createValuePerAccountFieldRows(Taxonomy taxonomy,
                                                                                          InstanceDocumentValueManager idvm,
                                                                                          Supplier<Object> rep,
                                                                                          TaxonomyContainerElement container, CubeElement cube,
                                                                                          List<AbstractTaxonomyDashboardComponentElement> components,
                                                                                          ConceptElement field, InstanceDocumentValueEntry ivm,
                                                                                          InstanceDocumentCurrency idc, boolean totalRevision) {

        ValuePerAccountValueEntry entry = (ValuePerAccountValueEntry) ivm;
        List<ExcelExportRowForInstanceDocument> excelExportRows = new ArrayList<>();

        List<InstanceDocumentEditorValuePerAccountEntry> entryList = entry.getValueEntryList();
        if (!totalRevision && entryList.size() == 0) {
            excelExportRows.add(new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null));
        } else {
            for (InstanceDocumentEditorValuePerAccountEntry item : entryList) {
                ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null);

                excelExportObject.setAccountName(item.getAccountName());
                excelExportObject.setAccountCode(item.getAccountCode());

                excelExportObject.setValue(adaptSignForValue(
                        field.getPeriodType(),
                        field.getDebitCreditConf(),
                        item.getCalculationValue(),
                        field.getAggregationType(),
                        field.getFieldType()));

                excelExportRows.add(excelExportObject);
            }
        }
        return excelExportRows;
    }

    /**
     * Same layout as the per-account builder, with each row also carrying the item's shareholder
     * ID beside the account name and code. The value goes through the field's sign rules in the
     * same way.
     */
    private static List<ExcelExportRowForInstanceDocument> createAccountShareholderFieldRows(Taxonomy taxonomy,
                                                                                             InstanceDocumentValueManager idvm,
                                                                                             Supplier<Object> rep,
                                                                                             TaxonomyContainerElement container, CubeElement cube,
                                                                                             List<AbstractTaxonomyDashboardComponentElement> components,
                                                                                             ConceptElement field, InstanceDocumentValueEntry ivm,
                                                                                             InstanceDocumentCurrency idc, boolean totalRevision) {

        AccountWithShareholderIDValueEntry entry = (AccountWithShareholderIDValueEntry) ivm;
        List<ExcelExportRowForInstanceDocument> excelExportRows = new ArrayList<>();

        List<InstanceDocumentEditorAccountWithShareholderIDEntry> entryList = entry.getValueEntryList();
        if (!totalRevision && entryList.size() == 0) {
            excelExportRows.add(new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null));
        } else {
            for (InstanceDocumentEditorAccountWithShareholderIDEntry item : entryList) {
                ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null);

                excelExportObject.setAccountName(item.getAccountName());
                excelExportObject.setAccountCode(item.getAccountCode());
                excelExportObject.setShareholderID(item.getShareholderID());

                excelExportObject.setValue(adaptSignForValue(
                        field.getPeriodType(),
                        field.getDebitCreditConf(),
                        item.getCalculationValue(),
                        field.getAggregationType(),
                        field.getFieldType()));

                excelExportRows.add(excelExportObject);
            }
        }
        return excelExportRows;
    }

    /**
     * Unlike the plain number builder, this path applies the field's debit/credit sign rules. The
     * calculation value is cast to FormattedNumber before the sign check, so a value of another
     * class throws ClassCastException, while null passes through adaptSignForValue unchanged.
     */
    private static List<ExcelExportRowForInstanceDocument> createLocalCurrencyFieldRow(InstanceDocumentValueManager idvm,
                                                                                       Supplier<Object> rep,
                                                                                       TaxonomyContainerElement container, CubeElement cube,
                                                                                       List<AbstractTaxonomyDashboardComponentElement> components,
                                                                                       ConceptElement field, InstanceDocumentValueEntry ivm,
                                                                                       InstanceDocumentCurrency idc, boolean totalRevision) {
        ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null);

        excelExportObject.setValue(adaptSignForValue(
                field.getPeriodType(),
                field.getDebitCreditConf(),
                (FormattedNumber) ivm.getCalculationValue(idvm, field),
                field.getAggregationType(),
                field.getFieldType()));

        // The row's currency is set explicitly to the caller's currency after the value; unlike
        // the per-transaction builders, no per-item local currency exists here to replace it.
        excelExportObject.setInstanceDocumentCurrency(idc);

        return Collections.singletonList(excelExportObject);
    }

    /**
     * Number and decimal fields keep the sign they are calculated with, because this builder never
     * calls adaptSignForValue. The cast to FormattedNumber throws ClassCastException for a value
     * of another class and lets null through.
     */
    private static List<ExcelExportRowForInstanceDocument> createNumberFieldRow(InstanceDocumentValueManager idvm,
                                                                                Supplier<Object> rep,
                                                                                TaxonomyContainerElement container, CubeElement cube,
                                                                                List<AbstractTaxonomyDashboardComponentElement> components,
                                                                                ConceptElement field, InstanceDocumentValueEntry ivm,
                                                                                InstanceDocumentCurrency idc, boolean totalRevision) {
        ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null);
        excelExportObject.setValue((FormattedNumber)ivm.getCalculationValue(idvm, field));

        return Collections.singletonList(excelExportObject);
    }

    /**
     * Used for percentage fields. The row gets the numeric value cast to FormattedNumber and, in
     * the text column, the string form from getStringCalculationValue; both are computed from the
     * same value manager and field, and neither is sign-adapted.
     */
    private static List<ExcelExportRowForInstanceDocument> createNumberWithTextFieldRow(InstanceDocumentValueManager idvm,
                                                                                        Supplier<Object> rep,
                                                                                        TaxonomyContainerElement container, CubeElement cube,
                                                                                        List<AbstractTaxonomyDashboardComponentElement> components,
                                                                                        ConceptElement field, InstanceDocumentValueEntry ivm,
                                                                                        InstanceDocumentCurrency idc, boolean totalRevision) {
        ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null);

        excelExportObject.setValue((FormattedNumber)ivm.getCalculationValue(idvm, field));
        excelExportObject.setText(ivm.getStringCalculationValue(idvm, field));

        return Collections.singletonList(excelExportObject);
    }

    /**
     * One row per item with its stored calculation value and text, passed through unchanged; there
     * is no sign rule because no field settings are available to this builder.
     */
    private static List<ExcelExportRowForInstanceDocument> createSingleItemPercentageFieldRows(Supplier<Object> rep, TaxonomyContainerElement container, CubeElement cube,
                                                                                  List<AbstractTaxonomyDashboardComponentElement> components,
                                                                                  InstanceDocumentValueEntry ivm,
                                                                                  InstanceDocumentCurrency idc, boolean totalRevision) {

        SingleItemPercentageValueEntry itemValueEntry = (SingleItemPercentageValueEntry) ivm;
        List<ExcelExportRowForInstanceDocument> excelExportRows = new ArrayList<>();

        List<InstanceDocumentEditorSingleItemPercentageEntry> entryList = itemValueEntry.getValueEntryList();
        if (!totalRevision && entryList.size() == 0) {
            excelExportRows.add(new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null));
        } else {
            for (InstanceDocumentEditorSingleItemPercentageEntry item : entryList) {
                ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null);

                excelExportObject.setValue(item.getCalculationValue());
                excelExportObject.setText(item.getText());
                excelExportRows.add(excelExportObject);
            }
        }
        return excelExportRows;
    }

    /**
     * Each entry becomes one row combining account code and name with both currencies and both
     * amounts. The local-currency value and the transaction-currency value each go through
     * adaptSignForValue with the field's settings, so non-null amounts flip together.
     */
    private static List<ExcelExportRowForInstanceDocument> createValuePerAccountPerTransactionFieldRows(
            InstanceDocumentValueManager idvm,
            Supplier<Object> rep,
            TaxonomyContainerElement container, CubeElement cube,
            List<AbstractTaxonomyDashboardComponentElement> components,
            ConceptElement field, InstanceDocumentValueEntry ivm,
            InstanceDocumentCurrency idc, boolean totalRevision) {

        ValuePerAccountPerTransactionValueEntry valuePerAccountPerTransactionValueEntry = (ValuePerAccountPerTransactionValueEntry) ivm;
        List<ExcelExportRowForInstanceDocument> excelExportRows = new ArrayList<>();

        List<InstanceDocumentEditorValuePerAccountPerTransactionEntry> entryList = valuePerAccountPerTransactionValueEntry.getValuePerAccountPerTransactionEntryList();
        if (!totalRevision && entryList.size() == 0) {
            excelExportRows.add(new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null));
        } else {
            for (InstanceDocumentEditorValuePerAccountPerTransactionEntry item : entryList) {
                ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null);

                excelExportObject.setValue(adaptSignForValue(
                        field.getPeriodType(),
                        field.getDebitCreditConf(),
                        item.getCalculationValue(),
                        field.getAggregationType(),
                        field.getFieldType()));

                excelExportObject.setAccountCode(item.getAccountCode());
                excelExportObject.setAccountName(item.getAccountName());
                // The row's currency becomes the item's local currency, replacing the
                // constructor's, and the transaction currency is stored separately so both amounts
                // can be read with their own currency.
                excelExportObject.setInstanceDocumentCurrency(item.getLocalCurrency());
                excelExportObject.setTransactionCurrency(item.getTransactionCurrency());

                excelExportObject.setTransactionCurrencyValue(adaptSignForValue(
                        field.getPeriodType(),
                        field.getDebitCreditConf(),
                        item.getTransactionCurrencyCalculationValue(),
                        field.getAggregationType(),
                        field.getFieldType()));

                excelExportRows.add(excelExportObject);
            }
        }
        return excelExportRows;
    }

    /**
     * Each document entry becomes one row with its reconciliation ID, date, text,
     * transaction-currency amount and local-currency amount, both amounts sign-adapted by the
     * field's settings. For example, on a DURATION PLUS field with the debit/credit look and feel
     * on, an item with 50 in transaction currency and 45 locally is exported as -50 and -45.
     */
    private static List<ExcelExportRowForInstanceDocument> createSingleDocumentFieldRows(
            InstanceDocumentValueManager idvm,
            Supplier<Object> rep,
            TaxonomyContainerElement container, CubeElement cube,
            List<AbstractTaxonomyDashboardComponentElement> components,
            ConceptElement field, InstanceDocumentValueEntry ivm,
            InstanceDocumentCurrency idc, boolean totalRevision) {

        SingleDocumentValueEntry singleDocValueEntry = (SingleDocumentValueEntry) ivm;
        List<ExcelExportRowForInstanceDocument> excelExportRows = new ArrayList<>();

        List<InstanceDocumentEditorSingleDocumentEntry> entryList = singleDocValueEntry.getEntryValuePerTransactionCurrencyContainerList();
        if (!totalRevision && entryList.size() == 0) {
            excelExportRows.add(new ExcelExportRowForInstanceDocument(rep, container, cube, components, idc, null, null));
        } else {
            for (InstanceDocumentEditorSingleDocumentEntry item : entryList) {
                ExcelExportRowForInstanceDocument excelExportObject = new ExcelExportRowForInstanceDocument(rep, container, cube,
                        components, idc, null, null);

                // getReconciliationID must return a non-null value for every item, because
                // stringValue is called on it here and again below. The same string fills both the
                // object ID and the reconciliation ID columns.
                excelExportObject.setObjectID(item.getReconciliationID().stringValue());
                excelExportObject.setTransactionCurrency(item.getTransactionCurrency());
                excelExportObject.setTransactionCurrencyValue(adaptSignForValue(
                        field.getPeriodType(),
                        field.getDebitCreditConf(),
                        item.getTransactionCurrencyCalculationValue(),
                        field.getAggregationType(),
                        field.getFieldType()));

                excelExportObject.setInstanceDocumentCurrency(item.getLocalCurrency());
                // The local-currency amount here comes from getCalculationValue, while the row's
                // currency has just been set to the item's local currency, so value and currency
                // stay matched per row.
                excelExportObject.setValue(adaptSignForValue(
                        field.getPeriodType(),
                        field.getDebitCreditConf(),
                        item.getCalculationValue(),
                        field.getAggregationType(),
                        field.getFieldType()));

                excelExportObject.setText(item.getText());
                // The item's date is copied as the reconciliation date without conversion or
                // check, so a missing date is passed on as whatever getDate returns.
                excelExportObject.setReconciliationDate(item.getDate());

                excelExportObject.setReconciliationID(item.getReconciliationID().stringValue());

                excelExportRows.add(excelExportObject);
            }
        }
        return excelExportRows;
    }
}
