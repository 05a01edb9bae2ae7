package ln.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import java.util.regex.Pattern;

/**
 * Stands in for the framework type {@code ln.xml.LNElement}: an XML element with a name, attributes (in insertion order),
 * text and child elements. {@link XMLUtil} and {@link XMLReader} read and write it through the JDK's DOM and StAX.
 */
public class LNElement {

	/** An XML 1.0 Name (NameStartChar NameChar*). */
	private static final String NAME_START = ":A-Z_a-z\\u00C0-\\u00D6\\u00D8-\\u00F6\\u00F8-\\u02FF\\u0370-\\u037D\\u037F-\\u1FFF"
			+ "\\u200C-\\u200D\\u2070-\\u218F\\u2C00-\\u2FEF\\u3001-\\uD7FF\\uF900-\\uFDCF\\uFDF0-\\uFFFD\\x{10000}-\\x{EFFFF}";
	private static final Pattern XML_NAME = Pattern.compile(
			"[" + NAME_START + "][" + NAME_START + "\\-.0-9\\u00B7\\u0300-\\u036F\\u203F-\\u2040]*");

	private final String name;
	private final Map<String, String> attributes = new LinkedHashMap<>();
	private final List<LNElement> children = new ArrayList<>();
	private String text = "";
	private LNElement parent;

	public LNElement(String name) {
		if (checkAttributeName(name) != null) {
			throw new IllegalArgumentException(checkAttributeName(name));
		}
		this.name = name;
	}

	/**
	 * The second argument is accepted as the callers pass it; the element behaves as one made with {@link #LNElement(String)}.
	 */
	public LNElement(String name, boolean flag) {
		this(name);
	}

	/** Null if {@code name} is a well-formed XML name, otherwise a message saying why it is not. */
	public static String checkAttributeName(String name) {
		if (name == null || name.isEmpty()) {
			return "Ein XML-Name darf nicht leer sein.";
		}
		return XML_NAME.matcher(name).matches() ? null : "'" + name + "' ist kein gültiger XML-Name.";
	}

	public String getName() {
		return name;
	}

	/** The element this one is a child of, or null. */
	public LNElement getParent() {
		return parent;
	}

	/** The attributes by name, in the order they were set; changes to the map change the element. */
	public Map<String, String> getAttributes() {
		return attributes;
	}

	/** The value of the attribute, or null if there is none. */
	public String getAttribute(String attributeName) {
		return attributes.get(attributeName);
	}

	/** The value of the attribute, or null if there is none. */
	public String getValue(String attributeName) {
		return attributes.get(attributeName);
	}

	/** Sets the attribute; a null value removes it. */
	public void setAttribute(String attributeName, String value) {
		if (value == null) {
			attributes.remove(attributeName);
			return;
		}
		String problem = checkAttributeName(attributeName);
		if (problem != null) {
			throw new IllegalArgumentException(problem);
		}
		attributes.put(attributeName, value);
	}

	public void removeAttribute(String attributeName) {
		attributes.remove(attributeName);
	}

	/** The text content of this element (not of its children); empty if there is none. */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	/** Appends {@code child}, taking it out of the element it belonged to before. */
	public void addChild(LNElement child) {
		if (child.parent != null) {
			child.parent.removeChild(child);
		}
		child.parent = this;
		children.add(child);
	}

	public void addChildren(List<LNElement> newChildren) {
		for (LNElement child : new ArrayList<>(newChildren)) {
			addChild(child);
		}
	}

	/** Same as {@link #addChild}. */
	public void addContent(LNElement child) {
		addChild(child);
	}

	/** Removes {@code child}; false if it was not a child of this element. */
	public boolean removeChild(LNElement child) {
		for (int i = 0; i < children.size(); i++) {
			if (children.get(i) == child) {
				children.remove(i);
				child.parent = null;
				return true;
			}
		}
		return false;
	}

	/** Removes all children with the given name; false if there was none. */
	public boolean removeChild(String childName) {
		boolean removed = false;
		for (LNElement child : getChildren(childName)) {
			removed |= removeChild(child);
		}
		return removed;
	}

	/** The first child with the given name, or null. */
	public LNElement getChild(String childName) {
		for (LNElement child : children) {
			if (child.name.equals(childName)) {
				return child;
			}
		}
		return null;
	}

	/** A snapshot of the children, in order. */
	@SuppressWarnings("unchecked")
	public <T extends LNElement> List<T> getChildren() {
		return (List<T>) Collections.unmodifiableList(new ArrayList<>(children));
	}

	/** A snapshot of the children with the given name, in order. */
	@SuppressWarnings("unchecked")
	public <T extends LNElement> List<T> getChildren(String childName) {
		List<LNElement> result = new ArrayList<>();
		for (LNElement child : children) {
			if (child.name.equals(childName)) {
				result.add(child);
			}
		}
		return (List<T>) Collections.unmodifiableList(result);
	}

	@Override
	public String toString() {
		return XMLUtil.transformXMLElementToString(this);
	}
}
