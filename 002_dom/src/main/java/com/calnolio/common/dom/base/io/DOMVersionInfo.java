/*
 * Carries a DOM version as plain strings and an identifier so it can go to and from XML
 * attributes; fromElement stores whatever identifier it reads without checking it against
 * DOMVersion. toElement writes the same three attributes that fromElement reads. fromEntryElement
 * and toEntryElement use a separate entry form keyed by the enum constant name.
 */
package com.calnolio.common.dom.base.io;

import java.util.Comparator;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

class DOMVersionInfo {

	/**
	 * Sorts newest first: for identifiers 30 and 12 the result is 12 − 30 = −18, so 30 comes
	 * first.
	 */
	final static Comparator<DOMVersionInfo> DESCENDING_ORDER = (o1, o2) -> {
		return o2.getDomVersionIdentifier() - o1.getDomVersionIdentifier();
	};

	private final String softwareVersionName;
	private final String domVersionName;
	private final int domVersionIdentifier;

	private DOMVersionInfo(String softwareVersionName, String domVersionName, int domVersionIdentifier) {
		this.softwareVersionName = softwareVersionName;
		this.domVersionName = domVersionName;
		this.domVersionIdentifier = domVersionIdentifier;
	}

	static DOMVersionInfo fromVersion(DOMVersion version) {
		return new DOMVersionInfo(version.getSoftwareVersionName(), version.name(), version.getVersionIdentifier());
	}

	static DOMVersionInfo fromElement(LNElement versionElement) {
		String softwareVersionName = XMLUtil.getString(versionElement, "softwareVersionName");
		String domVersionName = XMLUtil.getString(versionElement, "domVersionName");
		int domVersionIdentifier = XMLUtil.getInteger(versionElement, "domVersionIdentifier");
		return new DOMVersionInfo(softwareVersionName, domVersionName, domVersionIdentifier);
	}

	/**
	 * Resolves the entryName attribute as a constant name, so the software name and identifier
	 * come from the enum rather than the element. A name with no matching constant becomes an
	 * IllegalStateException.
	 */
	static DOMVersionInfo fromEntryElement(LNElement entryElement) {
		String domVersionName = XMLUtil.getString(entryElement, "entryName");
		try {
			DOMVersion version = DOMVersion.valueOf(domVersionName);
			return fromVersion(version);
		} catch (IllegalArgumentException ex) {
			throw new IllegalStateException("Missing legacy for domVersionName: " + domVersionName);
		}
	}

	LNElement toElement(String nodeName) {
		LNElement element = new LNElement(nodeName);
		element.setAttribute("softwareVersionName", XMLUtil.toString(softwareVersionName));
		element.setAttribute("domVersionName", XMLUtil.toString(domVersionName));
		element.setAttribute("domVersionIdentifier", XMLUtil.toString(domVersionIdentifier));
		return element;

	}

	/**
	 * The version and entryName attributes come from this switch, not from the stored fields. For
	 * identifier 9 it writes "2014.02" although the software name is "2015 Preview 0".
	 */
	LNElement toEntryElement() {
		LNElement element = new LNElement("EntryName");
		String version;
		String entryName;
		switch (domVersionIdentifier) {
		case 1:
			version = "8.0";
			entryName = DOMVersion.V8_0.name();
			break;
		case 2:
			version = "8.1";
			entryName = DOMVersion.V8_1.name();
			break;
		case 3:
			version = "9.0";
			entryName = DOMVersion.V9_0.name();
			break;
		case 4:
			version = "9.1";
			entryName = DOMVersion.V9_1.name();
			break;
		case 5:
			version = "9.2";
			entryName = DOMVersion.V9_2.name();
			break;
		case 6:
			version = "2013.2";
			entryName = DOMVersion.V2013_2.name();
			break;
		case 7:
			version = "2013.10";
			entryName = DOMVersion.V2013_10.name();
			break;
		case 8:
			version = "2013.12";
			entryName = DOMVersion.V2013_12.name();
			break;
		case 9:
			version = "2014.02";
			entryName = DOMVersion.V2014_02.name();
			break;
		case 10:
			version = "2014.07";
			entryName = DOMVersion.V103.name();
			break;
		case 11:
			version = "2014.09";
			entryName = DOMVersion.V104.name();
			break;
		// Any identifier outside 1 to 11, including every later version, writes "2015.0" with
		// entry name "V104", which fromEntryElement reads back as V104.
		default:
			version = "2015.0";
			entryName = "V104";
			break;
		}
		element.setAttribute("version", XMLUtil.toString(version));
		element.setAttribute("entryName", XMLUtil.toString(entryName));
		return element;
	}

	public String getSoftwareVersionName() {
		return softwareVersionName;
	}

	public String getDomVersionName() {
		return domVersionName;
	}

	public int getDomVersionIdentifier() {
		return domVersionIdentifier;
	}

}
