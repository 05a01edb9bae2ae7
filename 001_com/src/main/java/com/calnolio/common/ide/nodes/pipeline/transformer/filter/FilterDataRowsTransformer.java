/*
 * Applies a node's filter list to each row at run time, writing a row on unchanged when it matches
 * and dropping it otherwise. init resolves each filter whose column exists in the input and groups
 * the filters by column index; transform then evaluates them column by column and combines the
 * outcomes through updateMatchState using the node's connector. The matched and multiFilter fields
 * carry that state between these calls, so init must run before transform.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.filter;

import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutionContext;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.Nullable;

/**
 * specific {@link IDEDataRowTransformer} for filtering out rows of data.
 */
public class FilterDataRowsTransformer extends IDEDataRowTransformer {

    private final FilterDataRowsTransformerNode node;
    /**
     * Column index mapped to the filters on that column, in the node's list order.
     */
    private final Map<Integer, List<FilterContainer.ResolvedFilter>> filtersByColumn
            = new HashMap<>();
    /**
     * True once any column holds two or more filters or filters cover more than one column; with a
     * single filter overall the connector is ignored.
     */
    private boolean multiFilter;
    /**
     * Per-row result, reset at the start of each transform call and updated by updateMatchState.
     */
    private boolean matched;

    public FilterDataRowsTransformer(final ProcessLogger logWrapper, final FilterDataRowsTransformerNode node) {
        super(logWrapper);
        this.node = node;
    }

    @Override
    public void init(IDEExecutionContext executionContext, DataRowMetaData inputMetaData,
            DataRowMetaData outputMetaData) throws ScriptExecutionException {
        for (final FilterContainer filterContainer : node.getFilterContainers()) {
            final String columnName = filterContainer.getColumnName().stringValue();
            // Filters on columns missing from the input are skipped without notice.
            if (inputMetaData.containsColumn(columnName)) {
                addFilter(inputMetaData, filterContainer.createResolvedFilter(
                        node,
                        inputMetaData.getDataType(columnName),
                        executionContext.getDataProvider()));
            }
        }
        multiFilter = multiFilter || filtersByColumn.size() > 1;
    }

    @Override
    public void transform(InputDataRow inputRow, OutputDataRow outputRow) throws ScriptExecutionException {
        // Without any resolved filter every row passes through.
        if (filtersByColumn.isEmpty()) {
            outputRow.writeDirectly(inputRow);
            return;
        }

        boolean nothingEvaluated = true;
        // Under AND the row starts as a match and can only be switched off; under OR, or with a
        // single filter, it starts unmatched and can only be switched on. Example for AND:
        // outcomes true then false leave matched false and the row is dropped; for OR a first true
        // sets matched and the row is written.
        matched = multiFilter && node.getConnector() == Connector.AND;
        final ColumnMetaData columnMetaData = node.getInputMetaData();
        for (int columnIdx = 0; columnIdx < columnMetaData.getColumnCount(); columnIdx++) {
            final List<FilterContainer.ResolvedFilter> filters = filtersByColumn.get(columnIdx);
            if (filters != null) {
                for (final FilterContainer.ResolvedFilter resolvedFilter : filters) {
                    nothingEvaluated = false;
                    if (updateMatchState(resolvedFilter.getOperator()
                            .evaluate(inputRow.getData(columnIdx),
                                    resolvedFilter.getValue(),
                                    resolvedFilter.getAdditionalParam()))) {
                        // The break leaves only this column's list; later columns are still
                        // evaluated, which cannot flip the result because each connector only ever
                        // moves matched one way.
                        break;
                    }
                }
            }
        }
        // If no stored column index is below the node's current column count, nothing was
        // evaluated and the row passes.
        if (nothingEvaluated || matched) {
            outputRow.writeDirectly(inputRow);
        }
    }

    /**
     * Rows are written as they arrive in transform, so nothing is held back to flush.
     */
    @Override
    public void flush(OutputDataRow outputRow) throws ScriptExecutionException {
        // do nothing here.
    }

    @Override
    public void cleanup(@Nullable Throwable exc) throws Exception {
        // unused.
    }

    /**
     * Looks the column up by name again to get its index, appends the filter to that column's list
     * and raises multiFilter as soon as a list holds a second entry.
     */
    private void addFilter(final DataRowMetaData inputMetaData, FilterContainer.ResolvedFilter resolvedFilter) {
        final int colIdx = inputMetaData.getColumnIndex(resolvedFilter.getColumnName());
        List<FilterContainer.ResolvedFilter>
                existing = filtersByColumn.get(colIdx);
        if (existing == null) {
            existing = new ArrayList<>();
            filtersByColumn.put(colIdx, existing);
        }
        existing.add(resolvedFilter);
        if (!multiFilter && existing.size() > 1) {
            multiFilter = true;
        }
    }

    /**
     * Returns true when the rest of the current column's filters need not be checked. With a
     * single filter it just records the outcome; otherwise a true under OR or a false under AND
     * settles matched, and any other outcome leaves it unchanged.
     */
    private boolean updateMatchState(final boolean comparisonOutcome) {
        boolean loopDone = false;
        if (!multiFilter) {
            if (comparisonOutcome) {
                matched = true;
            }
            loopDone = true;
        } else {
            if (comparisonOutcome && node.getConnector() == Connector.OR) {
                matched = true;
                loopDone = true;
            } else if (!comparisonOutcome && node.getConnector() == Connector.AND) {
                matched = false;
                loopDone = true;
            }
        }

        return loopDone;
    }
}
