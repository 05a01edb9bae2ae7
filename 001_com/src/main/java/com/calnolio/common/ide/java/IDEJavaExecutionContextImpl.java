/*
 * Connects Java script code to the IDE runtime. It reads and writes project values stored under
 * (import id, element UUID) keys through the execution context's data provider, and it runs other
 * task nodes as subprocesses. executeTask resolves a task node and binds the inputs into the
 * current level of the shared task parameter context. It then runs the task through the task
 * execution engine, wrapped in the node's error handling, and reads the outputs back from that
 * same level. The typed getters go through getData and getObject, or getCollection, while the
 * typed setters go through setObject, which converts each Java value to the target's declared or
 * stored data type.
 */
package com.calnolio.common.ide.java;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.tasks.ErrorHandlingTaskWrapper;
import com.calnolio.common.ide.nodes.tasks.Task;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.tasks.parameter.ExecutionLevel;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameter;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterContext;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameterHandler;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.modeling.table.ListBasedTable;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.source.api.Date;
import ln.source.api.DateTime;
import ln.source.api.ExcelConnectionConfig;
import ln.source.api.IllegalDataException;
import ln.source.api.JDBCConnectionConfig;
import ln.source.api.SMTPConnectionConfig;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.source.api.ScriptTable;
import ln.source.api.TaskParameterCollection;
import ln.source.api.Time;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;
import calnolio.api.dashboard.source.ExcelConnectionConfigImpl;
import calnolio.api.dashboard.source.JDBCConnectionConfigImpl;
import calnolio.api.dashboard.source.SMTPConnectionConfigImpl;
import calnolio.api.dashboard.source.ScriptTableImpl;

import org.jetbrains.annotations.NotNull;

public class IDEJavaExecutionContextImpl implements IDEJavaExecutionContext {

  private final IDEExecutionContext executionContext;
  private final ProcessLogger processLogger;
  private final ProjectNode projectNode;
  /**
   * Created lazily by getScriptTableProvider and then shared by every ScriptTable this instance
   * returns.
   */
  private ScriptTableImpl.ScriptTableProvider scriptTableProvider;

  public IDEJavaExecutionContextImpl(IDEExecutionContext executionContext, ProcessLogger processLogger, ProjectNode projectNode) {
    this.executionContext = executionContext;
    this.processLogger = processLogger;
    this.projectNode = projectNode;
  }

