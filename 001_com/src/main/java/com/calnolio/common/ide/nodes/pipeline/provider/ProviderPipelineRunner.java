/*
 * Builds a tree of stages from a provider node and its activated, executable transformer
 * descendants, then pushes every row the provider writes through that tree. The provider stage
 * forwards its rows to the first top-level transformer stage. Each transformer stage's output goes
 * first to its branch (its first kept child) and then to its next sibling, so siblings form a
 * serial chain and children fork off it. Stages are started depth-first (branch before next),
 * driven, flushed in the same order, and closed in a finally block that is given any failure. Each
 * stage keeps row counters and a process logger that publishes progress and, in debug mode, sample
 * rows.
 */
package com.calnolio.common.ide.nodes.pipeline.provider;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.IDEInputDataRowConsumer;
import com.calnolio.common.ide.nodes.pipeline.PipelineEntryNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.nodes.pipeline.transformer.TransformerBranchNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.TransformerNode;
import com.calnolio.common.ide.nodes.tasks.TaskNode;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.util.ScriptExceptionUtil;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.source.api.ErrorHandling;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;

import calnolio.api.dashboard.fidataaccess.DataProvider;

/**
 * Runs the data pipeline of a provider node.
 * <p>
 * Rows flow from the data provider node through its activated transformer nodes and their
 * activated children.
 * </p><p>
 * Usage:
 * </p>
 * <ol>
 * <li>Construct per pipeline provider node.</li>
 * <li>Call {@link #execute(IDEExecutionContext, ProcessLogger, ClassLoader)} to run the pipeline. Initializes
 *     all stages and cleans them up afterwards, also when the run fails.</li>
 * </ol>
 */
class ProviderPipelineRunner {

    /**
     * Head of the stage tree; every other stage is reached through its next and branch links.
     */
    private final ProviderStage rootStage;
    private final DataProvider dataProvider;
    private final NodeResolver nodeResolver;

    /**
     * Builds the whole stage tree eagerly, so branch conditions are evaluated here, before any row
     * is read.
     */
    ProviderPipelineRunner(ProviderNode provider, DataProvider dataProvider, NodeResolver nodeResolver)
            throws ScriptExecutionException {
        this.dataProvider = dataProvider;
        this.rootStage = new ProviderStage(provider, nodeResolver);
        this.nodeResolver = nodeResolver;
        // Must stay after the field assignments, because buildStages reads nodeResolver and
        // dataProvider.
        buildStages(provider);
    }

    /**
     * Starts, drives and then closes the stage tree; close runs even when opening or driving
     * fails.
     */
    void execute(IDEExecutionContext executionContext, ProcessLogger parentLogger, ClassLoader loader)
            throws ScriptExecutionException {
        // Stays null on success, so close receives null when the run completed normally.
        Throwable thrownException = null;
        try {
            rootStage.open(executionContext, parentLogger, loader);
            rootStage.drive();
        } catch (ScriptExecutionException | RuntimeException | Error e) {
            thrownException = e;
            throw e;
        } finally {
            rootStage.close(thrownException);
        }
    }

    /**
     * Links the top-level transformer stages as a serial chain behind the root stage, so each one
     * consumes the output of the previous kept stage.
     */
    private void buildStages(ProviderNode provider) throws ScriptExecutionException {
        ProgressStage parent = rootStage;
        List<?> transformerNodes = provider.getProjectChildren();
        for (int i = 0; i < transformerNodes.size(); i++) {
            // Assumes every project child is a TransformerNode; any other type fails with a
            // ClassCastException.
            TransformerNode transformerNode = (TransformerNode) transformerNodes.get(i);
            if (!transformerNode.isActivated()) {
                continue;
            }
            // A branch node whose condition is not executable for this data provider is dropped
            // together with its whole subtree, just like an inactive node.
            if (transformerNode instanceof TransformerBranchNode) {
                if (!((TransformerBranchNode) transformerNode).getConditionalExecutionConfiguration(nodeResolver)
                        .isExecutable(dataProvider)) {
                    continue;
                }
            }
            TransformerStage transformerStage = new TransformerStage(transformerNode, nodeResolver);
            parent.setNext(transformerStage);
            parent = transformerStage;
            // Only kept nodes are descended into, so children of a skipped node never become
            // stages.
            buildChildStages(transformerNode, transformerStage);
        }
    }

