package com.calnolio.lisa.util.rest;

/** Stands in for the framework type {@code com.calnolio.lisa.util.rest.DataStructureExampleBuilder}. */
public class DataStructureExampleBuilder {

	/** Stands in for the framework type {@code com.calnolio.lisa.util.rest.DataStructureExampleBuilder.ContentProvider}. */
	public interface ContentProvider<T> {
	}
}
