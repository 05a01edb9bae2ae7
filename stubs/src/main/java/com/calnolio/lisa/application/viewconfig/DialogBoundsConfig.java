package com.calnolio.lisa.application.viewconfig;

/** Stands in for the framework type {@code com.calnolio.lisa.application.viewconfig.DialogBoundsConfig}. */
public class DialogBoundsConfig {

	/** Stands in for the framework type {@code com.calnolio.lisa.application.viewconfig.DialogBoundsConfig.Type}. */
	public static class Type {
	}
}
