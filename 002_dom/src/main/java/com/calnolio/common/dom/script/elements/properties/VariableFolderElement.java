/*
 * Folder node that groups variables, plus static helpers also used by the variable root folder to
 * build the "new node" menu and the list of classes allowed for paste.
 * getSupportedNewNodeConfigurations assembles the creation entries in a fixed order. Both paste
 * helpers go through buildPasteSupportedClasses, which varies only in the optional panel class.
 * The instance action menu calls these helpers with forScript false and this class's own folder
 * configuration.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.Dashboard;
import com.calnolio.common.dom.dashboard.elements.ui.DashboardContainerElement;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.LNPanelElement;
import com.calnolio.common.dom.dashboard.elements.ui.SceneElement;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.Nullable;

/**
 * DOM node for variable folders.
 */
public class VariableFolderElement extends DOMFolderNode {

	/**
	 * Creation entry for a new folder of this class. It is passed in as newFolderConfiguration so
	 * the folder entry appears last in the menu.
	 */
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION =
		new DOMUserActions.NewNodeConfiguration<VariableFolderElement>(VariableFolderElement.class, (Data) UIText.DE("Ordner"),
																									 Symbol.FOLDER_16);

	/**
	 * Entries come in this order. When forScript is true: a container entry unless the target is a
	 * root folder, then a scene entry. After that: input field, script table, separator, a "Java"
	 * submenu with map, set and list, separator, and the given folder entry. For example,
	 * forScript false gives 6 entries, and forScript true with a non-root target gives 8.
	 */
	public static DOMUserActions.NewNodeUserActionListEntry[] getSupportedNewNodeConfigurations(DOMExplorerDetailSection detailSection,
                                                                                               AbstractDOMNode targetNode,
                                                                                               boolean forScript,
                                                                                               DOMUserActions.NewNodeConfiguration newFolderConfiguration) {
		List<DOMUserActions.NewNodeUserActionListEntry> configurations =
			new ArrayList<DOMUserActions.NewNodeUserActionListEntry>();
		if (forScript) {
			// A root folder target gets no container entry. Otherwise a dashboard-rooted tree gets
			// the dashboard container and any other tree gets the panel.
			if (!(targetNode instanceof AbstractDOMRootFolderNode)) {
				configurations.add(targetNode.getDOMRootNode() instanceof Dashboard ?
					DashboardContainerElement.NEW_NODE_CONFIG :
					LNPanelElement.NEW_NODE_CONFIG);
			}
			configurations.add(SceneElement.NEW_NODE_CONFIG);
		}
		configurations.add(InputFieldElement.NEW_NODE_CONFIG);
		configurations.add(ScriptTableElement.NEW_NODE_CONFIG);
		configurations.add(DOMUserActions.NewNodeConfiguration.SEPARATOR);
		configurations.add(new DOMUserActions.NodeUserActionList(UIText.DE("Java"), null,
																														 detailSection, targetNode,
																														 MapElement.NEW_NODE_CONFIGURATION,
																														 SetElement.NEW_NODE_CONFIGURATION,
																														 ListElement.NEW_NODE_CONFIGURATION));
		configurations.add(DOMUserActions.NewNodeConfiguration.SEPARATOR);
		configurations.add(newFolderConfiguration);

		return configurations.toArray(new DOMUserActions.NewNodeUserActionListEntry[configurations.size()]);
	}


	/**
	 * Only the dashboard case allows pasting LNPanelElement. Otherwise the list starts at
	 * InputFieldElement.
	 */
	public static Class<? extends AbstractDOMNode>[] getPasteSupportedClasses(boolean isForDashboard,
																																						Class<? extends AbstractDOMNode> folderElementCls) {

    return buildPasteSupportedClasses(isForDashboard ? LNPanelElement.class : null, folderElementCls);
	}


	/**
	 * SceneElement is passed as the panel class, so pasting into the script root accepts scenes in
	 * first position.
	 */
	public static Class<? extends AbstractDOMNode>[] getPasteSupportedClassesForScriptRootElementUI(Class<? extends AbstractDOMNode> folderElementCls) {

    return buildPasteSupportedClasses(SceneElement.class, folderElementCls);
	}


	/**
	 * The result is the optional panel class, then InputFieldElement, ScriptTableElement,
	 * PropertyElement and the given folder class. A null panel class is simply left out.
	 */
	private static Class<? extends AbstractDOMNode>[] buildPasteSupportedClasses(@Nullable Class<? extends LNPanelElement> panelElementCls,
																																				Class<? extends AbstractDOMNode> folderElementCls) {

    List<Class<? extends AbstractDOMNode>> classList =
			new ArrayList<Class<? extends AbstractDOMNode>>();

		if(panelElementCls != null) {
      classList.add(panelElementCls);
		}
		classList.add(InputFieldElement.class);
		classList.add(ScriptTableElement.class);
		classList.add(PropertyElement.class);
		classList.add(folderElementCls);

		// The raw Class array is converted unchecked to the generic array type. Only
		// AbstractDOMNode subclasses are added above.
		return classList.toArray(new Class[classList.size()]);
	}


	/**
	 * Constructor used for de-serialisation.
	 *
	 * @param importExportHandler The import/export handler.
	 * @param root                The XML element of the dom node to deserialize.
	 */
	public VariableFolderElement(DOMImportExportHandler importExportHandler, LNElement root) {
		super(importExportHandler, root);
	}


	/**
	 * Constructor for programmatic creation, relying on DOMFolderNode's no-argument constructor.
	 */
	public VariableFolderElement() {
	}


	/**
	 * The menu offers a new-node submenu (forScript false, so no container or scene entries), two
	 * cut/copy actions, paste limited to the non-dashboard classes with this folder class, sort,
	 * delete and rename. Separators group these actions.
	 */
	@Override
	protected UserActionList getUserActionList(DOMExplorerDetailSection detailSection) {
		UserActionList uaList = new UserActionList();

		uaList.addChildren(new DOMUserActions.NewNodeUserActionList(detailSection, this,
																															 getSupportedNewNodeConfigurations(
																																 detailSection, this, false,
																																 NEW_NODE_CONFIGURATION)));
		uaList.addSeparator();

		// The two entries differ only in their boolean flag, giving the cut and copy variants of
		// the same action.
		uaList.add(new DOMUserActions.CutOrCopyNodeUserAction(detailSection, this, true));
		uaList.add(new DOMUserActions.CutOrCopyNodeUserAction(detailSection, this, false));
		uaList.add(new DOMUserActions.PasteUserAction(detailSection, this,
																									getPasteSupportedClasses(false,
																																					 VariableFolderElement.class)));
		uaList.add(new DOMUserActions.SortChildrenUserAction(detailSection, this));
		uaList.add(new DOMUserActions.DeleteNodeUserAction(detailSection, this));
		uaList.addSeparator();
		uaList.add(new DOMUserActions.RenameUserAction(detailSection, this));

		return uaList;
	}
}
