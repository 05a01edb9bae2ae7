package com.calnolio.common.dom.script.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.connection.CalnoLioConnectionConfig;
import ln.base_data.other.UUID;
import ln.source.api.Date;
import ln.source.api.DateTime;
import ln.source.api.ExcelConnectionConfig;
import ln.source.api.IllegalDataException;
import ln.source.api.JDBCConnectionConfig;
import ln.source.api.SMTPConnectionConfig;
import ln.source.api.ScriptExecutionException;
import ln.source.api.ScriptTable;
import ln.source.api.Time;

/**
 * Top level interface that provides methods to retrieve data / config objects for the execution context
 */
public interface ScriptExecutionContext {

    /**
     * Execute the task with the given script and scriptName
     *
     * @param script     to execute
     * @param scriptName name to the script
     * @param inputs     input values for the task
     * @return the results of the task
     * @throws ScriptExecutionException if the execution fails
     */
    Object[] executeTask(String script, String scriptName, Object... inputs) throws ScriptExecutionException;

    /**
     * Retrieves the actual data object associated with the given node id.
     *
     * @param nodeId id of the data node to obtain the value of.
     * @return the data object associated with the given node.
     */
    public <T extends Data> T getData(UUID nodeId) throws IllegalDataException;

    /**
     * Sets the value of the node with the given id to the given data object.
     *
     * @param nodeId id of the data node to set the value of
     * @param value new value
     */
    void setData(UUID nodeId, Data value) throws IllegalDataException;

    /**
     * Sets the string value of the output parameter with the given name
     *
     * @param key name of the output parameter
     * @param value string value for the output parameter
     * @throws IllegalDataException if there is no output parameter with the given name
     * or if the output parameter is not of type string
     */
    void setString(String key, String value) throws IllegalDataException;

    /**
     * Gets the string value of the parameter with the given name
     *
     * @param key name of the parameter
     * @return string value of the parameter with the given name
     * @throws IllegalDataException if there is no parameter with the given name
     * or if the parameter is not of type string
     */
    String getString(String key) throws IllegalDataException;

    /**
     * Sets the string value associated with the given node id.
     * 
     * @param nodeId is used to find the proper node
     * @param value the string value to set
     * @throws IllegalDataException if the data of the node is not of type string
     */
    void setString(UUID nodeId, String value) throws IllegalDataException;

    /**
     * Gets the string value associated with the given node id.
     *
     * @param nodeId the id identifying a node in dom whose value shall be retrieved
     * @return the string value associated with the node
     * @throws IllegalDataException if the data of the node is not of type string
     */
    String getString(UUID nodeId) throws IllegalDataException;

    /** @return the label of the data associated with the given node. */
    String getLabel(UUID nodeId) throws IllegalDataException;

    /**
     * Sets the short value of the output parameter with the given name
     *
     * @param key name of the output parameter
     * @param value short value for the output parameter
     * @throws IllegalDataException if there is no output parameter with the given name
     * or if the output parameter is not of type short
     */
    void setShort(String key, short value) throws IllegalDataException;

    /**
     * Gets the short value of the parameter with the given name
     *
     * @param key name of the parameter
     * @return short value of the parameter with the given name
     * @throws IllegalDataException if there is no parameter with the given name
     * or if the parameter is not of type short
     */
    short getShort(String key) throws IllegalDataException;

    /**
     * Sets the short value associated with the given node id.
     * 
     * @param nodeId is used to find the proper node
     * @param value the short value to set
     * @throws IllegalDataException if the data of the node is not of type short
     */
    void setShort(UUID nodeId, short value) throws IllegalDataException;

    /**
     * Gets the short value associated with the given node id.
     *
     * @param nodeId the id identifying the node in dom whose value shall be retrieved
     * @return the short value associated with the node
     * @throws IllegalDataException if the data of the node is not of type short
     */
    short getShort(UUID nodeId) throws IllegalDataException;

