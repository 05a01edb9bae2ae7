/*
 * Checks a tree-field selection for a Binary field: validateSelection takes the last node of the
 * selected path and throws a SelectionException with a German user message unless that node is a
 * FieldValueElement of the Binary type.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;

public class BinaryElementValidator extends DOMTreeSelectionField.AbstractValidator {
    @Override
    public void validateSelection(TreeSelectionFieldTreePath selectionPath) throws SelectionException {
        Object selection = selectionPath.getTreePath().getLastPathComponent();
        // Compares the identity hash codes of the selection's parameter data type and the one
        // looked up for Binary.TYPE; a node that isn't a FieldValueElement is rejected before the
        // cast.
        if (!(selection instanceof FieldValueElement)
                || (System.identityHashCode(((FieldValueElement) selection).getParameterDataType()) !=
                System.identityHashCode(ParameterDataType.getParameterDataTypeFor(Binary.TYPE)))) {
             throw new SelectionException(UIText.DE("Bitte wählen Sie ein Feld mit dem Datentyp 'Binary'!"));
        }
    }
}
