package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import org.jetbrains.annotations.Nullable;

/**
 * Implemented by entry classes that may have a number of decimals; the decimals may be unavailable (null).
 */
public interface InstanceDocumentDecimalValueEntry {
	
	/**
	 * Null when no number of decimals is available.
	 */
	public @Nullable Integer getDecimals();

}
