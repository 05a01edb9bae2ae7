/*
 * Runs a pipeline element: the first child supplies rows, and the later activated, executable
 * transformer children are linked after it in document order. Transformers nested inside a
 * transformer form a downstream sub-chain that receives the parent's output. The constructor
 * builds these linked entries. execute() then opens every entry starting from the provider, lets
 * the provider push its rows synchronously through the links, flushes and finishes the entries,
 * and always closes them with the failure cause, if there was one.
 */
package com.calnolio.common.dom.script.elements.tasks.pipeline;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.providers.DataRowProvider;
import com.calnolio.common.dom.script.elements.providers.ProviderElement;
import com.calnolio.common.dom.script.elements.tasks.AbstractTaskElement;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.common.dom.script.elements.transformers.TransformerFolderElement;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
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

public class PipelineExecutor {
    /**
     * Used only while building the chains, to ask folder elements whether they are executable.
     */
    private final DOMVariableDataProvider dataProvider;

    /**
     * Head of the linked entries: every transformer entry is reachable from here through nextEntry
     * and downstream links.
     */
    private ProviderEntry providerEntry;

    public PipelineExecutor(final PipelineElement element, final DOMVariableDataProvider dataProvider) throws ScriptExecutionException {
        this.dataProvider = dataProvider;
        // Precondition: the pipeline must have at least one child, and the first must be a
        // ProviderElement, or get(0) or the cast throws.
        this.providerEntry = new ProviderEntry((ProviderElement) element.getChildren().get(0));

        this.buildChain(element);
    }

    public void execute(final ProcessLogger logger, final ScriptExecutionContext context) throws ScriptExecutionException {
        // Holds the caught failure so that close() can hand it to each cleanup; it stays null when
        // the run succeeds.
        Throwable e = null;
        try {
            // Order matters: open initializes all entries and passes metadata along, execute
            // pushes rows and flushes, and finish stops the log timers, which happens only when
            // nothing threw.
            this.providerEntry.open(context, logger);
            this.providerEntry.execute();
            // One end time is taken, so every finished entry's log element stops at the same
            // moment.
            this.providerEntry.finish(System.currentTimeMillis());
        }
        catch (final ScriptExecutionException | RuntimeException | Error t) {
            e = t;
            throw t;
        }
        finally {
            // Runs on success and on failure, so entries that were initialized get their cleanup
            // call either way.
            this.providerEntry.close(e);
        }
    }

    /**
     * Walks up the parents to the nearest AbstractTaskElement and returns its ErrorHandling, or
     * null at the root. For example, a transformer inside a folder inside a task element yields
     * that task's setting.
     */
    private static ErrorHandling findErrorHandling(final AbstractDOMNode element) {
        return (element == null)
                ? (null)
                : ((element instanceof AbstractTaskElement)
                        ? (((AbstractTaskElement) element).getErrorHandling())
                        : (PipelineExecutor.findErrorHandling(element.getParent())));
    }

    /**
     * Children from index 1 onward are cast to TransformerElement. Inactive elements and folders
     * that are not executable are skipped together with all their children, because buildSubChain
     * is only called for entries that are kept. Each kept entry is appended through setNextEntry.
     */
    private void buildChain(final PipelineElement element) throws ScriptExecutionException {
        PipelineEntry previousEntry = this.providerEntry;
        final List<AbstractDOMNode> children = element.getChildren();
        for (int i = 1; i < children.size(); i++) {
            final TransformerElement transformerElement = (TransformerElement) children.get(i);
            if (!transformerElement.isActivated()) {
                continue;
            }
            if (transformerElement instanceof TransformerFolderElement
                    && !((TransformerFolderElement) transformerElement).isExecutable(this.dataProvider)) {
                continue;
            }

            final TransformerEntry entry = new TransformerEntry(transformerElement);
            previousEntry.setNextEntry(entry);
            previousEntry = entry;

            this.buildSubChain(transformerElement, entry);
        }
    }