    /**
     * Sets the byte value of the output parameter with the given name
     *
     * @param key name of the output parameter
     * @param value byte value for the output parameter
     * @throws IllegalDataException if there is no output parameter with the given name
     * or if the output parameter is not of type byte
     */
    void setByte(String key, byte value) throws IllegalDataException;

    /**
     * Gets the byte value of the parameter with the given name
     *
     * @param key name of the parameter
     * @return byte value of the parameter with the given name
     * @throws IllegalDataException if there is no parameter with the given name
     * or if the parameter is not of type byte
     */
    byte getByte(String key) throws IllegalDataException;

    /**
     * Sets the byte value associated with the given node id.
     *
     * @param nodeId is used to find the proper node
     * @param value byte value to set
     * @throws IllegalDataException if the data of the node is not of type byte
     */
    void setByte(UUID nodeId, byte value) throws IllegalDataException;

    /**
     * Gets the byte value associated with the given node id.
     *
     * @param nodeId the id identifying the node in dom whose value shall be retrieved
     * @return the byte value associated with the node
     * @throws IllegalDataException if the data of the node is not of type byte
     */
    byte getByte(UUID nodeId) throws IllegalDataException;

    /**
     * Sets the int value of the output parameter with the given name
     *
     * @param key name of the output parameter
     * @param value int value for the output parameter
     * @throws IllegalDataException if there is no output parameter with the given name
     * or if the output parameter is not of type int
     */
    void setInt(String key, int value) throws IllegalDataException;

    /**
     * Gets the int value of the parameter with the given name
     *
     * @param key name of the parameter
     * @return int value of the parameter with the given name
     * @throws IllegalDataException if there is no parameter with the given name
     * or if the parameter is not of type int
     */
    int getInt(String key) throws IllegalDataException;

    /**
     * Sets the integer value associated with the given node id.
     * 
     * @param nodeId is used to find the proper node
     * @param value the integer value to set
     * @throws IllegalDataException if the data of the node is not of type int
     */
    void setInt(UUID nodeId, int value) throws IllegalDataException;

    /**
     * Gets the integer value associated with the given node id.
     *
     * @param nodeId the id identifying the node in dom whose value shall be retrieved
     * @return the integer value associated with the node
     * @throws IllegalDataException if the data of the node is not of type int
     */
    int getInt(UUID nodeId) throws IllegalDataException;

    /**
     * Sets the long value of the output parameter with the given name.
     *
     * @param key name of the output parameter
     * @param value long value for the output parameter
     * @throws IllegalDataException if there is no output parameter with the given name
     * or if the output parameter is not of type long
     */
    void setLong(String key, long value) throws IllegalDataException;

    /**
     * Gets the long value of the parameter with the given name.
     *
     * @param key name of the parameter
     * @return long value of the parameter with the given name
     * @throws IllegalDataException if there is no parameter with the given name
     * or if the parameter is not of type long
     */
    long getLong(String key) throws IllegalDataException;

    /**
     * Sets the long value associated with the given node id.
     * 
     * @param nodeId is used to find the proper node
     * @param value the long value to set
     * @throws IllegalDataException if the data of the node is not of type long
     */
    void setLong(UUID nodeId, long value) throws IllegalDataException;

    /**
     * Gets the long value associated with the given node id.
     *
     * @param nodeId the id identifying the node in dom whose value shall be retrieved
     * @return the long value associated with the node
     * @throws IllegalDataException if the data of the node is not of type long
     */
    long getLong(UUID nodeId) throws IllegalDataException;

    /**
     * Sets the double value of the output parameter with the given name
     *
     * @param key name of the output parameter
     * @param value double value for the output parameter
     * @throws IllegalDataException if there is no output parameter with the given name
     * or if the output parameter is not of type double
     */
    void setDouble(String key, double value) throws IllegalDataException;