    /**
     * The first kept child becomes parentStage's branch, and later kept children are chained
     * behind it with setNext; the same logic recurses into each child.
     */
    private void buildChildStages(TransformerNode transformerNode, TransformerStage parentStage)
            throws ScriptExecutionException {
        TransformerStage currentSibling = null;
        for (IDENode child : transformerNode.getProjectChildren()) {
            TransformerNode childNode = (TransformerNode) child;
            if (!childNode.isActivated()) {
                continue;
            }
            if (childNode instanceof TransformerBranchNode) {
                if (!((TransformerBranchNode) childNode).getConditionalExecutionConfiguration(nodeResolver)
                        .isExecutable(dataProvider)) {
                    continue;
                }
            }
            TransformerStage childStage = new TransformerStage(childNode, nodeResolver);
            if (currentSibling == null) {
                parentStage.setBranch(childStage);
                currentSibling = childStage;
            } else {
                currentSibling.setNext(childStage);
                currentSibling = childStage;
            }
            buildChildStages(childNode, childStage);
        }
    }

    /**
     * Walks up the parent chain to the nearest TaskNode and returns its error handling, or null
     * when no ancestor is a task.
     */
    private static ErrorHandling findErrorHandling(IDENode node, NodeResolver resolver) {
        if (node == null) {
            return null;
        }
        if (node instanceof TaskNode) {
            return ((TaskNode) node).getErrorHandling(resolver);
        }
        return findErrorHandling(node.getParent(), resolver);
    }

    /**
     * Shared progress, logging and debug-row bookkeeping for one stage, plus the link to the stage
     * that consumes this stage's output next.
     */
    private static abstract class ProgressStage {
        private String label;
        /**
         * Counted per stage: rowsIn when consume starts on a row, rowsOut when the stage writes a
         * row.
         */
        private int rowsIn;
        private int rowsOut;
        private ProcessLogger logger;
        /**
         * Select which counters appear in the progress text; see updateProgress.
         */
        private boolean countInputRows;
        private boolean countOutputRows;
        private boolean debugEnabled;
        private TransformerStage next;

        ProgressStage(String label) {
            this.label = label;
        }

        void setNext(TransformerStage stage) {
            this.next = stage;
        }

        protected abstract PipelineEntryNode getCurrentElement();

        public boolean isDebugEnabled() {
            return debugEnabled;
        }

        public void setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
        }

        TransformerStage getNext() {
            return next;
        }

        /**
         * Must run before any row is counted, because updateProgress uses the logger created here.
         * An abort while creating it is reported as ScriptExecutionAbortedException.
         */
        void begin(ProcessLogger parentLogger, boolean countInputRows, boolean countOutputRows)
                throws ScriptExecutionAbortedException {
            try {
                this.logger = parentLogger.logTimelessProcess((Data) Text.safeValueOf(this.label));
                this.countInputRows = countInputRows;
                this.countOutputRows = countOutputRows;
            } catch (UserAbortedException e) {
                throw new ScriptExecutionAbortedException(e);
            }
        }

        ProcessLogger getLogger() {
            return logger;
        }

        /**
         * Gives the next stage the metadata of rows this stage writes, because those rows are its
         * input.
         */
        void startNext(IDEExecutionContext executionContext, ProcessLogger parentLogger, ClassLoader loader,
                DataRowMetaData rowMetaData) throws ScriptExecutionException {
            if (next != null) {
                next.start(executionContext, parentLogger, loader, rowMetaData);
            }

        }

        /**
         * Counts the row before it is transformed, so a row whose transform fails is still
         * included in In.
         */
        void beginRow() throws ScriptExecutionAbortedException {
            rowsIn += 1;
            updateProgress();
        }

        /**
         * Called for each row this stage writes, before the row is passed downstream.
         */
        void recordOutputRow(IDEExecutionContext executionContext, InputDataRow row)
                throws ScriptExecutionAbortedException {
            if (isDebugEnabled() && getCurrentElement().isDebugEnabled().isTrue()) {
                // The index is read before the increment, so with a debug row count of 3 the rows
                // with indices 0, 1 and 2 are sent and later rows are not.
                if (rowsOut < getCurrentElement().getDebugRowCount()) {
                    executionContext.getCommunicationHandler().sendDebugRow(getCurrentElement().createDashboardDataKey(), rowsOut, row.toReadableRow());
                }
            }
            rowsOut += 1;
            updateProgress();
        }

        /**
         * Publishes the final progress of this stage.
         */
        void finishProgress() throws ScriptExecutionException {
            updateProgress();
        }

