package com.calnolio.lisa.jdbc;

/** Stands in for the framework type {@code com.calnolio.lisa.jdbc.JDBCConfigPanel}. */
public class JDBCConfigPanel {

	/** Stands in for the framework type {@code com.calnolio.lisa.jdbc.JDBCConfigPanel.Parameterizer}. */
	public interface Parameterizer {
	}
}
