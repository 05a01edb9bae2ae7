/*
 * Names the three kinds of table column (input, sum and formula). Each kind is tied to a display
 * name, an icon, a key string, a structure I/O name and a DataTypeValidator. Callers ask a
 * constant whether a DataType is allowed for it and, if not, fetch a message listing possible
 * candidates; both calls go straight to that constant's validator. Input columns use the
 * single-line validator, sum columns the number validator and formula columns the formula
 * validator.
 */
package com.calnolio.common.dom.taxonomy.elements.enums;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public enum ColumnType implements Selectable
{
    INPUT_COLUMN(UIText.DE("Eingabespalte"), Symbol.COLUMN_16, "keyTableColumn", new DataTypeValidator.SingleLineDataTypeValidator(),"InputColumn"),
    /**
     * Sum and formula columns stack the column icon with a sign icon through
     * createCascadingSymbol.
     */
    SUM_COLUMN(UIText.DE("Summenspalte"), Symbol.createCascadingSymbol(new Symbol[]
    { Symbol.COLUMN_16, Symbol.SIGN_SUM_16 }), "keySumTableColumn", new DataTypeValidator.NumberDataTypeValidator(),"SumColumn"),
    FORMULA_COLUMN(UIText.DE("Formel"), Symbol.createCascadingSymbol(new Symbol[]
    { Symbol.COLUMN_16, Symbol.SIGN_ROOT_16 }), "keyFormulaColumn", new DataTypeValidator.FormulaDataTypeValidator(),"FormulaColumn");

    /**
     * Not final, but assigned only in the constructor.
     */
    private DataTypeValidator validator;

    @NotNull
    private final Data nameData;
    private final Symbol symbol;
    private final String key;
    private final String structureIOName;

    ColumnType(@NotNull final Data aNameData, final Symbol aSymbol, final String aKey, DataTypeValidator validator,final String aStructureIOName)
    {
        this.validator = validator;
        nameData = aNameData;
        symbol = aSymbol;
        key = aKey;
        structureIOName = aStructureIOName;
    }

    @Override
    @NotNull
    public Data getNameData()
    {
        return nameData;
    }

    @Override
    @NotNull
    public Symbol getSymbol()
    {
        return symbol;
    }

    public String getKey()
    {
        return key;
    }

    @Override
    public String toString()
    {
        return DisplayDataFormatContextManager.toDisplayString(nameData);
    }

    public boolean isSum()
    {
        return this == SUM_COLUMN;
    }

    public boolean isFormula()
    {
        return this == FORMULA_COLUMN;
    }

    /**
     * Delegates to the validator chosen per constant; for example SUM_COLUMN checks the type with
     * NumberDataTypeValidator.
     */
    public boolean isValidDataType(DataType aType)
    {
        return validator.isValid(aType);
    }

    @NotNull 
    public UIText getPossibleCandidatesMessage(DataType aType)
    {
        // The message text comes entirely from the constant's validator.
        return validator.getPossibleCandidatesMessage(aType);
    }

    @NotNull 
    public static UIText getTitle()
    {
        return UIText.DE("Spaltentyp:");
    }

    /**
     * Builds a new array on each call, so a caller may change it without affecting others; the
     * order is input, sum, formula.
     */
    public static ColumnType[] getColumnTypes()
    {
        ColumnType[] ty = new ColumnType[3];
        ty[0] = INPUT_COLUMN;
        ty[1] = SUM_COLUMN;
        ty[2] = FORMULA_COLUMN;
        return ty;
    }

    public String getStructureIOName()
    {
        return structureIOName;
    }
}
