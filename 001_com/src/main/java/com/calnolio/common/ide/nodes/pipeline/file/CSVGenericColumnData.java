/*
 * Declares the settings of a CSV column as default accessors that forward each call to the object
 * returned by getColumnDataDelegate(). The settings are the delimiter type and character, decimal
 * mark, thousands separator, date format, value delimiter and escape character. The delegate type
 * must also implement this interface, so each forwarded call lands on the delegate's own
 * implementation of the same accessor. The PROPERTY_* keys tie three parts together: the
 * PROPERTIES list, the defaults returned by getLNConnectionConfigurationValues, and the getter and
 * setter pairs that registerPropertyChangeOperations hands to IDENodeEditController.
 */
package com.calnolio.common.ide.nodes.pipeline.file;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.configuration.DataContainerDelegate;
import com.calnolio.lisa.util.csv.DateFormat;

import java.util.Arrays;
import java.util.List;

import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.source.api.Date;

/**
 * CSV column data settings, delegated to a column data delegate.
 *
 * @param <T> the type of the delegate.
 */
public interface CSVGenericColumnData<T extends DataContainerDelegate & CSVGenericColumnData<?>> {

    /**
     * Each of the ten keys appears in PROPERTIES, has a case in getLNConnectionConfigurationValues
     * and has a registered operation; a key added without a switch case makes the default lookup
     * throw.
     */
    static final String PROPERTY_COLUMN_DELIMITER_TYPE = "columnDelimiterType";
    static final String PROPERTY_COLUMN_DELIMITER = "columnDelimiter";
    static final String PROPERTY_DECIMAL_MARK = "decimalMark";
    static final String PROPERTY_THOUSANDS_SEPARATOR = "thousandsSeparator";
    static final String PROPERTY_USE_THOUSANDS_SEPARATOR = "useThousandsSeparator";
    static final String PROPERTY_DATE_FORMAT = "csvDateFormat";
    static final String PROPERTY_USE_COLUMN_VALUE_DELIMITER = "useColumnValueDelimiter";
    static final String PROPERTY_COLUMN_VALUE_DELIMITER = "columnValueDelimiter";
    static final String PROPERTY_USE_ESCAPE_CHARACTER = "useEscapeCharacter";
    static final String PROPERTY_ESCAPE_CHARACTER = "escapeCharacter";

    /**
     * Each delimiter choice carries its default delimiter text. For TAB this is the Java literal
     * "\\t", which is a backslash followed by t and not a tab character; for COMMA it is ","; for
     * INDIVIDUAL it is NIL.
     */
    enum DelimiterType {
        TAB(VarChar.valueOf("\\t")),
        INDIVIDUAL(VarChar.NIL),
        COMMA(VarChar.valueOf(","));

        private final VarChar defaultValue;

        DelimiterType(final VarChar _defaultValue) {
            defaultValue = _defaultValue;
        }

        public VarChar getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * A fixed-size list from Arrays.asList holding all ten keys; its order differs from the order
     * of registration below.
     */
    static final List<String> PROPERTIES = Arrays.asList(PROPERTY_COLUMN_DELIMITER_TYPE, PROPERTY_COLUMN_DELIMITER,
        PROPERTY_DECIMAL_MARK, PROPERTY_USE_THOUSANDS_SEPARATOR, PROPERTY_THOUSANDS_SEPARATOR, PROPERTY_DATE_FORMAT,
        PROPERTY_USE_COLUMN_VALUE_DELIMITER, PROPERTY_COLUMN_VALUE_DELIMITER, PROPERTY_USE_ESCAPE_CHARACTER,
        PROPERTY_ESCAPE_CHARACTER);

    /**
     * Every default method below calls this once per access and uses the result at once, so it
     * must not return null.
     */
    public T getColumnDataDelegate();

    public default DelimiterType getDelimiterType() {
        return getColumnDataDelegate().getDelimiterType();
    }

    /**
     * Unlike most setters this one takes an IDEContext, which is passed on unchanged to the
     * delegate.
     */
    public default void setDelimiterType(final IDEContext _ctx, final DelimiterType _delimiterType) {
        getColumnDataDelegate().setDelimiterType(_ctx, _delimiterType);
    }

    public default VarChar getColumnSeparator() {
        return getColumnDataDelegate().getColumnSeparator();
    }

    public default void setColumnSeparator(final VarChar _columnSeparator) {
        getColumnDataDelegate().setColumnSeparator(_columnSeparator);
    }

    public default VarChar getDecimalMark() {
        return getColumnDataDelegate().getDecimalMark();
    }

    public default void setDecimalMark(final VarChar _decimalMark) {
        getColumnDataDelegate().setDecimalMark(_decimalMark);
    }

    public default Bool getUseThousandsSeparator() {
        return getColumnDataDelegate().getUseThousandsSeparator();
    }

    /**
     * Like the delimiter type setter, this one passes the context through to the delegate.
     */
    public default void setUseThousandsSeparator(final IDEContext _ctx, final Bool _useThousandSeparator) {
        getColumnDataDelegate().setUseThousandsSeparator(_ctx, _useThousandSeparator);
    }

    public default VarChar getThousandsSeparator() {
        return getColumnDataDelegate().getThousandsSeparator();
    }

    public default void setThousandsSeparator(final VarChar _varChar) {
        getColumnDataDelegate().setThousandsSeparator(_varChar);
    }

    public default Text getDateFormat() {
        return getColumnDataDelegate().getDateFormat();
    }

    public default void setDateFormat(final Text _dateFormat) {
        getColumnDataDelegate().setDateFormat(_dateFormat);
    }

    public default Bool getUseColumnValueDelimiter() {
        return getColumnDataDelegate().getUseColumnValueDelimiter();
    }

