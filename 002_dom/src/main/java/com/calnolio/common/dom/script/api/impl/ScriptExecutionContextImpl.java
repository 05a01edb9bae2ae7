/*
 * Gives user-written script code access to the running script through the inner
 * ScriptExecutionContext. Overloads keyed by UUID pass straight to the inner context. Overloads
 * keyed by a String work on the current ExecutionLevel: they read input parameters through
 * getParameter and write output parameters through setParameter, with DataUtil converting between
 * Java values and data types. A table or collection named by a String is first resolved to a
 * variable's UUID, and a connection named by a String prefers an input parameter of that name over
 * a variable. Bound parameters tie a parameter to a field given by UUID, and failures surface as
 * IllegalDataException with a German message naming the parameter or variable.
 */
package com.calnolio.common.dom.script.api.impl;

import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.ExecutionLevel;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Float32;
import ln.base_data.num.Float64;
import ln.base_data.num.Int16;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.num.Int8;
import ln.base_data.other.Binary;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;
import ln.base_data.time.point.TimeOfDay;
import ln.source.api.Date;
import ln.source.api.DateTime;
import ln.source.api.ExcelConnectionConfig;
import ln.source.api.IllegalDataException;
import ln.source.api.JDBCConnectionConfig;
import ln.source.api.SMTPConnectionConfig;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.source.api.ScriptTable;
import ln.source.api.Time;

/**
 * The execution context handed to the Java code of a script (tasks, providers and transformers
 * written by the user). Values of variables are read and written by their node ID; parameters by
 * their name: the input parameters of the running task are read, its output parameters written,
 * each converted to and from the type the method names. Tables, collections and connections may
 * also be named by the name of their variable.
 */
public class ScriptExecutionContextImpl implements com.calnolio.common.dom.script.api.ScriptExecutionContext {

	/**
	 * The inner context that holds the values, the execution levels and the data provider; every
	 * method here ends in a call to it.
	 */
	private final ScriptExecutionContext context;
	/**
	 * The parent of the log entry that each executeTask call opens.
	 */
	private final ProcessLogger processLogger;

	public ScriptExecutionContextImpl(ScriptExecutionContext context, ProcessLogger processLogger) {
		this.context = context;
		this.processLogger = processLogger;
	}