        /**
         * Progress text depends on the flags: a provider shows "Out: n"; a transformer with no
         * next or branch shows "In: n"; one with both counters shows "In: 5, Out: 3". With neither
         * flag set, nothing is published.
         */
        private void updateProgress() throws ScriptExecutionAbortedException {
            try {
                if (countInputRows && countOutputRows) {
                    logger.updateProgress(
                            () -> UIText.textDE("In: %1, Out: %2").param("%1", rowsIn).param("%2", rowsOut).build());
                } else if (countOutputRows) {
                    logger.updateProgress(() -> UIText.textDE("Out: %1").param("%1", rowsOut).build());
                } else if (countInputRows) {
                    logger.updateProgress(() -> UIText.textDE("In: %1").param("%1", rowsIn).build());
                }
            } catch (UserAbortedException e) {
                throw new ScriptExecutionAbortedException(e);
            }
        }
    }

    /**
     * Root stage that owns the data row provider and writes its rows into the first transformer
     * stage.
     */
    private static class ProviderStage extends ProgressStage {
        private ProviderNode node;
        private final NodeResolver resolver;
        private IDEDataRowProvider rowProvider;
        private OutputDataRow outputRow;
        /**
         * Set only after the row provider's init succeeds, so close skips cleanup for a provider
         * that never initialized.
         */
        private boolean initialized = false;

        private ProviderStage(ProviderNode node, NodeResolver resolver) throws ScriptExecutionException {
            super(node.toString());
            this.node = node;
            this.resolver = resolver;
        }

        @Override
        protected PipelineEntryNode getCurrentElement() {
            return node;
        }

        /**
         * Prepares the provider, then starts the downstream stages with the provider's output
         * metadata.
         */
        private void open(IDEExecutionContext executionContext, ProcessLogger parentLogger, ClassLoader loader)
                throws ScriptExecutionException {
            // A provider has no input rows, so only output rows are counted.
            begin(parentLogger, false, true);
            setDebugEnabled(executionContext.isDebugEnabled());
            if (isDebugEnabled() && node.isDebugEnabled().isTrue()) {
                // clean debug data
                executionContext.getCommunicationHandler().clearDebugData(node.createDashboardDataKey());
            }
            DataRowMetaData rowMetaData = node.getOutputMetaData()
                    .createDataRowMetaData(executionContext.getExternalAccessManager().getNodeResolver());
            // The provider writes into this row. Each write is recorded for progress and debug,
            // then handed synchronously to the next stage.
            outputRow = new OutputDataRow(rowMetaData) {
                @Override
                public void doWrite(InputDataRow outputRow) throws ScriptExecutionException {
                    recordOutputRow(executionContext, outputRow);
                    if (getNext() != null) {
                        getNext().consume(outputRow);
                    }
                }
            };
            rowProvider = node.createDataRowProvider(getLogger(), loader, executionContext.getDataProvider());
            try {
                rowProvider.init(executionContext, rowMetaData);
            } catch (ScriptExecutionException e) {
                try {
                    // Logs the init failure with the error handling of the nearest task ancestor
                    // before rethrowing it. If the user aborts during logging, the original error
                    // is replaced by a ScriptExecutionException.
                    ScriptExceptionUtil.logOnceWithDebugDetails(e, rowProvider, findErrorHandling(node, resolver));
                } catch (UserAbortedException userAbort) {
                    throw new ScriptExecutionException(userAbort);
                }
                throw e;
            }
            // Set before starting downstream stages, so the provider is still cleaned up if one of
            // them fails to start.
            initialized = true;
            startNext(executionContext, getLogger(), loader, rowMetaData);
        }

        /**
         * Runs the provider, which pushes rows through the tree as it writes them. Flushing
         * happens only after start has returned.
         */
        private void drive() throws ScriptExecutionException {
            try {
                rowProvider.start(outputRow);
            } catch (ScriptExecutionException e) {
                try {
                    ScriptExceptionUtil.logOnceWithDebugDetails(e, rowProvider, findErrorHandling(node, resolver));
                } catch (UserAbortedException userAbort) {
                    throw new ScriptExecutionException(userAbort);
                }
                throw e;
            }
            // Flushing starts at the first transformer and moves downstream, so rows emitted by an
            // upstream flush reach later stages before those stages flush.
            if (getNext() != null) {
                getNext().finishProgress();
            }
        }

        /**
         * Cleans up the provider if it was initialized, then closes each linked stage. Cleanup
         * exceptions are logged rather than thrown, so the remaining stages are still closed.
         */
        private void close(Throwable e) {
            if (initialized) {
                try {
                    rowProvider.cleanup(e);
                } catch (Exception cleanupException) {
                    rowProvider.logError(cleanupException);
                }
            }
            if (getNext() != null) {
                getNext().close(e);
            }
        }
    }

    /**
     * One transformer node in the tree. It consumes rows from its upstream stage and writes its
     * results to its branch and its next stage.
     */
    private static class TransformerStage extends ProgressStage implements IDEInputDataRowConsumer {
        private TransformerNode node;
        private final NodeResolver resolver;
        private IDEDataRowTransformer transformer;
        private OutputDataRow outputRow;
        /**
         * First kept child stage. It receives this stage's output before the next sibling does.
         */
        private TransformerStage branch;
        /**
         * Set once the transformer's init succeeds; close cleans up only started transformers.
         */
        private boolean started;

        private TransformerStage(TransformerNode node, NodeResolver resolver) throws ScriptExecutionException {
            super(node.toString());
            this.node = node;
            this.resolver = resolver;
        }

        @Override
        protected PipelineEntryNode getCurrentElement() {
            return node;
        }

        void setBranch(TransformerStage branch) {
            this.branch = branch;
        }

        /**
         * Starts this stage, then its branch subtree, then its next sibling, each with this
         * stage's output metadata.
         */
        void start(IDEExecutionContext executionContext, ProcessLogger parentLogger, ClassLoader loader,
                DataRowMetaData inputMetaData) throws ScriptExecutionException {
            // Output is counted only when a downstream stage exists, so a leaf stage shows just
            // its input count.
            boolean countOutputRows = getNext() != null || branch != null;
            begin(parentLogger, true, countOutputRows);
            setDebugEnabled(executionContext.isDebugEnabled());
            if (isDebugEnabled() && node.isDebugEnabled().isTrue()) {
                // clean debug data
                executionContext.getCommunicationHandler().clearDebugData(node.createDashboardDataKey());
            }
            DataRowMetaData outputMetaData = node.getOutputMetaData()
                    .createDataRowMetaData(executionContext.getExternalAccessManager().getNodeResolver());
            outputRow = new OutputDataRow(outputMetaData) {
                @Override
                public void doWrite(InputDataRow outputRow) throws ScriptExecutionException {
                    recordOutputRow(executionContext, outputRow);
                    // The same row object is handed first to the branch and then to the next
                    // stage.
                    if (branch != null) {
                        branch.consume(outputRow);
                    }
                    if (getNext() != null) {
                        // pass the row on to the next stage as well
                        getNext().consume(outputRow);
                    }
                }
            };
            // Created per run, after this stage's logger exists, so the transformer logs under
            // this stage.
            transformer = node.createDataRowTransformer(getLogger(), loader);
            try {
                transformer.init(executionContext, inputMetaData, outputMetaData);
            } catch (ScriptExecutionException e) {
                try {
                    ScriptExceptionUtil.logOnceWithDebugDetails(e, transformer, findErrorHandling(node, resolver));
                } catch (UserAbortedException userAbort) {
                    throw new ScriptExecutionException(userAbort);
                }
                throw e;
            }
            // Marked before its children start, so a failure in a child still leads to cleanup of
            // this transformer.
            started = true;
            if (branch != null) {
                // The branch logs under this stage's logger, while the next sibling below gets
                // parentLogger and so appears at the same level as this stage.
                branch.start(executionContext, getLogger(), loader, outputMetaData);
            }
            startNext(executionContext, parentLogger, loader, outputMetaData);
        }

        /**
         * Called by the upstream stage's output row for each row. Any rows the transformer writes
         * travel downstream before this call returns.
         */
        @Override
        public void consume(InputDataRow row) throws ScriptExecutionException {
            beginRow();
            try {
                transformer.transform(row, outputRow);
            } catch (ScriptExecutionException e) {
                try {
                    ScriptExceptionUtil.logOnceWithDebugDetails(e, transformer, findErrorHandling(node, resolver));
                } catch (UserAbortedException userAbort) {
                    throw new ScriptExecutionException(userAbort);
                }
                throw e;
            }
        }

        /**
         * Publishes final counts, flushes buffered output downstream, and then finishes the branch
         * and next stages, so their flushes run after they have received this flush's rows.
         */
        @Override
        void finishProgress() throws ScriptExecutionException {
            super.finishProgress();
            try {
                transformer.flush(outputRow);
            } catch (ScriptExecutionException e) {
                try {
                    ScriptExceptionUtil.logOnceWithDebugDetails(e, transformer, findErrorHandling(node, resolver));
                } catch (UserAbortedException userAbort) {
                    throw new ScriptExecutionException(userAbort);
                }
                throw e;
            }
            if (branch != null) {
                branch.finishProgress();
            }
            if (getNext() != null) {
                getNext().finishProgress();
            }
        }

        /**
         * Cleans up this transformer if it started, then closes its branch and next stages. A
         * cleanup failure is only logged, so the rest of the tree is still closed.
         */
        void close(Throwable exception) {
            if (started) {
                try {
                    transformer.cleanup(exception);
                } catch (Exception cleanupException) {
                    transformer.logError(cleanupException);
                }
            }
            if (branch != null) {
                branch.close(exception);
            }
            if (getNext() != null) {
                getNext().close(exception);
            }
        }
    }
}
