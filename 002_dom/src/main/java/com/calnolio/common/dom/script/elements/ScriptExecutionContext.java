/*
 * Runtime facade handed to script code. Typed getters and setters read and write variable values
 * in the data provider by element UUID. Connection handling, task execution and the class loader
 * are delegated to the Connections, Tasks and Classes objects given at construction. The context
 * also keeps a stack of ExecutionLevel objects linked through their previous level; pushing the
 * first level turns data decoding caches on, and popping the last turns them off, so
 * addExecutionLevel and finishExecutionLevel must be paired. Element lookups by UUID are cached,
 * and a set records taskable elements that are already validated.
 */
package com.calnolio.common.dom.script.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.properties.CollectionElement;
import com.calnolio.common.dom.script.elements.tasks.ExecutionLevel;
import com.calnolio.common.dom.script.elements.tasks.TaskableElement;
import com.calnolio.common.dom.script.elements.tasks.parameter.TaskParameterHandler;
import com.calnolio.common.dom.script.util.Classes;
import com.calnolio.common.dom.script.util.Connections;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.common.dom.script.util.Tasks;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_connection.Connection;
import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.source.api.Date;
import ln.source.api.DateTime;
import ln.source.api.IllegalDataException;
import ln.source.api.ScriptExecutionException;
import ln.source.api.Time;

/**
 * A context to be provided to an external component that runs it.
 */
public class ScriptExecutionContext {

    private final Connections connections;
    private final DOMVariableDataProvider dataProvider;
    private final LabelAccess labelAccess;
    private final Classes classes;
    private final Tasks tasks;
    private final ScriptEngine scriptEngine;
    /**
     * Only grows: addValidSubTree adds to it and nothing in this class removes entries.
     */
    private final Set<TaskableElement> validatedElements = new HashSet<>();
    /**
     * Filled through computeIfAbsent, which does not store a null result, so an ID not found in
     * the tree is searched again on every lookup.
     */
    private final Map<UUID, AbstractDOMNode> elementCache = new HashMap<>();
    /**
     * Top of the execution level stack; null when no level is active.
     */
    private ExecutionLevel currentExecutionLevel;

    public ScriptExecutionContext(Connections connections, DOMVariableDataProvider dataProvider, LabelAccess labelAccess, Tasks tasks, Classes classes, ScriptEngine scriptEngine) {
        this.connections = connections;
        this.dataProvider = dataProvider;
        this.labelAccess = labelAccess;
        this.tasks = tasks;
        this.classes = classes;
        this.scriptEngine = scriptEngine;
    }

    /**
     * @return true if this script is executed in designer (debugging)
     */
    public boolean isDebugEnabled() {
        // Debug mode is exactly the engine's designer flag.
        return scriptEngine.isExecutedByDesigner();
    }

    /**
     * Gets the class loader to be used when executing this script.
     * @return a class loader
     */
    public ClassLoader getClassLoader() {
        return classes.getClassLoader();
    }

    /**
     * Opens a connection object at runtime.
     */
    public Connection openConnection(ProcessLogger processLogger, UUID connectionID)
        throws IOException, UserAbortedException, IllegalDataException
    {
        return connections.openConnection(processLogger, connectionID);
    }

    /**
     * Closes a connection object at runtime.
     */
    public void closeConnection(ProcessLogger processLogger, UUID connectionID)
        throws ScriptExecutionException
    {
        connections.closeConnection(processLogger, connectionID);
    }

    /**
     * Executes a task by its name at runtime.
     */
    public Object[] executeTask(String taskName, ProcessLogger processLogger, Object... arguments) throws ScriptExecutionException {
        return tasks.executeTask(taskName, processLogger, this, arguments);
    }

    public String getString(UUID elementID) throws IllegalDataException {
        // The stored Data is unwrapped to a plain Java object and cast, so a non-String value
        // fails with ClassCastException.
        return (String) DataUtil.getJavaObject(dataProvider.getValue(elementID));
    }

    public void setString(UUID elementID, String value) throws IllegalDataException {
        // Every setter funnels through writeValue, which converts the Java value to the element's
        // data type before storing it.
        writeValue(elementID, value);
    }

    public String getLabel(UUID elementID) throws IllegalDataException {
        return labelAccess.getLabel(elementID, dataProvider);
    }

    public void setShort(UUID elementID, short value) throws IllegalDataException {
        writeValue(elementID, value);
    }

    public short getShort(UUID elementID) throws IllegalDataException {
        // Narrowing uses the Number conversion methods; for example, a stored Integer 300 read by
        // getByte yields 44 (300 - 256) without any error.
        return getNumberValue(elementID).shortValue();
    }

    public void setByte(UUID elementID, byte value) throws IllegalDataException {
        writeValue(elementID, value);
    }

