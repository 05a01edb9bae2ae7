package com.calnolio.common.ide.template;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;
import com.calnolio.common.ide.template.tree.AbstractTemplateTreeElement;
import com.calnolio.common.ide.template.tree.TemplateFolderTreeElement;
import com.calnolio.common.ide.template.tree.TemplateRootTreeElement;
import com.calnolio.common.ide.util.Pair;
import com.calnolio.common.ide.util.PropertyObject;
import com.calnolio.common.ide.util.PropertyXML;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.UnicodeValidator;
import ln.base_util.StringUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IDETemplateUtil {
	
	/**
	 * Converts the given tree to a pair consisting of the root's UUID and a map of all UUIDs of all templates of the given tree to 
	 * their properties. <br><br> If the tree is <code>null</code> then the resulting pair is {@link UUID#NIL} to an empty map. 
	 * @param root The template tree
	 * @return The pair
	 * @ensure result.first != null
	 * @ensure result.second != null
	 */
	public static Pair<UUID, Map<UUID, Map<String, Object>>> toProperty(TemplateRootTreeElement root) {
		if (root == null) {
			return Pair.create(UUID.NIL, Collections.emptyMap());
		}
		
		// Collectors.toMap throws IllegalStateException if two elements of the tree share a UUID,
		// so every UUID in the tree must be unique.
		return Pair.create(root.getUUID(), AbstractTemplateTreeElement.traverse().preOrderStream(root).collect(
				Collectors.toMap(AbstractTemplateTreeElement::getUUID, AbstractTemplateTreeElement::getProperties)));
	}
	
	
	
	/**
	 * Creates a tree of templates from the pair of UUID of the root template and a map of all contained UUIDs to their properties.
	 * @param uuid The UUID of the root template
	 * @param properties The map of all UUIDs of the templates in the map to their properties
	 * @return The template tree, or <code>null</code> if the map is empty or the UUID is <code>null</code>
	 * @require properties.keySet().contains(uuid) || uuid == UUID.NIL
	 */
	@Nullable
	public static TemplateRootTreeElement toTree(UUID uuid, Map<UUID, Map<String, Object>> properties) {
		return new TemplateTreeBuilder(uuid, properties, null).create();
	}
	
	
	/**
	 * Reads the template tree saved in <code>src</code>.<br>
	 * Use {@link #exportPropertySettings(TemplateRootTreeElement, LNElement)} to export the data.
	 * @param src Where the information is read from.
	 * @param settingsVersion The version of the saved settings.
	 * @return The root of the read template tree
	 * @throws IOException if the settings version is unsupported or required data is missing
	 */
	@Nullable
	public static TemplateRootTreeElement importPropertySettings(LNElement src, String settingsVersion) throws IOException {
		UUID rootUUID = PropertyXML.getDataOrElseThrow(UUID.TYPE, src, "propertyRootUUID", IOException::new);
		Map<UUID, LNElement> map = new HashMap<>();
		
		// Version 1.0 stored each map entry's value as an XML string that has to be parsed again,
		// while 1.0.1 and 1.1 store the element directly, so the two layouts are read differently.
		if ("1.0".equals(settingsVersion)) {
			PropertyXML.acceptElement(src, "Map", "propertyTemplateTreeElements", (LNElement mapElement) -> {
				if (mapElement == null) {
					return;
				}
				
				for (LNElement child : mapElement.getChildren("MapEntry")) {
					// A MapEntry without a readable key aborts the whole import with an
					// IOException instead of being skipped.
					UUID uuid = PropertyXML.getDataOrElseThrow(UUID.TYPE, child, "key", IOException::new);
					String value = XMLUtil.getString(child, "value");
					// Entries with an empty value are skipped, so their UUIDs are missing from the
					// map; a folder that still lists such a child then reaches readTemplate with a
					// UUID that has no element.
					if (StringUtil.isEmpty(value)) {
						continue;
					}
					
					LNElement element = XMLUtil.transformStringToXMLElement(value);
					map.put(uuid, element);
				}
			});
		}
		else if ("1.0.1".equals(settingsVersion) || "1.1".equals(settingsVersion)) {
			PropertyXML.acceptDataMap(UUID.TYPE, src, "propertyTemplateTreeElements", map::put);
		}
		else throw new IOException("unsupported settings version");
		
		// The cast holds only if the element stored under the root UUID has the ROOT type;
		// otherwise a ClassCastException is thrown.
		return (TemplateRootTreeElement) readTemplate(map, rootUUID, settingsVersion);
	}
	
	/**
	 * Rebuilds the subtree depth first from the flat UUID map, so children are added in the order
	 * the parent lists them. Nothing guards against cycles between UUIDs.
	 */
	private static AbstractTemplateTreeElement readTemplate(@NotNull Map<UUID, LNElement> map, @NotNull UUID uuid, String settingsVersion) throws IOException {
		LNElement element = map.get(uuid);
		AbstractTemplateTreeElement template = PropertyXML.getEnum(AbstractTemplateTreeElement.Type.class, element, "propertyType").createNewTemplate(element, settingsVersion);
		if (template instanceof TemplateFolderTreeElement) {
			TemplateFolderTreeElement folder = (TemplateFolderTreeElement) template;
			if ("1.0".equals(settingsVersion)) {
				PropertyXML.acceptList(element, "propertyChildrenUUID", (LNElement childrenList) -> {
					// In 1.0 each list entry carries the UUID in its "value" attribute; an
					// unreadable value falls back to NIL, which is then looked up like any other
					// UUID.
					UUID childUUID = PropertyXML.toDataOrDefault(UUID.TYPE, childrenList.getAttribute("value"), UUID.TYPE.NIL());
					folder.addChild(readTemplate(map, childUUID, settingsVersion));
				});
			}
			else if ("1.0.1".equals(settingsVersion) || "1.1".equals(settingsVersion)) {
				
				PropertyXML.acceptDataList(UUID.TYPE, element, "propertyChildrenUUID", (UUID childUUID) -> {
					folder.addChild(readTemplate(map, childUUID, settingsVersion));
				});
			}
			else throw new IOException("unsupported settings version");
		}
		return template;
	}
	
	/**
	 * Exports all relevant information to <code>dest</code>. The result can be large.
	 * @param root The current template tree
	 * @param dest the element where the settings are saved
	 */
	public static void exportPropertySettings(TemplateRootTreeElement root, LNElement dest) {
		
		UUID uuid;
		Map<UUID, LNElement> map; 
		// With no tree, NIL and an empty map are still written, so a later import finds
		// "propertyRootUUID" present.
		if (root == null) {
			uuid = UUID.NIL;
			map = Collections.emptyMap();
		}
		else {
			uuid = root.getUUID();
			
			// The map is keyed by UUID, so the tree shape survives only through each folder's
			// stored child UUID list; importPropertySettings rebuilds it from there.
			map = AbstractTemplateTreeElement.traverse().preOrderStream(root).collect(
					Collectors.toMap(AbstractTemplateTreeElement::getUUID, AbstractTemplateTreeElement::getLNElement));
		}
		
		PropertyXML.setData(dest, "propertyRootUUID", uuid);
		PropertyXML.setDataMap(dest, "propertyTemplateTreeElements", map);
	}
	
	
	
	/**
	 * Creates a tree of templates from the pair of UUID of the root template and a map of all contained UUIDs to their properties. <br><br>
	 * Only templates for which the given predicate returns <code>true</code> will appear in the created tree
	 * @param uuid The uuid of the root template
	 * @param properties The map of all UUIDs to their properties
	 * @param filter Filter criterion for templates
	 * @return The tree, or <code>null</code> if the map is empty or the UUID is <code>null</code>
	 * @require properties.keySet().contains(uuid) || uuid == UUID.NIL
	 */
	@Nullable
	public static TemplateRootTreeElement toTree(UUID uuid, Map<UUID, Map<String, Object>> properties, Predicate<AbstractTemplateTreeElement> filter) {
		return new TemplateTreeBuilder(uuid, properties, filter).create();
	}
	
	
	
	/**
	 * Builds a template tree from the flat UUID-to-properties map; a null filter keeps every
	 * template.
	 */
	private static class TemplateTreeBuilder {
		private final Map<UUID, Map<String, Object>> properties;
		private final UUID rootUuid;
		private final Predicate<AbstractTemplateTreeElement> filter;
		
		private TemplateTreeBuilder(UUID rootUuid, Map<UUID, Map<String, Object>> properties, Predicate<AbstractTemplateTreeElement> filter) {
			this.properties = properties;
			this.rootUuid = rootUuid;
			this.filter = filter;
		}
		
		@Nullable
		public TemplateRootTreeElement create() {
			// An empty or missing map returns null before the root UUID is looked at, so NIL with
			// an empty map gives no tree.
			if (this.properties == null || this.properties.isEmpty()) { 
				return null;
			}
			
			if (this.rootUuid == null) {
				return null;
			}
			
			return (TemplateRootTreeElement) buildTree(this.properties, this.rootUuid);
		}
		
		
		
		private AbstractTemplateTreeElement buildTree(@NotNull Map<UUID, Map<String, Object>> dict, @NotNull UUID uuid) {
			Map<String, Object> properties = dict.get(uuid);
			AbstractTemplateTreeElement template = PropertyObject.getEnumOrElseThrow(AbstractTemplateTreeElement.Type.class, properties, "propertyType", IllegalStateException::new).createNewTemplate(properties);
			if (template instanceof TemplateFolderTreeElement) {
				TemplateFolderTreeElement folder = (TemplateFolderTreeElement) template;
				
				// The child list is read with an unchecked cast and must be present for every
				// folder; a missing entry throws a NullPointerException.
				for (UUID childUUID : (List<UUID>) properties.get("propertyChildrenUUID")) {
					AbstractTemplateTreeElement child = buildTree(dict, childUUID);
					
					if (child == null) {
						continue;
					}
					
					// The filter is applied only to children after their own subtree is built, so
					// the root is never filtered, and dropping a folder also drops everything
					// under it.
					if (this.filter == null || this.filter.test(child)) {
						folder.addChild(child);
					}
				}
			}
			
			return template;
		}
	}
	
	
	/**
	 * Checks whether the template can be pasted into the given node: the project's language level must be able to
	 * open the template's version, the node must be writable and must support the template's nodes as children
	 * @param ctx The context
	 * @param template The template
	 * @param node The node that is to be attached to
	 * @return <code>true</code> when the template can be attached to the given node
	 * @require ctx != null
	 * @require template != null
	 * @require node != null
	 */
	public static boolean isValidNodeTemplatePaste(IDEContext ctx, IDENodeTemplate template, AbstractIDENode node) {
		// The template's version must be openable at the project's language level, not the other
		// way round.
		IDEVersion templateVersion = template.getVersion();
		IDEVersion lang = ctx.getIDEPanel().getProjectLanguageLevel();
		return (
				lang.canOpen(templateVersion.getSoftwareVersion()) &&
				node.isWritable(ctx) &&
				IDENodeHelper.parentSupportsChildren(lang, template.getNodeMetaInfoIDs(), node)
				);
	}
	
	/**
	 * Whether the {@link Name} corresponds to a valid name for a template
	 * @param name The name
	 * @return Whether the name is valid for a template
	 */
	static boolean isValidName(@NotNull Name name) {
		// The length check rejects an empty name even when the identifier validator accepts it.
		return UnicodeValidator.IDENTIFIER.isValid(name) && !name.isNIL() && !(name.length() == 0);
	}
	
}