    /**
     * The first kept child becomes the parent entry's downstream, and each later kept child is
     * linked after the previous one through nextEntry, recursing for deeper levels. Example: if T
     * has children A, B (inactive) and C, then T.downstream is A and A.next is C.
     */
    private void buildSubChain(final TransformerElement element, final TransformerEntry transformerEntry) throws ScriptExecutionException {
        PipelineEntry previousEntry = null;
        for (final AbstractDOMNode childNode : element.getChildren()) {
            final TransformerElement transformerElement = (TransformerElement) childNode;
            if (!transformerElement.isActivated()) {
                continue;
            }
            if (transformerElement instanceof TransformerFolderElement
                    && !((TransformerFolderElement) transformerElement).isExecutable(this.dataProvider)) {
                continue;
            }

            final TransformerEntry entry = new TransformerEntry(transformerElement);
            if (previousEntry == null) {
                transformerEntry.setDownstream(entry);
                previousEntry = entry;
            }
            else {
                previousEntry.setNextEntry(entry);
                previousEntry = entry;
            }

            this.buildSubChain(transformerElement, entry);
        }
    }

    /**
     * State shared by the provider and transformer entries: the log label, row counters, progress
     * flags, the debug switch and the link to the next entry.
     */
    private static abstract class PipelineEntry {
        private String label;

        private int inputRowCount;
        private int outputRowCount;

        private ProcessLogger processLogger;

        private boolean reportInput;
        private boolean reportOutput;

        private boolean debugEnabled;

        private TransformerEntry nextEntry;

        PipelineEntry(final String label) {
            this.label = label;
        }

        void setNextEntry(final TransformerEntry nextEntry) {
            this.nextEntry = nextEntry;
        }

        protected abstract PipelineEntryElement getCurrentElement();

        public boolean isDebugEnabled() {
            return this.debugEnabled;
        }

        public void setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
        }

        TransformerEntry getNextEntry() {
            return this.nextEntry;
        }

        /**
         * Creates this entry's own process log under the given logger; the two flags choose the
         * progress text used later.
         */
        void start(final ProcessLogger logger, final boolean reportInput, final boolean reportOutput) throws ScriptExecutionAbortedException {
            try {
                this.processLogger = logger.logTimelessProcess((Data) Text.safeValueOf(this.label));
                this.reportInput = reportInput;
                this.reportOutput = reportOutput;
            }
            catch (final UserAbortedException e) {
                throw new ScriptExecutionAbortedException(e);
            }
        }

        ProcessLogger getLogger() {
            return this.processLogger;
        }

        /**
         * Opens the next entry with this entry's output metadata as its input, so metadata travels
         * down the chain at open time.
         */
        void forward(final ScriptExecutionContext context, final ProcessLogger logger, final DataRowMetaData inputMeta) throws ScriptExecutionException {
            if (this.nextEntry != null) {
                this.nextEntry.open(context, logger, inputMeta);
            }
        }

        void countInput() throws ScriptExecutionAbortedException {
            this.inputRowCount++;
            this.updateProgress();
        }

        /**
         * A row is stored for debugging only when both the context and the element have debug
         * enabled and fewer than getDebugRowCount rows are stored. outputRowCount serves as the
         * index, so a limit of 3 stores rows 0, 1 and 2.
         */
        void logRow(final InputDataRow row) throws ScriptExecutionAbortedException {
            if (this.isDebugEnabled() && this.getCurrentElement().isDebugEnabled() && this.outputRowCount < this.getCurrentElement().getDebugRowCount()) {
                this.getCurrentElement().addDebugRow(this.outputRowCount, row);
            }

            this.outputRowCount++;
            this.updateProgress();
        }

        void reportProgress() throws ScriptExecutionException {
            this.updateProgress();
        }

        /**
         * Finishes the entries after this one in the nextEntry chain first, then stops this
         * entry's log element.
         */
        void finish(final long endTime) {
            if (this.nextEntry != null) {
                this.nextEntry.finish(endTime);
            }
            this.processLogger.getProcessLogElement().stopThis(endTime);
        }

