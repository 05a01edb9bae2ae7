/*
 * Writes a collection of license key strings as an XML element with one LicenseKey child per key,
 * and reads those children back into a collection the caller supplies.
 */
package com.calnolio.common.dom.base.node;

import java.util.Collection;
import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class DOMLicenseInformation {

	public static LNElement getXMLElement(final String elementName, final Collection<String> licenseKeys) {
		final LNElement licenseInformation = new LNElement(elementName);

		for (final String licenseKey : licenseKeys) {
			final LNElement key = new LNElement("LicenseKey");
			key.setAttribute("key", licenseKey);
			licenseInformation.addChild(key);
		}

		return licenseInformation;
	}

	@SuppressWarnings("unchecked")
	public static void initByXMLElement(final LNElement licenseInformationElement, final Collection<String> licenseKeys) {

		// A null element adds nothing and leaves licenseKeys unchanged.
		if (licenseInformationElement != null) {

			for (final LNElement key : (List<LNElement>) (List) licenseInformationElement.getChildren("LicenseKey")) {

				// Keys are appended to what the collection already holds, so the caller decides
				// whether duplicates are kept.
				licenseKeys.add(XMLUtil.getString(key, "key"));
			}
		}
	}
	
}
