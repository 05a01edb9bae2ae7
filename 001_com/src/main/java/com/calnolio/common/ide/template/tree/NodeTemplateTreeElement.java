package com.calnolio.common.ide.template.tree;

import com.calnolio.common.ide.io.IDESerializationUtil;
import com.calnolio.common.ide.io.IDESerializedTree;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.DefaultImportHandler;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.template.IDENodeTemplate;
import com.calnolio.common.ide.util.PropertyObject;
import com.calnolio.common.ide.util.PropertyXML;
import com.calnolio.lisa.panelwidgets.PanelModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.CollectorUtil;
import ln.base_data.other.UUID;
import ln.base_log.Logger;
import ln.modeling.node.NodeID;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Subclass of the {@link AbstractTemplateTreeElement} representing an IDE-Element template.
 * The serialized elements are stored together with the NodeIDs they contain, which are kept in the nodeIDList.
 * Legacy integer NodeIDs are converted to NodeIDs when read.
 */
public class NodeTemplateTreeElement extends AbstractTemplateTreeElement implements IDENodeTemplate {
	/**
	 * Property constant for accessing the serialized elements contained in this element.
	 */
	public static final String PROPERTY_ELEMENTS = "propertySerializedElements";

	/**
	 * Key for accessing the list of NodeIDs in the element map.
	 */
	private static final String NODE_ID_LIST_KEY = "propertyNodeIDList";

	/**
	 * Key for accessing the version name in the element map.
	 */
	private static final String VERSION_KEY = "propertyVersion";

	/** Setter registration for panel models **/
	static {
		addSetters(
				new PanelPropertySetter<>(
						NodeTemplateTreeElement.class,
						NodeTemplateTreeElement.PROPERTY_ELEMENTS,
						NodeTemplateTreeElement::getElements,
						NodeTemplateTreeElement::setElements)
		);
	}
	
	/**
	 * The cache is transient and filled lazily from serializedTrees; it is not persisted.
	 */
	private final transient @NotNull List<AbstractIDENode> elementCache = new ArrayList<>();

	/** all NodeIDs contained in the element */
	private final @NotNull Set<NodeID> nodeMetaInfoIDs = new HashSet<>();

	private final @NotNull List<IDESerializedTree> serializedTrees = new ArrayList<>();

	/** The {@link IDEVersion} in which the serialized elements are stored **/
	private IDEVersion version;

	public NodeTemplateTreeElement() {
		super(AbstractTemplateTreeElement.Type.IDE_ELEMENT);
		version = IDEVersion.getCurrentVersion();
	}

	public NodeTemplateTreeElement(final @NotNull Map<String, Object> prop) {
		super(prop);
		// A property map without a version is rejected with IllegalStateException.
		this.version = PropertyObject.getEnumOrElseThrow(IDEVersion.class, prop, VERSION_KEY, IllegalStateException::new);
		// The elements map is keyed by tree root ID, each value holding that tree's serialized
		// properties, as written by fillInAdditionalProperties.
		final Map<UUID, Map<UUID, Map<String, Data>>> elements = (Map<UUID, Map<UUID, Map<String, Data>>>) prop.get(PROPERTY_ELEMENTS);
		serializedTrees.addAll(
				elements.entrySet().stream()
					.collect(CollectorUtil.toArrayList(e -> new IDESerializedTree(e.getKey(), e.getValue()))));
		// Every tree is tagged with the stored version so it can later be converted to the current
		// version.
		serializedTrees.forEach(t -> t.setTreeLanguageLevel(version));
		nodeMetaInfoIDs.addAll(readNodeMetaInfoIDs(prop));
	}

	NodeTemplateTreeElement(final LNElement element, final String version) {
		super(element, version);
		try {
			readFromElement(element, version);
		} catch (IOException e) {
			// A read failure, including an unsupported settings version, is only logged; the
			// element keeps whatever was read before the failure.
			Logger.fatal(e);
		}
	}

