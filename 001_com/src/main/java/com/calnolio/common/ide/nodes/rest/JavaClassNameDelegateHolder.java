package com.calnolio.common.ide.nodes.rest;

import com.calnolio.common.ide.nodes.AbstractIDENode;

/**
 * Exposes the delegate to which JavaClassName handling is forwarded.
 */
public interface JavaClassNameDelegateHolder<T extends AbstractIDENode & JavaClassNameHolder> {

    /**
     * The delegate instance that handles all JavaClassName access.
     */
    JavaClassNameDelegate<T> getJavaClassNameDelegate();
}
