/*
 * Conversion helpers that subclasses use to turn untyped values into the typed values and
 * connection configs of the script API, nearly all delegating to ValueConverter.
 */
package com.calnolio.common.ide.java;

import com.calnolio.lisa.datawrapper.ValueConverter;

import ln.base_data.connection.HTTPConnectionConfig;
import ln.source.api.Date;
import ln.source.api.DateTime;
import ln.source.api.ExcelConnectionConfig;
import ln.source.api.JDBCConnectionConfig;
import ln.source.api.SMTPConnectionConfig;
import ln.source.api.Time;

public class DynamicIDEOutputDataRow {

    // convert to data wrapper
    protected ExcelConnectionConfig toExcelConnectionConfig(Object value) {
        return ValueConverter.toExcelConnectionConfig(value);
    }

    protected JDBCConnectionConfig toJDBCConnectionConfig(Object value) {
        return ValueConverter.toJDBCConnectionConfig(value);
    }

    protected SMTPConnectionConfig toSMTPConnectionConfig(Object value) {
        return ValueConverter.toSMTPConnectionConfig(value);
    }

    protected HTTPConnectionConfig toHTTPConnectionConfig(Object value) {
        // A plain cast rather than a ValueConverter call: a value that is not already an
        // HTTPConnectionConfig fails with ClassCastException, while null passes through as null.
        return (HTTPConnectionConfig) value;
    }

    protected boolean toBoolean(Object value) {
        return ValueConverter.toBoolean(value);
    }

    protected byte toByte(Object value) {
        return ValueConverter.toByte(value);
    }

    protected short toShort(Object value) {
        return ValueConverter.toShort(value);
    }

    protected int toInt(Object value) {
        return ValueConverter.toInt(value);
    }

    protected long toLong(Object value) {
        // Uses the ValueConverter variant that ignores a decimal point, unlike the other numeric
        // helpers, which call the plain conversion.
        return ValueConverter.toLongIgnoreDecimalPoint(value);
    }

    protected float toFloat(Object value) {
        return ValueConverter.toFloat(value);
    }

    protected double toDouble(Object value) {
        return ValueConverter.toDouble(value);
    }

    /**
     * Overloads Object.toString rather than overriding it, because it takes a parameter.
     */
    protected String toString(Object value) {
        return ValueConverter.toString(value);
    }

    protected Time toTime(Object value) {
        return ValueConverter.toTime(value);
    }

    protected Date toDate(Object value) {
        return ValueConverter.toDate(value);
    }

    protected DateTime toDateTime(Object value) {
        return ValueConverter.toDateTime(value);
    }

    protected byte[] toByteArray(Object value) {
        return ValueConverter.toByteArray(value);
    }
}
