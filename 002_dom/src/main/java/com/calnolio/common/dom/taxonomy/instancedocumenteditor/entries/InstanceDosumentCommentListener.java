/*
 * Declares a single no-argument callback, commentChanged, for comment changes.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

public interface InstanceDosumentCommentListener {

	public void commentChanged();
	
}
