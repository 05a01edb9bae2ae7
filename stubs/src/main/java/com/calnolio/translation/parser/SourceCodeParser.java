package com.calnolio.translation.parser;

/** Stands in for the framework type {@code com.calnolio.translation.parser.SourceCodeParser}. */
public class SourceCodeParser {

	/** Stands in for the framework type {@code com.calnolio.translation.parser.SourceCodeParser.AdditionalFileParser}. */
	public interface AdditionalFileParser {
	}
}
