package com.calnolio.lisa.util.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;

import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.util.xml.HTMLToXMLHelper}: turns (possibly malformed) HTML
 * into well-formed XML (XHTML) with jsoup.
 */
public class HTMLToXMLHelper {

	private HTMLToXMLHelper() {
	}

	/**
	 * Reads the HTML in {@code in} (in {@code encoding}, which the result keeps) and returns it as XML. jsoup repairs what
	 * it can, so there is nothing to report to {@code logger}.
	 */
	public static InputStream convert(InputStream in, String encoding, ProcessLogger logger) throws IOException {
		Document document;
		try (InputStream html = in) {
			document = Jsoup.parse(html, encoding, "");
		}
		document.outputSettings().syntax(Document.OutputSettings.Syntax.xml).escapeMode(Entities.EscapeMode.xhtml)
				.charset(encoding).prettyPrint(false);
		return new ByteArrayInputStream(document.html().getBytes(Charset.forName(encoding)));
	}
}
