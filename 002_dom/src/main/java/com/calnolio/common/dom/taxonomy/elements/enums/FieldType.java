/*
 * Defines the kinds of report rows, each bundling a display name, help ID, default symbol, default
 * row format ID, structure IO name, a data-type validator and an optional cascade symbol. Callers
 * ask a type which data types it allows through isValidDataType and getPossibleCandidatesMessage,
 * which delegate to the validator. They decorate row symbols with getSymbol(Symbol).
 * hasSameSynchronizingGroup decides whether two row types fall in the same group for the FORMAT
 * and SYMBOL properties.
 */
package com.calnolio.common.dom.taxonomy.elements.enums;

import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.util.Resources;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum FieldType implements Selectable {
    POSITION(UIName.DE("Position"), HelpID.create("ReportBookDesigner.Position"), Symbol.BULLET_BLUE_16, Resources.FORMAT_FOLDER_4_STANDARD, new CalculatedValidator(), "Position"),
    FIELD(UIName.DE("Eingabefeld"), HelpID.create("ReportBookDesigner.Field"), Symbol.SQUARE_BLUE_16, Resources.FORMAT_CONTENT_BLUE, new AnyValidator(), "InputField"),
    /**
     * REFERENCE and FORMULA use the seven-argument constructor to add a cascade symbol, and the
     * other three get NIL through the six-argument one.
     */
    REFERENCE(UIName.DE("Bezug"), HelpID.create("ReportBookDesigner.Reference"), Symbol.SQUARE_BLUE_16, Resources.FORMAT_CONTENT_BLUE, new AnyValidator(), Symbol.REFERENCE_16, "Reference"),
    SUM(UIName.DE("Summenzeile"), HelpID.create("ReportBookDesigner.Sum"), Symbol.SIGN_EQUAL_16, Resources.FORMAT_FOLDER_4_STANDARD_BOLD, new CalculatedValidator(), "Sum"),
    FORMULA(UIName.DE("Formel"), HelpID.create("ReportBookDesigner.Formula"), Symbol.SQUARE_BLUE_16, Resources.FORMAT_CONTENT_BLUE, new FormulaValidator(), Symbol.FORMULA_SMALL_16, "Formula");

    private DataTypeValidator validator;
    @NotNull
    private final Data nameData;
    private final HelpID helpID;
    private final Symbol defaultSymbol;
    private final int defaultRowFormatID;
    private final String structureIOName;
    @Nullable
    private final Symbol cascadeSymbol;

    /**
     * Delegates with Symbol.NIL as the cascade symbol, which getSymbol(Symbol) treats as no
     * decoration.
     */
    FieldType(@NotNull Data nameData, HelpID helpID, Symbol defaultSymbol, int defaultRowFormatID, DataTypeValidator validator, String structureIOName) {
        this(nameData, helpID, defaultSymbol, defaultRowFormatID, validator, Symbol.NIL, structureIOName);
    }

    FieldType(@NotNull Data nameData, HelpID helpID, Symbol defaultSymbol, int defaultRowFormatID, DataTypeValidator validator, @NotNull Symbol cascadeSymbol, String structureIOName) {
        this.nameData = nameData;
        this.helpID = helpID;
        this.defaultSymbol = defaultSymbol;
        this.defaultRowFormatID = defaultRowFormatID;
        this.validator = validator;
        this.cascadeSymbol = cascadeSymbol;
        this.structureIOName = structureIOName;
    }

    public Symbol getDefaultSymbol() {
        return defaultSymbol;
    }

    public int getDefaultRowFormatID() {
        return defaultRowFormatID;
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
        // The selectable symbol is NIL, and row symbols come from getDefaultSymbol and
        // getSymbol(Symbol).
        return Symbol.NIL;
    }

    @NotNull @Override
    public Data getNameData() {
        return this.nameData;
    }

    @Override
    public String toString() {
        return DisplayDataFormatContextManager.toDisplayString(nameData);
    }

    public boolean isCalculated() {
        // These are exactly the types whose validator restricts data types, while FIELD and
        // REFERENCE accept any data type.
        return equals(SUM) || equals(POSITION) || equals(FORMULA);
    }

    @NotNull
    public Data getTypeNameData() {
        return nameData;
    }

    public HelpID getHelpID() {
        return this.helpID;
    }

    public boolean isSum() {
        return this.equals(SUM);
    }

    public boolean isField() {
        return this.equals(FIELD);
    }

    public boolean isReference() {
        return this.equals(REFERENCE);
    }

    public boolean isPosition() {
        return this.equals(POSITION);
    }

    public boolean isFormula() {
        return this.equals(FORMULA);
    }

    public boolean isValidDataType(DataType dataType) {
        return validator.isValid(dataType);
    }

    @NotNull
    public UIText getPossibleCandidatesMessage(DataType dataType) {
        return validator.getPossibleCandidatesMessage(dataType);
    }

    public Symbol getSymbol(@NotNull Symbol originalSymbol) {
        // Example: REFERENCE.getSymbol(s) returns Symbol.createCascadingSymbol(s, REFERENCE_16),
        // while POSITION.getSymbol(s) returns s unchanged because its cascade symbol is NIL.
        return cascadeSymbol == Symbol.NIL ?
            originalSymbol:
            Symbol.createCascadingSymbol(originalSymbol, cascadeSymbol);
    }

    public boolean hasSameSynchronizingGroup(PropertyEnum type, FieldType otherFieldType) {
        // Three groups apply to FORMAT and SYMBOL: POSITION alone, SUM alone, and FIELD, REFERENCE
        // and FORMULA together. Example: FORMULA with REFERENCE gives true, and POSITION with SUM
        // gives false; any other property always gives true. A null otherFieldType falls into the
        // shared third group.
        if (type == PropertyEnum.FORMAT || type == PropertyEnum.SYMBOL) {
            if (this == POSITION) {
                return otherFieldType == POSITION;
            } else if (this == SUM) {
                return otherFieldType == SUM;
            } else  { // this == FIELD || this == REFERENCE || this == FORMULA
                return otherFieldType != POSITION && otherFieldType != SUM;
            }
        } else {
            return true;
        }
    }

    /**
     * The reduced list is the shared synchronizing group. A new array is built on each call either
     * way, since values() also returns a fresh copy.
     */
    public static FieldType[] getFieldTypes(boolean allTypes) {
        // otherwise only field, reference and formula
        return allTypes ? values() : new FieldType[]{FIELD, REFERENCE, FORMULA};
    }

    /**
     * Rejects only MULTIPLE_CHOICE, and every other data type passes.
     */
    private static class FormulaValidator implements DataTypeValidator {

        @Override
        public boolean isValid(DataType dataType) {
            return dataType != DataType.MULTIPLE_CHOICE;
        }

        @Override
        @NotNull
        public UIText getPossibleCandidatesMessage(DataType selectedType) {
            return UIText.DE("Bitte wählen Sie einen anderen Datentyp!");
        }
    }

    /**
     * Accepts a data type only when its group is NUMBER; a null dataType throws
     * NullPointerException on getGroup.
     */
    private static class CalculatedValidator implements DataTypeValidator {
        @Override
        public boolean isValid(DataType dataType) {
            return dataType.getGroup() == DataType.DataTypeGroup.NUMBER;
        }

        @Override
        @NotNull
        public UIText getPossibleCandidatesMessage(DataType selectedType) {
            return UIText.DE("Bitte wählen Sie einen Datentyp 'Zahl' aus!");
        }
    }

    /**
     * Accepts every data type, including null.
     */
    private static class AnyValidator implements DataTypeValidator {
        @Override
        public boolean isValid(DataType dataType) {
            return true;
        }

        @Override
        @NotNull
        public UIText getPossibleCandidatesMessage(DataType selectedType) {
            throw new UnsupportedOperationException("snh - not implemented yet: getPossibleCandidatesMessage");
        }
    }

    public String getStructureIOName() {
        return structureIOName;
    }
}
