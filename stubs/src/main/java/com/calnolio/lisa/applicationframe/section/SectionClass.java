package com.calnolio.lisa.applicationframe.section;

import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.section.SectionClass}.
 * <p>
 * A kind of section an application offers: its id, name, description, symbol and the generator that makes it.
 */
public interface SectionClass {

	String getID();

	Data getName();

	MediaDocument getDescription();

	Symbol getSymbol();

	/** @return the class name of the {@link SectionGenerator} that makes sections of this kind */
	String getGeneratorClassName();
}
