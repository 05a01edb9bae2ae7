/*
 * Upgrades and downgrades CSV provider node settings. The upgrade maps the delimiter type the same
 * way the loader handler does, except that an individual comma keeps its comma as the explicit
 * delimiter. It also switches on the escape character and the column value delimiter, set to a
 * double quote, wherever a flag or its character is missing. The downgrade only reverses the
 * delimiter mapping and leaves the escape and value delimiter settings in place.
 */
package com.calnolio.common.ide.io.legacy.version112;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.pipeline.file.CSVGenericColumnData.DelimiterType;

import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

public class CSVProviderLegacyHandler implements IDENodeLegacyHandler {

	private String defaultEscapeCharacter = String.valueOf('"');
	private String defaultColumnValueDelimiter = String.valueOf('"');
	private String commaDelimiter = String.valueOf(',');

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer containerToConvert, IDEProjectContainer projectContainer) {
		
		Bool useColumnValueDelimiter = containerToConvert.getValue("useColumnValueDelimiter"); 
		VarChar columnValueDelimiter = containerToConvert.getValue("columnValueDelimiter"); 
		Bool useEscapeCharacter = containerToConvert.getValue("useEscapeCharacter");
		VarChar escapeCharacter = containerToConvert.getValue("escapeCharacter");
		
		Text columnDelimiterType = containerToConvert.getValue("columnDelimiterType");
		VarChar columnDelimiter = containerToConvert.getValue("columnDelimiter");
		if(columnDelimiterType != null) {
			DelimiterType delimiterType = DelimiterType.valueOf(columnDelimiterType.stringValue());
			if(delimiterType == DelimiterType.TAB) {
				containerToConvert.putValue("columnDelimiterType", Text.valueOf(DelimiterType.INDIVIDUAL.toString()));
				// The delimiter is stored as backslash and t, two characters, which matches the
				// form convertToPreviousVersion tests for.
				containerToConvert.putValue("columnDelimiter", VarChar.valueOf("\\t"));
			} else if(delimiterType == DelimiterType.INDIVIDUAL && VarChar.valueOf(commaDelimiter).equals(columnDelimiter)) {
				containerToConvert.putValue("columnDelimiterType", Text.valueOf(DelimiterType.COMMA.toString()));
				containerToConvert.putValue("columnDelimiter", VarChar.valueOf(commaDelimiter));
			}
		}
		
		// If either half of the pair is missing, both are reset, so a stored custom escape
		// character with no flag is replaced by the default double quote.
		if(escapeCharacter == null || useEscapeCharacter == null) {
			containerToConvert.putValue("useEscapeCharacter", Bool.TRUE);
			containerToConvert.putValue("escapeCharacter", VarChar.valueOf(defaultEscapeCharacter));
		}
		
		// The same rule holds for the column value delimiter: one missing half resets both to TRUE
		// and a double quote.
		if(useColumnValueDelimiter == null || columnValueDelimiter == null) {
			containerToConvert.putValue("useColumnValueDelimiter", Bool.TRUE);
			containerToConvert.putValue("columnValueDelimiter", VarChar.valueOf(defaultColumnValueDelimiter));
		}
	}

	public static boolean needsConversion(IDENodePropertiesContainer containerToVerify) {
		Bool useColumnValueDelimiter = containerToVerify.getValue("useColumnValueDelimiter"); 
		Bool useEscapeCharacter = containerToVerify.getValue("useEscapeCharacter");
		// Tests only the two flags, while convertToNextVersion also acts when a flag is present
		// but its character is missing.
		return useColumnValueDelimiter == null || useEscapeCharacter == null;
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer containerToConvert, IDEProjectContainer projectContainer) {
		Text columnDelimiterType = containerToConvert.getValue("columnDelimiterType");
		VarChar columnDelimiter = containerToConvert.getValue("columnDelimiter");
		if(columnDelimiterType != null) {
			DelimiterType delimiterType = DelimiterType.valueOf(columnDelimiterType.stringValue());
			// COMMA becomes INDIVIDUAL with an explicit comma, and an individual backslash-t
			// becomes TAB, which undoes the upgrade mapping.
			if(delimiterType == DelimiterType.COMMA) {
				containerToConvert.putValue("columnDelimiterType", Text.valueOf(DelimiterType.INDIVIDUAL.name()));
				containerToConvert.putValue("columnDelimiter", VarChar.valueOf(commaDelimiter));
			} else if(delimiterType == DelimiterType.INDIVIDUAL && VarChar.valueOf("\\t").equals(columnDelimiter)) {
				containerToConvert.putValue("columnDelimiterType", Text.valueOf(DelimiterType.TAB.name()));
				containerToConvert.putValue("columnDelimiter", VarChar.valueOf(columnDelimiter));
			}
		}
	}

}