    /**
     * Gets the double value of the parameter with the given name
     *
     * @param key name of the parameter
     * @return double value of the parameter with the given name
     * @throws IllegalDataException if there is no parameter with the given name
     * or if the parameter is not of type double
     */
    double getDouble(String key) throws IllegalDataException;

    /**
     * Sets the double value associated with the given node id.
     * 
     * @param nodeId is used to find the proper node
     * @param value the double value to set
     * @throws IllegalDataException if the data of the node is not of type double
     */
    void setDouble(UUID nodeId, double value) throws IllegalDataException;

    /**
     * Gets the double value associated with the given node id.
     *
     * @param nodeId the id identifying the node in dom whose value shall be retrieved
     * @return the double value associated with the node
     * @throws IllegalDataException if the data of the node is not of type double
     */
    double getDouble(UUID nodeId) throws IllegalDataException;

    /**
     * Sets the float value of the output parameter with the given name
     *
     * @param key name of the output parameter
     * @param value float value for the output parameter
     * @throws IllegalDataException if there is no output parameter with the given name
     * or if the output parameter is not of type float
     */
    void setFloat(String key, float value) throws IllegalDataException;

    /**
     * Gets the float value of the parameter with the given name
     *
     * @param key name of the parameter
     * @return float value of the parameter with the given name
     * @throws IllegalDataException if there is no parameter with the given name
     * or if the parameter is not of type float
     */
    float getFloat(String key) throws IllegalDataException;

    /**
     * Sets the float value associated with the given node id.
     *
     * @param nodeId is used to find the proper node
     * @param value float value to set
     * @throws IllegalDataException if the data of the node is not of type float
     */
    void setFloat(UUID nodeId, float value) throws IllegalDataException;

    /**
     * Gets the float value associated with the given node id.
     *
     * @param nodeId the id identifying the node in dom whose value shall be retrieved
     * @return the float value associated with the node
     * @throws IllegalDataException if the data of the node is not of type float
     */
    float getFloat(UUID nodeId) throws IllegalDataException;

    /**
     * Sets the decimal value of the output parameter with the given name
     *
     * @param key name of the output parameter
     * @param value decimal value for the output parameter
     * @throws IllegalDataException if there is no output parameter with the given name
     * or if the output parameter is not of type decimal
     */
    void setDecimal(String key, long value) throws IllegalDataException;

    /**
     * Gets the decimal value of the parameter with the given name
     *
     * @param key name of the parameter
     * @return decimal value of the parameter with the given name
     * @throws IllegalDataException if there is no parameter with the given name
     * or if the parameter is not of type decimal
     */
    long getDecimal(String key) throws IllegalDataException;

    /**
     * Sets the decimal value associated with the given node id.
     *
     * @param nodeId is used to find the proper node
     * @param value decimal value to set
     * @throws IllegalDataException if the data of the node is not of type decimal
     */
    void setDecimal(UUID nodeId, long value) throws IllegalDataException;

    /**
     * Gets the decimal value associated with the given node id.
     *
     * @param nodeId the id identifying the node in dom whose value shall be retrieved
     * @return the decimal value associated with the node
     * @throws IllegalDataException if the data of the node is not of type decimal
     */
    long getDecimal(UUID nodeId) throws IllegalDataException;

    /**
     * Sets the boolean value of the output parameter with the given name
     *
     * @param key name of the output parameter
     * @param value boolean value for the output parameter
     * @throws IllegalDataException if there is no output parameter with the given name
     * or if the output parameter is not of type boolean
     */
    void setBoolean(String key, boolean value) throws IllegalDataException;

    /**
     * Gets the boolean value of the parameter with the given name
     *
     * @param key name of the parameter
     * @return boolean value of the parameter with the given name
     * @throws IllegalDataException if there is no parameter with the given name
     * or if the parameter is not of type boolean
     */
    boolean getBoolean(String key) throws IllegalDataException;

