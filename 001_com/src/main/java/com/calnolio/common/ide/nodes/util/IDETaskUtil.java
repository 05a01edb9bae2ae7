/*
 * Runs a task node in an execution context and returns its output parameters by name. The
 * dashboard overloads resolve a node reference through the panel config's resolver and run it only
 * on an execution panel. The core overload opens a new execution level when the parameter context
 * asks for one, copies inputs into it, logs through a process logger, runs the task through the
 * execution engine and may show the log in a dialog on errors. Unset references, other panels,
 * unresolved or inactive tasks and logged errors all give an empty map.
 */
package com.calnolio.common.ide.nodes.util;

import com.calnolio.common.ide.dashboard.ExecutionDashboardPanelConfig;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.tasks.ErrorHandlingTaskWrapper;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.common.ide.nodes.tasks.parameter.ExecutionLevel;
import com.calnolio.common.ide.nodes.tasks.parameter.TaskParameter;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.processlogger.ProcessLogElement;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.processlogger.ProcessLoggerErrorLevel;
import com.calnolio.lisa.widgets.processlogger.StringBufferProcessLogger;
import com.calnolio.lisa.widgets.processlogger.ui.ProcessLoggerViewDialogCreator;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

import javax.swing.SwingUtilities;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.DashboardPanel;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDETaskUtil {
	
	public static Map<Name, Data> executeTask(@NotNull NodeReference<TaskNode> taskNodeReference, 
			@NotNull DashboardContext dashboardContext, Map<Name, Data> inputData, boolean showExecuteTaskMessage) {
		// The default error test accepts every failure, so any logged error is shown whenever a UI
		// context exists.
		return executeTask(taskNodeReference, dashboardContext, inputData, (e, ple) -> true, showExecuteTaskMessage);
	}
	
	public static Map<Name, Data> executeTask(@NotNull NodeReference<TaskNode> taskNodeReference, 
			@NotNull DashboardContext dashboardContext, Map<Name, Data> inputData, 
			@NotNull BiPredicate<Exception, ProcessLogElement> errorTest, boolean showExecuteTaskMessage) {
		
		DashboardPanel.DashboardPanelConfig dpc = dashboardContext.getDashboardTargetPanel().getDashboardPanelConfig();
		
		if (taskNodeReference.isSet()) {
			if (dpc instanceof ExecutionDashboardPanelConfig) {
				ExecutionDashboardPanelConfig eep = (ExecutionDashboardPanelConfig) dpc;
				TaskNode task = taskNodeReference.getNode(eep.getNodeResolver());
				
				if (task != null) {
					return executeTask(dashboardContext.getUIContext(), errorTest, task, eep.getExecutionContext(), inputData);
				}
			}else if (showExecuteTaskMessage) {
				LNOptionPane.showInformationMessage(dashboardContext.getUIContext().getXWindow(), 
						UIText.DE("Aufgabe ausführen"), UIText.DE("In der Vorschauperspektive können keine Aufgaben ausgeführt werden!"));
			}
		}
		
		return Collections.emptyMap();
	}
	
	public static Map<Name, Data> executeTask (@Nullable UIContext uiContext, @NotNull BiPredicate<Exception, ProcessLogElement> errorTest, @NotNull TaskNode task, @NotNull IDEExecutionContext executionContext, @NotNull Map<Name, Data> inputData) {
		
		NodeResolver nodeResolver = executionContext.getExternalAccessManager().getNodeResolver();
		
		// Tasks that are inactive or not executable are skipped without a message and give an
		// empty map.
		if (task.isActivated() && task.isExecutable(executionContext.getDataProvider(), nodeResolver)) {
			
			ClassLoader classLoader = executionContext.getProjectClassLoader();
			ExecutionLevel executionLevel = executionContext.getTaskParameterContext().getCurrentExecutionLevel();
			
			boolean mustFinishExecutionLevel = executionContext.getTaskParameterContext().requiresNewExecutionLevel();
			
			// The level opened here is finished in the finally block below, even when execution or
			// output collection throws. When no new level is needed, inputs and outputs go through
			// the current level instead.
			if (mustFinishExecutionLevel) {
				executionContext.getTaskParameterContext().addExecutionLevel(task);
				
				executionLevel = executionContext.getTaskParameterContext().getCurrentExecutionLevel();			
			}
			
			try {
				for (Map.Entry<Name, Data> entry : inputData.entrySet()) {
					executionLevel.setParameter(entry.getKey(), entry.getValue());
				}
				
				ProcessLogger processLogger;
				
				// In the VM case the context's logger opens a child log named after the task, and
				// a user abort there becomes an IllegalStateException; otherwise a
				// StringBufferProcessLogger collects the log.
				if (executionContext.isVM()) {
					try {
						processLogger = executionContext.getProcessLogger().logProcess(task.getNodeName());
					} catch (UserAbortedException e) {
						throw new IllegalStateException("snh: task execution aborted!", e);
					}
				}else {
					processLogger = new StringBufferProcessLogger();
				}
				
				ErrorHandlingTaskWrapper taskWrapper = new ErrorHandlingTaskWrapper(processLogger, 
						task.createTask(executionContext, processLogger, classLoader), 
						task.getErrorHandling(nodeResolver)); 
				
				Exception e = null;
				
				// Only ScriptExecutionException and SecurityException are caught and logged here,
				// and other exceptions propagate after the level is finished. e stays null when
				// errors were only logged, so errorTest must accept a null exception.
				try {
					executionContext.getTaskExecutionEngine().executeTask(taskWrapper);
				}catch(ScriptExecutionException | SecurityException e2) {
					processLogger.logError(e2);
					e = e2;
				}
				
				// Success is judged by the logger's error level, not by whether an exception was
				// caught.
				if (processLogger.getProcessLogElement().getErrorLevel() != ProcessLoggerErrorLevel.OK) {
					
					if (errorTest.test(e, processLogger.getProcessLogElement()) && uiContext != null) {
						// The dialog is queued on the Swing event thread, so this method returns
						// without waiting for it.
						SwingUtilities.invokeLater(() -> 
							ProcessLoggerViewDialogCreator.showDialog(uiContext.getXWindow(), 
									uiContext, UIText.DE("Aufgabe ausführen"), processLogger.getProcessLogElement(), true));
					}
				
					return Collections.emptyMap();
				}
				
				List<TaskParameter> outputParameters = task.getTaskParameterHandler(executionContext.getExternalAccessManager().getNodeResolver()).getOutputParameterList();
				// Outputs are filled before they are read. Each value is then fetched by name with
				// its user-defined type, and the LinkedHashMap keeps the order of the output
				// parameter list.
				executionLevel.fillOutput(outputParameters);
				
				Map<Name, Data> data = new LinkedHashMap<>();
				for (TaskParameter parameter : outputParameters) {
					data.put(parameter.getName(), executionLevel.getParameter(parameter.getName(), parameter.getDataTypeBuilder().getUserDefinedDataType(nodeResolver)));
				}
				
				return data;
	           
			} finally {
				if (mustFinishExecutionLevel) {
					executionContext.getTaskParameterContext().finishExecutionLevel();
				}
			}
		}
		
		return Collections.emptyMap();
	}
}
