/*
 * Supplies the fixed names of the model data: dimension table names, plain column names, and
 * dimension column names built by putting "Dim_" before a dimension name. The COL_DIM_ fields are
 * computed while the class initializes, by passing the DIM_ fields to createDimensionColumnName.
 * Static fields initialize in the order they are written, so those DIM_ fields must stay above
 * them. getPreDefinedDimensionList pairs dimension names with German UI labels for selection, and
 * a user-defined entry comes first.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.dataimport;

import java.util.Arrays;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.base_data.text.Name;
import ln.base_locale.BaseLocaleManager;

/**
 * Final class with only a private constructor, so it serves purely as a holder of static members
 * and cannot be subclassed or instantiated.
 */
public final class LNDataModelConstants {

    /**
     * Private so no code outside the class can create an instance.
     */
    private LNDataModelConstants() {

        // Throwing here also blocks instantiation through reflection or from inside the class,
        // which the private modifier alone would not prevent.
        throw new AssertionError();
    }

    /**
     * A compile-time String constant, so it is inlined wherever it is used and has no
     * initialization-order dependency, unlike the Name fields below.
     */
    public static final String DIMENSION_COLUMN_PREFIX = "Dim_";

    /** Modelldaten Tabellennamen */
    /** Modelldaten Sachkonto */
    public static final Name DIM_GL_ACCOUNT = Name.valueOf("GLAccount");
    /** Modelldaten Unterkonto */
    public static final Name DIM_SUB_LEDGER_ACCOUNT = Name.valueOf("SubLedgerAccount");
    /** Modelldaten Konzernkonto */
    public static final Name DIM_GROUP_ACCOUNT = Name.valueOf("GroupAccount");
    /** Modelldaten Kostenstelle */
    public static final Name DIM_COST_CENTER = Name.valueOf("CostCenter");
    /** Modelldaten Partner */
    public static final Name DIM_LEGAL_ENTITY_PARTNER = Name.valueOf("LegalEntityPartner");
    /** Modelldaten Bewegungsart */
    public static final Name DIM_TRANSACTION_TYPE = Name.valueOf("TransactionType");
    /** Modelldaten Funktionsbereich */
    public static final Name DIM_FUNCTION_AREA = Name.valueOf("FunctionArea");

