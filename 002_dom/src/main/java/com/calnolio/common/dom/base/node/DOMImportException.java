/*
 * Wraps any throwable as the cause of an unchecked exception.
 */
package com.calnolio.common.dom.base.node;

public class DOMImportException extends RuntimeException {
    public DOMImportException(final Throwable e) { super(e); }
}
