/*
 * Holds the data of one exported spreadsheet row for an instance document: fixed context passed to
 * the constructor and per-row cells filled in afterwards through setters. The cube, container,
 * level elements, local currency and column type are final and set once at construction. The row
 * index, value, identifiers, currencies, text, field type and dimension labels stay mutable, so an
 * exporter can build the row step by step before reading it back. The instance document itself is
 * not stored; it is fetched from a supplier on every request.
 */
package com.calnolio.common.dom.taxonomy.export;

import com.calnolio.common.dom.taxonomy.elements.AbstractTaxonomyDashboardComponentElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElement;
import com.calnolio.common.dom.taxonomy.elements.TaxonomyContainerElement;
import com.calnolio.common.dom.taxonomy.elements.enums.ColumnType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentCurrency;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class ExcelExportRowForInstanceDocument {

    /**
     * Kept as a supplier so the document is fetched only when getInstanceDocument is called, and
     * again on each call.
     */
    private final Supplier<Object> instanceDocumentSupplier;
    private final CubeElement cubeElement;
    private final TaxonomyContainerElement container;
    /**
     * Must not be null; the getter returns this same list, not a copy, so callers share it with
     * the row.
     */
    private @NotNull
    final List<AbstractTaxonomyDashboardComponentElement> levelElements;
    private final InstanceDocumentCurrency localCurrency;
    /**
     * Typed as Object because the setter accepts any line value, not only a number.
     */
    private Object rowIndex;
    /**
     * The only context field that is not final: it comes from the constructor but can be replaced
     * later through setColumnName.
     */
    private String columnName;
    private Object value;
    private String objectID;
    private String accountCode;
    private  String accountName;
    private String shareholderID;
    private String reconciliationID;
    private Object reconciliationDate;
    /**
     * Currency of the transaction, kept apart from the local currency and the document currency so
     * one row can carry all three.
     */
    private InstanceDocumentCurrency transactionCurrency;
    private Object transactionCurrencyValue;
    private InstanceDocumentCurrency instanceDocumentCurrency;
    private String text;
 private String fieldType;
    private final ColumnType columnType;

/**
 * Created empty with the row, so its getter never returns null even if no labels were ever added.
 */
private Map<DimensionElement, String> dimensionElementStringMap = new HashMap<>();

    /**
     * Package-private, so rows are created only from this package; the mutable per-row fields all
     * start as null.
     */
    ExcelExportRowForInstanceDocument(Supplier<Object> instanceDocumentSupplier, TaxonomyContainerElement container, CubeElement cubeElement, @NotNull List<AbstractTaxonomyDashboardComponentElement> levelElements, InstanceDocumentCurrency localCurrency, String columnName, ColumnType type) {

        this.instanceDocumentSupplier = instanceDocumentSupplier;
        this.container = container;
        this.cubeElement = cubeElement;
        this.levelElements = levelElements;
        this.localCurrency = localCurrency;
        this.columnName = columnName;
        this.columnType = type;
    }

    public Object getRowIndex() {
        return rowIndex;
    }

    public void  setRowIndex(Object lineValue) {
         this.rowIndex = lineValue;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public InstanceDocumentCurrency getLocalCurrency() {
        return localCurrency;
    }

    /**
     * Runs the supplier on each call, so two calls may give different objects if the supplier's
     * source changes between them.
     */
    public Object getInstanceDocument() {
        return instanceDocumentSupplier.get();
    }


    public TaxonomyContainerElement getContainer() {
        return container;
    }


    public CubeElement getCubeElement() {
        return cubeElement;
    }

    public @NotNull List<AbstractTaxonomyDashboardComponentElement> getLevelElements() {
        return levelElements;
    }


    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Declared to return Object although the setter only stores a String.
     */
    public Object getObjectID() {
        return objectID;
    }
    public void setObjectID(String objectID) {
        this.objectID = objectID;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public void setReconciliationID(String reconciliationID) {
        this.reconciliationID = reconciliationID;
    }

    public Object getReconciliationID() {
        return reconciliationID;
    }




    public void setReconciliationDate(Object date) {
       this.reconciliationDate = date;
    }
    public Object getReconciliationDate() {
        return reconciliationDate;
    }


    public Object getTransactionCurrency() {
        return transactionCurrency;
    }
    public void setTransactionCurrency(InstanceDocumentCurrency currency) {
        transactionCurrency = currency;
    }

    public Object getTransactionCurrencyValue() {
        return transactionCurrencyValue;
    }
    public void setTransactionCurrencyValue(Object s) {
         transactionCurrencyValue = s;
    }

    public InstanceDocumentCurrency getInstanceDocumentCurrency() {
        return instanceDocumentCurrency;
    }
    public void setInstanceDocumentCurrency(InstanceDocumentCurrency currency) {
        instanceDocumentCurrency = currency;
    }


    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }


    public void setShareholderID(String shareholderID) {
        this.shareholderID = shareholderID;
    }
    public String getShareholderID() {
        return shareholderID;
    }

    public String getAccountName() {
        return accountName;
    }
    public void setAccountName(String name) {
        this.accountName = name;
    }

    public Map<DimensionElement, String> getDimensionElementStringMap() {
        return dimensionElementStringMap;
    }
    /**
     * Merges the given entries into the existing map rather than replacing it: a key already
     * present is overwritten, and any other existing key stays. Passing {d1→"A"} and then {d2→"B"}
     * leaves both entries in the map.
     */
    public void setDimensionElementStringMap(Map<DimensionElement, String> map) {
        dimensionElementStringMap.putAll(map);
    }

    public void setFieldType(String s) {
        fieldType = s;
    }

    public String getFieldType() {
        return fieldType;
    }

    public ColumnType getColumnType() {
        return columnType;
    }
}
