/*
 * Rejects a tree-field selection unless the last component of the selected path is a server
 * connection element, throwing a SelectionException that carries a user-facing message for the
 * field to show.
 */
package com.calnolio.common.dom.dashboard.widgets;

import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.script.elements.connections.CalnoLioConnectionElement;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.i18n.UIText;

public class CalnoLioConnectionValidator extends DOMTreeSelectionField.AbstractValidator {

    @Override
    public void validateSelection(TreeSelectionFieldTreePath selectedNodePath) throws SelectionException {
        // Only the last path component is checked, so the ancestors on the path do not matter.
        Object sel = selectedNodePath.getTreePath().getLastPathComponent();
        if (!(sel instanceof CalnoLioConnectionElement)) {
            throw new SelectionException(UIText.DE("Bitte wählen Sie eine CalnoLio-Serververbindung!"));
        }
    }

}
