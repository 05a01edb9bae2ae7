package com.calnolio.common.dom.repository.elements.root;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.repository.elements.DataStructureElement;
import com.calnolio.common.dom.repository.elements.RoleElement;
import com.calnolio.common.dom.repository.elements.resource.BaseResourceElement;
import com.calnolio.common.dom.repository.util.RepositoryUserActionsUtil;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.Iterator;

import ln.base_data.i18n.UIName;
import ln.base_util.IteratorUtil;
import ln.xml.LNElement;

/**
 * Root folder of the repository tree whose child nodes are IMDB schemas, IMDB modules, data
 * structures, resources, roles and nested REST folders.
 */
public class RepositoryRESTRootFolder extends AbstractDOMRootFolderNode {
/**
 * Constructor.
 */
public RepositoryRESTRootFolder() {
	super(UIName.DE("IMDB"));
}

/**
 * Constructor.
 * @param importExportHandler the import/export handler
 * @param node the LNElement  
 */
public RepositoryRESTRootFolder(DOMImportExportHandler importExportHandler, LNElement node) {
	super(importExportHandler, node);
}

/**
 * Returns an iterator over all IMDBModuleElements within this REST Folder.
 * @return an iterator over all IMDBModuleElements within this REST Folder.
 */
public Iterator<IMDBModuleElement> getIMDBModuleElements() {
	// The filter returns null for every node that is not an IMDBModuleElement, so only module
	// elements are yielded; the walk covers the whole subtree from getTreeIterator, not just
	// direct children.
	return new IteratorUtil.TypeFilterIterator<IMDBModuleElement,AbstractDOMNode>(getTreeIterator()) {
		@Override
		public IMDBModuleElement filter(AbstractDOMNode node) {
			return node instanceof IMDBModuleElement ? (IMDBModuleElement) node : null;
		}
	};
}

/**
 * Returns an iterator over all IMDBSchemaElements within this REST Folder.
 * @return an iterator over all IMDBSchemaElements within this REST Folder.
 */
public Iterator<IMDBSchemaElement> getIMDBSchemaElements() {
	// Same filtering as for modules: non-schema nodes map to null and are skipped, so an empty
	// subtree gives an empty iterator.
	return new IteratorUtil.TypeFilterIterator<IMDBSchemaElement,AbstractDOMNode>(getTreeIterator()) {
		@Override
		public IMDBSchemaElement filter(AbstractDOMNode node) {
			return node instanceof IMDBSchemaElement ? (IMDBSchemaElement) node : null;
		}
	};
}

/**
 * The folder is shown only while the SCRIPT_REST feature preview is activated.
 */
@Override
public boolean isVisible() {
	return FeaturePreviewKey.SCRIPT_REST.isActivated();
}

/**
 * The order of the configurations below is the order of the "new" menu entries, with separators
 * grouping roles and nested folders apart from the content types.
 */
@Override
protected UserActionList getUserActionList(DOMExplorerDetailSection section) {
	UserActionList actions = new UserActionList();
	
	// create user action for creating a new element
	actions.addChildren(new DOMUserActions.NewNodeUserActionList(
		section,
		this,
		IMDBSchemaElement.CONFIG,
		IMDBModuleElement.CONFIG,
		DataStructureElement.NEW_NODE_CONFIG,
		BaseResourceElement.NEW_NODE_CONFIG,
		DOMUserActions.NewNodeConfiguration.SEPARATOR,
		RoleElement.NEW_NODE_CONFIG, 
		DOMUserActions.NewNodeConfiguration.SEPARATOR,
		RepositoryRESTFolder.NEW_NODE_CONFIG));
	
	// The class list passed here should match the creatable types above so the default root folder
	// actions cover the same element kinds.
	actions.addSeparator();
	
	// add default root folder actions
	actions.addAll(RepositoryUserActionsUtil.getDefaultRootFolderUserActionList(section, this,
		IMDBSchemaElement.class, IMDBModuleElement.class, DataStructureElement.class, BaseResourceElement.class, RoleElement.class,
		RepositoryRESTFolder.class));
	
	return actions;
}
}