  @Override
  public TaskParameterCollection executeTask(Object clientAPI, UUID importId, UUID elementUuid, @NotNull Data message,
          TaskParameterCollection parameter) throws ScriptExecutionException {
    // The resolved node is cast straight to TaskNode, so a key that names a node of another type
    // fails with ClassCastException; a key that resolves to nothing is rejected just below.
    TaskNode taskNode = (TaskNode) executionContext.getExternalAccessManager().getNodeResolver()
            .findNode(projectNode, new SingleDimensionDashboardDataKey(importId, elementUuid));
    if (taskNode == null) {
      throw new ScriptExecutionException(Text.safeValueOf("task '" + elementUuid.stringValue() + "' not found!"));
    }
    if (!taskNode.isActivated()) {
      throw new ScriptExecutionException(Text.safeValueOf("task '" + taskNode.getNodeName().stringValue() + "' is not activated!"));
    }
    // A task that is activated but not executable is skipped by returning null instead of
    // throwing, so callers must handle a null result.
    if (!taskNode.isExecutable(executionContext.getDataProvider(), executionContext.getExternalAccessManager().getNodeResolver())) {
      return null;
    }
    // A new execution level is opened only when none exists. A call made from inside an already
    // running task therefore writes its inputs into the caller's level, and the finally block
    // closes only the level this call opened.
    boolean subprocessCreatedLevel = false;
    TaskParameterContext taskParameterContext = executionContext.getTaskParameterContext();
    if (taskParameterContext.getCurrentExecutionLevel() == null) {
      taskParameterContext.addExecutionLevel(taskNode);
      subprocessCreatedLevel = true;
    }
    try {
      NodeResolver nodeResolver = executionContext.getExternalAccessManager().getNodeResolver();
      // The names are copied into a mutable set because each declared input is removed once it is
      // bound. Whatever is left afterwards is an undeclared name; removing from the empty set used
      // for null parameters does nothing.
      Set<Name> providedInputNames = parameter == null
              ? Collections.emptySet()
              : new LinkedHashSet<>(parameter.getAllParameterNames());
      List<TaskParameter> inputParams = taskNode.getTaskParameterHandler(nodeResolver).getInputParameterList();
      for (TaskParameter taskParameter : inputParams) {
        Name parameterName = taskParameter.getName();
        // A name the caller passed takes the caller's value, even if that value is null, and any
        // other input falls back to its default. Example: a task declares inputs A and B and the
        // caller passes only A, so A gets the passed value and B gets B's default.
        Object clientProvidedValue = (providedInputNames.contains(parameterName))
                ? (parameter == null ? null : parameter.getValue(parameterName))
                : taskParameter.getDefaultValue();
        // The value is converted to the parameter's declared data type before it is stored in the
        // level.
        taskParameterContext.getCurrentExecutionLevel().setParameter(parameterName,
                DataUtil.convertValue(taskParameter.getDataTypeBuilder().getUserDefinedDataType(nodeResolver), clientProvidedValue));
        providedInputNames.remove(parameterName);
      }
      // input validation
      if (!providedInputNames.isEmpty()) {
        // Example: passing {A, X} to a task that declares A and B leaves {X}, so this throws and
        // names X. When several unknown names are left, only the first one in the caller's order
        // is reported.
        throw new ScriptExecutionException(UITextBlock.textDE("Der ungültige Parameter '%1' wurde an die Aufgabe '%2' übergeben!").param("%1", providedInputNames.iterator().next()).param("%2", taskNode.getNodeName()).build());
      }

      // The task logs under a child logger derived from the message, not directly under this
      // context's logger.
      ProcessLogger derivedContext = processLogger.logProcess(message);
      // The task is created with the class loader of clientAPI's class, so clientAPI must not be
      // null or getClass throws NullPointerException.
      Task task = taskNode.createTask(executionContext, derivedContext, clientAPI.getClass().getClassLoader());
      executionContext.getTaskExecutionEngine().executeTask(new ErrorHandlingTaskWrapper(derivedContext, task, taskNode.getErrorHandling(nodeResolver)));

      List<TaskParameter> outputParameters = taskNode.getTaskParameterHandler(nodeResolver).getOutputParameterList();
      // The current level is asked to fill the declared outputs before they are read back below.
      executionContext.getTaskParameterContext().getCurrentExecutionLevel().fillOutput(outputParameters);
      TaskParameterCollection result = TaskParameterCollection.createParameter();
      for (TaskParameter taskParameter : outputParameters) {
        // Each output is read with its declared data type and converted to a Java API object, so
        // the result holds one entry per declared output.
        result.parameter(taskParameter.getName(),
                DataUtil.getJavaAPIObject(taskParameterContext.getCurrentExecutionLevel().getParameter(taskParameter.getName(),
                        taskParameter.getDataTypeBuilder().getUserDefinedDataType(nodeResolver))));
      }
      return result;
    } catch (UserAbortedException e) {
      throw new ScriptExecutionAbortedException(e);
    } finally {
      if (subprocessCreatedLevel) {
        taskParameterContext.finishExecutionLevel();
      }
    }
  }

  @Override
  public java.lang.Object getValue(UUID importID, UUID elementUUID) {
    // Unlike getObject, this returns the provider's variable value without passing it through
    // DataUtil.
    return executionContext.getDataProvider().getVariableValue(new SingleDimensionDashboardDataKey(importID, elementUUID));
  }

  @Override
  public void setValue(UUID importID, UUID elementUUID, java.lang.Object value) {
    executionContext.getDataProvider().setVariableValue(new SingleDimensionDashboardDataKey(importID, elementUUID), value);
  }

  @Override
  public void setData(UUID importID, UUID elementUUID, Data data) {
    executionContext.getDataProvider().setValue(new SingleDimensionDashboardDataKey(importID, elementUUID), data);
  }

  @Override
  public <T extends Data> T getData(UUID importID, UUID elementUUID) {
    // The cast is unchecked, so a mismatched T only fails with ClassCastException where the caller
    // assigns the result.
    return (T) executionContext.getDataProvider().getValue(new SingleDimensionDashboardDataKey(importID, elementUUID));
  }

  @Override
  public void setString(UUID importID, UUID elementUUID, java.lang.String value) {
    // Each typed setter boxes its value and delegates to setObject, which converts it to the
    // target's data type.
    setObject(importID, elementUUID, value);
  }

