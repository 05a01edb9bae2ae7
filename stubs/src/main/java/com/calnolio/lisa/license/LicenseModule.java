package com.calnolio.lisa.license;

/** Stands in for the framework type {@code com.calnolio.lisa.license.LicenseModule}. */
public enum LicenseModule {
	ADAM, CRM, FI_BASIS, FI_CONSOLIDATION_2, LN_BASIS, POWER_IMPORT, TEST_SYSTEM;
}
