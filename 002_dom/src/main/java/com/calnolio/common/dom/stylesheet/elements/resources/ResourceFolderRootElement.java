/*
 * Defines the top-level resource folder, shown as "Ressourcen", under which resource
 * configurations and resource folders are created. Its context menu comes from the shared
 * root-folder helper, which is given a new-node list and the set of classes that may be pasted.
 * That list offers the same choices as ResourceFolderElement, and the paste classes cover the same
 * five types.
 */
package com.calnolio.common.dom.stylesheet.elements.resources;

import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.stylesheet.elements.resources.border.BorderConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.color.ColorConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.font.FontConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.GradientConfigElement;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.i18n.UIName;
import ln.xml.LNElement;

public class ResourceFolderRootElement extends AbstractDOMRootFolderNode
{
	public ResourceFolderRootElement()
	{
		// Display name used when a new root folder is created; the import constructor takes its
		// values from the XML element instead.
		super(UIName.DE("Ressourcen"));
	}

	public ResourceFolderRootElement(DOMImportExportHandler importExportHandler, LNElement elementToImport)
	{
		super(importExportHandler, elementToImport);
	}

	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection parent)
	{
		// The class array lists the node types that may be pasted under the root. It holds the
		// same types as ResourceFolderElement's paste action, in a different order.
		return defaultDOMRootFolderNodeUserActionList(parent, this, null,
				new DOMUserActions.NewNodeUserActionList(parent, this, ColorConfigElement.NEW_NODE_CONFIGURATION, FontConfigElement.NEW_NODE_CONFIGURATION,
						BorderConfigElement.NEW_NODE_CONFIGURATION, GradientConfigElement.NEW_NODE_CONFIGURATION, DOMUserActions.NewNodeConfiguration.SEPARATOR, ResourceFolderElement.NEW_NODE_CONFIGURATION),
				new Class[] { ColorConfigElement.class, FontConfigElement.class, BorderConfigElement.class, ResourceFolderElement.class, GradientConfigElement.class });
	}
}
