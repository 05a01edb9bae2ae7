package com.calnolio.common.ide.java;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.source.api.Date;
import ln.source.api.DateTime;
import ln.source.api.ExcelConnectionConfig;
import ln.source.api.IllegalDataException;
import ln.source.api.JDBCConnectionConfig;
import ln.source.api.SMTPConnectionConfig;
import ln.source.api.ScriptExecutionException;
import ln.source.api.ScriptTable;
import ln.source.api.TaskParameterCollection;
import ln.source.api.Time;

import org.jetbrains.annotations.NotNull;

/**
 * Runtime context that dynamic Java scripts use to read and write parameter values. Values are
 * addressed by an owner UUID and a parameter UUID, and task parameters by name.
 */
public interface IDEJavaExecutionContext {

	/**
	 * @deprecated Use {@link #executeTask(Object, UUID, UUID, Data, TaskParameterCollection)} instead.
	 */
	@Deprecated
	default TaskParameterCollection executeTask(Object dynamicJavaObject, UUID taskUUID, UUID instance,
												String taskName, TaskParameterCollection taskParameters)
			throws ScriptExecutionException {
		// The string name is wrapped through Text.safeValueOf before delegating to the Data
		// overload.
		return executeTask(dynamicJavaObject, taskUUID, instance, Text.safeValueOf(taskName), taskParameters);
	}

	/**
	 * Executes an IDE task with the context of the task receiver.
	 *
	 * @param dynamicJavaObject Dynamic Java instance, which contains the task to execute.
	 * @param ideTaskUUID       The UUID of the IDE task.
	 * @param taskReceiverUUID  The UUID of the task receiver node.
	 * @param taskName          The name of the task reachable in the dynamicJavaObject.
	 * @param taskParameters    The parameters the task requires.
	 *
	 * @return The output parameters of the executed task.
	 *
	 * @throws ScriptExecutionException Thrown if the given parameters are invalid.
	 */
	TaskParameterCollection executeTask(Object dynamicJavaObject, UUID ideTaskUUID, UUID taskReceiverUUID,
										@NotNull Data taskName, TaskParameterCollection taskParameters)
			throws ScriptExecutionException;

	/**
	 * Returns a Value for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The value.
	 */
	Object getValue(UUID ownerUUID, UUID paramUUID);

	/**
	 * Sets a Value.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 * @param value     The value.
	 */
	void setValue(UUID ownerUUID, UUID paramUUID, Object value);

	/**
	 * Returns a Data for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The Data.
	 */
	<T extends Data> T getData(UUID ownerUUID, UUID paramUUID);

	/**
	 * Sets a Data.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 * @param value     The Data.
	 */
	void setData(UUID ownerUUID, UUID paramUUID, Data value);

	/**
	 * Sets a String.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 * @param value     The value.
	 */
	void setString(UUID ownerUUID, UUID paramUUID, String value);

	/**
	 * Returns a String for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The String.
	 */
	String getString(UUID ownerUUID, UUID paramUUID);

	/**
	 * Sets a Short.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 * @param value     The value.
	 */
	void setShort(UUID ownerUUID, UUID paramUUID, short value);

	/**
	 * Returns a Short for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The Short.
	 */
	short getShort(UUID ownerUUID, UUID paramUUID);

	/**
	 * Sets a Byte.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 * @param value     The value.
	 */
	void setByte(UUID ownerUUID, UUID paramUUID, byte value);

	/**
	 * Returns a Byte for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The Byte.
	 */
	byte getByte(UUID ownerUUID, UUID paramUUID);

	/**
	 * Sets an Int.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 * @param value     The value.
	 */
	void setInt(UUID ownerUUID, UUID paramUUID, int value);

	/**
	 * Returns an Int for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The Int.
	 */
	int getInt(UUID ownerUUID, UUID paramUUID);

	/**
	 * Sets a Long.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 * @param value     The value.
	 */
	void setLong(UUID ownerUUID, UUID paramUUID, long value);

	/**
	 * Returns a Long for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The Long.
	 */
	long getLong(UUID ownerUUID, UUID paramUUID);

	/**
	 * Sets a Double.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 * @param value     The value.
	 */
	void setDouble(UUID ownerUUID, UUID paramUUID, double value);

	/**
	 * Returns a Double for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The Double.
	 */
	double getDouble(UUID ownerUUID, UUID paramUUID);

	/**
	 * Sets a Float.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 * @param value     The value.
	 */
	void setFloat(UUID ownerUUID, UUID paramUUID, float value);

	/**
	 * Returns a Float for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The Float.
	 */
	float getFloat(UUID ownerUUID, UUID paramUUID);

	/**
	 * Sets a Decimal.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 * @param value     The value.
	 */
	void setDecimal(UUID ownerUUID, UUID paramUUID, long value);

	/**
	 * Returns a Decimal for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The Decimal.
	 */
	long getDecimal(UUID ownerUUID, UUID paramUUID);

