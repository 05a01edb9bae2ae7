package com.calnolio.common.ide.nodes.service;

import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.Visibility;
import com.calnolio.common.ide.nodes.NodeCreationGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads the meta information of the node types of a service from its XML resource (next to this class):
 * <pre>
 * &lt;NodeMetaInfos&gt;
 *   &lt;Group key="TASKS" name="Aufgaben"&gt;               (groups of the library, nestable)
 *     &lt;Node id="230" name="Aufgabengruppe" icon="JOB_EXECUTION_GROUP_16" rowFormat="1"
 *           location="STRUCTURE" visibility="PROJECT" copyChildrenOfParent="false"&gt;
 *       &lt;Child id="108"/&gt;                               (allowed children, IDs of the same service)
 *     &lt;/Node&gt;
 *   &lt;/Group&gt;
 * &lt;/NodeMetaInfos&gt;
 * </pre>
 * The location defaults to the structure, a missing visibility means the visibility is fixed.
 */
public class IDENodeMetaInfoImporter {

	/**
	 * The meta information of one node type.
	 */
	public static final class NodeMetaInfo {
		public final UIName name;
		public final Symbol icon;
		public final int rowFormat;
		public final NodeCreationGroup group;
		public final NodeLocation nodeLocation;
		@Nullable
		public final Visibility defaultVisibility;
		public final boolean copyChildrenOfParent;
		public final List<Integer> allowedChildren;

		private NodeMetaInfo(UIName name, Symbol icon, int rowFormat, NodeCreationGroup group, NodeLocation nodeLocation,
				@Nullable Visibility defaultVisibility, boolean copyChildrenOfParent, List<Integer> allowedChildren) {
			this.name = name;
			this.icon = icon;
			this.rowFormat = rowFormat;
			this.group = group;
			this.nodeLocation = nodeLocation;
			this.defaultVisibility = defaultVisibility;
			this.copyChildrenOfParent = copyChildrenOfParent;
			// The view wraps the list built for this node in readNode, and no other code holds
			// that list.
			this.allowedChildren = Collections.unmodifiableList(allowedChildren);
		}
	}

	/**
	 * Reads the resource.
	 *
	 * @param rootGroup the group the resource's groups are put below.
	 * @param xmlResource the name of the resource, relative to this class.
	 * @return the meta information by the service-local node ID.
	 * @throws IllegalStateException if the resource is missing or not readable.
	 */
	@NotNull
	public Map<Integer, NodeMetaInfo> importNodeMetaInfo(@NotNull NodeCreationGroup rootGroup, @NotNull String xmlResource) {
		try (InputStream in = IDENodeMetaInfoImporter.class.getResourceAsStream(xmlResource)) {
			if (in == null) {
				throw new IllegalStateException("Node meta info resource '" + xmlResource + "' not found!");
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// A resource that declares a DOCTYPE fails to parse, and that failure surfaces as the
			// "not readable" IllegalStateException.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();
			Map<Integer, NodeMetaInfo> result = new HashMap<>();
			readGroup(root, rootGroup, result);
			return result;
		} catch (IOException | SAXException | ParserConfigurationException e) {
			throw new IllegalStateException("Node meta info resource '" + xmlResource + "' not readable!", e);
		}
	}

	private void readGroup(Element groupElement, NodeCreationGroup group, Map<Integer, NodeMetaInfo> result) {
		for (Node child = groupElement.getFirstChild(); child != null; child = child.getNextSibling()) {
			// Text, whitespace and comments between the elements are skipped.
			if (!(child instanceof Element)) {
				continue;
			}
			Element element = (Element) child;
			// Only Group and Node elements count here; other elements are ignored, and Child is
			// read only inside a Node.
			if ("Group".equals(element.getTagName())) {
				readGroup(element, group.getOrCreateChildGroup(element.getAttribute("key"), UIName.DE(element.getAttribute("name"))),
						result);
			} else if ("Node".equals(element.getTagName())) {
				// A missing id reads as "" and fails with a NumberFormatException, which is not
				// caught and propagates unchanged.
				int id = Integer.parseInt(element.getAttribute("id"));
				// put stores the entry before the check, but a duplicate fails the whole import,
				// so no partial map is returned.
				if (result.put(id, readNode(element, group)) != null) {
					throw new IllegalStateException("Node ID " + id + " defined twice!");
				}
			}
		}
	}

	private NodeMetaInfo readNode(Element element, NodeCreationGroup group) {
		List<Integer> allowedChildren = new ArrayList<>();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && "Child".equals(((Element) child).getTagName())) {
				allowedChildren.add(Integer.parseInt(((Element) child).getAttribute("id")));
			}
		}
		// DOM returns "" for a missing attribute, so an empty value means absent. An unknown name
		// makes valueOf throw IllegalArgumentException.
		String location = element.getAttribute("location");
		String visibility = element.getAttribute("visibility");
		// rowFormat is required. copyChildrenOfParent is false unless the value is "true", in any
		// case.
		return new NodeMetaInfo(
				UIName.DE(element.getAttribute("name")),
				Symbol.TYPE.decode(element.getAttribute("icon")),
				Integer.parseInt(element.getAttribute("rowFormat")),
				group,
				location.isEmpty() ? NodeLocation.STRUCTURE : NodeLocation.valueOf(location),
				visibility.isEmpty() ? null : Visibility.valueOf(visibility),
				Boolean.parseBoolean(element.getAttribute("copyChildrenOfParent")),
				allowedChildren);
	}
}
