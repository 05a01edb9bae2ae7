/*
 * Names the operations mapped to POST (CREATE, EXECUTE) or PUT (UPDATE).
 */
package com.calnolio.common.dom.script.elements.transformers.res;

public enum RESTOperation {
    CREATE,
    EXECUTE,
    UPDATE;
}
