/*
 * Callback notified when the IC-data-collected setting is switched on or off.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor;

public interface InstanceDocumentICDataCollectedListener {

    void icDataCollectedChanged(boolean isEnabled);
}