	/**
	 * Runs a task of the script.
	 *
	 * @param script the task: its element ID (as the generated code names it) or its name
	 * @param scriptName the title of the task's entry in the process log
	 * @param inputs the values of the task's input parameters, in their order
	 * @return the values of the task's output parameters, in their order
	 */
	@Override
	public Object[] executeTask(String script, String scriptName, Object... inputs) throws ScriptExecutionException {
		// Final and assigned in the try; the catch always throws, so the variable is definitely
		// assigned after it.
		final ProcessLogger taskLogger;
		try {
			// An abort raised while the log entry is being opened is rethrown as
			// ScriptExecutionAbortedException, so the task is not started.
			taskLogger = processLogger.logProcess((Data) TextBlock.safeValueOf(scriptName));
		} catch (UserAbortedException e) {
			throw new ScriptExecutionAbortedException(e);
		}
		// The inner context runs the task with the child logger, and the inputs go through
		// unchanged.
		return context.executeTask(script, taskLogger, inputs);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Data> T getData(UUID nodeId) throws IllegalDataException {
		// The cast is unchecked: because T is erased it is not tested here, so a wrong T fails as
		// a ClassCastException where the caller uses the result.
		return (T) context.getData(nodeId);
	}

	@Override
	public void setData(UUID nodeId, Data value) throws IllegalDataException {
		// An invalid value reaches the script as an IllegalDataException saying the value does not
		// fit the element's data type; setOutputParameterData relies on this as well.
		try {
			context.setData(nodeId, value);
		} catch (InvalidDataException e) {
			throw new IllegalDataException(UIText.DE("Der Wert passt nicht zum Datentyp des Elements!"), e);
		}
	}

	@Override
	public String getLabel(UUID nodeId) throws IllegalDataException {
		return context.getLabel(nodeId);
	}

	/**
	 * Setters keyed by a String write an output parameter of the running task, converted to the
	 * named type; setters keyed by UUID leave the conversion to the inner context.
	 */
	@Override
	public void setString(String key, String value) throws IllegalDataException {
		setParameter(key, VarChar.TYPE, value);
	}

	@Override
	public String getString(String key) throws IllegalDataException {
		// The parameter is first converted to VarChar, and its Java object must then be a String;
		// an empty value gives null.
		return (String) toJavaObject(key, getParameter(key, VarChar.TYPE), String.class);
	}

	@Override
	public void setString(UUID nodeId, String value) throws IllegalDataException {
		context.setString(nodeId, value);
	}

	@Override
	public String getString(UUID nodeId) throws IllegalDataException {
		return context.getString(nodeId);
	}

	@Override
	public void setShort(String key, short value) throws IllegalDataException {
		setParameter(key, Int16.TYPE, value);
	}

	@Override
	public short getShort(String key) throws IllegalDataException {
		// The value is checked only against Number and then narrowed with shortValue; the same
		// pattern serves byte, int, long, float and double.
		return ((Number) toJavaObject(key, getParameter(key, Int16.TYPE), Number.class)).shortValue();
	}

	@Override
	public void setShort(UUID nodeId, short value) throws IllegalDataException {
		context.setShort(nodeId, value);
	}

	@Override
	public short getShort(UUID nodeId) throws IllegalDataException {
		return context.getShort(nodeId);
	}

	@Override
	public void setByte(String key, byte value) throws IllegalDataException {
		setParameter(key, Int8.TYPE, value);
	}

	@Override
	public byte getByte(String key) throws IllegalDataException {
		return ((Number) toJavaObject(key, getParameter(key, Int8.TYPE), Number.class)).byteValue();
	}

	@Override
	public void setByte(UUID nodeId, byte value) throws IllegalDataException {
		context.setByte(nodeId, value);
	}

	@Override
	public byte getByte(UUID nodeId) throws IllegalDataException {
		return context.getByte(nodeId);
	}

	@Override
	public void setInt(String key, int value) throws IllegalDataException {
		setParameter(key, Int32.TYPE, value);
	}

	@Override
	public int getInt(String key) throws IllegalDataException {
		return ((Number) toJavaObject(key, getParameter(key, Int32.TYPE), Number.class)).intValue();
	}

	@Override
	public void setInt(UUID nodeId, int value) throws IllegalDataException {
		context.setInt(nodeId, value);
	}

	@Override
	public int getInt(UUID nodeId) throws IllegalDataException {
		return context.getInt(nodeId);
	}

	@Override
	public void setLong(String key, long value) throws IllegalDataException {
		setParameter(key, Int64.TYPE, value);
	}

	@Override
	public long getLong(String key) throws IllegalDataException {
		return ((Number) toJavaObject(key, getParameter(key, Int64.TYPE), Number.class)).longValue();
	}

	@Override
	public void setLong(UUID nodeId, long value) throws IllegalDataException {
		context.setLong(nodeId, value);
	}

	@Override
	public long getLong(UUID nodeId) throws IllegalDataException {
		return context.getLong(nodeId);
	}

	@Override
	public void setDouble(String key, double value) throws IllegalDataException {
		setParameter(key, Float64.TYPE, value);
	}

	@Override
	public double getDouble(String key) throws IllegalDataException {
		return ((Number) toJavaObject(key, getParameter(key, Float64.TYPE), Number.class)).doubleValue();
	}

	@Override
	public void setDouble(UUID nodeId, double value) throws IllegalDataException {
		context.setDouble(nodeId, value);
	}

	@Override
	public double getDouble(UUID nodeId) throws IllegalDataException {
		return context.getDouble(nodeId);
	}

	@Override
	public void setFloat(String key, float value) throws IllegalDataException {
		setParameter(key, Float32.TYPE, value);
	}

	@Override
	public float getFloat(String key) throws IllegalDataException {
		return ((Number) toJavaObject(key, getParameter(key, Float32.TYPE), Number.class)).floatValue();
	}

	@Override
	public void setFloat(UUID nodeId, float value) throws IllegalDataException {
		context.setFloat(nodeId, value);
	}

	@Override
	public float getFloat(UUID nodeId) throws IllegalDataException {
		return context.getFloat(nodeId);
	}

	@Override
	public void setDecimal(String key, long value) throws IllegalDataException {
		setParameter(key, Int64.TYPE, value);
	}

	@Override
	public long getDecimal(String key) throws IllegalDataException {
		return ((Number) toJavaObject(key, getParameter(key, Int64.TYPE), Number.class)).longValue();
	}

	@Override
	public void setDecimal(UUID nodeId, long value) throws IllegalDataException {
		context.setDecimal(nodeId, value);
	}

	@Override
	public long getDecimal(UUID nodeId) throws IllegalDataException {
		return context.getDecimal(nodeId);
	}

	@Override
	public void setBoolean(String key, boolean value) throws IllegalDataException {
		setParameter(key, Bool.TYPE, value);
	}

	@Override
	public boolean getBoolean(String key) throws IllegalDataException {
		// Here the Java object must be a Boolean.
		return ((Boolean) toJavaObject(key, getParameter(key, Bool.TYPE), Boolean.class));
	}

	@Override
	public void setBoolean(UUID nodeId, boolean value) throws IllegalDataException {
		context.setBoolean(nodeId, value);
	}

	@Override
	public boolean getBoolean(UUID nodeId) throws IllegalDataException {
		return context.getBoolean(nodeId);
	}

	@Override
	public void setDate(String key, Date value) throws IllegalDataException {
		// The value is a script-API Date and the target is the base-data Date type;
		// DataUtil.convertValue bridges the two, and the getter checks for the API type.
		setParameter(key, ln.base_data.time.point.Date.TYPE, value);
	}

	@Override
	public Date getDate(String key) throws IllegalDataException {
		return (Date) toJavaObject(key, getParameter(key, ln.base_data.time.point.Date.TYPE), Date.class);
	}

	@Override
	public void setDate(UUID nodeId, Date value) throws IllegalDataException {
		context.setDate(nodeId, value);
	}

	@Override
	public Date getDate(UUID nodeId) throws IllegalDataException {
		return context.getDate(nodeId);
	}

	@Override
	public void setDateTime(String key, DateTime value) throws IllegalDataException {
		setParameter(key, ln.base_data.time.point.DateTime.TYPE, value);
	}

	@Override
	public DateTime getDateTime(String key) throws IllegalDataException {
		return (DateTime) toJavaObject(key, getParameter(key, ln.base_data.time.point.DateTime.TYPE), DateTime.class);
	}

	@Override
	public void setDateTime(UUID nodeId, DateTime value) throws IllegalDataException {
		context.setDateTime(nodeId, value);
	}

	@Override
	public DateTime getDateTime(UUID nodeId) throws IllegalDataException {
		return context.getDateTime(nodeId);
	}

	@Override
	public void setTime(String key, Time value) throws IllegalDataException {
		// Time values map to the TimeOfDay data type.
		setParameter(key, TimeOfDay.TYPE, value);
	}

	@Override
	public Time getTime(String key) throws IllegalDataException {
		return (Time) toJavaObject(key, getParameter(key, TimeOfDay.TYPE), Time.class);
	}

	@Override
	public void setTime(UUID nodeId, Time value) throws IllegalDataException {
		context.setTime(nodeId, value);
	}

	@Override
	public Time getTime(UUID nodeId) throws IllegalDataException {
		return context.getTime(nodeId);
	}

	@Override
	public void setByteArray(String key, byte[] value) throws IllegalDataException {
		// Byte arrays map to the Binary data type.
		setParameter(key, Binary.TYPE, value);
	}

	@Override
	public byte[] getByteArray(String key) throws IllegalDataException {
		return (byte[]) toJavaObject(key, getParameter(key, Binary.TYPE), byte[].class);
	}

	@Override
	public void setByteArray(UUID nodeId, byte[] value) throws IllegalDataException {
		context.setByteArray(nodeId, value);
	}

	@Override
	public byte[] getByteArray(UUID nodeId) throws IllegalDataException {
		return context.getByteArray(nodeId);
	}

	// ----------------------------------------------------------------------------------------------
	// tables, collections and connections

	@Override
	public ScriptTable getScriptTable(String key) throws IllegalDataException {
		// The name must be a variable of the script; unlike connections, an input parameter with
		// that name is not looked at.
		return getScriptTable(getVariableID(key));
	}

	@Override
	public ScriptTable getScriptTable(UUID nodeId) throws IllegalDataException {
		return context.getScriptTable(nodeId);
	}

	@Override
	public Map getMap(String key) throws IllegalDataException {
		return getMap(getVariableID(key));
	}

	@Override
	public Set getSet(String key) throws IllegalDataException {
		return getSet(getVariableID(key));
	}

	@Override
	public List getList(String key) throws IllegalDataException {
		return getList(getVariableID(key));
	}

	@Override
	public Map getMap(UUID nodeId) throws IllegalDataException {
		return context.getMap(nodeId);
	}

	@Override
	public Set getSet(UUID nodeId) throws IllegalDataException {
		return context.getSet(nodeId);
	}

	@Override
	public List getList(UUID nodeId) throws IllegalDataException {
		return context.getList(nodeId);
	}

	@Override
	public ExcelConnectionConfig getExcelConnectionConfig(String key) throws IllegalDataException {
		// Excel, JDBC and SMTP configs are wrapped by the script-API type's of method, while HTTP
		// and CalnoLio configs are returned as the base-data type itself.
		return ExcelConnectionConfig.of(getConfig(key, ln.base_data.connection.ExcelConnectionConfig.class));
	}

	@Override
	public ExcelConnectionConfig getExcelConnectionConfig(UUID nodeId) throws IllegalDataException {
		return ExcelConnectionConfig.of(getConfig(nodeId, ln.base_data.connection.ExcelConnectionConfig.class));
	}

	@Override
	public JDBCConnectionConfig getJDBCConnectionConfig(String key) throws IllegalDataException {
		return JDBCConnectionConfig.of(getConfig(key, ln.base_data.connection.JDBCConnectionConfig.class));
	}

	@Override
	public JDBCConnectionConfig getJDBCConnectionConfig(UUID nodeId) throws IllegalDataException {
		return JDBCConnectionConfig.of(getConfig(nodeId, ln.base_data.connection.JDBCConnectionConfig.class));
	}

	@Override
	public SMTPConnectionConfig getSMTPConnectionConfig(String key) throws IllegalDataException {
		return SMTPConnectionConfig.of(getConfig(key, ln.base_data.connection.SMTPConnectionConfig.class));
	}

	@Override
	public SMTPConnectionConfig getSMTPConnectionConfig(UUID nodeId) throws IllegalDataException {
		return SMTPConnectionConfig.of(getConfig(nodeId, ln.base_data.connection.SMTPConnectionConfig.class));
	}

	@Override
	public HTTPConnectionConfig getHTTPConnectionConfig(String key) throws IllegalDataException {
		return getConfig(key, HTTPConnectionConfig.class);
	}

	@Override
	public HTTPConnectionConfig getHTTPConnectionConfig(UUID nodeId) throws IllegalDataException {
		return getConfig(nodeId, HTTPConnectionConfig.class);
	}

	@Override
	public CalnoLioConnectionConfig getCalnoLioConnectionConfig(String key) throws IllegalDataException {
		return getConfig(key, CalnoLioConnectionConfig.class);
	}

	@Override
	public CalnoLioConnectionConfig getCalnoLioConnectionConfig(UUID nodeId) throws IllegalDataException {
		return getConfig(nodeId, CalnoLioConnectionConfig.class);
	}

	// ----------------------------------------------------------------------------------------------
	// parameters bound to fields

	/**
	 * The value of the input parameter, or, if the caller gave none, of the field it is bound to.
	 */
	@Override
	public Object getInputParameter(String key, UUID externalName) throws IllegalDataException {
		// Turns the result of getInputParameterData into its Java object.
		return DataUtil.getJavaObject(getInputParameterData(key, externalName));
	}

	@Override
	public Data getInputParameterData(String key, UUID externalName) throws IllegalDataException {
		// Runs before any read, so an unbound parameter fails even when the running task has a
		// value for it.
		checkBound(key, externalName);
		ExecutionLevel level = context.getCurrentExecutionLevel();
		// When the running task has a value for key, the parameter is read and converted to the
		// bound field's current type; otherwise the field's own value is returned.
		if (level != null && level.hasValue(key)) {
			Data bound = context.getData(externalName);
			// For example, if the field holds an Int32, the parameter is read as Int32; if the
			// field has no value, VarChar is the target.
			return bound == null ? level.getParameter(key, UserDefinedDataType.valueOf(VarChar.TYPE))
			        : level.getParameter(key, UserDefinedDataType.valueOf(bound.getDataType()));
		}
		return context.getData(externalName);
	}

	/**
	 * Writes the value to the field the output parameter is bound to, and to the parameter.
	 */
	@Override
	public void setOutputParameter(String key, Object value, UUID externalName) throws IllegalDataException {
		checkBound(key, externalName);
		Data current = context.getData(externalName);
		// The target type follows the field's current value, with VarChar for an empty field, so
		// the Java value is converted as the field would store it.
		DataType type = current == null ? VarChar.TYPE : current.getDataType();
		try {
			setOutputParameterData(key, DataUtil.convertValue(type, value), externalName);
		} catch (InvalidDataException e) {
			throw new IllegalDataException(wrongType(key), e);
		}
	}

	@Override
	public void setOutputParameterData(String key, Data data, UUID externalName) throws IllegalDataException {
		checkBound(key, externalName);
		// The field is written first, so if setData throws, the parameter stays unchanged.
		setData(externalName, data);
		ExecutionLevel level = context.getCurrentExecutionLevel();
		// The parameter is updated only when the running task declares key as an output; for any
		// other key only the field changes.
		if (level != null && level.isOutputParameter(key)) {
			level.setParameter(key, data);
		}
	}

	private void checkBound(String key, UUID externalName) throws IllegalDataException {
		// Fails on a null ID and on an ID that names no element; the message names the parameter.
		if (externalName == null || context.findElement(externalName) == null) {
			throw new IllegalDataException(UIText.textDE("Der Parameter '%1' ist an kein Feld gebunden!").param("%1", Name.safeValueOf(key)).build());
		}
	}

	// ----------------------------------------------------------------------------------------------
	// helpers

	/**
	 * @return the value of the input parameter of the running task, converted to the type
	 */
	private Data getParameter(String key, DataType type) throws IllegalDataException {
		ExecutionLevel level = context.getCurrentExecutionLevel();
		// With no running level, or no value for key in it, the "no such parameter" error is
		// thrown before any conversion.
		if (level == null || !level.hasValue(key)) {
			throw new IllegalDataException(UIText.textDE("Es gibt keinen Parameter '%1'!").param("%1", Name.safeValueOf(key)).build());
		}
		try {
			// A value that cannot be converted to type gives the wrong-type error, with the cause
			// kept.
			return level.getParameter(key, UserDefinedDataType.valueOf(type));
		} catch (InvalidDataException e) {
			throw new IllegalDataException(wrongType(key), e);
		}
	}

	/**
	 * Sets the output parameter of the running task to the value, as a value of the type.
	 */
	private void setParameter(String key, DataType type, Object value) throws IllegalDataException {
		ExecutionLevel level = context.getCurrentExecutionLevel();
		// Only declared output parameters can be written; an input parameter of the same name does
		// not count.
		if (level == null || !level.isOutputParameter(key)) {
			throw new IllegalDataException(UIText.textDE("Es gibt keinen Ausgabeparameter '%1'!").param("%1", Name.safeValueOf(key)).build());
		}
		try {
			// A conversion failure becomes the wrong-type error, with the cause kept.
			level.setParameter(key, DataUtil.convertValue(type, value));
		} catch (InvalidDataException e) {
			throw new IllegalDataException(wrongType(key), e);
		}
	}

	/**
	 * @return the Java value of the data; null for an empty value
	 */
	private static Object toJavaObject(String key, Data data, Class<?> expectedClass) throws IllegalDataException {
		Object value = DataUtil.getJavaObject(data);
		// null passes, so an empty value reaches the caller as null; a non-null value of another
		// class, such as a Boolean where a Number is expected, fails.
		if (value != null && !expectedClass.isInstance(value)) {
			throw new IllegalDataException(wrongType(key));
		}
		return value;
	}

	private static Data wrongType(String key) {
		// The key is wrapped with Name.safeValueOf to fill the message.
		return UIText.textDE("Der Parameter '%1' hat nicht den erwarteten Datentyp!").param("%1", Name.safeValueOf(key)).build();
	}

	/**
	 * A named table, collection or connection is a variable of the script with that name.
	 */
	private UUID getVariableID(String name) throws IllegalDataException {
		// Checked first, so an unknown name gets its own message instead of a failed lookup.
		if (!context.getDataProvider().containsLNVariable(name)) {
			throw new IllegalDataException(UIText.textDE("Es gibt keine Variable '%1'!").param("%1", Name.safeValueOf(name)).build());
		}
		return context.getDataProvider().getLNVariableUUIDfor(name);
	}

	/**
	 * A connection named by key is an input parameter of that name, or else the variable of that
	 * name.
	 */
	private <T extends Data> T getConfig(String key, Class<T> configClass) throws IllegalDataException {
		ExecutionLevel level = context.getCurrentExecutionLevel();
		// A parameter beats a variable: with an input parameter and a variable both named "DB",
		// the parameter's value is used, taken by level.getValue without type conversion.
		if (level != null && level.hasValue(key)) {
			return checkConfig(key, level.getValue(key), configClass);
		}
		return checkConfig(key, context.getData(getVariableID(key)), configClass);
	}

	private <T extends Data> T getConfig(UUID nodeId, Class<T> configClass) throws IllegalDataException {
		// The ID's string form is used as the name in the error message.
		return checkConfig(nodeId.stringValue(), context.getData(nodeId), configClass);
	}

	private static <T extends Data> T checkConfig(String name, Data data, Class<T> configClass) throws IllegalDataException {
		// isInstance is false for null, so an empty value fails with the same "not a connection of
		// the expected kind" message as a value of the wrong type.
		if (!configClass.isInstance(data)) {
			throw new IllegalDataException(UIText.textDE("'%1' ist keine Verbindung der erwarteten Art!").param("%1", Name.safeValueOf(name)).build());
		}
		return configClass.cast(data);
	}
}
