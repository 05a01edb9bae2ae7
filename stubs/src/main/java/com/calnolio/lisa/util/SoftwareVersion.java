package com.calnolio.lisa.util;

import java.util.Objects;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.SoftwareVersion}.
 * <p>
 * A version of the software: major, minor and patch number, and whether it is a long term support release. Its
 * stored form is {@code major.minor.patch}, followed by {@code -LTS} for such a release.
 */
public final class SoftwareVersion implements Comparable<SoftwareVersion> {
	private static final String LTS_SUFFIX = "-LTS";

	private final int major;
	private final int minor;
	private final int patch;
	private final boolean lts;

	public SoftwareVersion(int major, int minor, int patch, boolean lts) {
		this.major = major;
		this.minor = minor;
		this.patch = patch;
		this.lts = lts;
	}

	/**
	 * @return the version of the stored form; missing parts are 0
	 * @throws IllegalArgumentException if the text is no version
	 */
	public static SoftwareVersion fromPersistent(String persistent) {
		String text = persistent.trim();
		boolean lts = text.toUpperCase().endsWith(LTS_SUFFIX);
		if (lts) {
			text = text.substring(0, text.length() - LTS_SUFFIX.length());
		}
		String[] parts = text.split("\\.");
		try {
			return new SoftwareVersion(Integer.parseInt(parts[0]), parts.length > 1 ? Integer.parseInt(parts[1]) : 0,
					parts.length > 2 ? Integer.parseInt(parts[2]) : 0, lts);
		}
		catch (NumberFormatException e) {
			throw new IllegalArgumentException("Keine Version: '" + persistent + "'", e);
		}
	}

	public String toPersistent() {
		return major + "." + minor + "." + patch + (lts ? LTS_SUFFIX : "");
	}

	public int getMajor() {
		return major;
	}

	public int getMinor() {
		return minor;
	}

	public int getPatch() {
		return patch;
	}

	public boolean isLTSRelease() {
		return lts;
	}

	/** @return whether this version's major release is later than the other's */
	public boolean isNewerMajorRelease(SoftwareVersion other) {
		return major > other.major;
	}

	@Override
	public int compareTo(SoftwareVersion other) {
		int result = Integer.compare(major, other.major);
		if (result == 0) {
			result = Integer.compare(minor, other.minor);
		}
		return result != 0 ? result : Integer.compare(patch, other.patch);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SoftwareVersion && compareTo((SoftwareVersion) obj) == 0
				&& lts == ((SoftwareVersion) obj).lts;
	}

	@Override
	public int hashCode() {
		return Objects.hash(major, minor, patch, lts);
	}

	@Override
	public String toString() {
		return toPersistent();
	}
}
