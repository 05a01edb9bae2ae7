package com.calnolio.common.dom.taxonomy.elements.enums;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Certain field types only support a certain range of {@link DataType}s (e.g. positions only numbers). Each
 * {@link FieldType} therefore requires a {@link DataTypeValidator}.
 *
 * @see FieldType
 */
public interface DataTypeValidator {
    /**
     * @param dataType the {@link DataType} to check
     * @return true iff the {@link DataType} is supported by the current {@link FieldType}
     */
    boolean isValid(DataType dataType);

    /**
     * @return the message to tell the user what the {@link FieldType} supports.
     */
    @NotNull
    UIText getPossibleCandidatesMessage(@Nullable DataType selectedType);


    /**
     * Accepts every data type except multiple choice; the message is the same whatever type was
     * selected.
     */
    class FormulaDataTypeValidator implements DataTypeValidator {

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
     * Accepts only data types whose group is NUMBER, so a null data type throws when its group is
     * read.
     */
    class NumberDataTypeValidator implements DataTypeValidator {
        @Override
        public boolean isValid(DataType dataType) {
            return dataType.getGroup() == DataType.DataTypeGroup.NUMBER;
        }

        @Override
        @NotNull
        public UIText getPossibleCandidatesMessage(DataType selectedType) {
            return UIText.DE("Bitte wählen Sie einen Datentyp 'Zahl'!");
        }
    }

    /**
     * Rejects multi-line text and multiple choice; every other data type, including null, passes.
     */
    class SingleLineDataTypeValidator implements DataTypeValidator {

        @Override
        public boolean isValid(DataType dataType) {
            if (dataType == DataType.MULTI_LINE_TEXT) {
                return false;
            } else if (dataType == DataType.MULTIPLE_CHOICE) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        @NotNull
        public UIText getPossibleCandidatesMessage(DataType selectedType) {
            // Only the two rejected types have a message, so this must be called only after
            // isValid returned false.
            if (selectedType == DataType.MULTI_LINE_TEXT) {
                return UIText.DE("Bitte wählen Sie keinen mehrzeiligen Text!");
            } else if (selectedType == DataType.MULTIPLE_CHOICE) {
                return UIText.DE("Bitte wählen Sie keine Mehrfachauswahl!");
            } else
                throw new IllegalArgumentException("snh: there is no tooltip designed for this data type");
        }
    }
}
