package com.calnolio.common.ide.nodes.pipeline.transformer;

import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Unknown;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;

/**
 * An abstract class for IDEDataRowTransformers based on tables
 */
public abstract class AbstractInsertTableDataRowTransformer extends IDEDataRowTransformer
{
    /**
     * Keeps the given order and drops duplicate names.
     */
    private final Set<Name> columnNames;

    private final List<String> columnNameListToUse = new ArrayList<>();

    /**
     * @param columnNames Contains the names of the columns which should be
     *            inserted in the table. If no columnNames are given, the
     *            known source columns which exist in the target table are
     *            taken as columns to insert
     */
    protected AbstractInsertTableDataRowTransformer(ProcessLogger processLogger, Collection<Name> columnNames)
    {
        super(processLogger);
        this.columnNames = new LinkedHashSet<>(columnNames);
    }

    /**
     * Determines the list of column names which exist in the target table and
     * are to be used
     *
     * @throws ScriptExecutionException
     *             if no column of the input format exists in the target table
     */
    protected void doInit(DataRowMetaData srcMeta, DataRowMetaData targetMeta) throws UserAbortedException, ScriptExecutionException
    {
        // Cleared first so repeated initialisation does not accumulate columns.
        columnNameListToUse.clear();

        // Without explicit columns, every source column that exists in the target by exact name is
        // used, in source order.
        if (columnNames.isEmpty())
        {
            for (int i = 0; i < srcMeta.getColumnCount(); i++)
            {
                // Columns of unknown base type are skipped silently, without a debug message.
                if (Util.equals(srcMeta.getDataType(i).getBaseDataType(), Unknown.TYPE))
                {
                    continue;
                }

                boolean columnFound = false;

                for (int j = 0; j < targetMeta.getColumnCount(); j++)
                {
                    if (targetMeta.getColumnName(j).equals(srcMeta.getColumnName(i)))
                    {
                        columnNameListToUse.add(srcMeta.getColumnName(i));

                        columnFound = true;
                        break; // column found is true -> break inner loop
                    }
                }

                if (!columnFound)
                {
                    logDebug(UIText.textDE(
                            "Spalte '%1' ist in der Zieltabelle nicht vorhanden und wird \u00fcbersprungen!")
                            .param("%1", Text.safeValueOf(srcMeta.getColumnName(i))).build());
                }
            }
        }
        else
        {
            // Explicit columns are checked by their encoded name and used in the order given.
            for (Name name : columnNames)
            {
                if (targetMeta.containsColumnName(name.encode()))
                {
                    columnNameListToUse.add(name.encode());
                }
                else
                {
                    logDebug(UIText.textDE(
                            "Spalte '%1' ist in der Zieltabelle nicht vorhanden und wird \u00fcbersprungen!")
                            .param("%1", name).build());
                }
            }
        }

        // Fails when no column survives, e.g. when none of three source columns exists in the
        // target.
        if (columnNameListToUse.isEmpty())
        {
            throw new ScriptExecutionException(
                    UIText.DE("Die Zieltabelle enth\u00e4lt kein Name des Eingabeformats!"));
        }
    }

    protected List<String> getColumnNameListToUse()
    {
        // Returns the live list, which the next doInit call clears and refills.
        return columnNameListToUse;
    }
}