    /**
     * Sets the boolean value associated with the given node id.
     * 
     * @param nodeId is used to find the proper node
     * @param value the boolean value to set
     * @throws IllegalDataException if the data of the node is not of type boolean
     */
    void setBoolean(UUID nodeId, boolean value) throws IllegalDataException;

    /**
     * Gets the boolean value associated with the given node id.
     *
     * @param nodeId the id identifying the node in dom whose value shall be retrieved
     * @return the boolean value associated with the node
     * @throws IllegalDataException if the data of the node is not of type boolean
     */
    boolean getBoolean(UUID nodeId) throws IllegalDataException;

    /**
     * Sets the date value of the output parameter with the given name
     *
     * @param key name of the output parameter
     * @param value date value for the output parameter
     * @throws IllegalDataException if there is no output parameter with the given name
     * or if the output parameter is not of type date
     */
    void setDate(String key, Date value) throws IllegalDataException;

    /**
     * Gets the date value of the parameter with the given name
     *
     * @param key name of the parameter
     * @return date value of the parameter with the given name
     * @throws IllegalDataException if there is no parameter with the given name
     * or if the parameter is not of type date
     */
    Date getDate(String key) throws IllegalDataException;

    /**
     * Sets the date value associated with the given node id.
     * 
     * @param nodeId is used to find the proper node
     * @param value the date value to set
     * @throws IllegalDataException if the data of the node is not of type date
     */
    void setDate(UUID nodeId, Date value) throws IllegalDataException;

    /**
     * Gets the date value associated with the given node id.
     *
     * @param nodeId the id identifying the node in dom whose value shall be retrieved
     * @return the date value associated with the node
     * @throws IllegalDataException if the data of the node is not of type date
     */
    Date getDate(UUID nodeId) throws IllegalDataException;

    /**
     * Sets the date_time value of the output parameter with the given name
     *
     * @param key name of the output parameter
     * @param value date_time value for the output parameter
     * @throws IllegalDataException if there is no output parameter with the given name
     * or if the output parameter is not of type date_time
     */
    void setDateTime(String key, DateTime value) throws IllegalDataException;

    /**
     * Gets the date_time value of the parameter with the given name
     *
     * @param key name of the parameter
     * @return date_time value of the parameter with the given name
     * @throws IllegalDataException if there is no parameter with the given name
     * or if the parameter is not of type date_time
     */
    DateTime getDateTime(String key) throws IllegalDataException;

    /**
     * Sets the date_time value associated with the given node id.
     * 
     * @param nodeId is used to find the proper node
     * @param value the date_time value to set
     * @throws IllegalDataException if the data of the node is not of type date_time
     */
    void setDateTime(UUID nodeId, DateTime value) throws IllegalDataException;

    /**
     * Gets the date_time value associated with the given node id.
     *
     * @param nodeId the id identifying the node in dom whose value shall be retrieved
     * @return the {@link DateTime} value associated with the node.
     * @throws IllegalDataException if the data of the node is not of type date_time
     */
    DateTime getDateTime(UUID nodeId) throws IllegalDataException;

    /**
     * Sets the time value of the output parameter with the given name
     *
     * @param key name of the output parameter
     * @param value time value for the output parameter
     * @throws IllegalDataException if there is no output parameter with the given name
     * or if the output parameter is not of type time
     */
    void setTime(String key, Time value) throws IllegalDataException;

    /**
     * Gets the time value of the parameter with the given name
     *
     * @param key name of the parameter
     * @return time value of the parameter with the given name
     * @throws IllegalDataException if there is no parameter with the given name
     * or if the parameter is not of type time
     */
    Time getTime(String key) throws IllegalDataException;

    /**
     * Sets the time value associated with the given node id.
     * 
     * @param nodeId is used to find the proper node
     * @param value the time value to set
     * @throws IllegalDataException if the data of the node is not of type time
     */
    void setTime(UUID nodeId, Time value) throws IllegalDataException;

