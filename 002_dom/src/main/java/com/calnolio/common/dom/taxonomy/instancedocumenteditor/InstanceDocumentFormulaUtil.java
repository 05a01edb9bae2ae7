/*
 * Converts values between instance-document entries and the formula engine: adaptVariableValue
 * turns stored values into formula operands, and convertResultObjectToInstanceDocumentObject turns
 * a result back into the form its entry's DataType expects. Numbers cross as decimals scaled to a
 * decimal count, and booleans cross as Bool or Boolean. Blanks become null or zero depending on
 * the data type. getMinDecimals gives the decimal count for an element.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.FormulaValueEntry;
import com.calnolio.lisa.datawrapper.data.DataTypes;
import com.calnolio.lisa.datawrapper.data.DecimalData;
import com.calnolio.lisa.datawrapper.data.FormulaDecimalData;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.MathUtil;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.util.formula.cup.FormulaContext;

import ln.base_data.other.Bool;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.Nullable;

public class InstanceDocumentFormulaUtil {

    /**
     * Percentage and formatted numbers become FormulaDecimalData with precision 18, and Bool
     * becomes a boolean. A missing number becomes zero and an empty text becomes null; any other
     * value passes through unchanged.
     */
    public static Object adaptVariableValue(@Nullable final Object value, final FormulaContext context,
                                            @Nullable final DataType dataType) {
        if (value instanceof PercentageNumber) {
            final PercentageNumber percentageNumber = (PercentageNumber) value;
            // The scale is the larger of the number's decimals and the context minimum: a number
            // with 1 decimal under a minimum of 4 gets FORMULA_DECIMAL(18, 4), while one with 6
            // decimals keeps scale 6.
            if (percentageNumber.getDecimals() < context.getMinDecimals()) {
                return FormulaDecimalData.valueOf(DataTypes.FORMULA_DECIMAL(18, context.getMinDecimals()), percentageNumber.doubleValue());
            } else {
                return FormulaDecimalData.valueOf(DataTypes.FORMULA_DECIMAL(18, percentageNumber.getDecimals()), percentageNumber.doubleValue());
            }
        } else if (value instanceof FormattedNumber) {
            final FormattedNumber formattedNumber = (FormattedNumber) value;
            if (formattedNumber.getDecimals() < context.getMinDecimals()) {
                return FormulaDecimalData.valueOf(DataTypes.FORMULA_DECIMAL(18, context.getMinDecimals()), formattedNumber.doubleValue());
            } else {
                return FormulaDecimalData.valueOf(DataTypes.FORMULA_DECIMAL(18, formattedNumber.getDecimals()), formattedNumber.doubleValue());
            }
        } else if (value instanceof Bool) {
            // Bool.NIL yields null rather than false.
            if (value.equals(Bool.NIL)) {
                return null;
            }
            return ((Bool) value).booleanValue();
        } else if (value == null && dataType != null && dataType.getGroup() == DataType.DataTypeGroup.NUMBER) {
            // A missing number is passed on as zero at the context's minimum scale, so the formula
            // receives a number instead of null.
            return DecimalData.valueOf(DataTypes.DECIMAL(18, context.getMinDecimals()), 0L);
        } else if (value instanceof String && StringUtil.isEmpty((String) value) && dataType != null && dataType.getGroup() == DataType.DataTypeGroup.TEXT) {
            // Only an empty string with a text data type becomes null; a non-empty string, or an
            // empty one without a text type, falls through unchanged.
            return null;
        } else {
            return value;
        }
    }

    public static Object convertResultObjectToInstanceDocumentObject(final InstanceDocumentCurrency currency, final DataType dataType,
                                                                     final Integer resultDecimals, final Object result, final ValueEntryElement element) {
        // Without a data type there is no target form, so nothing is produced.
        if (dataType == null) {
            return null;
        }

        switch (dataType) {
            case VALUE_IN_LOCAL_CURRENCY:
                return toFormattedNumber(currency.getDecimalDigits(), result);
            case DECIMAL_NUMBER:
                return toFormattedNumber(resultDecimals, result);
            case PERCENT:
                // Percentages keep two more digits than the result scale: with resultDecimals 2,
                // the fraction 0.1234 is stored as 1234 with 4 decimals.
                return toPercentageNumber(resultDecimals + 2, result);
            case TRUE_FALSE:
                return toBoolValue(result);
            case SINGLE_LINE_TEXT:
            case MULTI_LINE_TEXT:
                return toStringValue(result);
            case SINGLE_CHOICE:
                return toEnumUUID(element, result);
            default:
                return result;
        }
    }

    /**
     * A FormulaValueEntry's dimension-formula enum takes precedence over the element's selected
     * enum. A non-string result, or no enum on either, gives null.
     */
    private static Object toEnumUUID(final ValueEntryElement element, final Object result) {
        if (result instanceof String && element instanceof FormulaValueEntry && ((FormulaValueEntry) element).getSelectedEnumForDimensionFormula() != null) {
            return ((FormulaValueEntry) element).getSelectedEnumForDimensionFormula().findSelectedElementsUUIDbyElementName((String) result);
        } else if (result instanceof String && element.getSelectedEnum() != null) {
            return element.getSelectedEnum().findSelectedElementsUUIDbyElementName((String) result);
        }
        return null;
    }

    private static String toStringValue(final Object result) {
        return result == null ? null : String.valueOf(result);
    }

    /**
     * Null and any non-Boolean result become Bool.FALSE.
     */
    private static Bool toBoolValue(final Object result) {
        if (result instanceof Boolean) {
            return Bool.valueOf(((Boolean) result));
        }

        return Bool.FALSE;
    }

    /**
     * Builds the unscaled long for resultDecimals digits. A DecimalData result is rescaled from
     * its own type's decimals with MathUtil.convert, and a FormulaDecimalData is multiplied by
     * 10^resultDecimals and rounded. Any other result type gives null.
     */
    private static PercentageNumber toPercentageNumber(final int resultDecimals, final Object result) {

        if (result instanceof DecimalData) {
            DecimalData decimalResult = (DecimalData) result;

            int resultValueDecimals = decimalResult.getDataType().getDecimals();
            long resultValue = decimalResult.longValue();

            return new PercentageNumber(MathUtil.convert(resultValue, resultValueDecimals, resultDecimals), resultDecimals, false, false);
        }

        if (result instanceof FormulaDecimalData) {
            FormulaDecimalData decimalResult = (FormulaDecimalData) result;
            final double resultValue = decimalResult.doubleValue() * Math.pow(10, resultDecimals);
            return new PercentageNumber(MathUtil.round(resultValue), resultDecimals, false, false);
        }

        return null;
    }

    /**
     * Uses the same two conversions as toPercentageNumber: FormulaDecimalData 3.14159 with
     * resultDecimals 2 becomes 314.159 before MathUtil.round.
     */
    private static FormattedNumber toFormattedNumber(final int resultDecimals, final Object result) {

        if (result instanceof DecimalData) {
            DecimalData decimalResult = (DecimalData) result;

            int resultValueDecimals = decimalResult.getDataType().getDecimals();
            long resultValue = decimalResult.longValue();

            return new FormattedNumber(MathUtil.convert(resultValue, resultValueDecimals, resultDecimals), resultDecimals, false);

        }

        if (result instanceof FormulaDecimalData) {
            FormulaDecimalData decimalResult = (FormulaDecimalData) result;
            final double resultValue = decimalResult.doubleValue() * Math.pow(10, resultDecimals);
            return new FormattedNumber(MathUtil.round(resultValue), resultDecimals, false);
        }

        return null;
    }


    /**
     * Decimal and local-currency types take InstanceDocumentEditorUtil.getDecimals, and
     * percentages take the element's own decimals plus two, so 1 decimal gives 3. Every other
     * type, or a missing type, gives 0.
     */
    public static int getMinDecimals(final InstanceDocumentValueManager valueManager, final ValueEntryElement element) {
        DataType dataType = element.getDataType();
        int decimals = 0;
        if (dataType != null && dataType.isDecimalOrValueInLocalCurrency()) {
            decimals = InstanceDocumentEditorUtil.getDecimals(valueManager, element);
        } else if (dataType == DataType.PERCENT) {
            decimals = element.getDecimalsAsFormattedNumber().intValue() + 2;
        }

        return decimals;
    }


}
