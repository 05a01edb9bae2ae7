/*
 * Defines the value types a taxonomy table column can hold. Each type has a display name, a
 * structure I/O name, a group, an icon, a table cell type with a value converter, a formula result
 * type and a default replace string. The private converters turn typed or pasted values into the
 * objects each cell type expects. Numbers and percentages are parsed with the UI locale's
 * separators, while dates, times and date-times are tried against fixed pattern lists in order.
 * Each constant holds one cell type instance, so the decimals that getCellType sets on a number
 * converter stay in effect for every later user of that constant.
 */
package com.calnolio.common.dom.taxonomy.elements.enums;

import com.calnolio.lisa.LisaDataUtils;
import com.calnolio.lisa.locale.UILocaleManager;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.formula.FormulaResultDataType;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.table.LNTableCellTypeValueConverter;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.time.TimeUtil;
import ln.base_data.time.point.Date;
import ln.base_data.time.point.DateTime;
import ln.base_data.time.point.TimeOfDay;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum DataType implements FormatableNode
{
    /**
     * The two decimal types and PERCENT each get their own converter instance; the text and choice
     * types reuse shared cell types from LNTableCellType.
     */
    VALUE_IN_LOCAL_CURRENCY(UIText.DE("Berichtsw\u00e4hrung"), "ReportUnitCurrency", DataTypeGroup.NUMBER, Symbol.CURRENCY_16, new LNTableCellType(
        "ReportNumber", new NumberConverter()), FormulaResultDataType.DECIMAL,"0"), DECIMAL_NUMBER(
        UIText.DE("Dezimalzahl"), "Decimal", DataTypeGroup.NUMBER, Symbol.DOUBLE_16, new LNTableCellType(
            "ReportNumber", new NumberConverter()), FormulaResultDataType.DECIMAL,"0"), PERCENT(
        UIText.DE("Prozentsatz"), "Percentage", DataTypeGroup.NUMBER, Symbol.SIGN_PERCENTAGE_16, new LNTableCellType(
            "Percentage", new PercentConverter()), FormulaResultDataType.DECIMAL,"0"), SINGLE_LINE_TEXT(
        UIText.DE("Einzeiliger Text"), "SingleLineText", DataTypeGroup.TEXT, Symbol.LABEL_16, LNTableCellType.STRING_CELL_TYPE,
        FormulaResultDataType.STRING,"\"\""), MULTI_LINE_TEXT(UIText.DE("Mehrzeiliger Text"), "MultipleLineText", DataTypeGroup.TEXT,
        Symbol.TEXTAREA_16, LNTableCellType.STRING_CELL_TYPE, FormulaResultDataType.STRING,"\"\""), DATE(UIText.DE("Datum"), "Date",
        DataTypeGroup.DATE_TIME, Symbol.DEVIANTYEAR_16, new LNTableCellType("date", new DateConverter()),
        FormulaResultDataType.DATE,"{d '1950-01-01'}"), TIME(UIText.DE("Uhrzeit"), "Time", DataTypeGroup.DATE_TIME, Symbol.DAILYTASKS_16,
        new LNTableCellType("time", new TimeConverter()), FormulaResultDataType.TIME,"{t '00:00:00'}"), DATE_TIME(
        UIText.DE("Datum/Uhrzeit"), "DateTime", DataTypeGroup.DATE_TIME, Symbol.DATE_AND_TIME_16, new LNTableCellType(
            "dateTime", new DateTimeConverter()), FormulaResultDataType.DATE_TIME,"{ts '1950-01-01 00:00:00'}"), TRUE_FALSE(
        UIText.DE("Wahr/Falsch"), "Boolean", DataTypeGroup.MISC, Symbol.TASK_CLOSED_16, LNTableCellType.BOOLEAN_CELL_TYPE,
        FormulaResultDataType.BOOLEAN,"FALSE"), SINGLE_CHOICE(UIText.DE("Einfachauswahl"),"SingleChoice", DataTypeGroup.MISC, Symbol.SINGLE_CHOICE,
            LNTableCellType.STRING_CELL_TYPE, FormulaResultDataType.STRING,"\"\""), MULTIPLE_CHOICE(UIText.DE("Mehrfachauswahl"),"MultipleChoice", DataTypeGroup.MISC,
                Symbol.MULTIPLE_CHOICE, LNTableCellType.NO_COPY_PASTE_SUPPORTED, FormulaResultDataType.STRING,"\"\"");

    public enum DataTypeGroup
    {
        NUMBER, TEXT, DATE_TIME, MISC;

        /**
         * Scans all constants in declaration order on each call and returns a new list, which is
         * empty if no constant belongs to the group. Example: NUMBER yields
         * VALUE_IN_LOCAL_CURRENCY, DECIMAL_NUMBER and PERCENT.
         */
        public List<DataType> getDataTypesByGroup()
        {
            final List<DataType> list = new ArrayList<DataType>();

            for (final DataType dataType : DataType.values())
            {
                if (dataType.getGroup() == this)
                {
                    list.add(dataType);
                }
            }
            return list;
        }
    }

    /**
     * Used by TimeConverter and DateTimeConverter; the first pattern that parses wins. The order
     * matters because SimpleDateFormat.parse need not consume the whole text. Example: 12:30 fails
     * the four patterns with seconds at the missing second colon and is then taken by H:m, whereas
     * H alone would have kept only the hour.
     */
    private static final String[] hourFormats =
    { "H:m:s", "H:m:ss", "HH:mm:s", "HH:mm:ss", "H:m", "HH:mm", "H:mm", "HH:m", "H", "HH" };

    /**
     * Used in this order by DateConverter and DateTimeConverter. A dotted day.month.year text
     * fails y-M-d at its first dot and is then parsed by d.M.y.
     */
    private static final String[] dateFormats =
    { "y-M-d", "d.M.y", "d.M.yyyy", "d/M/y" };

    @NotNull
    private final Data name;
    private final DataTypeGroup group;
    private final Symbol symbol;
    private final LNTableCellType cellType;
    private final FormulaResultDataType formulaResultDataType;
    private final String structureIOName;
    /**
     * Returned as is. Number types use 0, text and choice types an empty quoted string, TRUE_FALSE
     * uses FALSE, and the date and time types use a literal in braces.
     */
    private final String defaultStringReplaceElement;

    private DataType(@NotNull final Data aName, final String aStructureIOName, @NotNull final DataTypeGroup aGroup, final Symbol aSymbol,
        final LNTableCellType aCellType, final FormulaResultDataType aFormulaResultDataType,final String aDefaultStringReplaceElement)
    {
        this.structureIOName = aStructureIOName;
        this.name = aName;
        this.group = aGroup;
        this.symbol = aSymbol;
        this.cellType = aCellType;
        this.formulaResultDataType = aFormulaResultDataType;
        this.defaultStringReplaceElement = aDefaultStringReplaceElement;
    }

    @NotNull
    public DataTypeGroup getGroup()
    {
        return group;
    }

    @NotNull
    public Data getName()
    {
        return name;
    }

    @Override
    public int getRowFormatID()
    {
        // The same row format for every constant.
        return Resources.FORMAT_CONTENT_BLUE;
    }

    @Override
    @NotNull
    public Symbol getSymbol()
    {
        return symbol;
    }

    public boolean isSingleOrMultipleChoice()
    {
        return this == DataType.MULTIPLE_CHOICE || this == DataType.SINGLE_CHOICE;
    }

    public boolean isDecimalOrValueInLocalCurrency()
    {
        return this == DataType.VALUE_IN_LOCAL_CURRENCY || this == DataType.DECIMAL_NUMBER;
    }

    private static class NumberConverter implements LNTableCellTypeValueConverter
    {
        /**
         * Lives on the converter that the constant's cell type shares, so a value set through
         * getCellType applies to every later conversion; it is 0 until set.
         */
        int decimals;

        @Override
        public Object convertValue(final Object value)
        {
            // A number is wrapped as a FormattedNumber with the current decimals, and a string is
            // parsed first. Text that does not parse becomes null instead of raising an error. Any
            // other object, including null, passes through unchanged.
            if (value instanceof Number)
            {
                return toFormatted((Number) value);
            }
            else if (value instanceof String)
            {
                try
                {
                    return toFormatted(parseNumber((String) value));
                }
                catch (final ParseException e)
                {
                    return null;
                }
            }
            return value;
        }

        private Object toFormatted(final Number value)
        {
            return new FormattedNumber(value.doubleValue(), decimals, false);
        }

        public void setDesiredDecimals(final int desiredDecimals)
        {
            decimals = desiredDecimals;
        }

        @Override
        public boolean isCompatibleWith(@Nullable final LNTableCellType aLNTableCellType)
        {
            // Decides which source cell types may go into a number cell: plain strings, the two
            // formatted-number types, double, integer and any cell type using a PercentConverter.
            // A null argument gives false.
            return aLNTableCellType == LNTableCellType.STRING_CELL_TYPE
                || aLNTableCellType == LNTableCellType.FORMATTED_NUMBER_CELL_TYPE_TWO_DIGITS
                || aLNTableCellType == LNTableCellType.FORMATTED_NUMBER_CELL_TYPE_FIVE_DIGITS
                || aLNTableCellType == LNTableCellType.DOUBLE_CELL_TYPE || aLNTableCellType == LNTableCellType.INTEGER_CELL_TYPE
                || (aLNTableCellType != null && aLNTableCellType.getValueConverter() instanceof PercentConverter);
        }
    }

    /**
     * Reuses parseNumber and the inherited decimals. Percentages are built with two more decimals
     * than were set; for example, decimals 1 gives a PercentageNumber with 3 decimals.
     */
    private static class PercentConverter extends NumberConverter
    {

        @Override
        public Object convertValue(final Object value)
        {
            if (value instanceof PercentageNumber)
            {
                final PercentageNumber percentageNumber = (PercentageNumber) value;
                // An existing PercentageNumber is rebuilt with the current decimals but keeps its
                // show-zero flag, while newly built values always pass true.
                return new PercentageNumber(percentageNumber.doubleValue(), decimals + 2, percentageNumber.isShowZero());
            }
            if (value instanceof Number)
            {
                return toPercentage((Number) value);
            }
            else if (value instanceof String)
            {
                try
                {
                    Number number = parseNumber((String) value);
                    // Text with a percent sign is scaled down by 100, because parseNumber stops at
                    // the sign and returns the bare number; text without one is taken as the
                    // fraction itself. Example with a dot as decimal separator: "12.5%" gives
                    // 12.5, which becomes 0.125, while "12.5" stays 12.5.
                    if (value.toString().contains("%"))
                    {
                        number = number.doubleValue() / 100;
                    }
                    return toPercentage(number);
                }
                catch (final ParseException e)
                {
                    return null;
                }
            }
            return value;
        }

        @Override
        public boolean isCompatibleWith(@Nullable final LNTableCellType aLNTableCellType)
        {
            // Widens the parent rule so that any cell type using a NumberConverter, such as a
            // decimal column, is accepted for a percent column.
            return super.isCompatibleWith(aLNTableCellType)
                || (aLNTableCellType != null && aLNTableCellType.getValueConverter() instanceof NumberConverter);
        }

        private PercentageNumber toPercentage(final Number value)
        {
            return new PercentageNumber(value.doubleValue(), decimals + 2, true);
        }
    }

    private static class DateConverter implements LNTableCellTypeValueConverter
    {
        @Override
        public Object convertValue(final Object value)
        {
            if (value instanceof String)
            {
                // A new SimpleDateFormat for each attempt, so no format instance is shared, since
                // that class is not thread-safe.
                for (final String format : dateFormats)
                {
                    final SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                    try
                    {
                        final java.util.Date parsedDate = dateFormat.parse((String) value);
                        return TimeUtil.createDate(parsedDate);
                    }
                    catch (final ParseException e)
                    {
                        // try the next format
                    }
                }
            }
            else if (value instanceof Date)
            {
                return value;
            }
            // Text that no pattern parses, null and any other object type all become Date.NIL
            // rather than null.
            return Date.NIL;
        }

        @Override
        public boolean isCompatibleWith(@Nullable final LNTableCellType aLNTableCellType)
        {
            return aLNTableCellType == LNTableCellType.STRING_CELL_TYPE || (aLNTableCellType != null && aLNTableCellType.getValueConverter() instanceof DateConverter);
        }
    }

    private static class TimeConverter implements LNTableCellTypeValueConverter
    {
        @Override
        public Object convertValue(final Object value)
        {
            if (value instanceof String)
            {
                for (final String format : hourFormats)
                {
                    final SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                    try
                    {
                        final java.util.Date parsedDate = dateFormat.parse((String) value);
                        return LisaDataUtils.toTimeOfDay(parsedDate);
                    }
                    catch (final ParseException e)
                    {
                        // try the next format
                    }
                }
            }
            else if (value instanceof TimeOfDay)
            {
                return value;
            }
            // As with dates, a failed parse, null or another type gives TimeOfDay.NIL rather than
            // null.
            return TimeOfDay.NIL;

        }

        @Override
        public boolean isCompatibleWith(@Nullable final LNTableCellType aLNTableCellType)
        {
            return aLNTableCellType == LNTableCellType.STRING_CELL_TYPE || (aLNTableCellType != null && aLNTableCellType.getValueConverter() instanceof TimeConverter);
        }

    }

    private static class DateTimeConverter implements LNTableCellTypeValueConverter
    {
        @Override
        public Object convertValue(final Object value)
        {
            if (value instanceof String)
            {
                final String textValue = (String) value;

                // Empty text gives DateTime.NIL at once; the later splitting works on the trimmed
                // text.
                if (StringUtil.isEmpty(textValue))
                {
                    return DateTime.NIL;
                }
                final String trimedTextValue = textValue.trim();
                Date date = Date.NIL;
                // The first format that parses wins, as in the date converter.
                for (final String format : dateFormats)
                {
                    final SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                    try
                    {
                        java.util.Date parsedDate;
                        // When the text holds a space, only the part before the first space is
                        // parsed as the date, and the rest is left for the time search.
                        if (trimedTextValue.contains(" "))
                        {
                            parsedDate = dateFormat.parse(trimedTextValue.substring(0, trimedTextValue.indexOf(" ")));
                        }
                        else
                        {
                            parsedDate = dateFormat.parse((String) value);
                        }
                        date = TimeUtil.createDate(parsedDate);
                        break;
                    }
                    catch (final ParseException e)
                    {
                        // try the next format
                    }
                }
                TimeOfDay time = TimeOfDay.NIL;
                // Breaking to this label ends the time search at the first hour pattern that
                // parses.
                search_tod_format:
                {

                    for (final String format : hourFormats)
                    {
                        final SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                        try
                        {
                            // Without a space there is no time part, so every pattern is skipped
                            // and the time stays NIL.
                            if (!trimedTextValue.contains(" "))
                                continue;
                            final java.util.Date parsedDate = dateFormat.parse(trimedTextValue.substring(trimedTextValue.indexOf(" ") + 1).trim());
                            time = LisaDataUtils.toTimeOfDay(parsedDate);
                            break search_tod_format;
                        }
                        catch (final ParseException e)
                        {
                            // try the next format
                        }
                    }
                }
                // A date and a time together give a combined DateTime, and a date alone is
                // converted by DateTime.TYPE. A time without a date falls through to NIL; for
                // example, text that is only 12:30 fails every date pattern and yields
                // DateTime.NIL.
                if (!date.isNIL() && !time.isNIL())
                {
                    return DateTime.valueOf(date, time);
                }
                else if (!date.isNIL())
                {
                    return DateTime.TYPE.convert(date);
                }
            }
            else if (value instanceof DateTime)
            {
                return value;
            }
            return DateTime.NIL;
        }

        @Override
        public boolean isCompatibleWith(@Nullable final LNTableCellType aLNTableCellType)
        {
            // Copy-paste compatibility accepts text and other date-time columns.
            return aLNTableCellType == LNTableCellType.STRING_CELL_TYPE || (aLNTableCellType != null && aLNTableCellType.getValueConverter() instanceof DateTimeConverter);
        }
    }

    public String getStructureIOName()
    {
        return structureIOName;
    }

    /**
     * Sets the decimals on the constant's single converter before returning the shared cell type,
     * so a later call with another count changes it for every holder. Because PercentConverter
     * extends NumberConverter, this also applies to PERCENT; for example, getCellType(2) makes its
     * percentages use 4 decimals.
     */
    public LNTableCellType getCellType(final int aDesiredDecimals)
    {
        if (cellType.getValueConverter() instanceof NumberConverter)
        {
            ((NumberConverter) cellType.getValueConverter()).setDesiredDecimals(aDesiredDecimals);
        }
        return cellType;
    }

    public String getDefaultStringReplaceElement()
    {
        return defaultStringReplaceElement;
    }

    public FormulaResultDataType getFormulaResultDataType()
    {
        return formulaResultDataType;
    }

    public boolean isDataTypeMatching(FormulaResultDataType aExpectedType)
    {
        // A type matches its own formula result type, and any type matches when TYPELESS is
        // expected. SINGLE_CHOICE alone also matches CHOICE, so MULTIPLE_CHOICE against CHOICE is
        // false.
        return this.formulaResultDataType == aExpectedType || aExpectedType == FormulaResultDataType.TYPELESS
            || (this == DataType.SINGLE_CHOICE && aExpectedType == FormulaResultDataType.CHOICE);
    }

    private static final Pattern whitespacePattern = Pattern.compile("\\s+");

    /**
     * Builds a new format on each call from the UI locale's grouping and decimal separators and
     * strips all whitespace first. Example with a comma as decimal separator: "1 234,5" becomes
     * "1234,5" and parses as 1234.5. As with DecimalFormat.parse(String), parsing stops at the
     * first unusable character and throws ParseException when nothing at the start parses.
     */
    private static Number parseNumber(final String source) throws ParseException
    {
        final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        final DecimalFormat numberFormat = new DecimalFormat();

        symbols.setGroupingSeparator(UILocaleManager.getUINumberFormat().getGroupingSeparator());
        symbols.setDecimalSeparator(UILocaleManager.getUINumberFormat().getDecimalSeperator());

        numberFormat.setDecimalFormatSymbols(symbols);
        return numberFormat.parse(whitespacePattern.matcher(source).replaceAll(""));
    }
}
