/*
 * Base for taxonomy tree nodes that adds three per-node settings to the generic DOM node: an icon
 * id, a row format id and an optional namespace element. The node acts as its own GUI controller
 * and data item. Each setter compares the old and new value and calls nodeChanged only when they
 * differ. doFillXMLElement writes the settings as attributes, and the loading constructor reads
 * them back. The namespace is not read directly on load; it is assigned later through a
 * reference-setter callback registered with the import handler.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.other.Symbol;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("WeakerAccess")
public abstract class AbstractLNTaxNode extends AbstractDOMNode implements DOMGUIController, HttpOutputTaxonomyNode {

	private static final long serialVersionUID = -4241009948196305835L;

	public static final String HTTP_OUTPUT_KEY_FIELD_NAMESPACE = "FieldNamespace";

	/**
	 * The initialiser calls the overridable getDefaultIconId during construction, so a subclass
	 * override runs before that subclass's own field initialisers.
	 */
	private int iconId = getDefaultIconId();
	private NamespaceElement namespaceElement = null;
	private int rowFormatID = Resources.FORMAT_CONTENT_BLUE;

	protected AbstractLNTaxNode() {
		super();
	}

	protected AbstractLNTaxNode(DOMImportExportHandler handler, LNElement node) {
		super(handler, node);
		// Field initialisers have already run by this point, so values read from XML here replace
		// the defaults for iconId and rowFormatID.
		loadFromXML(handler, node);
	}

	@Override
	public DOMGUIController getGUIController() {
		return this;
	}

	@Override
	public Object getDataItem(DOMUIContext uiContext, int columnID) {
		return this;
	}

	@Override
	public Taxonomy getDOMRootNode() {
		return (Taxonomy) super.getDOMRootNode();
	}

	public int getIconId() {
		return iconId;
	}

	@Override
	public boolean usesUniqueIdentifiers() {
		return true;
	}

	public void setIconId(final DOMUIContext uiContext, int iconId) {
		// Boxing both ints and comparing them with Util.equals decides whether the value changed;
		// an unchanged id returns early without calling nodeChanged.
		if (Util.equals(Integer.valueOf(this.iconId), Integer.valueOf(iconId))) {
			return;
		}
		this.iconId = iconId;
		nodeChanged(uiContext);
	}

	@Override
	@NotNull
	public Symbol getSymbol() {
		return Symbol.valueOf(iconId);
	}

	public NamespaceElement getNamespaceElement() {
		return namespaceElement;
	}

	@Override
	public int getRowFormatID() {
		return rowFormatID;
	}

	public void setRowFormat(final DOMUIContext uiContext, int rowFormatID) {
		if (Util.equals(Integer.valueOf(this.rowFormatID), Integer.valueOf(rowFormatID))) {
			return;
		}
		this.rowFormatID = rowFormatID;
		nodeChanged(uiContext);
	}

	@Override
	public String toString() {
		AbstractDOMRootNode root = getDOMRootNode();
		// When the root's selected label has the id "ID", the node displays its identifier; any
		// other label, or a missing root, falls back to the superclass text.
		if (root != null && root.getSelectedDOMLabel().getId().equals("ID"))
			return getIdentifier();
		return super.toString();
	}

	public void setNamespaceElement(final DOMUIContext uiContext, final NamespaceElement namespaceElement) {
		if (!Util.equals(namespaceElement, this.namespaceElement)) {
			this.namespaceElement = namespaceElement;
			nodeChanged(uiContext);
		}
	}

	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		return DOMVersion.V9_0;
	}

	@Override
	public void fillHTTPOutputMap(final Map<String, String> map) {
		// The key is added only when a namespace is set, so a node without one leaves the map
		// unchanged.
		if (namespaceElement != null) {
			map.put(HTTP_OUTPUT_KEY_FIELD_NAMESPACE, namespaceElement.getIdentifier());
		}
	}

	@Override
	protected void doFillXMLElement(LNElement lnElement) {
		if (namespaceElement != null) {
			// Only the namespace's element ID is stored; loadFromXML resolves it back to a node
			// through the import handler.
			lnElement.setAttribute("namespaceElement", XMLUtil.toString(namespaceElement.getElementID()));
		}
		lnElement.setAttribute("iconId", XMLUtil.toString(getIconId()));
		lnElement.setAttribute("rowFormatID", XMLUtil.toString(rowFormatID));
	}

	private void loadFromXML(DOMImportExportHandler importExportHandler, LNElement node) {
		// The attribute is optional, and when it is absent the field keeps its FORMAT_CONTENT_BLUE
		// default.
		if (XMLUtil.containsAttribute(node, "rowFormatID")) {
			rowFormatID = XMLUtil.getInteger(node, "rowFormatID");
		}
		if (XMLUtil.containsAttribute(node, "namespaceElement")) {
			// The callback assigns the field directly rather than through setNamespaceElement, so
			// resolving the reference on load does not trigger nodeChanged.
			importExportHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(node, "namespaceElement"),
				new DOMImportExportHandler.DefaultReferenceSetter() {
					@Override
					public void setReference(DOMNode domNode) {
						namespaceElement = (NamespaceElement) domNode;
					}
				});
		}

		// Unlike the other two attributes, iconId is read without a containsAttribute check.
		// doFillXMLElement always writes it, so a saved element always carries it.
		iconId = XMLUtil.getInteger(node, "iconId");
	}

	protected int getDefaultIconId() {
		return Symbol.FOLDER_16.getIconID();
	}

	public Symbol getSymbolSuggestion() {
		// The method suggests the icon of the last sibling in child order whose runtime class is
		// exactly this node's class; subclasses and the node itself are skipped. Example: for
		// children [A icon 5, this, B icon 7] with A and B of the same class, the result is
		// Symbol.tryValueOf(7). If there is no parent or no such sibling, it uses the default icon
		// id.
		if (getParent() != null) {
			List<AbstractLNTaxNode> childNodes = new ArrayList<AbstractLNTaxNode>();
			for (AbstractDOMNode n : getParent().getChildren()) {
				if (n != this && n.getClass() == this.getClass()) {
					childNodes.add((AbstractLNTaxNode) n);
				}
			}
			if (!childNodes.isEmpty()) {
				return Symbol.tryValueOf(childNodes.get(childNodes.size() - 1).iconId);
			}
		}
		return Symbol.tryValueOf(getDefaultIconId());
	}
}