    /** Modelldaten Spaltennamen */
    /** Modelldaten Spalte Category */
    public static final Name COL_CATEGORY = Name.valueOf("Category");
    /** Modelldaten Spalte Key */
    public static final Name COL_KEY = Name.valueOf("Key");
    /** Modelldaten Spalte AttributeCode */
    public static final Name COL_ATTRIBUTE_CODE = Name.valueOf("AttributeCode");
    /** Modelldaten Spalte Name */
    public static final Name COL_NAME = Name.valueOf("Name");
    /** Modelldaten Spalte Description */
    public static final Name COL_DESCRIPTION = Name.valueOf("Description");
    /** Modelldaten Spalte DataType */
    public static final Name COL_DATA_TYPE = Name.valueOf("DataType");
    /** Modelldaten Spalte CurrencyCode */
    public static final Name COL_CURRENCY_CODE = Name.valueOf("CurrencyCode");
    /** Modelldaten Spalte LegalEntityCode */
    public static final Name COL_LEGAL_ENTITY_CODE = Name.valueOf("LegalEntityCode");
    /** Modelldaten Spalte LocalCurrencyCode */
    public static final Name COL_LOCAL_CURRENCY_CODE = Name.valueOf("LocalCurrencyCode");
    /** Modelldaten Spalte Period */
    public static final Name COL_PERIOD = Name.valueOf("Period");
    /** Modelldaten Spalte DimensionCode */
    public static final Name COL_DIMENSION_CODE = Name.valueOf("DimensionCode");
    /** Modelldaten Spalte ElementCode */
    public static final Name COL_ELEMENT_CODE = Name.valueOf("ElementCode");
    /** Modelldaten Spalte FiscalYear */
    public static final Name COL_FISCAL_YEAR = Name.valueOf("FiscalYear");
    /** Modelldaten Spalte PeriodFrom */
    public static final Name COL_PERIOD_FROM = Name.valueOf("PeriodFrom");
    /** Modelldaten Spalte PeriodTo */
    public static final Name COL_PERIOD_TO = Name.valueOf("PeriodTo");
    /** Modelldaten Spalte StringValue */
    public static final Name COL_STRING_VALUE = Name.valueOf("StringValue");
    /** Modelldaten Spalte DoubleValue */
    public static final Name COL_DOUBLE_VALUE = Name.valueOf("DoubleValue");
    /** Modelldaten Spalte BooleanValue */
    public static final Name COL_BOOLEAN_VALUE = Name.valueOf("BooleanValue");
    /** Modelldaten Spalte DateValue */
    public static final Name COL_DATE_VALUE = Name.valueOf("DateValue");
    /** Modelldaten Spalte IntegerValue */
    public static final Name COL_INTEGER_VALUE = Name.valueOf("IntegerValue");
    /** Modelldaten Spalte AdjustmentLevelCode */
    public static final Name COL_ADJUSTMENT_LEVEL_CODE = Name.valueOf("AdjustmentLevelCode");
    /** Modelldaten Spalte DataLevelCode */
    public static final Name COL_DATA_LEVEL_CODE = Name.valueOf("DataLevelCode");
    /** Modelldaten Spalte BundleCode */
    public static final Name COL_BUNDLE_CODE = Name.valueOf("BundleCode");
    /** Modelldaten Spalte CreationDateTime */
    public static final Name COL_CREATION_DATETIME = Name.valueOf("CreationDateTime");
    /** Modelldaten Spalte CreationDate */
    public static final Name COL_CREATION_DATE = Name.valueOf("CreationDate");
    /** Modelldaten Spalte Creator */
    public static final Name COL_CREATOR = Name.valueOf("Creator");
    /** Modelldaten Spalte ETLProcessName */
    public static final Name COL_ETL_PROCESS_NAME = Name.valueOf("ETLProcessName");
    /** Modelldaten Spalte FinancialPostingCode */
    public static final Name COL_FINANCIAL_POSTING_CODE = Name.valueOf("FinancialPostingCode");
    /** Modelldaten Spalte DataSourcePostingCode */
    public static final Name COL_DATA_SOURCE_POSTING_CODE = Name.valueOf("DataSourcePostingCode");
    /** Modelldaten Spalte DataSourcePostingDate */
    public static final Name COL_DATA_SOURCE_POSTING_DATE = Name.valueOf("DataSourcePostingDate");
    /** Modelldaten Spalte DocumentCode */
    public static final Name COL_DOCUMENT_CODE = Name.valueOf("DocumentCode");
    /** Modelldaten Spalte DocumentDate */
    public static final Name COL_DOCUMENT_DATE = Name.valueOf("DocumentDate");
    /** Modelldaten Spalte DMSCode */
    public static final Name COL_DMS_CODE = Name.valueOf("DMSCode");
    /** Modelldaten Spalte LineNumber */
    public static final Name COL_LINE_NUMBER = Name.valueOf("LineNumber");
    /** Modelldaten Spalte Debit */
    public static final Name COL_DEBIT = Name.valueOf("Debit");
    /** Modelldaten Spalte Credit */
    public static final Name COL_CREDIT = Name.valueOf("Credit");
    /** Modelldaten Spalte TransactionCurrencyCode */
    public static final Name COL_TRANSACTION_CURRENCY_CODE = Name.valueOf("TransactionCurrencyCode");
    /** Modelldaten Spalte DebitTC */
    public static final Name COL_DEBIT_TC = Name.valueOf("DebitTC");
    /** Modelldaten Spalte CreditTC */
    public static final Name COL_CREDIT_TC = Name.valueOf("CreditTC");
    /** Modelldaten Spalte LastFinancialPostingID */
    public static final Name COL_LAST_FINANCIAL_POSTING_ID = Name.valueOf("LastFinancialPostingID");
    /** Modelldaten Spalte StatisticValueCategoryCode */
    public static final Name COL_STATISTIC_VALUE_CATEGORY_CODE = Name.valueOf("StatisticValueCategoryCode");
    /** Modelldaten Spalte StatisticValuePeriodType */
    public static final Name COL_STATISTIC_VALUE_PERIOD_TYPE = Name.valueOf("StatisticValuePeriodType");
    /** Modelldaten Spalte Value */
    public static final Name COL_VALUE = Name.valueOf("Value");
    /** Modelldaten Spalte PostingDescription */
    public static final Name COL_POSTING_DESCRIPTION = Name.valueOf("PostingDescription");

