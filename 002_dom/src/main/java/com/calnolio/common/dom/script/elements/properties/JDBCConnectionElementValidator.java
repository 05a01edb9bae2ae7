/*
 * Validates a tree-selection field so that it accepts only a property whose parameter data type is
 * the one for JDBC connection configs. Any other selection throws a SelectionException carrying a
 * German message that asks for an SQL connection.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.i18n.UIText;

public class JDBCConnectionElementValidator extends DOMTreeSelectionField.AbstractValidator {

    @Override
    public void validateSelection(TreeSelectionFieldTreePath selectionFieldTreePath) throws SelectionException {
        // Only the last path component counts; the folders above it are never inspected.
        Object selectedElement = selectionFieldTreePath.getTreePath().getLastPathComponent();
        // The data types are compared by reference with ==, not with equals. A match returns
        // without throwing, and that is how the selection is accepted.
        if (selectedElement instanceof FieldValueElement && (((FieldValueElement) selectedElement).getParameterDataType()) == ParameterDataType.getParameterDataTypeFor(JDBCConnectionConfig.TYPE)) {
            return;
        }
        throw new SelectionException(UIText.DE("Bitte wählen Sie eine SQL-Verbindung!"));
    }
}