    public byte getByte(UUID elementID) throws IllegalDataException {
        return getNumberValue(elementID).byteValue();
    }

    public void setInt(UUID elementID, int value) throws IllegalDataException {
        writeValue(elementID, value);
    }

    public int getInt(UUID elementID) throws IllegalDataException {
        return getNumberValue(elementID).intValue();
    }

    public void setLong(UUID elementID, long value) throws IllegalDataException {
        writeValue(elementID, value);
    }

    public long getLong(UUID elementID) throws IllegalDataException {
        return getNumberValue(elementID).longValue();
    }

    public void setDouble(UUID elementID, double value) throws IllegalDataException {
        writeValue(elementID, value);
    }

    public double getDouble(UUID elementID) throws IllegalDataException {
        return getNumberValue(elementID).doubleValue();
    }

    public void setFloat(UUID elementID, float value) throws IllegalDataException {
        writeValue(elementID, value);
    }

    public float getFloat(UUID elementID) throws IllegalDataException {
        return getNumberValue(elementID).floatValue();
    }

    /**
     * Decimals travel as long here; getDecimal reads them exactly like getLong.
     */
    public void setDecimal(UUID elementID, long value) throws IllegalDataException {
        writeValue(elementID, value);
    }

    public long getDecimal(UUID elementID) throws IllegalDataException {
        return getNumberValue(elementID).longValue();
    }

    public void setBoolean(UUID elementID, boolean value) throws IllegalDataException {
        writeValue(elementID, value);
    }

    public boolean getBoolean(UUID elementID) throws IllegalDataException {
        // Unboxing cast: a null value throws NullPointerException, and a non-Boolean value throws
        // ClassCastException.
        return (boolean) DataUtil.getJavaObject(dataProvider.getValue(elementID));
    }

    public void setDate(UUID elementID, Date value) throws IllegalDataException {
        writeValue(elementID, value);
    }

    public Date getDate(UUID elementID) throws IllegalDataException {
        return (Date) DataUtil.getJavaObject(dataProvider.getValue(elementID));
    }

    public void setDateTime(UUID elementID, DateTime value) throws IllegalDataException {
        writeValue(elementID, value);
    }

    public DateTime getDateTime(UUID elementID) throws IllegalDataException {
        return (DateTime) DataUtil.getJavaObject(dataProvider.getValue(elementID));
    }

    public void setTime(UUID elementID, Time value) throws IllegalDataException {
        writeValue(elementID, value);
    }

    public Time getTime(UUID elementID) throws IllegalDataException {
        return (Time) DataUtil.getJavaObject(dataProvider.getValue(elementID));
    }

    public Map getMap(UUID elementID) throws IllegalDataException {
        // Collections are taken from the CollectionElement variable on the UI root node, not from
        // the data provider's value map; see getCollectionValue.
        return (Map) getCollectionValue(elementID);
    }

    public Set getSet(UUID elementID) throws IllegalDataException {
        return (Set) getCollectionValue(elementID);
    }

    public List getList(UUID elementID) throws IllegalDataException {
        return (List) getCollectionValue(elementID);
    }

    public ScriptTable getScriptTable(UUID elementID) throws IllegalDataException {
        // Tables bypass DataUtil and come straight from the data provider.
        return dataProvider.getScriptTable(elementID);
    }

    public byte[] getByteArray(UUID elementID) throws IllegalDataException {
        return (byte[]) DataUtil.getJavaObject(dataProvider.getValue(elementID));
    }

    public void setByteArray(UUID elementID, byte[] value) throws IllegalDataException {
        writeValue(elementID, value);
    }

    public ScriptEngine getScriptEngine() {
        return scriptEngine;
    }

    public DOMVariableDataProvider getDataProvider() {
        return dataProvider;
    }

    /**
     * A supplier that provides a label for an element.
     */
    @FunctionalInterface
    public interface LabelAccess {
        String getLabel(UUID elementID, DOMVariableDataProvider dataProvider) throws IllegalDataException;
    }

    /**
     * Fallback that labels an element with its ID's string form and ignores the data provider.
     */
    public static final LabelAccess NO_LABEL_ACCESS = (id, p) -> id.stringValue();


    // EXECUTION LEVEL MANAGEMENT

    /**
     * Marks all taskable elements in the subtree of the given element as already validated.
     * @param executingElement the root of the subtree
     */
    public void addValidSubTree(TaskableElement executingElement) {
        // Walks the executing element's whole tree, which requires the element to be an
        // AbstractDOMNode because of the cast; the filter maps non-taskable nodes to null.
        Iterator<TaskableElement> iterator = new IteratorUtil.TypeFilterIterator<TaskableElement, AbstractDOMNode>(((AbstractDOMNode) executingElement).getTreeIterator()) {
            @Override
            public TaskableElement filter(AbstractDOMNode old) {
                if (old instanceof TaskableElement) {
                    return (TaskableElement) old;
                }
                return null;
            }
        };
        while (iterator.hasNext()) {
            validatedElements.add(iterator.next());
        }
    }

