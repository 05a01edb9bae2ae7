package com.calnolio.translation;

import java.util.Objects;

/** Stands in for the framework type {@code com.calnolio.translation.ModuleMetaInfo}: the module a text comes from. */
public final class ModuleMetaInfo {

	private final String vendor;
	private final String moduleName;
	private final String revision;

	public ModuleMetaInfo(String vendor, String moduleName, String revision) {
		this.vendor = vendor;
		this.moduleName = moduleName;
		this.revision = revision;
	}

	public String getModuleName() {
		return moduleName;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ModuleMetaInfo && Objects.equals(((ModuleMetaInfo) obj).vendor, vendor)
				&& Objects.equals(((ModuleMetaInfo) obj).moduleName, moduleName)
				&& Objects.equals(((ModuleMetaInfo) obj).revision, revision);
	}

	@Override
	public int hashCode() {
		return Objects.hash(vendor, moduleName, revision);
	}

	@Override
	public String toString() {
		return vendor + "/" + moduleName + "@" + revision;
	}
}
