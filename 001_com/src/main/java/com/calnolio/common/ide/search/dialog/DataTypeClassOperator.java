/*
 * Maps a DataType to its display name: StaticDataTypeBuilder resolves the name for the context's
 * current user mode, and that name is formatted with the locale manager's data format context into
 * a plain string.
 */
package com.calnolio.common.ide.search.dialog;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;

import ln.base_data.DataType;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.ClassOperator;

public class DataTypeClassOperator extends ClassOperator<Object, DataType, String>
{
    private final IDEContext context;

    DataTypeClassOperator(IDEContext context)
    {
        super(DataType.class);
        this.context = context;
    }

    @Override
    protected String onApply(DataType dataType)
    {
        var name = StaticDataTypeBuilder.getName(dataType, context.getUserDefinedConfigurationManager().getUserMode());
        return name.format(BaseLocaleManager.getDataFormatContext()).stringValue();
    }
}
