/*
 * Defines a tree folder that groups enumeration elements and nested folders, built either empty or
 * from imported XML. Its detail panel is an EnumFolderDPSection, and its context menu covers
 * navigation, creating enumerations or subfolders, cut/copy/paste, sorting, deleting and renaming.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.sections.EnumFolderDPSection;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

public class EnumFolderElement extends DOMFolderNode
{
	private static final long serialVersionUID = 1117165053954367278L;
	/**
	 * One shared configuration, used by the new-node menu of every folder of this type, that
	 * creates subfolders labelled "Ordner" with the folder symbol.
	 */
	static DOMUserActions.NewNodeConfiguration newFolderConfig = new DOMUserActions.NewNodeConfiguration<EnumFolderElement>(EnumFolderElement.class,
		(Data) UIText.DE("Ordner"), Symbol.FOLDER_16);

	/**
	 * Default constructor.
	 */
	public EnumFolderElement()
	{
		super();
	}

	/**
	 * Constructor for import
	 *
	 * @param importExportHandler The Import/Export Handler
	 * @param element             The XML info, NOT null
	 */
	public EnumFolderElement(DOMImportExportHandler importExportHandler, LNElement element)
	{
		super(importExportHandler, element);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model,
		boolean tabbed, DOMGUIController.Mode mode,
		DOMGUIController.Options... options)
	{
		// The tabbed flag and the options are not passed on; only the context, model and mode
		// reach the section.
		return new EnumFolderDPSection(uiContext, model, mode);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection dpPanel)
	{
		UserActionList list = new UserActionList();
		list.add(new DOMUserActions.AsRootUserAction(dpPanel, this, false));
		list.add(new DOMUserActions.OneFolderUpUserAction(dpPanel, false));
		list.addSeparator();
		// The menu offers the enumeration entry, a separator, then the folder entry;
		// newElementConfig carries a false dimension-reference flag, so it creates plain
		// enumerations, not reference dimensions.
		list.addChildren(new DOMUserActions.NewNodeUserActionList(dpPanel, this, EnumElement.newElementConfig,
			DOMUserActions.NewNodeConfiguration.SEPARATOR, EnumFolderElement.newFolderConfig));
		list.add(new DOMUserActions.CutOrCopyNodeUserAction(dpPanel, this, true));
		list.add(new DOMUserActions.CutOrCopyNodeUserAction(dpPanel, this, false));
		// Paste accepts only EnumElement and EnumFolderElement nodes, so no other node type can be
		// pasted into this folder.
		list.add(new DOMUserActions.PasteUserAction(dpPanel, this, EnumElement.class, EnumFolderElement.class));
		list.add(new DOMUserActions.SortChildrenUserAction(dpPanel, this));
		list.add(new DOMUserActions.DeleteNodeUserAction(dpPanel, this));
		list.addSeparator();
		list.add(new DOMUserActions.RenameUserAction(dpPanel, this));
		return list;
	}
}
