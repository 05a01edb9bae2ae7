/*
 * Immutable holder for the parts of one RQL statement: its operation plus column, table and
 * condition text, exposed through package-private getters.
 */
package com.calnolio.common.ide.nodes.pipeline.provider.rql;

import org.jetbrains.annotations.Nullable;

class RQLContainer {

    private final RQLOperation operation;
    private final String columns;
    private final String table;
    private final String condition;

    RQLContainer(RQLOperation operation, String columns, String table, String condition) {
        this.operation = operation;
        this.columns = columns;
        this.table = table;
        this.condition = condition;
    }

    RQLOperation getOperation() {
        return operation;
    }

    String getColumns() {
        return columns;
    }

    String getTable() {
        return table;
    }

    String getCondition() {
        return condition;
    }

    public enum RQLOperation {
        SELECT;

        /**
         * Matches case-insensitively against the constant names, so "select" gives SELECT; any
         * other name, including null, gives null and callers must handle that.
         */
        @Nullable
        static RQLOperation fromName(String name) {
            for (RQLOperation operation: RQLOperation.values()) {
                if (operation.name().equalsIgnoreCase(name)) {
                    return operation;
                }
            }
            return null;
        }
    }
}
