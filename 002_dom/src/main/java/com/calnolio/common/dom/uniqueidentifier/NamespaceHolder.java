/*
 * Declares an empty interface with no methods that types can implement.
 */
package com.calnolio.common.dom.uniqueidentifier;

public interface NamespaceHolder {
}
