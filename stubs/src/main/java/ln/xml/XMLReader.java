package ln.xml;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Stands in for the framework type {@code ln.xml.XMLReader}: reads the elements of an XML stream one complete element at
 * a time (StAX). The stream is not closed.
 */
public class XMLReader {

	private final XMLStreamReader reader;

	public XMLReader(InputStream in) {
		try {
			XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			factory.setProperty(XMLInputFactory.IS_COALESCING, true);
			factory.setProperty(XMLInputFactory.IS_NAMESPACE_AWARE, false);
			reader = factory.createXMLStreamReader(in);
		} catch (XMLStreamException e) {
			throw new IllegalStateException("XML stream can't be read: " + e.getMessage(), e);
		}
	}

	/** The next complete element with all its content, or null at the end of the document. */
	public LNElement getCompleteNext() {
		try {
			while (reader.hasNext()) {
				if (reader.next() == XMLStreamConstants.START_ELEMENT) {
					return readElement();
				}
			}
			return null;
		} catch (XMLStreamException e) {
			throw new IllegalStateException("invalid XML: " + e.getMessage(), e);
		}
	}

	/** Reads the element whose start tag is current, up to its end tag. */
	private LNElement readElement() throws XMLStreamException {
		LNElement element = new LNElement(reader.getLocalName());
		for (int i = 0; i < reader.getAttributeCount(); i++) {
			element.setAttribute(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		boolean hasChildElements = false;
		while (true) {
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT) {
				hasChildElements = true;
				element.addChild(readElement());
			} else if (event == XMLStreamConstants.CHARACTERS || event == XMLStreamConstants.CDATA
					|| event == XMLStreamConstants.SPACE) {
				text.append(reader.getText());
			} else if (event == XMLStreamConstants.END_ELEMENT) {
				break;
			}
		}
		element.setText(hasChildElements && text.toString().isBlank() ? "" : text.toString());
		return element;
	}
}
