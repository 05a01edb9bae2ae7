/*
 * Adds the useByteOrderMark flag, set to FALSE, to nodes that lack it. needsConversion and the
 * guard in convertToNextVersion test the same key, so an existing value is kept.
 */
package com.calnolio.common.ide.io.legacy.version112;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;

import ln.base_data.other.Bool;

public class ByteOrderMarkLegacyHandler implements IDENodeLegacyHandler{
	/**
	 * Key of the flag; the put below spells out the same string literally.
	 */
	private static final String USE_BYTE_ORDER_MARK = "useByteOrderMark";

	public static boolean needsConversion(IDENodePropertiesContainer containerToVerify) {
		return containerToVerify.getValue(USE_BYTE_ORDER_MARK) == null;
	}
	
	@Override
	public void convertToNextVersion(IDENodePropertiesContainer containerToConvert, IDEProjectContainer projectContainer) {
		if(containerToConvert.getValue(USE_BYTE_ORDER_MARK) == null) {
			// double check: should not exist, but prevent possible duplicates
			containerToConvert.putValue("useByteOrderMark", Bool.FALSE);
		}
		
	}

}
