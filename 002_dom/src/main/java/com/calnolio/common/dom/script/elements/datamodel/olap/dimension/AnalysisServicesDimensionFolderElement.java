/*
 * A folder node that groups attributes, attribute hierarchies and subfolders inside a dimension.
 * Its symbol is shown as disabled when the nearest activatable ancestor is deactivated. Its
 * context menu offers the same child types as the dimension but has no activate action, since a
 * folder has no activation state of its own.
 */
package com.calnolio.common.dom.script.elements.datamodel.olap.dimension;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ActivatableElement;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class AnalysisServicesDimensionFolderElement extends DOMFolderNode
{
	public AnalysisServicesDimensionFolderElement()
	{
	}


	public AnalysisServicesDimensionFolderElement(DOMImportExportHandler importExportHandler, LNElement element)
	{
		super(importExportHandler, element);
	}


	@Override
	@NotNull
	public final Symbol getSymbol()
	{
		// The parent chain is walked on each call, so the symbol follows the current ancestor's
		// activation state.
		return isParentActivated() ? super.getSymbol() : Symbol.createDisabledSymbol(super.getSymbol());
	}


	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection section)
	{
		UserActionList userActionList = new UserActionList();
		userActionList.addChildren(new DOMUserActions.NewNodeUserActionList(section, this,
				new AttributeElement.NewAttributeElementConfiguration(section.getUIContext()),
				new DOMUserActions.NewNodeConfiguration<>(AttributeHierarchyElement.class, (Data) UIText.DE("Attributhierarchie"), Symbol.ATTRIBUTE_HIERARCHY),
				DOMUserActions.NewNodeConfiguration.SEPARATOR,
				new DOMUserActions.NewNodeConfiguration<>(AnalysisServicesDimensionFolderElement.class, (Data) UIText.DE("Ordner"), Symbol.FOLDER_16)));
		userActionList.addSeparator();
		userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, true));
		userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, false));
		userActionList.add(new DOMUserActions.PasteUserAction(section, this, AttributeElement.class, AttributeHierarchyElement.class, AnalysisServicesDimensionFolderElement.class));
		userActionList.add(new DOMUserActions.SortChildrenUserAction(section, this));
		userActionList.add(new DOMUserActions.DeleteNodeUserAction(section, this));
		userActionList.addSeparator();
		userActionList.add(new DOMUserActions.RenameUserAction(section, this));
		return userActionList;
	}


	@Override
	protected void parentChanged(DOMExecutionContext context, AbstractDOMNode oldParent, AbstractDOMNode newParent)
	{
		super.parentChanged(context, oldParent, newParent);
		// nodeChanged after a move lets the symbol pick up the new ancestor's activation state.
		nodeChanged(context);
	}


	/**
	 * Climbs to the nearest ActivatableElement ancestor, passing through nested folders, and
	 * returns its flag; if no ancestor is activatable, the folder counts as activated.
	 */
	private boolean isParentActivated()
	{
		AbstractDOMNode parent = getParent();
		while (parent != null)
		{
			if (parent instanceof ActivatableElement)
				return ((ActivatableElement) parent).isActivated();
			parent = parent.getParent();
		}
		// default is activated
		return true;
	}
}
