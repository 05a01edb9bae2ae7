/*
 * Copies the instance document scope of a holder onto a target InstanceDocumentConfiguration,
 * using the stored context when the target has to be recalculated from the holder's configuration.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;

/**
 * Instanz dokument konfiguration setzen
 */
class InstanceDocumentConfigurationApplier {

	private DOMExecutionContext ctx;
	private InstanceDocumentConfiguration instanceDocumentConfiguration;
	
	InstanceDocumentConfigurationApplier(DOMExecutionContext ctx, InstanceDocumentConfiguration instanceDocumentConfiguration) {
		this.ctx = ctx;
		this.instanceDocumentConfiguration = instanceDocumentConfiguration;
	}

	/**
	 * A null holder configuration, or the all-documents flag, opens the target to every document;
	 * a non-empty document and folder list restricts it and recalculates it.
	 */
	void apply(InstanceDocumentConfigurationHolder delegate) {
		// wenn InstanceDocumentConfiguration null dann gilt jedes instance dokument für die aktuelle taxonomie
		if (delegate.getInstanceDocumentConfiguration() != null) {
			if (delegate.isAllInstanceDocuments()) {
			    instanceDocumentConfiguration.setAllInstanceDocuments(true);
			} else {
                // When the flag is off and the list is empty, the target is left exactly as it
                // was.
                if (!delegate.getInstanceDocumentsAndFoldersList().isEmpty()) {
                    instanceDocumentConfiguration.setAllInstanceDocuments(false);
                    instanceDocumentConfiguration.recalculateFromConfiguration(ctx, delegate.getInstanceDocumentConfiguration());
                }
			}
		} else {
		    instanceDocumentConfiguration.setAllInstanceDocuments(true);
		}
	}

}