    /**
     * Gets the time value associated with the given node id.
     *
     * @param nodeId the id identifying the node in dom whose value shall be retrieved
     * @return the {@link Time} value associated with the node
     * @throws IllegalDataException if the data of the node is not of type time
     */
    Time getTime(UUID nodeId) throws IllegalDataException;

    /**
     * Returns a wrapper for the table with the given name
     *
     * @param key name of the table
     * @return a wrapper interface to populate a table
     * @throws IllegalDataException if there is no table with the given name
     */
    ScriptTable getScriptTable(String key) throws IllegalDataException;

    /**
     * Returns a wrapper for the table which is associated with the given node id
     *
     * @param nodeId id of the table node
     * @return a wrapper interface to populate a table
     * @throws IllegalDataException if the data of the node is not a table
     */
    ScriptTable getScriptTable(UUID nodeId) throws IllegalDataException;

    /**
     * Returns the map with the given name
     *
     * @param key name of the map
     * @return the map
     * @throws IllegalDataException if there is no map with the given name
     */
    public Map getMap(String key) throws IllegalDataException;

    /**
     * Returns the set with the given name
     *
     * @param key name of the set
     * @return the set
     * @throws IllegalDataException if there is no set with the given name
     */
    public Set getSet(String key) throws IllegalDataException;

    /**
     * Returns the list with the given name
     *
     * @param key name of the list
     * @return the list
     * @throws IllegalDataException if there is no list with the given name
     */
    public List getList(String key) throws IllegalDataException;

    /**
     * Returns the map which is associated with the given node id
     *
     * @param nodeId id of the node
     * @return the map
     * @throws IllegalDataException if the data of the node is not a map
     */
    public Map getMap(UUID nodeId) throws IllegalDataException;

    /**
     * Returns the set which is associated with the given node id
     *
     * @param nodeId id of the node
     * @return the set
     * @throws IllegalDataException if the data of the node is not a set
     */
    public Set getSet(UUID nodeId) throws IllegalDataException;

    /**
     * Returns the list which is associated with the given node id
     *
     * @param nodeId id of the node
     * @return the list
     * @throws IllegalDataException if the data of the node is not a list
     */
    public List getList(UUID nodeId) throws IllegalDataException;

    /**
     * Returns the excel connection config with the given name
     *
     * @param key name of the config
     * @return the excel connection config
     * @throws IllegalDataException if there is no excel connection config with the given name
     */
    ExcelConnectionConfig getExcelConnectionConfig(String key) throws IllegalDataException;

    /**
     * Returns the excel connection config which is associated with the given node id
     *
     * @param nodeId id of the node
     * @return the excel connection config
     * @throws IllegalDataException if the data of the node is not an excel connection config
     */
    ExcelConnectionConfig getExcelConnectionConfig(UUID nodeId) throws IllegalDataException;

    /**
     * Returns the JDBC connection config with the given name
     *
     * @param key name of the config
     * @return the JDBC connection config
     * @throws IllegalDataException if there is no JDBC connection config with the given name
     */
    JDBCConnectionConfig getJDBCConnectionConfig(String key) throws IllegalDataException;

    /**
     * Returns the JDBC connection config which is associated with the given node id
     *
     * @param nodeId id of the node
     * @return the JDBC connection config
     * @throws IllegalDataException if the data of the node is not a JDBC connection config
     */
    JDBCConnectionConfig getJDBCConnectionConfig(UUID nodeId) throws IllegalDataException;

    /**
     * Returns the SMTP connection config with the given name
     *
     * @param key name of the config
     * @return the SMTP connection config
     * @throws IllegalDataException if there is no SMTP connection config with the given name
     */
    SMTPConnectionConfig getSMTPConnectionConfig(String key) throws IllegalDataException;