	/**
	 * Sets a Boolean.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 * @param value     The value.
	 */
	void setBoolean(UUID ownerUUID, UUID paramUUID, boolean value);

	/**
	 * Returns a Boolean for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The Boolean.
	 */
	boolean getBoolean(UUID ownerUUID, UUID paramUUID);

	/**
	 * Sets a Date.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 * @param value     The value.
	 */
	void setDate(UUID ownerUUID, UUID paramUUID, Date value);

	/**
	 * Returns a Date for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The Date.
	 */
	Date getDate(UUID ownerUUID, UUID paramUUID);

	/**
	 * Sets a DateTime.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 * @param value     The value.
	 */
	void setDateTime(UUID ownerUUID, UUID paramUUID, DateTime value);

	/**
	 * Returns a DateTime for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The DateTime.
	 */
	DateTime getDateTime(UUID ownerUUID, UUID paramUUID);

	/**
	 * Sets a Time.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 * @param value     The value.
	 */
	void setTime(UUID ownerUUID, UUID paramUUID, Time value);

	/**
	 * Returns a Time for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The Time.
	 */
	Time getTime(UUID ownerUUID, UUID paramUUID);

	/**
	 * Returns a ScriptTable for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The ScriptTable.
	 */
	ScriptTable getScriptTable(UUID ownerUUID, UUID paramUUID);

	/**
	 * Returns a Map for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The Map.
	 */
	Map getMap(UUID ownerUUID, UUID paramUUID);

	/**
	 * Returns a Set for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The Set.
	 */
	Set getSet(UUID ownerUUID, UUID paramUUID);

	/**
	 * Returns a List for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The List.
	 */
	List getList(UUID ownerUUID, UUID paramUUID);

	/**
	 * Returns an ExcelConnectionConfig for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The ExcelConnectionConfig
	 */
	ExcelConnectionConfig getExcelConnectionConfig(UUID ownerUUID, UUID paramUUID);

	/**
	 * Returns a JDBCConnectionConfig for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The JDBCConnectionConfig
	 */
	JDBCConnectionConfig getJDBCConnectionConfig(UUID ownerUUID, UUID paramUUID);

	/**
	 * Returns a SMTPConnectionConfig for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The SMTPConnectionConfig
	 */
	SMTPConnectionConfig getSMTPConnectionConfig(UUID ownerUUID, UUID paramUUID);

	/**
	 * Returns a HttpConnectionConfig for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner id.
	 * @param paramUUID The parameter id.
	 *
	 * @return The HttpConnectionConfig.
	 */
	HTTPConnectionConfig getHTTPConnectionConfig(UUID ownerUUID, UUID paramUUID);

	/**
	 * Sets a byte[].
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 * @param value     The value.
	 */
	void setByteArray(UUID ownerUUID, UUID paramUUID, byte[] value);

	/**
	 * Returns a byte[] for the given owner and parameter UUID.
	 *
	 * @param ownerUUID The owner UUID.
	 * @param paramUUID The parameter UUID.
	 *
	 * @return The byte[].
	 */
	byte[] getByteArray(UUID ownerUUID, UUID paramUUID);

	/**
	 * Returns an Object Value for an input parameter of the current task.
	 *
	 * @param name      The parameter name.
	 * @param ownerUUID The IDE-Owner UUID, the called script part belongs to.
	 * @param taskUUID  The IDE-Task UUID, the called script part belongs to.
	 *
	 * @return The corresponding value of the parameter.
	 */
	Object getInputParameter(Name name, UUID ownerUUID, UUID taskUUID) throws IllegalDataException;

	/**
	 * Sets an Object Value for an output parameter of the current task.
	 *
	 * @param name      The parameter name.
	 * @param value     The value.
	 * @param ownerUUID The IDE-Owner UUID, the called script part belongs to.
	 * @param taskUUID  The IDE-Task UUID, the called script part belongs to.
	 */
	void setOutputParameter(Name name, Object value, UUID ownerUUID, UUID taskUUID) throws IllegalDataException;

	/**
	 * Returns a Data Value for an input parameter of the current task.
	 *
	 * @param name      The parameter name.
	 * @param ownerUUID The IDE-Owner UUID, the called script part belongs to.
	 * @param taskUUID  The IDE-Task UUID, the called script part belongs to.
	 *
	 * @return The corresponding value of the parameter.
	 */
	<T extends Data> T getDataInputParameter(Name name, UUID ownerUUID, UUID taskUUID) throws IllegalDataException;

	/**
	 * Sets a Data Value for an output parameter of the current task.
	 *
	 * @param name      The parameter name.
	 * @param value     The value.
	 * @param ownerUUID The IDE-Owner UUID, the called script part belongs to.
	 * @param taskUUID  The IDE-Task UUID, the called script part belongs to.
	 */
	void setDataOutputParameter(Name name, Data value, UUID ownerUUID, UUID taskUUID) throws IllegalDataException;

}