  @Override
  public java.lang.String getString(UUID importID, UUID elementUUID) {
    return (java.lang.String) getObject(importID, elementUUID);
  }

  @Override
  public void setShort(UUID importID, UUID elementUUID, short value) {
    setObject(importID, elementUUID, value);
  }

  @Override
  public short getShort(UUID importID, UUID elementUUID) {
    // The stored value is cast to Number and then narrowed. Example: a stored 300 read with
    // getByte gives 44, because Java keeps only the low 8 bits (300 - 256).
    return getNumber(importID, elementUUID).shortValue();
  }

  @Override
  public void setByte(UUID importID, UUID elementUUID, byte value) {
    setObject(importID, elementUUID, value);
  }

  @Override
  public byte getByte(UUID importID, UUID elementUUID) {
    return getNumber(importID, elementUUID).byteValue();
  }

  @Override
  public void setInt(UUID importID, UUID elementUUID, int value) {
    setObject(importID, elementUUID, value);
  }

  @Override
  public int getInt(UUID importID, UUID elementUUID) {
    return getNumber(importID, elementUUID).intValue();
  }

  @Override
  public void setLong(UUID importID, UUID elementUUID, long value) {
    setObject(importID, elementUUID, value);
  }

  @Override
  public long getLong(UUID importID, UUID elementUUID) {
    return getNumber(importID, elementUUID).longValue();
  }

  @Override
  public void setDouble(UUID importID, UUID elementUUID, double value) {
    setObject(importID, elementUUID, value);
  }

  @Override
  public double getDouble(UUID importID, UUID elementUUID) {
    return getNumber(importID, elementUUID).doubleValue();
  }

  @Override
  public void setFloat(UUID importID, UUID elementUUID, float value) {
    setObject(importID, elementUUID, value);
  }

  @Override
  public float getFloat(UUID importID, UUID elementUUID) {
    return getNumber(importID, elementUUID).floatValue();
  }

  @Override
  public void setDecimal(UUID importID, UUID elementUUID, long value) {
    setObject(importID, elementUUID, value);
  }

  /**
   * The decimal accessors use long and follow the same path as getLong.
   */
  @Override
  public long getDecimal(UUID importID, UUID elementUUID) {
    return getNumber(importID, elementUUID).longValue();
  }

  @Override
  public void setBoolean(UUID importID, UUID elementUUID, boolean value) {
    setObject(importID, elementUUID, value);
  }

  @Override
  public boolean getBoolean(UUID importID, UUID elementUUID) {
    // This is an unboxing cast, so a null converted value throws NullPointerException and a
    // non-Boolean value throws ClassCastException.
    return (boolean) getObject(importID, elementUUID);
  }

  @Override
  public void setDate(UUID importID, UUID elementUUID, Date value) {
    setObject(importID, elementUUID, value);
  }

  @Override
  public Date getDate(UUID importID, UUID elementUUID) {
    return (Date) getObject(importID, elementUUID);
  }

  @Override
  public void setDateTime(UUID importID, UUID elementUUID, DateTime value) {
    setObject(importID, elementUUID, value);
  }

  @Override
  public DateTime getDateTime(UUID importID, UUID elementUUID) {
    return (DateTime) getObject(importID, elementUUID);
  }

  @Override
  public void setTime(UUID importID, UUID elementUUID, Time value) {
    setObject(importID, elementUUID, value);
  }

  @Override
  public Time getTime(UUID importID, UUID elementUUID) {
    return (Time) getObject(importID, elementUUID);
  }

  @Override
  public ScriptTable getScriptTable(UUID importID, UUID elementUUID) {
    // Each call returns a new table view, but all views share one provider that reads and writes
    // tables in the data provider.
    return new ScriptTableImpl(getScriptTableProvider(), new SingleDimensionDashboardDataKey(importID, elementUUID));
  }

  @Override
  public Map getMap(UUID importID, UUID elementUUID) {
    // Map, Set and List all come from getCollection, and only this cast picks the kind, so a
    // mismatched call throws ClassCastException.
    return (Map) getCollection(importID, elementUUID);
  }

  @Override
  public Set getSet(UUID importID, UUID elementUUID) {
    return (Set) getCollection(importID, elementUUID);
  }

  @Override
  public List getList(UUID importID, UUID elementUUID) {
    return (List) getCollection(importID, elementUUID);
  }

