/*
 * Accepts only tree nodes that wrap a ServiceElement or a subclass of it, and rejects anything
 * else with a message asking the user to choose a service. The type check itself comes from
 * ClassSelectionValidator.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.repository.elements.resource.ServiceElement;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import ln.base_data.i18n.UIText;

public class ServiceValidator extends ClassSelectionValidator {

    public ServiceValidator() {
        super(ServiceElement.class);
    }

    @Override
    public void validateSelection(TreeSelectionFieldTreePath path) throws SelectionException {

        if (!isSelectionOfClass(path)) {
            throw new SelectionException(UIText.DE("Bitte wählen Sie einen Service!"));
        }
    }
}
