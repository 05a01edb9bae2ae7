/*
 * Works out which columns a table-insert transformer writes. doInit fills columnNamesToUse in one
 * of two ways. With configured names, it keeps those that the target has. With none, it matches
 * source columns to target columns by name. Skipped columns are logged at debug level. Subclasses
 * read the result through getColumnNameListToUse, so doInit has to run before that list is used.
 */
package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Unknown;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;

/**
 * Base class for the transformation of pipeline data to table operations. It implements simple handling of column names
 */
public abstract class AbstractInsertTableDataRowTransformer extends DataRowTransformer {

    /** The column names from the configuration */
    private final Collection<String> columnNames;

    /** The column names to use during the transformer operation */
    private final List<String> columnNamesToUse = new ArrayList<String>();

    /**
     * Constructor
     *
     * @param logger the logger to log output
     * @param columnNames the column names to use
     */
    protected AbstractInsertTableDataRowTransformer(ProcessLogger logger, Collection<String> columnNames) {
        super(logger);
        this.columnNames = columnNames;
    }

    protected void doInit(DataRowMetaData sourceMetaData, DataRowMetaData targetMetaData) throws UserAbortedException, ScriptExecutionException {

        // Clearing first means that a repeated init replaces the list instead of adding to it.
        columnNamesToUse.clear();

        // An empty configuration means automatic mapping by matching names.
        if (columnNames.isEmpty()) {
            for (int i = 0; i < sourceMetaData.getColumnCount(); i++) {
                boolean skip = true;
                // ignore the column if the source type is Unknown (no data)
                if (!Util.equals(sourceMetaData.getDataType(i).getBaseDataType(), Unknown.TYPE)) {
                    for (int j = 0; j < targetMetaData.getColumnCount(); j++) {
                        // The match uses case-sensitive String.equals and stops at the first hit.
                        // Example: source [id, name, note] and target [id, name] give [id, name],
                        // and "note" is logged as skipped.
                        if (targetMetaData.getColumnName(j).equals(sourceMetaData.getColumnName(i))) {
                            columnNamesToUse.add(sourceMetaData.getColumnName(i));
                            skip = false;
                            break;
                        }
                    }

                    // Only columns with a known type reach this log. Unknown-typed columns are
                    // dropped without a message.
                    if (skip) {
                        logDebug(UIText.textDE(
                                "Spalte '%1' ist in der Zieltabelle nicht vorhanden und wird übersprungen")
                                .param("%1", Text.safeValueOf(sourceMetaData.getColumnName(i)))
                                .build());
                    }
                }
            }
        } else {
            for (String columnName : columnNames) {
                // Configured names keep their given order and are checked only against the target.
                // The source metadata is not consulted.
                if (targetMetaData.containsColumnName(columnName)) {
                    columnNamesToUse.add(columnName);
                } else {
                    logDebug(UIText
                            .textDE("Spalte '%1' ist in der Zieltabelle nicht vorhanden und wird übersprungen")
                            .param("%1", Text.safeValueOf(columnName)).build());
                }
            }
        }

        // If no column is left, init fails here, rather than running rows with nothing to write.
        if (columnNamesToUse.isEmpty()) {
            throw new ScriptExecutionException(
                    UIText.DE("Die Zieltabelle enthält keine Spaltennamen des Eingabeformats!"));
        }
    }

    protected List<String> getColumnNameListToUse() {
        // Returns the internal list itself, and a later doInit clears and refills it.
        return columnNamesToUse;
    }
}