  @Override
  public ExcelConnectionConfig getExcelConnectionConfig(UUID importID, UUID elementUUID) {
    return new ExcelConnectionConfigImpl(executionContext.getDataProvider(),
            new SingleDimensionDashboardDataKey(importID, elementUUID), s -> s);
  }

  @Override
  public JDBCConnectionConfig getJDBCConnectionConfig(UUID importID, UUID elementUUID) {
    return new JDBCConnectionConfigImpl(executionContext.getDataProvider(), new SingleDimensionDashboardDataKey(importID, elementUUID));
  }

  @Override
  public SMTPConnectionConfig getSMTPConnectionConfig(UUID importID, UUID elementUUID) {
    return new SMTPConnectionConfigImpl(executionContext.getDataProvider(), new SingleDimensionDashboardDataKey(importID, elementUUID));
  }

  @Override
  public HTTPConnectionConfig getHTTPConnectionConfig(UUID importID, UUID elementUUID) {
    // The generic T is inferred as HTTPConnectionConfig, so the Data stored at the key must be of
    // that type.
    return getData(importID, elementUUID);
  }

  @Override
  public void setByteArray(UUID importID, UUID elementUUID, byte[] value) {
    setObject(importID, elementUUID, value);
  }

  @Override
  public byte[] getByteArray(UUID importID, UUID elementUUID) {
    return (byte[]) getObject(importID, elementUUID);
  }

  @Override
  public <T extends Data> T getDataInputParameter(Name nameInActualProcess, UUID subprocessImportId, UUID subprocessElementUUID) throws IllegalDataException {
    // Returns the raw Data value, whereas getInputParameter below converts the same lookup to a
    // Java API object.
    return (T) getInputByName(nameInActualProcess, subprocessImportId, subprocessElementUUID);
  }

  @Override
  public void setDataOutputParameter(Name nameInActualProcess, Data data, UUID subprocessImportId, UUID subprocessElementUUID) throws IllegalDataException {
    // The value provider ignores the matched parameter and stores data as given, without type
    // conversion.
    setOutputByName(nameInActualProcess, subprocessImportId, subprocessElementUUID, p -> data);
  }

  @Override
  public java.lang.Object getInputParameter(Name nameInActualProcess, UUID subprocessImportId, UUID subprocessElementUUID) throws IllegalDataException {
    return DataUtil.getJavaAPIObject(getInputByName(nameInActualProcess, subprocessImportId, subprocessElementUUID));
  }

  @Override
  public void setOutputParameter(Name nameInActualProcess, java.lang.Object value, UUID subprocessImportId, UUID subprocessElementUUID) throws IllegalDataException {
    // Here the value provider converts the Java value to the declared type of the matched output
    // parameter.
    setOutputByName(nameInActualProcess, subprocessImportId, subprocessElementUUID, p -> DataUtil.convertValue(p.getDataTypeBuilder().getUserDefinedDataType(executionContext.getExternalAccessManager().getNodeResolver()), value));
  }

  /**
   * Scans the subprocess task's declared outputs for an exact name match and stores the provider's
   * value in the current execution level. An unknown name throws IllegalDataException. A known
   * name with no current level is dropped silently, and in that case valueProvider is never
   * called, so no conversion runs.
   */
  private void setOutputByName(Name nameInActualProcess, UUID subprocessImportId, UUID subprocessElementUUID, Function<TaskParameter, Data> valueProvider) throws IllegalDataException {
    TaskParameterHandler paramHandler = findTaskParameterHandler(subprocessImportId, subprocessElementUUID);
    ExecutionLevel currentExecutionLevel = executionContext.getTaskParameterContext().getCurrentExecutionLevel();
    for (TaskParameter taskParameter : paramHandler.getOutputParameterList()) {
      if (taskParameter.getName().equals(nameInActualProcess)) {
        if (currentExecutionLevel == null) {
          // no execution level to write the output to
        } else {
          currentExecutionLevel.setParameter(nameInActualProcess, valueProvider.apply(taskParameter));
        }
        return;
      }
    }
    throw new IllegalDataException(Text.safeValueOf("no output with name: " + nameInActualProcess.stringValue()));
  }

