/*
 * Upgrades taxonomy elements to 9.2 by inserting a default field group root next to the
 * description root and linking top-level container concepts to that group; converting back strips
 * field group roots again. The forward path lets the base class build the new element first, then
 * scans its children for the concept root, a field group root and the description root. One
 * FieldGroupElement is created before the scan, so the node put into the tree and the
 * fieldGroupElement references share its element ID.
 */
package com.calnolio.common.dom.taxonomy.xml.version_9_2;

import com.calnolio.common.dom.base.DefaultDOMExecutionContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.xml.XMLElementConverterContext;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupRootElement;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Add taxonomy element specific mappings
 */
public class TaxonomyConverter extends AbstractTaxonomyXMLElementConverter {
	public TaxonomyConverter() {
		super("com.calnolio.dom.taxonomy.elements.Taxonomy");
	}

	@Override
	public LNElement convertElementToNextVersion(LNElement element,
			TaxonomyXMLTransformerContext context, LNElement newElement) {
		// All later edits work on the result of the base conversion, not on the old element.
		LNElement newTaxonomy = super.convertElementToNextVersion(element, context, newElement);

		List<LNElement> children = DOMImportExportHandler.getChildren(newTaxonomy);
		LNElement conceptRootNode = null;
		boolean needsDefaultFieldGroup = false;
		FieldGroupElement fieldGroup = new FieldGroupElement();

		// Without workspaceMode the scan stops at the first field group root, so a taxonomy that
		// already has one ahead of the description root gets no default, and a concept root after
		// that point is never recorded.
		if (!element.getAttributes().containsKey("workspaceMode")) {
			for (LNElement childElement : children) {
				String classname = XMLUtil.getString(childElement, "classname");
				if (classname.equals("com.calnolio.dom.taxonomy.elements.ConceptRootElement")) {
					conceptRootNode = childElement;
				}
				else if (classname.equals("com.calnolio.dom.taxonomy.elements.FieldGroupRootElement")) {
					break;
				}
				else if (classname.equals("com.calnolio.dom.base.node.DOMDescriptionRootNode")) {
					needsDefaultFieldGroup = true;
					// The description root is removed and added back after the new field group
					// root, so the group comes ahead of it among the added children.
					newTaxonomy.removeChild(childElement);
					newTaxonomy.addChild(createDefaultFieldGroup(context, fieldGroup));
					newTaxonomy.addChild(childElement);
				}
			}
		}
		else {
			// In workspace mode the scan runs to the end, and a field group root seen earlier only
			// suppresses the default for description roots that follow it.
			boolean fieldGroupPreceeding = false;
			for (LNElement childElement : children) {
				String classname = XMLUtil.getString(childElement, "classname");
				if (classname.equals("com.calnolio.dom.taxonomy.elements.ConceptRootElement")) {
					conceptRootNode = childElement;
				}
				else if (classname.equals("com.calnolio.dom.taxonomy.elements.FieldGroupRootElement")) {
					fieldGroupPreceeding = true;
				}
				else if (classname.equals("com.calnolio.dom.base.node.DOMDescriptionRootNode")) {
					if (!fieldGroupPreceeding) {
						needsDefaultFieldGroup = true;
						newTaxonomy.removeChild(childElement);
						newTaxonomy.addChild(createDefaultFieldGroup(context, fieldGroup));
						newTaxonomy.addChild(childElement);
					}
				}
			}
		}

		// Only containers directly under the concept root are linked; with no concept root the new
		// group is still added but nothing refers to it.
		if (needsDefaultFieldGroup) {
			if (conceptRootNode != null) {
				List<LNElement> concepts = DOMImportExportHandler.getChildren(conceptRootNode);
				for (LNElement concept : concepts) {
					if (XMLUtil.getString(concept, "classname").equals(
							"com.calnolio.dom.taxonomy.elements.TaxonomyContainerElement")) {
						concept.setAttribute("fieldGroupElement",
								XMLUtil.toString(fieldGroup.getElementID()));
					}
				}
			}
		}

		return newTaxonomy;
	}

	@Override
	protected LNElement convertContentToPreviousVersion(XMLElementConverterContext context,
														LNElement newElement,
														TaxonomyXMLTransformerContext transCtx) {
		LNElement taxonomy = super.convertContentToPreviousVersion(context, newElement, transCtx);

		List<LNElement> children = DOMImportExportHandler.getChildren(taxonomy);
		for (LNElement childElement : children) {
			String classname = XMLUtil.getString(childElement, "classname");
			// Removes every FieldGroupRootElement child, undoing the default group the forward
			// conversion may have inserted.
			if (classname.equals("com.calnolio.dom.taxonomy.elements.FieldGroupRootElement")) {
				taxonomy.removeChild(childElement);
			}
		}

		return taxonomy;
	}

	@Override
	protected void convertAttributesToNextVersion(final LNElement element,
			final LNElement newElement, final TaxonomyXMLTransformerContext context) {
		for (Map.Entry entry : (Set<Map.Entry>) (Set) element.getAttributes().entrySet()) {
			newElement.setAttribute((String) entry.getKey(), (String) entry.getValue());
		}
	}


	/**
	 * Create the field group root element holding the default field group
	 */
	private LNElement createDefaultFieldGroup(TaxonomyXMLTransformerContext context, FieldGroupElement fieldGroup) {
		// Labels the shared group "Default fieldgroup" in the context's selected language,
		// serialises it, sets its id attribute to default_fieldgroup and nests it in a newly built
		// root node.
		DefaultDOMExecutionContext exeCtx = new DefaultDOMExecutionContext();
		FieldGroupRootElement root = new FieldGroupRootElement();
		fieldGroup.addAttributeMapValue(exeCtx, "label", context.getSelectedLanguage(),
				"Default fieldgroup");
		LNElement fieldGroupNode = DOMImportExportHandler.createHandlerForDOMExecution()
				.getXMLElement(fieldGroup);
		fieldGroupNode.setAttribute("id", "default_fieldgroup");
		LNElement rootNode = DOMImportExportHandler.createHandlerForDOMExecution().getXMLElement(
				root);
		rootNode.addChild(fieldGroupNode);
		return rootNode;
	}
}
