/*
 * Each direction works per connection element. Going up, convertAttributesToNextVersion builds the
 * variable from the connection's own children and registers it through ScriptElementConverter,
 * while convertContentToNextVersion drops those children from the connection. Going down, the
 * variable is looked up by ID in the whole document and its children are copied back. Both
 * directions record an ID pair with ConnectionAccessPartContentHandler in the shared transformer
 * context. The private helpers copy elements deeply and search the tree breadth first.
 */
package com.calnolio.common.dom.script.xml.version_9_0;

import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.base.xml.XMLTransformerUtil;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.script.xml.DOMXMLUtil;
import com.calnolio.common.dom.script.xml.ScriptXMLTransformerContext;
import com.calnolio.common.dom.script.xml.version_9_0.contenthandler.ConnectionAccessPartContentHandler;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Before 9.0 a connection held its connection data itself ("DataType" and "Value"); from 9.0 on
 * the data is the value of a variable the connection refers to ("connectionVariableElement").
 * Going up, each connection hands its data to a new private variable (an input field named like
 * the connection) and the Java code that accessed the connection accesses the variable. Going
 * down, the connection takes the data of its variable again.
 */
public class ConnectionConverter extends ContentHandlingScriptXMLElementConverter {

	/**
	 * Attribute of the new connection that holds the element ID of its variable; it is absent on
	 * connections that had no DataType child.
	 */
	private static final String CONNECTION_VARIABLE = "connectionVariableElement";
	private static final String DATA_TYPE = "DataType";
	private static final String VALUE = "Value";
	private static final String VARIABLE_CLASS_NAME = "com.calnolio.dom.dashboard.elements.ui.InputFieldElement";

	public ConnectionConverter() {
		super("com.calnolio.dom.script.elements.connections.JDBCConnectionElement", "com.calnolio.dom.script.elements.connections.OLAPConnectionElement",
		        "com.calnolio.dom.script.elements.connections.MDXConnectionElement", "com.calnolio.dom.script.elements.connections.SMTPConnectionElement",
		        "com.calnolio.dom.script.elements.connections.HTTPConnectionElement",
		        "com.calnolio.dom.script.elements.connections.MSAnalysisServicesConnectionElement",
		        "com.calnolio.dom.script.elements.connections.FileSystemConnectionElement",
		        "com.calnolio.dom.script.elements.connections.ExcelWorkbookConnectionElement");
	}

	@Override
	protected void convertAttributesToNextVersion(LNElement oldElement, LNElement newElement, ScriptXMLTransformerContext context) {
		copyAttributes(oldElement, newElement);
		// A connection without a DataType child has no data to move, so it gets no variable and no
		// connectionVariableElement attribute.
		LNElement dataType = oldElement.getChild(DATA_TYPE);
		if (dataType == null) {
			return;
		}
		// The variable takes the German name from the connection's attribute map.
		String name = XMLTransformerUtil.getNameFromAttributeMap(oldElement, "de");
		LNElement variable = createNewNodeElement(VARIABLE_CLASS_NAME, name);
		variable.setAttribute("valueSource", XMLUtil.toString(ValueSourceCapable.ValueSource.Input.name()));
		variable.setAttribute("isPlaceHolder", XMLUtil.toString(false));
		// The children are copied, not moved, so oldElement stays unchanged; DataType is required
		// and Value is optional.
		variable.addChild(copy(dataType));
		LNElement value = oldElement.getChild(VALUE);
		if (value != null) {
			variable.addChild(copy(value));
		}
		ScriptElementConverter.addVariableElement(variable, context, false);

		// The element ID is read from the variable after createNewNodeElement built it. The
		// connection stores this ID, and the translation maps the connection's old ID to it, so
		// code that referred to the connection can refer to the variable.
		String variableID = variable.getValue("elementID");
		newElement.setAttribute(CONNECTION_VARIABLE, variableID);
		ConnectionAccessPartContentHandler.addReferenceTranslation(context, oldElement.getValue("elementID"), variableID);
	}

	/**
	 * The data moved into the variable; it is not content of the connection any more.
	 */
	@Override
	protected LNElement convertContentToNextVersion(LNElement contentElement, ScriptXMLTransformerContext context) {
		if (DATA_TYPE.equals(contentElement.getName()) || VALUE.equals(contentElement.getName())) {
			return null;
		}
		return super.convertContentToNextVersion(contentElement, context);
	}

	@Override
	protected void convertAttributesToPreviousVersion(XMLElementConverterContext converterContext, LNElement newElement, LNElement oldElement,
	        ScriptXMLTransformerContext context) {
		copyAttributes(newElement, oldElement);
		// copyAttributes brings the 9.0 attribute along, so it has to be removed before the older
		// format is written.
		oldElement.removeAttribute(CONNECTION_VARIABLE);
		String variableID = newElement.getValue(CONNECTION_VARIABLE);
		// The variable can sit anywhere in the script, so the search starts at the document root.
		// If the attribute is missing or no element has that ID, the connection goes down without
		// data.
		LNElement variable = variableID == null ? null : findElementById(DOMXMLUtil.getRootElement(newElement), variableID);
		if (variable == null) {
			return;
		}
		// DataType is added before Value, and a missing child is simply left out.
		for (String childName : new String[] { DATA_TYPE, VALUE }) {
			LNElement child = variable.getChild(childName);
			if (child != null) {
				oldElement.addChild(copy(child));
			}
		}
		// This is the reverse of the upward translation: references to the variable map back to
		// the connection.
		ConnectionAccessPartContentHandler.addReferenceTranslation(context, variableID, newElement.getValue("elementID"));
	}

	@Nullable
	private static LNElement findElementById(LNElement root, String elementID) {
		// Breadth-first search, so the first match in level order wins; null when no element
		// matches.
		Deque<LNElement> elements = new ArrayDeque<>();
		elements.add(root);
		while (!elements.isEmpty()) {
			LNElement element = elements.removeFirst();
			if (Util.equals(element.getValue("elementID"), elementID)) {
				return element;
			}
			elements.addAll((List<LNElement>) (List) element.getChildren());
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static LNElement copy(LNElement element) {
		// Deep copy of the name, the attributes and the child elements, so the copy can be added
		// under a new parent while the source stays where it is.
		LNElement result = new LNElement(element.getName());
		copyAllAttributes(element, result);
		for (LNElement child : (List<LNElement>) (List) element.getChildren()) {
			result.addChild(copy(child));
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private static void copyAllAttributes(LNElement source, LNElement target) {
		for (java.util.Map.Entry<String, String> attribute : ((java.util.Map<String, String>) (java.util.Map) source.getAttributes()).entrySet()) {
			target.setAttribute(attribute.getKey(), attribute.getValue());
		}
	}
}
