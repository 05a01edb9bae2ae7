/*
 * Holds a section kind's id, name, description, symbol and generator class name as constructed,
 * each getter returning its value unchanged.
 */
package com.calnolio.lisa.applicationframe.section;

import com.calnolio.lisa.doc.html.MediaDocument;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.section.DefaultSectionClass}.
 * <p>
 * A section kind given by its values.
 */
public class DefaultSectionClass implements SectionClass {

	private final String id;
	private final Data name;
	private final MediaDocument description;
	private final Symbol symbol;
	private final String generatorClassName;

	public DefaultSectionClass(String id, Data name, MediaDocument description, Symbol symbol, String generatorClassName) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.symbol = symbol;
		this.generatorClassName = generatorClassName;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public Data getName() {
		return name;
	}

	@Override
	public MediaDocument getDescription() {
		return description;
	}

	@Override
	public Symbol getSymbol() {
		return symbol;
	}

	@Override
	public String getGeneratorClassName() {
		return generatorClassName;
	}
}
