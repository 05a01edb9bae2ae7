/*
 * Accepts a tree-field selection only if its last path node is a FieldValueElement typed as an
 * Excel connection configuration, otherwise throws a SelectionException asking in German for an
 * Excel workbook.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.connection.ExcelConnectionConfig;
import ln.base_data.i18n.UIText;

public class FileElementValidator extends DOMTreeSelectionField.AbstractValidator {
    @Override
    public void validateSelection(TreeSelectionFieldTreePath selectionPath) throws SelectionException {
        Object selection = selectionPath.getTreePath().getLastPathComponent();
        // The != is a reference test: both lookups must return the same ParameterDataType
        // instance.
        if (!(selection instanceof FieldValueElement)
                || (((FieldValueElement) selection).getParameterDataType() !=
                ParameterDataType.getParameterDataTypeFor(ExcelConnectionConfig.TYPE))) {
            throw new SelectionException(UIText.DE("Bitte wählen Sie eine Excel-Arbeitsmappe!"));
        }
    }
}