    /**
     * Gets a boolean flag indicating if a node's validation has already been checked. Used to prevent double checking in nested calls.
     */
    public boolean nodeValidationAlreadyChecked(TaskableElement node) {
        // Set lookup, so it relies on the TaskableElement's equals and hashCode.
        return validatedElements.contains(node);
    }

    /**
     * Adds an execution level to the stack during an execution on a given context.
     * @param executingElement the element whose parameters make up the new level
     */
    public void addExecutionLevel(TaskableElement executingElement) {
        // Only the outermost level switches caches on; nested levels leave the global flag
        // untouched.
        boolean first = currentExecutionLevel == null;
        if (first) {
            // data decoding caches stay enabled while any execution level is active
            AbstractDataType.setDataDecodingCachesEnabled(true);
        }

        // create execution level
        TaskParameterHandler parameterHandler = executingElement.getTaskParameterHandler();
        // The new level links to the previous top, forming the stack that finishExecutionLevel
        // unwinds, and takes the element's input and output parameters.
        currentExecutionLevel = new ExecutionLevel(currentExecutionLevel, parameterHandler.getInputParameter(), parameterHandler.getOutputParameter());
    }

    /**
     * Gets the current execution level object, allowing to set values.
     */
    public ExecutionLevel getCurrentExecutionLevel() {
        return currentExecutionLevel;
    }

    /**
     * Finishes an execution level after it has been finished. Pops the last execution level from the stack.
     */
    public void finishExecutionLevel() {
        // Popping an empty stack is a no-op, but the check below still disables the caches.
        if (currentExecutionLevel != null) {
            currentExecutionLevel = currentExecutionLevel.getPreviousLevel();
        }

        // For example, two addExecutionLevel calls followed by two finishExecutionLevel calls
        // enable caches on the first add and disable them only after the second finish.
        if (currentExecutionLevel == null) {
            // last level finished, disable data decoding caches again
            AbstractDataType.setDataDecodingCachesEnabled(false);
        }
    }

    /**
     * Finds an element object in the data model by its element ID.
     */
    public AbstractDOMNode findElement(UUID uuid) {
        // The first lookup per UUID walks the UI tree; later lookups of a found element come from
        // the cache.
        return elementCache.computeIfAbsent(uuid, this::findNodeInTree);
    }

    public Data getData(UUID elementID) {
        return dataProvider.getValue(elementID);
    }

    public void setData(UUID elementID, Data data) {
        dataProvider.setValue(elementID, data);
    }

    /**
     * Finds a tree node by ID in the UI root node attached to this context.
     */
    private AbstractDOMNode findNodeInTree(UUID uuid) {
        // Linear walk of the UI root's tree that returns the first node whose element ID equals
        // the UUID.
        Iterator<AbstractDOMNode> iterator = dataProvider.getUIRootNode().getTreeIterator();
        while (iterator.hasNext()) {
            AbstractDOMNode nextNode = iterator.next();
            if (Util.equals(nextNode.getElementID(), uuid)) {
                return nextNode;
            }
        }
        return null;
    }

    private void writeValue(UUID elementID, Object value) {
        // The current value is read up front because, for anything but an input field, its data
        // type decides the conversion target, so such an element must already hold a value.
        Data currentData = dataProvider.getValue(elementID);
        AbstractDOMNode element = findElement(elementID);
        UserDefinedDataType dataType;
        // An input field's configured data type takes precedence over the type of whatever value
        // is currently stored.
        if (element instanceof InputFieldElement) {
            dataType = ((InputFieldElement) element).getDataTypeBuilder().getDataType();
        } else {
            dataType = UserDefinedDataType.valueOf(currentData.getDataType());
        }
        // DataUtil converts the raw Java value into Data of the chosen type, and that result
        // replaces the stored value.
        dataProvider.setValue(elementID, DataUtil.convertValue(dataType, value));
    }

    private Object getCollectionValue(UUID elementID) {
        // Fails with ClassCastException when the variable for this ID is not a CollectionElement.
        return ((CollectionElement) dataProvider.getUIRootNode().getVariable(elementID)).getCollection();
    }

    private Number getNumberValue(UUID elementID) {
        Data currentData = dataProvider.getValue(elementID);
        // A non-numeric stored value fails here with ClassCastException, for every numeric getter.
        return (Number) DataUtil.getJavaObject(currentData);
    }
}
