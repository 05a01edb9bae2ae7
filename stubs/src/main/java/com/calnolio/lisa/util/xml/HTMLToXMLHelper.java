package com.calnolio.lisa.util.xml;

/** Stands in for the framework type {@code com.calnolio.lisa.util.xml.HTMLToXMLHelper}. */
public class HTMLToXMLHelper {
}
