/*
 * Rejects a tree-field selection unless its last path node is a FieldValueElement whose parameter
 * data type is the Bool one, throwing a SelectionException with a German message otherwise.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

public class BooleanElementValidator extends DOMTreeSelectionField.AbstractValidator {
    @Override
    public void validateSelection(TreeSelectionFieldTreePath selectionPath) throws SelectionException {
        Object selection = selectionPath.getTreePath().getLastPathComponent();
        // The != compares references, so the check passes only when both lookups return the same
        // ParameterDataType object.
        if (!(selection instanceof FieldValueElement) || (((FieldValueElement) selection).getParameterDataType() !=
                ParameterDataType.getParameterDataTypeFor(Bool.TYPE))) {
             throw new SelectionException(UIText.DE("Bitte wählen Sie ein Feld vom Datentyp wahr/falsch!"));
        }
    }
}
