/*
 * Validates that a tree-field selection is a FieldValueElement whose parameter data type is the
 * same object as the one for the connection type given at construction, and otherwise throws a
 * SelectionException whose German message names the expected kind of connection.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;

public class ConnectionElementValidator extends DOMTreeSelectionField.AbstractValidator {

    private final DataType dataType;

    public ConnectionElementValidator(DataType dataType) {
        this.dataType = dataType;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void validateSelection(TreeSelectionFieldTreePath selectionPath) throws SelectionException {
        // Only the last node of the selected path is checked.
        Object selection = selectionPath.getTreePath().getLastPathComponent();
        if (! (selection instanceof FieldValueElement)
                || (((FieldValueElement) selection).getParameterDataType() != ParameterDataType.getParameterDataTypeFor(dataType))) {
             // the message depends on the decoder id of the expected connection type
             switch (dataType.getDecoderID()) {
                 case 302:
                      throw new SelectionException(UIText.DE("Bitte wählen Sie eine OLAP-Verbindung!"));
                 case 305:
                      throw new SelectionException(UIText.DE("Bitte wählen Sie eine MDX-Verbindung!"));
                 case 306:
                      throw new SelectionException(UIText.DE("Bitte wählen Sie eine MS Analysis Services-Verbindung!"));
                 default:
                     // Any decoder ID other than the three listed ends in IllegalArgumentException
                     // rather than a SelectionException, so the check fails without a user
                     // message.
                     throw new IllegalArgumentException("snh: unknown config");
             }
        }
    }
}
