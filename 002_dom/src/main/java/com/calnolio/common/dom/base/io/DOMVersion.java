/*
 * Enumerates the DOM file-format versions from oldest to newest, each with a software release
 * name, a localized label and an integer identifier. highestOf and getNextVersion order versions
 * by declaration order, not by identifier. getNextVersion treats LATEST_VERSION as the end of the
 * sequence, so new constants belong after it and it must move with them.
 * getLeastAvailableVersionForDataColumns uses highestOf to find the oldest version able to hold a
 * given set of columns.
 */
package com.calnolio.common.dom.base.io;

import com.calnolio.lisa.datawrapper.data.DataColumn;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.ExcelConnectionConfig;
import ln.base_data.connection.JDBCConnectionConfig;
import ln.base_data.connection.MDXConnectionConfig;
import ln.base_data.connection.MSAnalysisServicesConnectionConfig;
import ln.base_data.connection.OLAPConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.num.Int64;
import ln.base_data.text.TextBlock;
import ln.base_util.Util;

import org.jetbrains.annotations.Nullable;

public enum DOMVersion {

	/**
	 * Identifiers rise with declaration order but are not contiguous (20 is followed by 23).
	 * Several constants share a software name such as "11" or "12 LTS", so only the constant name
	 * identifies a version uniquely.
	 */
	V8_0("8.0", UIText.DE("ab Release 8.0"), 1),
	V8_1("8.1", UIText.DE("ab Release 8.1"), 2),
	V9_0("9.0", UIText.DE("ab Release 9.0"), 3),
	V9_1("9.1", UIText.DE("ab Release 9.1"), 4),
	V9_2("9.2", UIText.DE("ab Release 9.2"), 5),
	V2013_2("2013.2", UIText.DE("Ab CalnoLio 2015"), 6),
	V2013_10("2013.10", UIText.DE("Ab CalnoLio 2015"), 7),
	V2013_12("2013.12", UIText.DE("Ab CalnoLio 2015"), 8),
	V2014_02("2015 Preview 0", UIText.DE("Ab CalnoLio 2015 Preview 0"), 9),
	V103("2015 Preview 1", UIText.DE("Ab CalnoLio 2015 Preview 1"), 10),
	V104("2015 Preview 2", UIText.DE("Ab CalnoLio 2015 Preview 2"), 11),
	V105("2015", UIText.DE("Ab CalnoLio 2015"), 12),
	V111_2("10.2", UIText.DE("Ab CalnoLio 10.2"), 13),
	V111_3("10.3", UIText.DE("Ab CalnoLio 10.3"), 14),
	V111_4("10.4", UIText.DE("Ab CalnoLio 10.4"), 15),
	V112("11 Preview 1", UIText.DE("Ab CalnoLio 11 Preview 1"), 16),
	V1801("11", UIText.DE("Ab CalnoLio 11"), 17),
	V1806("11", UIText.DE("Ab CalnoLio 11"), 18),
	V1806_0("11", UIText.DE("Ab CalnoLio 11"), 19),
	V1808("11.2", UIText.DE("Ab CalnoLio 11.2"), 20),
	V1811("11 LTS", UIText.DE("Ab CalnoLio 11 LTS"), 23),
	V1908("12.8", UIText.DE("Ab CalnoLio 12.8"), 24),
	V1909("12.9", UIText.DE("Ab CalnoLio 12.9"), 25),
	V1910("12.10", UIText.DE("Ab CalnoLio 12.10"), 26),
	V1911("12 LTS", UIText.DE("Ab CalnoLio 12 LTS"), 27),
	V1911_2("12 LTS", UIText.DE("Ab CalnoLio 12 LTS"), 28),
	V2004("13.4", UIText.DE("Ab CalnoLio 13.4"), 29),
	V2010("13.10", UIText.DE("Ab CalnoLio 13.10"), 30),
	V2106("14.6", UIText.DE("Ab CalnoLio 14.6"), 31),
	V2111("22 LTS", UIText.DE("Ab CalnoLio 22 LTS"), 32);

	public static final DOMVersion LATEST_VERSION = DOMVersion.V2111;

	private final String softwareVersionName;

	private final UIText displayName;

	private final int versionIdentifier;

	DOMVersion(String softwareVersionName, UIText displayName, int versionIdentifier) {
		this.softwareVersionName = softwareVersionName;
		this.displayName = displayName;
		this.versionIdentifier = versionIdentifier;
	}

	/**
	 * Compares through Enum.compareTo, so declaration order decides. With no further arguments the
	 * first argument is returned, and on a tie the earlier candidate stays, e.g. highestOf(V9_1,
	 * V8_1) stays V9_1.
	 */
	public static DOMVersion highestOf(DOMVersion version1, DOMVersion... versions2) {
		DOMVersion maxVersion = version1;
		for (DOMVersion version2 : versions2) {
			if (version2.compareTo(maxVersion) > 0) {
				maxVersion = version2;
			}
		}
		return maxVersion;
	}

	@Nullable
	public static DOMVersion getNextVersion(DOMVersion version) {
		if (version == LATEST_VERSION) return null;
		return values()[version.ordinal() + 1];
	}

	/**
	 * Starts at V8_0 and raises the result to the highest version any single column needs, so an
	 * empty list gives V8_0. Example: for a primary-key Int64 column, the type check lifts V8_0 to
	 * V9_1, and the primary-key check then keeps V9_1 because V8_1 is lower.
	 */
	public static DOMVersion getLeastAvailableVersionForDataColumns(List<DataColumn> bricks) {
		DOMVersion minVersion = V8_0;
		for (DataColumn brick: bricks) {
			DataType type = brick.getDataType().getBaseDataType();
			final boolean isDatabaseConnection = Util.equals(type, JDBCConnectionConfig.TYPE)
					|| Util.equals(type, OLAPConnectionConfig.TYPE)
					|| Util.equals(type, MDXConnectionConfig.TYPE)
					|| Util.equals(type, MSAnalysisServicesConnectionConfig.TYPE)
					|| Util.equals(type, ExcelConnectionConfig.TYPE);
			// Datenbank-Verbindungen, Textblöcke und Int64 ab Release 9.1
			if (isDatabaseConnection
					|| Util.equals(type, TextBlock.TYPE)
					|| Util.equals(type, Int64.TYPE)
					){
				minVersion = DOMVersion.highestOf(minVersion, DOMVersion.V9_1);
			}

			// Primärschlüssel ab Release 8.1
			if (brick.isPrimaryKey()) {
				minVersion = DOMVersion.highestOf(minVersion, DOMVersion.V8_1);
			}

			// Spezielle Spaltenfeatures außer DISPLAY_NAME ab V2013_2
			if (brick.getSpecialColumnFeature() != null
					&& brick.getSpecialColumnFeature() != DataColumn.SpecialColumnFeature.DISPLAY_NAME) {
				minVersion = DOMVersion.highestOf(minVersion, DOMVersion.V2013_2);
			}

		}
		return minVersion;
	}

	/**
	 * Renders the localized label through the display format context, so UI text shows that label
	 * rather than the constant name.
	 */
	@Override
	public String toString() {
		return DisplayDataFormatContextManager.toDisplayString((Data) displayName);
	}

	public String getSoftwareVersionName() {
		return softwareVersionName;
	}

	public int getVersionIdentifier() {
		return versionIdentifier;
	}

}
