/*
 * Node contract that combines ClassNameProvider, IDENode and IDENodeListener with access to a
 * JavaClassNameDelegate; the default methods answer class name queries by forwarding to that
 * delegate.
 */
package com.calnolio.common.ide.nodes.rest;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;

import calnolio.api.rest.contract.ClassNameProvider;

import org.jetbrains.annotations.Nullable;

public interface JavaClassNameHolder extends ClassNameProvider, IDENode, IDENodeListener, JavaClassNameDelegateHolder {

    /**
     * Helper method to easily access JavaClassName data. Just delegates to {@link
     * JavaClassNameDelegateHolder#getJavaClassNameDelegate()} internally.
     */
    default String getClassName() {
        return getJavaClassNameDelegate().getClassName();
    }

    @Override
    default String getExpandedJavaClassName() {
        return getJavaClassNameDelegate().getExpandedJavaClassName();
    }

    /**
     * Null is allowed; JavaClassNameDelegate.nodePasted then falls back to recomputing the package
     * paths.
     */
    @Nullable
    IMDBSchemaNode getIMDBSchema();
}
