/*
 * Specialises the connection reference row for Excel workbooks. Passing the non-null
 * ExcelConnectionConfig.TYPE switches on filtering, so only ExcelConnectionNode nodes of that data
 * type are offered. The two-argument constructor shows no test link, so only the caption differs.
 */
package com.calnolio.common.ide.sections.tasks.connection;

import com.calnolio.common.ide.nodes.connections.ExcelConnectionNode;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.lisa.widgets.LNLabel;

import ln.base_data.connection.ExcelConnectionConfig;
import ln.base_data.i18n.UIText;

/**
 * Defines a row for referencing an Excel connection.
 */
public class ExcelConnectionReferenceRowBuilder extends ConnectionReferenceRowBuilder {

    public static final RowBuilder EXCEL_CONNECTION_ROW_BUILDER = new ExcelConnectionReferenceRowBuilder();

    public ExcelConnectionReferenceRowBuilder() {
        super(ExcelConnectionConfig.TYPE, ExcelConnectionNode.class);
    }

    @Override
    protected LNLabel createLabel() {
        return LNLabel.createCaption(UIText.DE("Excel-Arbeitsmappe:"));
    }

}
