/*
 * Converts CSV loader node settings between versions. The upgrade remaps the delimiter type
 * between its TAB, COMMA and INDIVIDUAL forms. It then fills the escape character and column value
 * delimiter settings from the removed old quote and escape properties, each part only if its new
 * key is still absent. The downgrade copies the new values back to the old keys and reverses the
 * delimiter mapping.
 */
package com.calnolio.common.ide.io.legacy.version112;

import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.pipeline.file.CSVGenericColumnData.DelimiterType;

import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

/**
 * Legacy handler for CSV file loader nodes
 * 
 * <dl>
 * <dt>File loader nodes</dt>
 * <dd>
 * add properties for "custom" escape character and column value delimiter
 * move data from previous "propertyQuoteFields", "propertyFieldQuote" and "propertyEscapeString" to new properties
 * </dd>
 * </dl>
 */
public class CSVLoaderLegacyHandler implements IDENodeLegacyHandler {

	/**
	 * Both defaults are a double quote, and an old value equal to it counts as not custom.
	 */
	private String defaultEscapeCharacter = String.valueOf('"');
	private String defaultColumnValueDelimiter = String.valueOf('"');
	private String commaDelimiter = String.valueOf(',');

	@Override
	public void convertToNextVersion(IDENodePropertiesContainer containerToConvert, IDEProjectContainer projectContainer) {
		Bool customColumnValueDelimiter = containerToConvert.getValue("customColumnValueDelimiter");
		VarChar escapeCharacter = containerToConvert.getValue("escapeCharacter");
		// The three old properties are removed on every run, before any check, so they are gone
		// even when the new keys already exist.
		Bool quoteFields = containerToConvert.removeValue("propertyQuoteFields"); 
		VarChar fieldQuote = containerToConvert.removeValue("propertyFieldQuote"); 
		VarChar escapeString = containerToConvert.removeValue("propertyEscapeString"); 
		
		Text columnDelimiterType = containerToConvert.getValue("columnDelimiterType");
		VarChar columnDelimiter = containerToConvert.getValue("columnDelimiter");
		if(columnDelimiterType != null) {
			DelimiterType delimiterType = DelimiterType.valueOf(columnDelimiterType.stringValue());
			if(delimiterType == DelimiterType.TAB) {
				containerToConvert.putValue("columnDelimiterType", Text.valueOf(DelimiterType.INDIVIDUAL.toString()));
				// The stored delimiter is the two characters backslash and t, not a tab character.
				containerToConvert.putValue("columnDelimiter", VarChar.valueOf("\\t"));
			} else if(delimiterType == DelimiterType.INDIVIDUAL && VarChar.valueOf(commaDelimiter).equals(columnDelimiter)) {
				containerToConvert.putValue("columnDelimiterType", Text.valueOf(DelimiterType.COMMA.toString()));
				// An individual comma becomes the COMMA type, and the explicit delimiter is
				// cleared to NIL.
				containerToConvert.putValue("columnDelimiter", VarChar.NIL);
			}
		}
		
		// always enable escape character but only change character if a previous escape string exists which is valid 
		if(escapeCharacter == null) {
			containerToConvert.putValue("useEscapeCharacter", Bool.TRUE);
			// For example, an old escape string holding a backslash gives customEscapeCharacter
			// TRUE and that backslash. A null or empty string, or a double quote, gives FALSE and
			// the default double quote.
			if(escapeString != null && escapeString.length() > 0 && !VarChar.valueOf(defaultEscapeCharacter).equals(escapeString)) {
				containerToConvert.putValue("customEscapeCharacter", Bool.TRUE);
				containerToConvert.putValue("escapeCharacter", escapeString);
			} else {
				containerToConvert.putValue("customEscapeCharacter", Bool.FALSE);
				containerToConvert.putValue("escapeCharacter", VarChar.valueOf(defaultEscapeCharacter));
			}
		}
		
		// always apply old usage of quote fields to new use column value delimiter but only change delimiter if a old delimiter string existed and is valid
		if(customColumnValueDelimiter == null) {
			// The old flag value is copied as it is, with no default applied.
			containerToConvert.putValue("useColumnValueDelimiter", quoteFields);
			
			// For example, an old field quote holding a single quote makes the delimiter custom. A
			// null or empty value, or a double quote, falls back to the default.
			if(fieldQuote != null && fieldQuote.length() > 0 && !VarChar.valueOf(defaultColumnValueDelimiter).equals(fieldQuote)) {
				containerToConvert.putValue("customColumnValueDelimiter", Bool.TRUE);
				containerToConvert.putValue("columnValueDelimiter", fieldQuote);
			} else {
				containerToConvert.putValue("customColumnValueDelimiter", Bool.FALSE);
				containerToConvert.putValue("columnValueDelimiter", VarChar.valueOf(defaultColumnValueDelimiter));
			}
		}
	}

	public static boolean needsConversion(IDENodePropertiesContainer containerToVerify) {
		Bool customColumnValueDelimiter = containerToVerify.getValue("customColumnValueDelimiter");
		// True if either marker that convertToNextVersion checks is missing. Its two blocks are
		// guarded separately, so a partly converted node only gets the missing part.
		return containerToVerify.getValue("escapeCharacter") == null || customColumnValueDelimiter == null;
	}

	@Override
	public void convertToPreviousVersion(IDENodePropertiesContainer containerToConvert, IDEProjectContainer projectContainer) {
		// The new keys are copied, not removed, so they stay alongside the old ones.
		containerToConvert.putValue("propertyQuoteFields", containerToConvert.getValue("useColumnValueDelimiter")); 
		containerToConvert.putValue("propertyFieldQuote", containerToConvert.getValue("columnValueDelimiter")); 
		containerToConvert.putValue("propertyEscapeString", containerToConvert.getValue("escapeCharacter")); 
		
		Text columnDelimiterType = containerToConvert.getValue("columnDelimiterType");
		VarChar columnDelimiter = containerToConvert.getValue("columnDelimiter");
		if(columnDelimiterType != null) {
			DelimiterType delimiterType = DelimiterType.valueOf(columnDelimiterType.stringValue());
			// Reverses the upgrade mapping: COMMA goes back to INDIVIDUAL with an explicit comma,
			// and an individual backslash-t goes back to TAB.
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
