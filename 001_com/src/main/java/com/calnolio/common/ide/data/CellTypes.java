/*
 * Provides a table cell type derived from the data type builder cell type whose converter turns
 * URI path segment nodes into the URI path data type and passes all other values through
 * unchanged.
 */
package com.calnolio.common.ide.data;

import com.calnolio.common.ide.nodes.rest.AbstractURIPathSegmentNode;
import com.calnolio.lisa.widgets.table.LNTableCellType;
import com.calnolio.lisa.widgets.table.LNTableCellTypeValueConverter;

import ln.base_data.uri.URIPath;

import org.jetbrains.annotations.Nullable;

public class CellTypes {
    public static final LNTableCellType IDE_DATA_TYPE_BUILDER_CELL_TYPE =
        LNTableCellType.createCompatible(LNTableCellType.DATA_TYPE_BUILDER_CELL_TYPE, new DataTypeBuilderConverter());

    private static class DataTypeBuilderConverter implements LNTableCellTypeValueConverter {
        @Override
        public Object convertValue(Object value) {
            if (value instanceof AbstractURIPathSegmentNode)
                return URIPath.TYPE;
            else
                return value;
        }

        @Override
        public boolean isCompatibleWith(@Nullable LNTableCellType cellType) {
            // Compared by identity, so only the RQL data type builder cell type itself counts as
            // compatible.
            return cellType == LNTableCellType.RQL_DATA_TYPE_BUILDER_CELL_TYPE;
        }
    }
}
