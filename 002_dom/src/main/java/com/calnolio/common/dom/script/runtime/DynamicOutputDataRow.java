/*
 * Gives subclasses protected converters from untyped values to primitives, strings, byte arrays,
 * date and time types, and connection configurations. All of them forward to ValueConverter except
 * the HTTP one.
 */
package com.calnolio.common.dom.script.runtime;

import com.calnolio.lisa.datawrapper.ValueConverter;

import ln.base_data.connection.HTTPConnectionConfig;
import ln.source.api.Date;
import ln.source.api.DateTime;
import ln.source.api.ExcelConnectionConfig;
import ln.source.api.JDBCConnectionConfig;
import ln.source.api.SMTPConnectionConfig;
import ln.source.api.Time;

/**
 * Provides value conversion helpers that delegate to {@link ValueConverter}.
 */
public class DynamicOutputDataRow {
    protected ExcelConnectionConfig toExcelConnectionConfig(Object value) {
        return ValueConverter.toExcelConnectionConfig(value);
    }
    protected JDBCConnectionConfig toJDBCConnectionConfig(Object value) {
        return ValueConverter.toJDBCConnectionConfig(value);
    }
    protected SMTPConnectionConfig toSMTPConnectionConfig(Object value) {
        return ValueConverter.toSMTPConnectionConfig(value);
    }
    /**
     * Performs no conversion: anything not already an HTTPConnectionConfig throws
     * ClassCastException, while null passes through as null.
     */
    protected HTTPConnectionConfig toHTTPConnectionConfig(Object value) {
        return (HTTPConnectionConfig) value;
    }
    protected boolean toBoolean(Object value) {
        return ValueConverter.toBoolean(value);
    }
    /**
     * byte and short use their own ValueConverter methods instead of being narrowed from toInt.
     */
    protected byte toByte(Object value) {
        return ValueConverter.toByte(value);
    }
    protected short toShort(Object value) {
        return ValueConverter.toShort(value);
    }
    protected int toInt(Object value) {
        return ValueConverter.toInt(value);
    }
    /**
     * Calls ValueConverter.toLongIgnoreDecimalPoint rather than a plain long conversion, unlike
     * the other numeric helpers.
     */
    protected long toLong(Object value) {
        return ValueConverter.toLongIgnoreDecimalPoint(value);
    }
    protected float toFloat(Object value) {
        return ValueConverter.toFloat(value);
    }
    protected double toDouble(Object value) {
        return ValueConverter.toDouble(value);
    }
    /**
     * Overloads rather than overrides Object.toString because it takes a parameter, so toString()
     * with no argument still runs Object's version.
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
