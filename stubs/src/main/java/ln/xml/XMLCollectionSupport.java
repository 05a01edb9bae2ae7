package ln.xml;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the framework type {@code ln.xml.XMLCollectionSupport}: stores maps of settings (strings, numbers,
 * booleans, and nested maps and lists of them) as XML and reads them back.
 * <p>
 * A map is {@code <Map>} with one {@code <Entry key=".." type=".." value=".."/>} per key, a list {@code <List>} with one
 * {@code <Item type=".." value=".."/>} per element; nested maps and lists are the child of their entry or item.
 */
public class XMLCollectionSupport {

	public XMLCollectionSupport() {
	}

	/** The map as a {@code <Map>} element. */
	public LNElement getXMLElement(Map<String, Object> map) {
		return mapElement(map);
	}

	/** The map or list that {@code element} holds, as written by {@link #getXMLElement}. */
	public Object configureMapByXMLElement(LNElement element) {
		return "List".equals(element.getName()) ? readList(element) : readMap(element);
	}

	private LNElement mapElement(Map<?, ?> map) {
		LNElement element = new LNElement("Map");
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			LNElement entryElement = new LNElement("Entry");
			entryElement.setAttribute("key", String.valueOf(entry.getKey()));
			writeValue(entryElement, entry.getValue());
			element.addChild(entryElement);
		}
		return element;
	}

	private LNElement listElement(Collection<?> list) {
		LNElement element = new LNElement("List");
		for (Object value : list) {
			LNElement item = new LNElement("Item");
			writeValue(item, value);
			element.addChild(item);
		}
		return element;
	}

	private void writeValue(LNElement element, Object value) {
		if (value == null) {
			element.setAttribute("type", "Null");
		} else if (value instanceof Map) {
			element.setAttribute("type", "Map");
			element.addChild(mapElement((Map<?, ?>) value));
		} else if (value instanceof Collection) {
			element.setAttribute("type", "List");
			element.addChild(listElement((Collection<?>) value));
		} else if (value instanceof String || value instanceof Integer || value instanceof Long || value instanceof Boolean
				|| value instanceof Double || value instanceof Float || value instanceof Short || value instanceof Byte) {
			element.setAttribute("type", value.getClass().getSimpleName());
			element.setAttribute("value", value.toString());
		} else {
			throw new IllegalArgumentException("can't store a " + value.getClass().getName() + " as XML");
		}
	}

	private Map<String, Object> readMap(LNElement element) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (LNElement entry : element.getChildren("Entry")) {
			map.put(entry.getAttribute("key"), readValue(entry));
		}
		return map;
	}

	private List<Object> readList(LNElement element) {
		List<Object> list = new ArrayList<>();
		for (LNElement item : element.getChildren("Item")) {
			list.add(readValue(item));
		}
		return list;
	}

	private Object readValue(LNElement element) {
		String type = element.getAttribute("type");
		String value = element.getAttribute("value");
		switch (type == null ? "Null" : type) {
		case "Map":
			return readMap(element.getChild("Map"));
		case "List":
			return readList(element.getChild("List"));
		case "String":
			return value;
		case "Integer":
			return Integer.valueOf(value);
		case "Long":
			return Long.valueOf(value);
		case "Boolean":
			return Boolean.valueOf(value);
		case "Double":
			return Double.valueOf(value);
		case "Float":
			return Float.valueOf(value);
		case "Short":
			return Short.valueOf(value);
		case "Byte":
			return Byte.valueOf(value);
		default:
			return null;
		}
	}
}
