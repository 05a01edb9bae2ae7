package com.calnolio.common.ide.widgets.listeditormodel;

import com.calnolio.common.ide.execution.configuration.systemsetting.SystemSetting;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.table.LNCellBorderStyle;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

/**
 * This column shows the type of the variable.
 *
 * @param <T> The owner object.
 * @param <K> The system variable type.
 * @param <D> The system variable value data type.
 */
public class VariableNameColumn<T extends SystemSetting<T, K, D>, K, D> implements Column<SystemSetting<T, K, D>> {
    /**
     * The set of variables which need a border.
     */
    public static final Set<Object> VARIABLES_WITH_BORDER = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(new SystemVariableType[]{SystemVariableType.DATE_TO}))
    );
    /**
     * Cloned so that setting the border here leaves the shared factory format untouched for the
     * other rows.
     */
    private static final LNCellFormat borderedCellFormat = LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_LEFT.cloneFormat();

    static {
        // Runs once when the class loads, so every bordered row shares this single format
        // instance.
        borderedCellFormat.setBorderStyle(1, LNCellBorderStyle.BLACK);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getValue(SystemSetting<T, K, D> sys, int row) {
        return sys.getType();
    }

    /**
     * {@inheritDoc}
     * The type is not changeable.
     */
    @Override
    public boolean updateRowObject(SystemSetting<T, K, D> ownerObject, Object value, int row) {
        // The variable type identifies the row, so editing it in this column always fails.
        throw new UnsupportedOperationException("Type is not changeable.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LNCellFormat getCellFormat(SystemSetting<T, K, D> sys) {
        // Rows whose type is in VARIABLES_WITH_BORDER get the border. VariableValueColumn checks
        // the same set, so the name and value cells of a row stay in step.
        if (VARIABLES_WITH_BORDER.contains(sys.getType())) {
            return borderedCellFormat;
        }
        return LNCellFormatFactory.FORMAT_NONE_TRAVERSABLE_LEFT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Data getColumnLabel(int col) {
        return UIText.DE("Systemvariable");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LNTableCellType getCellType(SystemSetting<T, K, D> sys) {
        // Copy and paste is turned off because this column cannot be written to.
        return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
    }
}
