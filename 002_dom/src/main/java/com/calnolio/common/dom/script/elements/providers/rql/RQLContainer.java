/*
 * Immutable holder for one parsed RQL query: the operation, the column list, the source and an
 * optional condition, all kept as raw strings. SELECT is the only known operation.
 */
package com.calnolio.common.dom.script.elements.providers.rql;

import org.jetbrains.annotations.Nullable;

class RQLContainer
{
    public enum RQLOperation
    {
        SELECT;

        /**
         * Matches a constant's name ignoring case, so "select" gives SELECT. Any other text,
         * including null, gives null because equalsIgnoreCase is false for every constant.
         */
        @Nullable
        static RQLOperation fromName(final String name)
        {
            for (final RQLOperation val : RQLOperation.values())
            {
                if (val.name().equalsIgnoreCase(name))
                {
                    return val;
                }
            }

            return null;
        }
    }


    private final RQLOperation operation;
    private final String columns;
    private final String source;
    /**
     * Null when the SELECT parser finds no standalone WHERE keyword.
     */
    private final String condition;


    RQLContainer(final RQLOperation operation, final String columns, final String source, final String condition)
    {
        this.operation = operation;
        this.columns = columns;
        this.source = source;
        this.condition = condition;
    }


    RQLOperation getOperation()
    {
        return this.operation;
    }

    String getColumns()
    {
        return this.columns;
    }

    String getSource()
    {
        return this.source;
    }

    String getCondition()
    {
        return this.condition;
    }
}
