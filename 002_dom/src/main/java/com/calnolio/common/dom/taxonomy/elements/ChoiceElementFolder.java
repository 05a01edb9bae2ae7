/*
 * A folder node inside an enumeration tree that groups ChoiceElement nodes and further subfolders.
 * Its action menu lets the user create either kind of child, and pasting accepts only those two
 * classes.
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
import com.calnolio.common.dom.taxonomy.sections.DefaultLNTaxFolderDPSection;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

/**
 * A class to represent a folder in an enumeration.<br>
 *
 */
public class ChoiceElementFolder extends DOMFolderNode
{
	private static final long serialVersionUID = 3920480560893630644L;
	/**
	 * Shared configuration for creating subfolders, used as the second entry of the new-node menu.
	 */
	static DOMUserActions.NewNodeConfiguration newNodeConfiguration = new DOMUserActions.NewNodeConfiguration<ChoiceElementFolder>(
			ChoiceElementFolder.class, (Data) UIText.DE("Ordner"), Symbol.FOLDER_16);

	/**
	 * Default constructor.
	 */
	public ChoiceElementFolder()
	{
	}

	/**
	 * Constructor used when importing from XML.
	 *
	 * @param importer
	 *          Import export handler.
	 * @param xml
	 *          XML element
	 */
	public ChoiceElementFolder(final DOMImportExportHandler importer, final LNElement xml)
	{
		super(importer, xml);
	}

	@Override
	public DOMDPSection createDOMDPSection(final DOMUIContext context, final DOMDPSectionModel model, boolean tabbed,
			final DOMGUIController.Mode source, final DOMGUIController.Options... options)
	{
		// Uses the generic folder detail section; the tabbed flag is ignored.
		return new DefaultLNTaxFolderDPSection(context, model, source, options);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected UserActionList getUserActionList(final DOMExplorerDetailSection ednSection)
	{
		final UserActionList lUAList = new UserActionList();
		lUAList.add(new DOMUserActions.AsRootUserAction(ednSection, this, false));
		lUAList.add(new DOMUserActions.OneFolderUpUserAction(ednSection, false));
		lUAList.addSeparator();
		// The new-node submenu lists a choice element first, then a separator, then a subfolder.
		// The choice element configuration is created on each call so that it holds the current UI
		// context.
		lUAList.addChildren(new DOMUserActions.NewNodeUserActionList(ednSection, this,
				new ChoiceElement.NewChoiceElementNodeConfiguration(ednSection.getUIContext()),
				DOMUserActions.NewNodeConfiguration.SEPARATOR, newNodeConfiguration));
		lUAList.add(new DOMUserActions.CutOrCopyNodeUserAction(ednSection, this, true));
		lUAList.add(new DOMUserActions.CutOrCopyNodeUserAction(ednSection, this, false));
		// Restricts what can be pasted into this folder to choice elements and folders of this
		// type.
		lUAList.add(new DOMUserActions.PasteUserAction(ednSection, this, ChoiceElement.class, ChoiceElementFolder.class));
		lUAList.add(new DOMUserActions.SortChildrenUserAction(ednSection, this));
		lUAList.add(new DOMUserActions.DeleteNodeUserAction(ednSection, this));
		lUAList.addSeparator();
		lUAList.add(new DOMUserActions.RenameUserAction(ednSection, this));

		return lUAList;
	}

}
