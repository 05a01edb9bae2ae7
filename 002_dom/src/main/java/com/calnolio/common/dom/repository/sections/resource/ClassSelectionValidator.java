/*
 * Validates tree selections by checking that the chosen node wraps an element of a given class or
 * one of its subclasses. Subclasses implement validateSelection and call isSelectionOfClass with
 * the selected path.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeFieldNodeWrapper;
import com.calnolio.common.dom.repository.util.fieldtypewrapper.RepositoryTypeTreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

abstract class ClassSelectionValidator implements RepositoryTypeTreeSelectionField.Validator {

    private final Class<?> targetClass;

    protected ClassSelectionValidator(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    protected boolean isSelectionOfClass(TreeSelectionFieldTreePath path) {
        Object selection = path.getTreePath().getLastPathComponent();
        // The last path component must be a field-node wrapper, and the class of its delegate
        // node's element must be assignable to targetClass. Any other kind of component yields
        // false.
        if (selection instanceof RepositoryTypeFieldNodeWrapper
                && targetClass.isAssignableFrom(((RepositoryTypeFieldNodeWrapper) selection).getDelegateNode().getDelegateElement().getClass())) {
            return true;
        }
        return false;
    }
}
