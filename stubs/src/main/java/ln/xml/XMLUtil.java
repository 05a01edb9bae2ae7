package ln.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.UUID;

/**
 * Stands in for the framework type {@code ln.xml.XMLUtil}: typed access to the attributes of an {@link LNElement}, and
 * reading and writing elements as XML documents (UTF-8) through the JDK's DOM.
 * <p>
 * Attribute values are written by the {@code toString} methods and read back by the matching getters. A getter without a
 * default reads a missing attribute as the empty string ({@code getString}) or fails with an IllegalArgumentException
 * (numbers).
 */
public class XMLUtil {

	private XMLUtil() {
	}

	// --- attribute values -------------------------------------------------------------------------------------------

	public static boolean containsAttribute(LNElement element, String name) {
		return element.getAttributes().containsKey(name);
	}

	/** The attribute's value, or the empty string if it is missing. */
	public static String getString(LNElement element, String name) {
		return getString(element, name, "");
	}

	/** The attribute's value, or {@code defaultValue} if it is missing. */
	public static String getString(LNElement element, String name, String defaultValue) {
		String value = element.getAttribute(name);
		return value != null ? value : defaultValue;
	}

	/** The attribute's value, or null if it is missing. */
	public static String getStringOrNull(LNElement element, String name) {
		return element.getAttribute(name);
	}

	/** "true" (any case) reads as true, any other value as false; a missing attribute gives {@code defaultValue}. */
	public static boolean getBoolean(LNElement element, String name, boolean defaultValue) {
		String value = element.getAttribute(name);
		return value != null ? Boolean.parseBoolean(value.trim()) : defaultValue;
	}

	public static int getInteger(LNElement element, String name) {
		return parse(element, name, Integer::parseInt);
	}

	public static int getInteger(LNElement element, String name, int defaultValue) {
		return containsAttribute(element, name) ? getInteger(element, name) : defaultValue;
	}

	public static long getLong(LNElement element, String name) {
		return parse(element, name, Long::parseLong);
	}

	public static byte getByte(LNElement element, String name) {
		return parse(element, name, Byte::parseByte);
	}

	public static float getFloat(LNElement element, String name) {
		return parse(element, name, Float::parseFloat);
	}

	public static double getDouble(LNElement element, String name) {
		return parse(element, name, Double::parseDouble);
	}

	/** The bytes written by {@link #toString(byte[])} (Base64); null if the attribute is missing. */
	public static byte[] getByteArray(LNElement element, String name) {
		String value = element.getAttribute(name);
		if (value == null) {
			return null;
		}
		try {
			return Base64.getMimeDecoder().decode(value);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("attribute '" + name + "' of <" + element.getName() + "> is not Base64", e);
		}
	}

	private static <T> T parse(LNElement element, String name, Function<String, T> parser) {
		String value = element.getAttribute(name);
		if (value == null) {
			throw new IllegalArgumentException("attribute '" + name + "' missing in <" + element.getName() + ">");
		}
		try {
			return parser.apply(value.trim());
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("attribute '" + name + "' of <" + element.getName() + "> is no number: " + value, e);
		}
	}

	public static String toString(String value) {
		return value;
	}

	public static String toString(boolean value) {
		return Boolean.toString(value);
	}

	public static String toString(byte value) {
		return Byte.toString(value);
	}

	public static String toString(int value) {
		return Integer.toString(value);
	}

	public static String toString(long value) {
		return Long.toString(value);
	}

	public static String toString(float value) {
		return Float.toString(value);
	}

	public static String toString(double value) {
		return Double.toString(value);
	}

	/** Base64; null stays null. */
	public static String toString(byte[] value) {
		return value == null ? null : Base64.getEncoder().encodeToString(value);
	}

	// --- maps of collections ----------------------------------------------------------------------------------------

	/**
	 * An element {@code <tag>} with one {@code <Entry key="..">} per map entry that {@code filter} accepts, each holding one
	 * {@code <Value value=".."/>} per element of the collection.
	 */
	public static <K, V, C extends Collection<V>> LNElement mapOfCollectionsToXML(Map<K, C> map, String tag,
			Predicate<? super Map.Entry<K, C>> filter, Function<? super K, String> keyEncoder,
			Function<? super V, String> valueEncoder) {
		LNElement root = new LNElement(tag);
		for (Map.Entry<K, C> entry : map.entrySet()) {
			if (!filter.test(entry)) {
				continue;
			}
			LNElement entryElement = new LNElement("Entry");
			entryElement.setAttribute("key", keyEncoder.apply(entry.getKey()));
			for (V value : entry.getValue()) {
				LNElement valueElement = new LNElement("Value");
				valueElement.setAttribute("value", valueEncoder.apply(value));
				entryElement.addChild(valueElement);
			}
			root.addChild(entryElement);
		}
		return root;
	}