    public default void setUseColumnValueDelimiter(final Bool _use) {
        getColumnDataDelegate().setUseColumnValueDelimiter(_use);
    }

    public default void setColumnValueDelimiter(final VarChar _columnValueDelimiter) {
        getColumnDataDelegate().setColumnValueDelimiter(_columnValueDelimiter);
    }

    public default VarChar getColumnValueDelimiter() {
        return getColumnDataDelegate().getColumnValueDelimiter();
    }

    public default Bool getUseEscapeCharacter() {
        return getColumnDataDelegate().getUseEscapeCharacter();
    }

    public default void setUseEscapeCharacter(final Bool _use) {
        getColumnDataDelegate().setUseEscapeCharacter(_use);
    }

    public default VarChar getEscapeCharacter() {
        return getColumnDataDelegate().getEscapeCharacter();
    }

    public default void setEscapeCharacter(final VarChar _escapeCharacter) {
        getColumnDataDelegate().setEscapeCharacter(_escapeCharacter);
    }

    /**
     * Returns the default value for a key. TAB is the default delimiter type, with its escaped
     * default as the delimiter; the decimal mark is "."; every flag is FALSE; every optional
     * character is NIL. For the date format, _dayFirst picks the name of the CSV format
     * DD_MM_YYYY, otherwise the name of Date.Format.YYYY_M_D, both wrapped as Text. For example,
     * "csvDateFormat" with _dayFirst true gives Text "DD_MM_YYYY". An unknown key throws
     * IllegalArgumentException naming the key, and a null key throws NullPointerException from the
     * String switch.
     */
    static Object getLNConnectionConfigurationValues(final String _key, final boolean _dayFirst) {
        switch (_key) {
            case PROPERTY_COLUMN_DELIMITER_TYPE:
                return DelimiterType.TAB;
            case PROPERTY_COLUMN_DELIMITER:
                return DelimiterType.TAB.getDefaultValue();
            case PROPERTY_DECIMAL_MARK:
                return VarChar.valueOf(".");
            case PROPERTY_USE_THOUSANDS_SEPARATOR:
                return Bool.FALSE;
            case PROPERTY_THOUSANDS_SEPARATOR:
                return VarChar.NIL;
            case PROPERTY_DATE_FORMAT:
                return _dayFirst
                    ? Text.valueOf(DateFormat.DD_MM_YYYY.name())
                    : Text.valueOf(Date.Format.YYYY_M_D.name());
            case PROPERTY_USE_COLUMN_VALUE_DELIMITER:
                return Bool.FALSE;
            case PROPERTY_COLUMN_VALUE_DELIMITER:
                return VarChar.NIL;
            case PROPERTY_USE_ESCAPE_CHARACTER:
                return Bool.FALSE;
            case PROPERTY_ESCAPE_CHARACTER:
                return VarChar.NIL;
            default:
                throw new IllegalArgumentException("There is no default value for property '" + _key + "'!");
        }
    }

    /**
     * Passes ten key, getter and setter triples to
     * IDENodeEditController.ensurePropertyChangeOperation in a single call. The method references
     * target this interface, so the operations apply to any implementer and reach its delegate
     * through the default methods.
     */
    public static void registerPropertyChangeOperations() {
        IDENodeEditController.ensurePropertyChangeOperation(

            new DefaultPropertyChangeOperation<>(PROPERTY_DATE_FORMAT,
                CSVGenericColumnData<?>::getDateFormat,
                CSVGenericColumnData<?>::setDateFormat),

            new DefaultPropertyChangeOperation<>(PROPERTY_DECIMAL_MARK,
                CSVGenericColumnData<?>::getDecimalMark,
                CSVGenericColumnData<?>::setDecimalMark),

            new DefaultPropertyChangeOperation<>(PROPERTY_COLUMN_DELIMITER_TYPE,
                CSVGenericColumnData<?>::getDelimiterType,
                CSVGenericColumnData<?>::setDelimiterType),

            new DefaultPropertyChangeOperation<>(PROPERTY_COLUMN_DELIMITER,
                CSVGenericColumnData<?>::getColumnSeparator,
                CSVGenericColumnData<?>::setColumnSeparator),

            new DefaultPropertyChangeOperation<>(PROPERTY_USE_THOUSANDS_SEPARATOR,
                CSVGenericColumnData<?>::getUseThousandsSeparator,
                CSVGenericColumnData<?>::setUseThousandsSeparator),

            new DefaultPropertyChangeOperation<>(PROPERTY_THOUSANDS_SEPARATOR,
                CSVGenericColumnData<?>::getThousandsSeparator,
                CSVGenericColumnData<?>::setThousandsSeparator),

            new DefaultPropertyChangeOperation<>(PROPERTY_USE_COLUMN_VALUE_DELIMITER,
                CSVGenericColumnData<?>::getUseColumnValueDelimiter,
                CSVGenericColumnData<?>::setUseColumnValueDelimiter),

            new DefaultPropertyChangeOperation<>(PROPERTY_COLUMN_VALUE_DELIMITER,
                CSVGenericColumnData<?>::getColumnValueDelimiter,
                CSVGenericColumnData<?>::setColumnValueDelimiter),

            new DefaultPropertyChangeOperation<>(PROPERTY_USE_ESCAPE_CHARACTER,
                CSVGenericColumnData<?>::getUseEscapeCharacter,
                CSVGenericColumnData<?>::setUseEscapeCharacter),

            new DefaultPropertyChangeOperation<>(PROPERTY_ESCAPE_CHARACTER,
                CSVGenericColumnData<?>::getEscapeCharacter,
                CSVGenericColumnData<?>::setEscapeCharacter));

    }
}