        /**
         * Picks the progress text from the two flags and reports nothing when both are off. The
         * lambda reads the counters when it is evaluated. A user abort becomes
         * ScriptExecutionAbortedException.
         */
        private void updateProgress() throws ScriptExecutionAbortedException {
            try {
                if (this.reportInput && this.reportOutput) {
                    this.processLogger.updateProgress(() -> UIText.textDE("In: %1, Out: %2")
                            .param("%1", PipelineExecutor.PipelineEntry.this.inputRowCount)
                            .param("%2", PipelineExecutor.PipelineEntry.this.outputRowCount)
                            .build());
                }
                else if (this.reportOutput) {
                    this.processLogger.updateProgress(() -> UIText.textDE("Out: %1")
                            .param("%1", PipelineExecutor.PipelineEntry.this.outputRowCount)
                            .build());
                }
                else if (this.reportInput) {
                    this.processLogger.updateProgress(() -> UIText.textDE("In: %1")
                            .param("%1", PipelineExecutor.PipelineEntry.this.inputRowCount)
                            .build());
                }
            }
            catch (UserAbortedException e) {
                throw new ScriptExecutionAbortedException(e);
            }
        }
    }

    private static class ProviderEntry extends PipelineEntry {
        private ProviderElement providerElement;

        private DataRowProvider provider;
        private OutputDataRow outputRow;

        /**
         * Set only after provider init succeeds, so close() never calls cleanup on a provider that
         * failed to initialize or was never created.
         */
        private boolean initialized = false;

        private ProviderEntry(final ProviderElement providerElement) throws ScriptExecutionException {
            super(providerElement.toString());
            this.providerElement = providerElement;
        }

        @Override
        protected PipelineEntryElement getCurrentElement() {
            return this.providerElement;
        }

        private void open(final ScriptExecutionContext context, final ProcessLogger logger) throws ScriptExecutionException {
            // A provider reports only output counts, since it has no input rows.
            this.start(logger, false, true);
            this.setDebugEnabled(context.isDebugEnabled());
            // Clears rows stored by an earlier run before new ones are recorded.
            if (this.isDebugEnabled() && this.providerElement.isDebugEnabled()) {
                this.providerElement.clearDebugList();
            }

            final DataRowMetaData outputMetaData = this.providerElement.getOutputMetaData().createDataRowMetaData();

            // Every row the provider writes is counted and possibly recorded, then passed
            // synchronously to the next entry.
            this.outputRow = new OutputDataRow(outputMetaData) {
                @Override
                public void doWrite(final InputDataRow row) throws ScriptExecutionException {
                    ProviderEntry.this.logRow(row);
                    if (ProviderEntry.this.getNextEntry() != null) {
                        ProviderEntry.this.getNextEntry().consume(row);
                    }
                }
            };

            this.provider = this.providerElement.createDataRowProvider(this.getLogger(), context.getClassLoader(), context.getDataProvider());
            try {
                this.provider.init(context, outputMetaData);
            }
            catch (final ScriptExecutionException e) {
                try {
                    ScriptExceptionUtil.logOnceWithDebugDetails(e, this.provider, PipelineExecutor.findErrorHandling(this.providerElement));
                }
                catch (final UserAbortedException e1) {
                    throw new ScriptExecutionException(e1);
                }
                throw e;
            }
            this.initialized = true;

            // The rest of the chain is opened only after this provider initialized successfully.
            this.forward(context, logger, outputMetaData);
        }

        private void execute() throws ScriptExecutionException {
            try {
                // start() drives the whole run: each row it writes travels through outputRow into
                // the chain before start returns.
                this.provider.start(this.outputRow);
            }
            catch (final ScriptExecutionException e) {
                try {
                    ScriptExceptionUtil.logOnceWithDebugDetails(e, this.provider, PipelineExecutor.findErrorHandling(this.providerElement));
                }
                catch (final UserAbortedException e1) {
                    throw new ScriptExecutionException(e1);
                }
                throw e;
            }

            // After all rows are produced, this walk lets each transformer flush, in chain order.
            if (this.getNextEntry() != null) {
                this.getNextEntry().reportProgress();
            }
        }

        /**
         * The cause t is null after a successful run. A failing cleanup is only logged, so the
         * entries after this one are still closed.
         */
        private void close(final Throwable t) {
            if (this.initialized) {
                try {
                    this.provider.cleanup(t);
                }
                catch (final Exception ex) {
                    this.provider.logError(ex);
                }
            }

            if (this.getNextEntry() != null) {
                this.getNextEntry().close(t);
            }
        }
    }

    /**
     * A transformer entry can feed both a downstream sub-chain and a next entry; each output row
     * goes to both.
     */
    private static class TransformerEntry extends PipelineEntry implements InputDataRowConsumer {
        private TransformerElement transformerElement;

        private DataRowTransformer transformer;
        private OutputDataRow outputRow;

        /**
         * First entry of the nested sub-chain, fed with this entry's output rows; null when there
         * are no kept nested transformers.
         */
        private TransformerEntry downstream;

        private boolean initialized;

        private TransformerEntry(final TransformerElement transformerElement) throws ScriptExecutionException {
            super(transformerElement.toString());
            this.transformerElement = transformerElement;
        }

        @Override
        protected PipelineEntryElement getCurrentElement() {
            return this.transformerElement;
        }

        void setDownstream(final TransformerEntry downstream) {
            this.downstream = downstream;
        }

        void open(final ScriptExecutionContext context, final ProcessLogger logger, final DataRowMetaData inputMeta) throws ScriptExecutionException {
            final boolean reportInput = this.transformerElement.isDataRowCountLoggerEnabled();
            // Output counts are reported only when there is a downstream or next entry to receive
            // the rows.
            final boolean reportOutput = this.transformerElement.isDataRowCountLoggerEnabled() && (this.getNextEntry() != null || this.downstream != null);
            this.start(logger, reportInput, reportOutput);
            this.setDebugEnabled(context.isDebugEnabled());
            if (this.isDebugEnabled() && this.transformerElement.isDebugEnabled()) {
                this.transformerElement.clearDebugList();
            }

            final DataRowMetaData outputMetaData = this.transformerElement.getOutputMetaData().createDataRowMetaData();

            // Each output row goes first to the downstream sub-chain, then to the next entry.
            this.outputRow = new OutputDataRow(outputMetaData) {
                @Override
                public void doWrite(final InputDataRow row) throws ScriptExecutionException {
                    TransformerEntry.this.logRow(row);
                    if (TransformerEntry.this.downstream != null) {
                        TransformerEntry.this.downstream.consume(row);
                    }
                    if (TransformerEntry.this.getNextEntry() != null) {
                        TransformerEntry.this.getNextEntry().consume(row);
                    }
                }
            };

            this.transformer = this.transformerElement.createDataRowTransformer(this.getLogger(), context.getClassLoader());
            try {
                this.transformer.init(context, inputMeta, outputMetaData);
            }
            catch (final ScriptExecutionException e) {
                try {
                    ScriptExceptionUtil.logOnceWithDebugDetails(e, this.transformer, PipelineExecutor.findErrorHandling(this.transformerElement));
                }
                catch (final UserAbortedException e1) {
                    throw new ScriptExecutionException(e1);
                }
                throw e;
            }

            // Marked before the downstream and next entries are opened, so if one of them fails,
            // this entry is still cleaned up in close().
            this.initialized = true;
            if (this.downstream != null) {
                // The downstream opens under this entry's logger, so its log nests here, while the
                // next entry uses the parent logger.
                this.downstream.open(context, this.getLogger(), outputMetaData);
            }

            this.forward(context, logger, outputMetaData);
        }

        @Override
        public void consume(final InputDataRow row) throws ScriptExecutionException {
            this.countInput();

            try {
                this.transformer.transform(row, this.outputRow);
            }
            catch (final ScriptExecutionException e) {
                try {
                    ScriptExceptionUtil.logOnceWithDebugDetails(e, this.transformer, PipelineExecutor.findErrorHandling(this.transformerElement));
                }
                catch (final UserAbortedException e1) {
                    throw new ScriptExecutionException(e1);
                }
                throw e;
            }
        }

        /**
         * Each entry flushes before it asks its downstream and next entries to flush. Rows emitted
         * by this flush therefore reach them first; reversing the order would let them flush
         * before those rows arrive.
         */
        @Override
        void reportProgress() throws ScriptExecutionException {
            super.reportProgress();

            try {
                this.transformer.flush(this.outputRow);
            }
            catch (final ScriptExecutionException e) {
                try {
                    ScriptExceptionUtil.logOnceWithDebugDetails(e, this.transformer, PipelineExecutor.findErrorHandling(this.transformerElement));
                }
                catch (final UserAbortedException e1) {
                    throw new ScriptExecutionException(e1);
                }
                throw e;
            }

            if (this.downstream != null) {
                this.downstream.reportProgress();
            }

            if (this.getNextEntry() != null) {
                this.getNextEntry().reportProgress();
            }
        }

        /**
         * Every linked entry is visited, whether or not it was initialized; an uninitialized one
         * only skips its own cleanup. Downstream entries are closed before the next entry.
         */
        void close(final Throwable t) {
            if (this.initialized) {
                try {
                    this.transformer.cleanup(t);
                }
                catch (final Exception ex) {
                    this.transformer.logError(ex);
                }
            }

            if (this.downstream != null) {
                this.downstream.close(t);
            }

            if (this.getNextEntry() != null) {
                this.getNextEntry().close(t);
            }
        }
    }
}