	/** Reads what {@link #mapOfCollectionsToXML} wrote into the map that {@code mapSupplier} gives. */
	public static <K, V, C extends Collection<V>> void xmlToMapOfCollections(LNElement element, Supplier<? extends Map<K, C>> mapSupplier,
			Supplier<? extends C> collectionSupplier, Function<String, ? extends K> keyDecoder,
			Function<String, ? extends V> valueDecoder) {
		Map<K, C> map = mapSupplier.get();
		for (LNElement entryElement : element.getChildren("Entry")) {
			C values = collectionSupplier.get();
			for (LNElement valueElement : entryElement.getChildren("Value")) {
				values.add(valueDecoder.apply(valueElement.getAttribute("value")));
			}
			map.put(keyDecoder.apply(entryElement.getAttribute("key")), values);
		}
	}

	// --- documents --------------------------------------------------------------------------------------------------

	/** A namespace-unaware SAX parser that resolves no external entities. */
	public static SAXParser createSAXParser() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			return factory.newSAXParser();
		} catch (ParserConfigurationException | SAXException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Parses the XML document in {@code in} and returns its root element; {@code closeStream} closes {@code in} afterwards. */
	public static LNElement createXMLDocumentGetRoot(InputStream in, boolean closeStream) throws IOException {
		try {
			return parse(new InputSource(in));
		} finally {
			if (closeStream) {
				in.close();
			}
		}
	}

	public static LNElement transformByteArrayToXMLElement(byte[] bytes) throws IOException {
		return parse(new InputSource(new ByteArrayInputStream(bytes)));
	}

	public static LNElement transformStringToXMLElement(String xml) throws IOException {
		return parse(new InputSource(new StringReader(xml)));
	}

	/** The element as an XML text without declaration. */
	public static String transformXMLElementToString(LNElement element) {
		StringWriter writer = new StringWriter();
		try {
			write(element, new StreamResult(writer), true);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return writer.toString();
	}

	/** Writes {@code root} as an XML document (UTF-8) to {@code out}; {@code closeStream} closes {@code out} afterwards. */
	public static void flushDocument(LNElement root, OutputStream out, boolean closeStream) throws IOException {
		try {
			write(root, new StreamResult(out), false);
			out.flush();
		} finally {
			if (closeStream) {
				out.close();
			}
		}
	}

	static LNElement parse(InputSource source) throws IOException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			builder.setErrorHandler(null);
			return fromDOM(builder.parse(source).getDocumentElement());
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		} catch (SAXException e) {
			throw new IOException("invalid XML: " + e.getMessage(), e);
		}
	}

	/** Converts a DOM element; text between child elements that is only white space (indentation) is dropped. */
	static LNElement fromDOM(Element element) {
		LNElement result = new LNElement(element.getTagName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			result.setAttribute(attribute.getNodeName(), attribute.getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		boolean hasChildElements = false;
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				hasChildElements = true;
				result.addChild(fromDOM((Element) child));
			} else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		result.setText(hasChildElements && text.toString().isBlank() ? "" : text.toString());
		return result;
	}

	static Element toDOM(Document document, LNElement element) {
		Element result = document.createElement(element.getName());
		for (Map.Entry<String, String> attribute : element.getAttributes().entrySet()) {
			result.setAttribute(attribute.getKey(), attribute.getValue());
		}
		if (!element.getText().isEmpty()) {
			result.appendChild(document.createTextNode(element.getText()));
		}
		for (LNElement child : element.getChildren()) {
			result.appendChild(toDOM(document, child));
		}
		return result;
	}

	private static void write(LNElement root, StreamResult result, boolean omitDeclaration) throws IOException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild(toDOM(document, root));
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no");
			transformer.transform(new DOMSource(document), result);
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		} catch (TransformerException e) {
			throw new IOException("XML can't be written: " + e.getMessage(), e);
		}
	}

	/** The UUID written by {@link #toString(UUID)}, or null if the attribute is missing or empty. */
	public static UUID getUUIDOrNull(LNElement element, String name) {
		String value = element.getAttribute(name);
		if (value == null || value.isEmpty()) {
			return null;
		}
		return UUID.fromString(value);
	}

	/** The attribute decoded by {@code type}; a missing or undecodable value is an IllegalArgumentException. */
	@SuppressWarnings("unchecked")
	public static <T extends Data> T decodeThrowIAE(DataType<T> type, LNElement element, String name) {
		String value = element.getAttribute(name);
		if (value == null) {
			throw new IllegalArgumentException("attribute '" + name + "' missing in <" + element.getName() + ">");
		}
		try {
			return type.decode(value);
		} catch (Exception e) {
			throw new IllegalArgumentException("attribute '" + name + "' of <" + element.getName() + "> can't be decoded: " + value, e);
		}
	}

	/** The encoded UUID; null stays null. */
	public static String toString(UUID value) {
		return value == null ? null : value.encode();
	}
}