	@Override
	public void fillInAdditionalProperties(final Map<String, Object> map) {
		// A linked map keeps the trees in list order, so a reload restores the same order.
		map.put(PROPERTY_ELEMENTS, serializedTrees.stream()
				.collect(CollectorUtil.toLinkedHashMap(IDESerializedTree::getRootID, IDESerializedTree::getSerializedProperties))
				);
		map.put(VERSION_KEY, version.name());
		putNodeIDs(map);
	}

	@Override
	protected void fillInAdditionalElement(final LNElement elem) {
		PropertyXML.setEnum(elem, VERSION_KEY, version);
		PropertyXML.setStreamAsList(elem, PROPERTY_ELEMENTS, serializedTrees.stream(), IDESerializationUtil::createLNElement);
		writeNodeIDs(elem);
	}

	@Override
	public void valueToModel(@NotNull final PanelModel model) {
		super.valueToModel(model);

		model.set(PROPERTY_ELEMENTS, getElements());
	}

	/**
	 * @return the nodes contained in this element, deserialized on first access and cached
	 */
	public List<AbstractIDENode> getElements() {
		// With no serialized trees, a shared empty list is returned and the cache is not
		// consulted.
		if (serializedTrees.isEmpty()) {
			return Collections.emptyList();
		}
		// Deserialization runs only while the cache is empty; after that, the cached nodes are
		// returned as they are.
		if (elementCache.isEmpty()) {
			serializedTrees.forEach(t -> {
				final IDESerializedTree currentTree = IDESerializationUtil.createCurrentVersionTree(t);
				// Each tree is first converted to the current version, then turned into a node
				// with a default import handler.
				final AbstractIDENode root = IDESerializationUtil.createNode(currentTree.getSerializedProperties(), currentTree.getRootID(), new DefaultImportHandler());
				elementCache.add(root);
			});
		}
		return elementCache;
	}

	/**
	 * @return all NodeIDs contained in the element
	 */
	@Override
	@NotNull
	public Set<NodeID> getNodeMetaInfoIDs() {
		return nodeMetaInfoIDs;
	}

	@Override
	public IDEVersion getVersion() {
		return version;
	}

	@Override
	@NotNull
	public List<IDESerializedTree> getSerializedTrees() {
		return serializedTrees;
	}

	/**
	 * Replaces the cached nodes with the given ones.
	 * 
	 * @param nodes
	 *                  the nodes to be cached
	 */
	public void setElements(@NotNull final List<AbstractIDENode> nodes) {
		// Only the cached nodes are replaced; serializedTrees and the node IDs stay as they were.
		elementCache.clear();
		elementCache.addAll(nodes);
	}

	/**
	 * Sets the serialized trees of the element, the associated version and the meta info IDs contained
	 * in the serialized content, bypassing the serialization.
	 * 
	 * @param serializedTrees
	 *                          the trees
	 * @param ids
	 *                          the meta info IDs contained in the trees
	 * @param version
	 *                          version of the trees
	 */
	public void setValues(final List<IDESerializedTree> serializedTrees, final Set<NodeID> ids, final IDEVersion version) {
		// The cache is cleared so the next getElements call deserializes the new trees.
		elementCache.clear();
		this.version = version;
		nodeMetaInfoIDs.clear();
		nodeMetaInfoIDs.addAll(ids);
		this.serializedTrees.clear();
		this.serializedTrees.addAll(serializedTrees);
	}

	/**
	 * Serializes and saves each of the given {@link AbstractIDENode}s as a tree.
	 * 
	 * @param nodes   the nodes
	 * @param version the version
	 * @return serialized trees
	 */
	public static List<IDESerializedTree> toSerializedTrees(final List<AbstractIDENode> nodes, final IDEVersion version) {
		return nodes.stream().collect(CollectorUtil.toArrayList(n -> IDESerializationUtil.serializeTree(n, version)));
	}