    /**
     * Derived at class initialization, for example "GLAccount" becomes "Dim_GLAccount". If this
     * line moved above DIM_GL_ACCOUNT, the argument would still be null when this runs, and
     * stringValue() would throw a NullPointerException during class initialization.
     */
    public static final Name COL_DIM_GL_ACCOUNT = createDimensionColumnName(DIM_GL_ACCOUNT);
    /**
     * Same derivation as above, so "SubLedgerAccount" becomes "Dim_SubLedgerAccount". Each
     * COL_DIM_ field depends on its DIM_ counterpart already being set.
     */
    public static final Name COL_DIM_SUB_LEDGER_ACCOUNT = createDimensionColumnName(DIM_SUB_LEDGER_ACCOUNT);
    public static final Name COL_DIM_GROUP_ACCOUNT = createDimensionColumnName(DIM_GROUP_ACCOUNT);
    public static final Name COL_DIM_COST_CENTER = createDimensionColumnName(DIM_COST_CENTER);
    /**
     * "LegalEntityPartner" becomes "Dim_LegalEntityPartner". Adding a new dimension here needs its
     * DIM_ constant declared further up in the file.
     */
    public static final Name COL_DIM_LEGAL_ENTITY_PARTNER = createDimensionColumnName(DIM_LEGAL_ENTITY_PARTNER);
    public static final Name COL_DIM_TRANSACTION_TYPE = createDimensionColumnName(DIM_TRANSACTION_TYPE);
    /**
     * "FunctionArea" becomes "Dim_FunctionArea". These seven are the only dimensions with
     * precomputed column names, and the other dimensions in the predefined list must go through
     * createDimensionColumnName at runtime.
     */
    public static final Name COL_DIM_FUNCTION_AREA = createDimensionColumnName(DIM_FUNCTION_AREA);

    /**
     * Builds a column name by plain string concatenation of the prefix and the dimension's string
     * value, for example "CostCenter" gives "Dim_CostCenter". The input is not checked for an
     * existing prefix, so passing "Dim_Project" yields "Dim_Dim_Project". A null argument throws a
     * NullPointerException when stringValue() is called.
     */
    public static Name createDimensionColumnName(Name dimensionType) {

        // The result is a new Name from valueOf, so callers compare it by equality with the
        // COL_DIM_ constants rather than by reference.
        return Name.valueOf(DIMENSION_COLUMN_PREFIX + dimensionType.stringValue());
    }

    /**
     * Builds a new list of fifteen entries on every call. It is backed by an array via
     * Arrays.asList, so it has a fixed size: add and remove throw UnsupportedOperationException,
     * while set replaces an entry. Seven entries reuse the DIM_ constants. Seven more use names
     * created inline that have no constant in this class.
     */
    public static List<DimensionContainer> getPreDefinedDimensionList() {

        // The first entry's key is not a fixed dimension name. It is the German label translated
        // with the data format context current at call time, so its value can differ between calls
        // made in different locales, whereas every other key is a Name that never changes.
        return Arrays.asList( new DimensionContainer(UIName.DE("Benutzerdefiniert").translate(BaseLocaleManager.getDataFormatContext()),
                                                     UIName.DE("--- Benutzerdefiniert ---")),
                              new DimensionContainer(LNDataModelConstants.DIM_GL_ACCOUNT,
                                                     UIName.DE("Sachkonto")),
                              new DimensionContainer(LNDataModelConstants.DIM_GROUP_ACCOUNT,
                                                     UIName.DE("Konzernkonto")),
                              new DimensionContainer(LNDataModelConstants.DIM_SUB_LEDGER_ACCOUNT,
                                                     UIName.DE("Unterkonto vom Sachkonto (z. B. Debitor, Kreditor oder Anlage)")),
                              new DimensionContainer(LNDataModelConstants.DIM_COST_CENTER,
                                                     UIName.DE("Kostenstelle")),
                              new DimensionContainer(LNDataModelConstants.DIM_FUNCTION_AREA,
                                                     UIName.DE("Funktionsbereich")),
                              new DimensionContainer(LNDataModelConstants.DIM_LEGAL_ENTITY_PARTNER,
                                                     UIName.DE("Partner")),
                              new DimensionContainer(LNDataModelConstants.DIM_TRANSACTION_TYPE,
                                                     UIName.DE("Bewegungsart für Spiegel")),
                              new DimensionContainer(Name.valueOf("BusinessUnit"),
                                                     UIName.DE("Geschäftseinheit")),
                              new DimensionContainer(Name.valueOf("CostElement"),
                                                     UIName.DE("Kosten- oder Erlösart (Kostenrechnung)")),
                              new DimensionContainer(Name.valueOf("CostUnit"),
                                                     UIName.DE("Kostenträger")),
                              new DimensionContainer(Name.valueOf("Order"),
                                                     UIName.DE("Auftrag")),
                              new DimensionContainer(Name.valueOf("OrganisationUnit"),
                                                     UIName.DE("Organisationseinheit")),
                              new DimensionContainer(Name.valueOf("Project"),
                                                     UIName.DE("Projekt")),
                              new DimensionContainer(Name.valueOf("StatisticAccount"),
                                                     UIName.DE("Statistisches Konto"))
        );
    }

}
