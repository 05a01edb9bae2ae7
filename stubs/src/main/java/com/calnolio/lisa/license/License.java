package com.calnolio.lisa.license;

import java.util.Collections;
import java.util.Set;

import ln.base_data.text.VarChar;
import ln.base_data.uri.URI;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.license.License}.
 * <p>
 * What a licence allows: licensed modules and apps, and its serial id. The licence server and the maker's licence files
 * can't be had, so the stand-in only gives the licence that allows nothing ({@link #createNoLicense()}); the checks of
 * the callers stay in force and refuse whatever needs a licence.
 */
public final class License {

	private final VarChar serialID;
	private final Set<LicenseModule> licenseModules;
	private final Set<URI> licensedApps;

	private License(VarChar serialID, Set<LicenseModule> licenseModules, Set<URI> licensedApps) {
		this.serialID = serialID;
		this.licenseModules = Collections.unmodifiableSet(licenseModules);
		this.licensedApps = Collections.unmodifiableSet(licensedApps);
	}

	/** @return the licence that allows nothing: no modules, no apps, no serial id */
	public static License createNoLicense() {
		return new License(VarChar.NIL, Collections.emptySet(), Collections.emptySet());
	}

	public Set<LicenseModule> getLicenseModules() {
		return licenseModules;
	}

	/** @return the ids of the single apps the licence allows */
	public Set<URI> getLicensedApps() {
		return licensedApps;
	}

	public VarChar getSerialID() {
		return serialID;
	}
}
