/*
 * Accepts a tree-field selection only if its last path node is a FieldValueElement whose parameter
 * data type matches the one for FileURI.TYPE, otherwise throws a SelectionException with a German
 * message.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.i18n.UIText;
import ln.base_data.uri.FileURI;

public class FileNameElementValidator extends DOMTreeSelectionField.AbstractValidator {
    @Override
    public void validateSelection(TreeSelectionFieldTreePath selectionPath) throws SelectionException {
        Object selection = selectionPath.getTreePath().getLastPathComponent();
        // The match is tested on identity hash codes of the two ParameterDataType objects, not on
        // equals.
        if (!(selection instanceof FieldValueElement)
                || (System.identityHashCode(((FieldValueElement) selection).getParameterDataType()) !=
                System.identityHashCode(ParameterDataType.getParameterDataTypeFor(FileURI.TYPE)))) {
             throw new SelectionException(UIText.DE("Bitte wählen Sie ein Feld mit dem Datentyp 'Dateiname'!"));
        }
    }
}
