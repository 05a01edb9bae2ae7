/*
 * Prepares, starts and watches one program run as a SwingWorker. doInBackground writes a status
 * line and builds the process builder off the event thread. done then runs on the event thread: it
 * starts the process and, when a debug port is set, attaches a debugger. It registers the process
 * with the context's process manager and starts reader threads for both output streams. A separate
 * thread waits for the process to exit, marks it stopped and reports the end through onFinished.
 * Start failures go to the console, and onFinished is then run directly.
 */
package com.calnolio.common.ide.execution;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.debug.DebugUtils;
import com.calnolio.common.ide.execution.configuration.IDEExecutionConfiguration;
import com.calnolio.common.ide.perspective.console.IDEConsolePerspective;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;

class ExecutionWorker extends SwingWorker<IDEProcessBuilder, Void> {

    private final IDEContext context;
    private final IDEConsolePerspective.ConsoleAppender consoleAppender;
    private final UUID processId;
    private final Runnable onFinished;
    private final IDEExecutionConfiguration executionConfiguration;
    /**
     * Port for the debugger connection; a value greater than zero makes done attach a debugger,
     * and zero or less runs the process without one.
     */
    private final int debugPort;
    private final IDEConsolePerspective consolePerspective;

    ExecutionWorker(IDEContext context, IDEConsolePerspective.ConsoleAppender consoleAppender, UUID processId, IDEExecutionConfiguration executionConfiguration, Runnable onFinished, int debugPort, IDEConsolePerspective consolePerspective) {
        this.context = context;
        this.consoleAppender = consoleAppender;
        this.processId = processId;
        this.onFinished = onFinished;
        this.debugPort = debugPort;
        this.consolePerspective = consolePerspective;
        this.executionConfiguration = executionConfiguration;
    }

    @Override
    protected IDEProcessBuilder doInBackground() throws Exception {
        // This runs on the background thread, so the console line is handed to the event thread
        // with invokeLater instead of being appended here.
        SwingUtilities.invokeLater(() -> consoleAppender.appendLine((Data) UIText.DE("Ausführungsumgebung wird vorbereitet...")));

        // The builder is not started here; done fetches it through get and starts the process
        // itself.
        return executionConfiguration.createProcessBuilder(context, debugPort, processId);
    }

    @Override
    protected void done() {
        try {
            consoleAppender.appendLine((Data) UIText.DE("Ausführungsumgebung wird gestartet..."));
            // A failure in doInBackground is rethrown by get as ExecutionException and lands in
            // the catch below, which reports it to the console.
            IDEProcessBuilder builder = get();
            Process process = builder.startProcess();

            // Starts false and is handed to both the debugger setup and the process manager, so
            // both work with the same flag object.
            W_ObservableBoolean observable = W_ObservableBoolean.of(false);
            DebugUtils.VirtualMachineWrapper vmWrapper = null;
            // If debugger setup fails, the already started process is destroyed and the method
            // returns before the process is registered or its streams are read.
            if (debugPort > 0) {
                try {
                    vmWrapper = DebugUtils.createVmToDebug(debugPort, observable, context, consolePerspective);
                    DebugUtils.initBreakPointEventRequest(vmWrapper, context, processId);
                } catch (IOException e) {
                    consoleAppender.appendError((Data) UIText.DE("Die IDE konnte im Debugmodus nicht gestartet werden."), e);
                    process.destroy();
                    return;
                } catch (IllegalConnectorArgumentsException e) {
                    consoleAppender.appendError((Data) UIText.DE("Ungültige Eingabeparameter um die IDE im Debugmodus zu starten."), e);
                    process.destroy();
                    return;
                }
            }
            context.getProcessManager().registerProcess(processId, process, executionConfiguration.getName(), executionConfiguration.getID(), vmWrapper, observable, consoleAppender);

            // Standard output and standard error each get their own reader thread, so both pipes
            // are drained and both write to the same console.
            ProcessStreamReader.startReading(process.getInputStream(), consoleAppender);
            ProcessStreamReader.startReading(process.getErrorStream(), consoleAppender);

            // Waiting runs on its own thread so the event thread is not blocked. After exit, the
            // process is marked stopped and onFinished is queued on the event thread. Only then is
            // processFinished called on the builder.
            new Thread(() -> {
                try {
                    process.waitFor();
                    context.getProcessManager().processStopped(processId);
                    SwingUtilities.invokeLater(onFinished);
                    builder.processFinished();
                } catch (InterruptedException e) {
                    // Do nothing
                }
            }).start();
            // The success path returns here, so the onFinished call at the end runs only when
            // starting failed; on success the waiting thread runs it instead.
            return;

        } catch (IOException | ExecutionException e) {
            consoleAppender.appendError(e);

        } catch (InterruptedException e) {
            //Does nothing
        }
        // Reached after an IOException, ExecutionException or InterruptedException, so the caller
        // learns that the run ended even though no process was started.
        onFinished.run();
    }
}
