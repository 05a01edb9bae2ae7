/*
 * Single-method callback for releasing resources, usable as a lambda.
 */
package com.calnolio.common.ide.editor;

@FunctionalInterface
public interface Disposable {
    void dispose();
}
