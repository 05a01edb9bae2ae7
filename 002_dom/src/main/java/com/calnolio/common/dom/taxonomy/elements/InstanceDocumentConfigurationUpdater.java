package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;

/**
 * Brings the instance document configuration of a rule or rule folder in line with the folder it
 * was placed in: a configuration the folder does not cover takes over the folder's selection.
 */
public class InstanceDocumentConfigurationUpdater {

	private final DOMExecutionContext context;
	private final InstanceDocumentConfiguration configuration;

	public InstanceDocumentConfigurationUpdater(DOMExecutionContext context, InstanceDocumentConfiguration configuration) {
		this.context = context;
		this.configuration = configuration;
	}

	/**
	 * A configuration the parent covers is kept; otherwise the parent's selection is applied.
	 */
	public void updateFromParent(RuleFolderElement parent) {
		// The applier takes its selection from parent, so parent must already hold its final
		// configuration when this runs; a configuration the parent covers is left untouched.
		if (!parent.childHasValidConfiguration(configuration)) {
			new InstanceDocumentConfigurationApplier(context, configuration).apply(parent);
		}
	}
}
