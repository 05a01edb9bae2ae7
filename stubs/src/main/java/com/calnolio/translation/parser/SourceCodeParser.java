package com.calnolio.translation.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import com.calnolio.translation.SourceCodeOccurrence;

/** Stands in for the framework type {@code com.calnolio.translation.parser.SourceCodeParser}: collects translatable texts. */
public class SourceCodeParser {

	private SourceCodeParser() {
	}

	/** Stands in for the framework type {@code com.calnolio.translation.parser.SourceCodeParser.AdditionalFileParser}: reads the texts of files of some kinds. */
	public interface AdditionalFileParser {

		/** Adds the texts found in the file's content to {@code resultSet}. */
		void parse(InputStream stream, String fileName, Set<SourceCodeOccurrence> resultSet) throws IOException;

		/** Whether files with this extension are read by this parser. */
		boolean isHandlingFileExtension(String fileExtension);
	}
}