  /**
   * Returns the first declared input of the subprocess task with a matching name. It falls back to
   * the parameter's default when there is no current execution level or the level holds no value
   * for that name; otherwise it reads the value typed by the declared data type. An unknown name
   * throws IllegalDataException.
   */
  private Data getInputByName(Name nameInActualProcess, UUID subprocessImportId, UUID subprocessElementUUID) throws IllegalDataException {
    TaskParameterHandler paramHandler = findTaskParameterHandler(subprocessImportId, subprocessElementUUID);
    ExecutionLevel currentExecutionLevel = executionContext.getTaskParameterContext().getCurrentExecutionLevel();
    for (TaskParameter taskParameter : paramHandler.getInputParameterList()) {
      if (taskParameter.getName().equals(nameInActualProcess)) {
        if (currentExecutionLevel == null || !currentExecutionLevel.hasValue(nameInActualProcess)) {
          return taskParameter.getDefaultValue();
        } else {
          return currentExecutionLevel.getParameter(nameInActualProcess, taskParameter.getDataTypeBuilder().getUserDefinedDataType(executionContext.getExternalAccessManager().getNodeResolver()));
        }
      }
    }
    throw new IllegalDataException(Text.safeValueOf("no input with name: " + nameInActualProcess.stringValue()));
  }

  private java.lang.Object getObject(UUID importId, UUID uuid) {
    // Reads the Data through getData and unwraps it with DataUtil.getJavaObject, which is the
    // shared path for every typed getter except the collection ones.
    return DataUtil.getJavaObject(getData(importId, uuid));
  }

  private Number getNumber(UUID importId, UUID uuid) {
    return (Number) getObject(importId, uuid);
  }

  private java.lang.Object getCollection(UUID importId, UUID uuid) {
    return executionContext.getDataProvider().getCollection(new SingleDimensionDashboardDataKey(importId, uuid));
  }

  private void setObject(UUID importId, UUID uuid, java.lang.Object value) {
    SingleDimensionDashboardDataKey dataKey = new SingleDimensionDashboardDataKey(importId, uuid);
    IDENode node = executionContext.getExternalAccessManager().getNodeResolver()
            .findNode(projectNode, new SingleDimensionDashboardDataKey(importId, uuid));
    UserDefinedDataType userDefinedDataType;
    // A field node supplies its declared data type. For any other key, the type is taken from the
    // value currently stored there, so such a key must already hold a value; otherwise getDataType
    // is called on whatever the provider returns.
    if (node instanceof IDEFieldNode) {
      userDefinedDataType = ((IDEFieldNode) node).getDataTypeBuilder().getUserDefinedDataType(executionContext.getExternalAccessManager().getNodeResolver());
    } else {
      userDefinedDataType = UserDefinedDataType.valueOf(executionContext.getDataProvider().getValue(dataKey).getDataType());
    }
    // Conversion happens before storing, so the Java type of value only has to be something
    // DataUtil.convertValue can map to the chosen type.
    executionContext.getDataProvider().setValue(dataKey, DataUtil.convertValue(userDefinedDataType, value));
  }

  private ScriptTableImpl.ScriptTableProvider getScriptTableProvider() {
    // Built on first use and then reused for the lifetime of this context.
    if (scriptTableProvider == null) {
      scriptTableProvider = new ScriptTableImpl.ScriptTableProvider() {
        @Override
        public com.calnolio.lisa.datawrapper.data.ScriptTable getScriptTable(DashboardDataKey key) {
          // The provider's table is cast to the lisa ScriptTable type on reads and to
          // ListBasedTable on writes, so the tables at these keys must be of those types.
          return (com.calnolio.lisa.datawrapper.data.ScriptTable) executionContext.getDataProvider().getTable(key);
        }

        @Override
        public void setScriptTable(DashboardDataKey key, com.calnolio.lisa.datawrapper.data.ScriptTable scriptTable) {
          executionContext.getDataProvider().setTable(key, (ListBasedTable) scriptTable);
        }
      };
    }
    return scriptTableProvider;
  }

  private TaskParameterHandler findTaskParameterHandler(UUID subprocessImportId, UUID subprocessElementUUID) throws IllegalDataException {
    NodeResolver nodeResolver = executionContext.getExternalAccessManager().getNodeResolver();
    // A missing node becomes an IllegalDataException that names the element UUID, but a node of
    // another type fails the TaskNode cast with ClassCastException.
    TaskNode taskNode = (TaskNode) nodeResolver.findNode(projectNode, new SingleDimensionDashboardDataKey(subprocessImportId, subprocessElementUUID));
    if (taskNode == null) {
      throw new IllegalDataException(Text.safeValueOf("no element with UUID " + subprocessElementUUID.stringValue() + " found!"));
    }
    return taskNode.getTaskParameterHandler(nodeResolver);
  }
}