	/**
	 * Reads out Node-ID list from propertyMap.
	 * Tries to resolve previous implementations with different keys.
	 */
	private Collection<NodeID> readNodeMetaInfoIDs(final Map<String, Object> prop) {
		// The older integer-based key takes precedence; when present, the NodeID list key is not
		// read.
		if (prop.containsKey("propertyNodeMetaInfoList")) {
			// legacy integer IDs
			final Collection<Integer> legacyIDs = (Collection<Integer>) prop.get("propertyNodeMetaInfoList");
			return legacyIDs.stream().map(IDENodeHelper::createLegacyNodeID).collect(Collectors.toList());
		}
		final List<NodeID> list = new ArrayList<>();
		final List<Map<String, Object>> nodeIDsProperty = (List<Map<String, Object>>) prop.get(NODE_ID_LIST_KEY);
		for (final Map<String, Object> element : nodeIDsProperty) {
			final NodeID meta = IDENodeHelper.initByPropertiesMap(element, "NodeID");
			list.add(meta);
		}
		return list;
	}

	/**
	 * Reads out the value of the element.
	 * 
	 * @param element
	 *                           the element to read
	 * @param elementVersion
	 *                           the settings version of the element
	 * @throws IOException
	 *                           if the settings version is not supported
	 */
	private void readFromElement(final LNElement element, final String elementVersion) throws IOException {
		version = PropertyXML.getEnum(IDEVersion.class, element, VERSION_KEY);
		// Settings version 1.0 stores the node IDs as integer attributes and each tree as an XML
		// string held in a value attribute.
		if ("1.0".equals(elementVersion)) {
			PropertyXML.acceptList(element, "propertyNodeMetaInfoList", (LNElement metaInfoElement) -> {
				final String strValue = metaInfoElement.getAttribute("value");
				nodeMetaInfoIDs.add(IDENodeHelper.createLegacyNodeID(Integer.parseInt(strValue)));
			});
			PropertyXML.acceptList(element, "propertySerializedElements", (LNElement serializedElement) -> {
				final String strValue = serializedElement.getAttribute("value");
				serializedTrees.add(IDESerializationUtil.serializedTree(XMLUtil.transformStringToXMLElement(strValue)));
			});
		} else if ("1.0.1".equals(elementVersion)) {
			// Settings version 1.0.1 keeps the integer IDs but stores the trees as nested XML
			// elements.
			PropertyXML.acceptList(element, "propertyNodeMetaInfoList", (LNElement metaInfoElement) -> {
				final String strValue = metaInfoElement.getAttribute("value");
				nodeMetaInfoIDs.add(IDENodeHelper.createLegacyNodeID(Integer.parseInt(strValue)));
			});
			PropertyXML.acceptList(element, "propertySerializedElements", (LNElement serializedElement) -> {
				serializedTrees.add(IDESerializationUtil.serializedTree(serializedElement));
			});
		} else if ("1.1".equals(elementVersion)) {
			// Settings version 1.1 reads the NodeIDList child that writeNodeIDs produces.
			element.getChild("NodeIDList").getChildren("NodeID").forEach(metaInfoElement -> {
				nodeMetaInfoIDs.add(NodeID.initByLNElement(metaInfoElement));
			});
			PropertyXML.acceptList(element, "propertySerializedElements", (LNElement serializedElement) -> {
				serializedTrees.add(IDESerializationUtil.serializedTree(serializedElement));
			});
		} else {
			// Any other settings version is refused.
			throw new IOException("unsupported settings version");
		}
	}

	/**
	 * Writes the content of nodeIDs-List into Map.
	 * 
	 * @param prop
	 *                 the property map to be filled
	 */
	private void putNodeIDs(final Map<String, Object> prop) {
		final List<Map<String, Object>> nodeIDsProperty = new ArrayList<>();
		// The IDs come from a HashSet, so their order in the output is unspecified.
		for (final NodeID nodeID : nodeMetaInfoIDs) {
			final Map<String, Object> meta = new HashMap<>();
			nodeID.fillPropertiesMap(meta, "NodeID");
			nodeIDsProperty.add(meta);
		}
		prop.put(NODE_ID_LIST_KEY, nodeIDsProperty);
	}

	/**
	 * Writes the content of nodeIDs-List into XML-Element.
	 * 
	 * @param xmlElem
	 *                    the element to be filled
	 */
	private void writeNodeIDs(final LNElement xmlElem) {
		final LNElement parent = new LNElement("NodeIDList");
		for (final NodeID nodeID : nodeMetaInfoIDs) {
			parent.addChild(nodeID.createLNElement("NodeID"));
		}
		xmlElem.addChild(parent);
	}
}