    /**
     * Returns the SMTP connection config which is associated with the given node id
     *
     * @param nodeId id of the node
     * @return the SMTP connection config
     * @throws IllegalDataException if the data of the node is not an SMTP connection config
     */
    SMTPConnectionConfig getSMTPConnectionConfig(UUID nodeId) throws IllegalDataException;

    /**
     * Returns the HTTP connection config with the given name
     *
     * @param key name of the config
     * @return the HTTP connection config
     * @throws IllegalDataException if there is no HTTP connection config with the given name
     */
    HTTPConnectionConfig getHTTPConnectionConfig(String key) throws IllegalDataException;

    /**
     * Returns the HTTP connection config which is associated with the given node id
     *
     * @param nodeId id of the node
     * @return the HTTP connection config
     * @throws IllegalDataException if the data of the node is not an HTTP connection config
     */
    HTTPConnectionConfig getHTTPConnectionConfig(UUID nodeId) throws IllegalDataException;

    /**
     * Returns the connection config with the given name
     *
     * @param key name of the config
     * @return the connection config
     * @throws IllegalDataException if there is no connection config with the given name
     */
    CalnoLioConnectionConfig getCalnoLioConnectionConfig(String key) throws IllegalDataException;

    /**
     * Returns the connection config which is associated with the given node id
     *
     * @param nodeId id of the node
     * @return the connection config
     * @throws IllegalDataException if the data of the node is not a connection config
     */
    CalnoLioConnectionConfig getCalnoLioConnectionConfig(UUID nodeId) throws IllegalDataException;

    /**
     * Sets the byte array with the given name
     *
     * @param key name of the byte array
     * @param value the byte array to set
     * @throws IllegalDataException if there is no byte array with the given name
     */
    void setByteArray(String key, byte[] value) throws IllegalDataException;

    /**
     * Gets the byte array with the given name
     *
     * @param key name of the byte array
     * @return the byte array
     * @throws IllegalDataException if there is no byte array with the given name
     */
    byte[] getByteArray(String key) throws IllegalDataException;

    /**
     * Sets the byte array which is associated with the given node id
     *
     * @param nodeId id of the node
     * @param value the byte array to set
     * @throws IllegalDataException if the data of the node is not a byte array
     */
    void setByteArray(UUID nodeId, byte[] value) throws IllegalDataException;

    /**
     * Gets the byte array which is associated with the given node id
     *
     * @param nodeId id of the node
     * @return the byte array
     * @throws IllegalDataException if the data of the node is not a byte array
     */
    byte[] getByteArray(UUID nodeId) throws IllegalDataException;

    /**
     * Gets the value of an input parameter that is bound to an external id.
     *
     * @param key name of the input parameter
     * @param externalName id the parameter is bound to
     * @return the value of the input parameter
     * @throws IllegalDataException if the input parameter is not bound to an external field
     */
    Object getInputParameter(String key, UUID externalName) throws IllegalDataException;

    /**
     * Sets the value of an output parameter that is bound to an external id.
     *
     * @param key name of the output parameter
     * @param value the value to set
     * @param externalName id the parameter is bound to
     * @throws IllegalDataException if the output parameter is not bound to an external field
     */
    void setOutputParameter(String key, Object value, UUID externalName) throws IllegalDataException;

    /**
     * Gets the data of an input parameter that is bound to an external id.
     *
     * @param key name of the input parameter
     * @param externalName id the parameter is bound to
     * @return the data of the input parameter
     * @throws IllegalDataException if the input parameter is not bound to an external field
     */
    Data getInputParameterData(String key, UUID externalName) throws IllegalDataException;

    /**
     * Sets the data of an output parameter that is bound to an external id.
     *
     * @param key name of the output parameter
     * @param data the data to set
     * @param externalName id the parameter is bound to
     * @throws IllegalDataException if the output parameter is not bound to an external field
     */
    void setOutputParameterData(String key, Data data, UUID externalName) throws IllegalDataException;

}
