/*
 * Builds in-memory trees of RepositoryTypeTreeNode folders and wrapped DOM nodes, and hands each
 * tree to a RepositoryTypeTreeSelectionField. Each public factory pairs its own tree with a
 * validator that throws a SelectionException for a disallowed pick. Repository content is found
 * below the RepositoryRESTRootFolder of the DOM root in one of two ways: filterTypeNodes lazily
 * yields only the nodes of one RepositoryTypeFilter kind, and addNodeToTree recursively copies the
 * subtree. Folders are created with their parent and then appended to it, so children appear in
 * the order the builder methods run. Static data types come from ParameterDataType per
 * ParameterCategory rather than from the DOM.
 */
package com.calnolio.common.dom.repository.util.fieldtypewrapper;

import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDataTypeElement;
import com.calnolio.common.dom.repository.elements.AbstractURIPathSegmentResourceElement;
import com.calnolio.common.dom.repository.elements.DataStructureElement;
import com.calnolio.common.dom.repository.elements.EnumElement;
import com.calnolio.common.dom.repository.elements.resource.AbstractResourceElement;
import com.calnolio.common.dom.repository.elements.resource.BaseResourceElement;
import com.calnolio.common.dom.repository.elements.resource.RepositoryResourceElement;
import com.calnolio.common.dom.repository.elements.resource.ServiceElement;
import com.calnolio.common.dom.repository.elements.root.RepositoryRESTRootFolder;
import com.calnolio.common.dom.repository.util.URIUtil;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIText;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;

import org.jetbrains.annotations.NotNull;

/**
 * Factory methods for selection fields over the nodes of a {@link RepositoryRESTRootFolder},
 * e.g. {@link UserDefinedDataTypeElement}s, enums or resources.
 */

public abstract class RepositoryTypeFieldUtil
{
	/**
	 * Selects which DOM node classes filterTypeNodes lets through. The accepted classes for each
	 * constant are fixed in its switch; for example, ABSTRACT_RESOURCE keeps only
	 * BaseResourceElement instances.
	 */
	private enum RepositoryTypeFilter
	{
		ABSTRACT_RESOURCE,
		REPOSITORY_RESOURCE_AND_SERVICE,
		ABSTRACT_AND_REPOSITORY_RESOURCE,
		DATA_STRUCTURE,
		ENUM;
	}

	/**
	 * Mirrors the whole REST root subtree and then appends the static and user-defined type
	 * folders under one root folder. The caller's validator decides which picks are allowed, and a
	 * null validator lets every non-empty selection pass.
	 */
	public static TreeSelectionField createRepositoryAllTypesSelectionField(AbstractDOMNode currentNode, RepositoryTypeTreeSelectionField.Validator validator)
	{
		final RepositoryRESTRootFolder restRootFolder = currentNode.getDOMRootNode().getChildByClassType(RepositoryRESTRootFolder.class);
		RepositoryTypeFolderNode rootFieldNode = createFieldTypesTree(restRootFolder);
		return new RepositoryTypeTreeSelectionField(rootFieldNode, validator);
	}

	/**
	 * Offers a flat list of every BaseResourceElement under the repository root folder returned by
	 * URIUtil, all placed directly below one top-level folder.
	 */
	public static TreeSelectionField createAbstractResourcesSelectionField(AbstractDOMNode currentNode, RepositoryTypeTreeSelectionField.Validator validator)
	{
		final RepositoryRESTRootFolder repositoryRootFolder = URIUtil.getRepositoryRootFolder(currentNode);
		RepositoryTypeFolderNode rootFolderNode = createAbstractResourcesNode(repositoryRootFolder);
		return new RepositoryTypeTreeSelectionField(rootFolderNode, validator);
	}

	public static TreeSelectionField createDataTypesAndEnumsSelectionField(AbstractDOMNode currentNode)
	{
		// The wrapper around currentNode serves only as the folder's parent reference: it is not
		// added to the tree, and the field receives rootFolder as its root, holding the static
		// type folder first and the enum folder second.
		RepositoryTypeFieldNodeWrapper rootNode = new RepositoryTypeFieldNodeWrapper(new RepositoryDefinedFieldNode(currentNode), null);
		RepositoryTypeFolderNode rootFolder = new RepositoryTypeFolderNode(UIText.DE("Datentypen und Aufzählungen"), rootNode);

		addStaticDataTypes(rootFolder);
		RepositoryRESTRootFolder restRootFolder = currentNode.getDOMRootNode().getChildByClassType(RepositoryRESTRootFolder.class);
		addEnumTypes(rootFolder, restRootFolder);
 
		// Only wrappers whose delegate element is a DataType are accepted. An EnumElement
		// selection throws its own pending message, and anything else, such as a folder, falls
		// through to the generic message.
		return new RepositoryTypeTreeSelectionField(rootFolder, (RepositoryTypeTreeSelectionField.Validator)(TreeSelectionFieldTreePath treePath) ->
		{
			boolean valid = false;
			Object selectedObject = treePath.getTreePath().getLastPathComponent();
			if (selectedObject instanceof RepositoryTypeFieldNodeWrapper)
			{
				if (((RepositoryTypeFieldNodeWrapper) selectedObject).getDelegateNode().getDelegateElement() instanceof DataType)
				{
					valid = true;
				}
				else if (((RepositoryTypeFieldNodeWrapper) selectedObject).getDelegateNode().getDelegateElement() instanceof EnumElement)
				{
					throw new SelectionException((Data) UIText.DE("[PENDING] Aufzählungen können hier noch nicht gewählt werden - bitte Wert für Konstante klären!"));
				}
			}
			if (!valid)
			{
				throw new SelectionException((Data) UIText.DE("Bitte wählen Sie einen Datentyp oder eine Aufzählung!"));
			}
		});
	}

	/**
	 * Lists every resource that extends currentBaseResource, directly or through a chain of base
	 * resources, under one folder. That folder's parent is a wrapper of currentBaseResource, and
	 * this wrapper is the tree root.
	 */
	public static TreeSelectionField createAllSubResourcesSelectionField(@NotNull BaseResourceElement currentBaseResource)
	{
		RepositoryTypeFieldNodeWrapper rootNode = new RepositoryTypeFieldNodeWrapper(new RepositoryDefinedFieldNode(currentBaseResource), null);

		RepositoryTypeFolderNode extendingResourcesFolder = new RepositoryTypeFolderNode(UIText.DE("Erweiternde Ressourcen"), rootNode);

		//calculate all sub resources
		List<AbstractResourceElement> allSubResources = calculateAllSubResources(currentBaseResource);
		// Each sub resource becomes a leaf wrapper, in the order calculateAllSubResources returns
		// them, which follows the filtered walk of the REST root.
		for (AbstractResourceElement subRessource : allSubResources)
		{
			RepositoryTypeFieldNodeWrapper fieldNode = new RepositoryTypeFieldNodeWrapper(new RepositoryDefinedFieldNode(subRessource),
					extendingResourcesFolder);
			extendingResourcesFolder.addChild(fieldNode);
		}

		rootNode.addChild(extendingResourcesFolder);
		// A selection is valid only if it wraps an AbstractResourceElement. A path-segment
		// resource that is not activated is rejected with its own inactive message, while folders
		// and other nodes get the generic message.
		TreeSelectionField root = new RepositoryTypeTreeSelectionField(rootNode, (RepositoryTypeTreeSelectionField.Validator) (TreeSelectionFieldTreePath treePath) ->
		{
			Object selectedObject = treePath.getTreePath().getLastPathComponent();
			boolean valid = (selectedObject instanceof RepositoryTypeFieldNodeWrapper)
				&& (((RepositoryTypeFieldNodeWrapper) selectedObject).getDelegateNode().getDelegateElement() instanceof AbstractResourceElement);

			if (valid)
			{
				Object objectOfSelection = ((RepositoryTypeFieldNodeWrapper) selectedObject).getDelegateNode().getDelegateElement();
				if (objectOfSelection instanceof AbstractURIPathSegmentResourceElement
					&& !((AbstractURIPathSegmentResourceElement) objectOfSelection).isActivated())
				{
					//there is a selection but it is not activated --> raise exception with Error message
					throw new SelectionException(AbstractURIPathSegmentResourceElement.getInactiveErrorMessage((AbstractURIPathSegmentResourceElement) objectOfSelection));
				}
				return;
			}

			throw new SelectionException((Data) UIText.DE("Bitte wählen Sie eine Ressource oder ein Interface!"));
		});
		// The field constructor switches expand-all off after its model switched it on, so it is
		// switched on again here for this field alone.
		root.setExpandAllOnPopupShow(true);

		return root;
	}

	/**
	 * Returns a list of all sub resources ({@link AbstractResourceElement}s) contained in the {@link RepositoryRESTRootFolder <code>RestRoot</code>} that
	 * extend the given {@link AbstractResourceElement <code>abstractResourceElement</code>}. Null-Check has to be done outside this method
	 * 
	 * @param abstractResourceElement
	 *        the resource whose sub resources are searched
	 * 
	 * @return a list of all subResources. If no subResources could be found an empty list is returned.
	 */
	public static List<AbstractResourceElement> calculateAllSubResources(@NotNull AbstractResourceElement abstractResourceElement)
	{
		// Without a DOM root there is no REST root to search, so the immutable list from
		// Collections.emptyList is returned and callers must not add to it.
		if (abstractResourceElement.getDOMRootNode() != null)
		{
			final RepositoryRESTRootFolder restRootFolder = abstractResourceElement.getDOMRootNode()
				.getChildByClassType(RepositoryRESTRootFolder.class);
			// Only RepositoryResourceElement and BaseResourceElement nodes are candidates. Each
			// one is kept if abstractResourceElement appears anywhere in its chain of base
			// resources.
			Iterator<AbstractDOMNode> filterIterator = filterTypeNodes(restRootFolder, RepositoryTypeFilter.ABSTRACT_AND_REPOSITORY_RESOURCE);

			List<AbstractResourceElement> dependencyEntitiesInRestRootFolder = new ArrayList<AbstractResourceElement>();

			while (filterIterator.hasNext())
			{
				AbstractResourceElement resourceElement = (AbstractResourceElement) filterIterator.next(); //casted element should be an AbstractResourceElement unless there is an error in the filtering methods

				// Example: R has base B1, and B1 has base B0. A call for B0 keeps both R and B1,
				// because containsSubResource also follows B1's own bases; a call for R keeps
				// neither.
				if (containsSubResource(resourceElement, abstractResourceElement))
				{
					dependencyEntitiesInRestRootFolder.add(resourceElement);
				}
			}

			return dependencyEntitiesInRestRootFolder;
		}
		// Return empty list if hierarchy root is null
		return Collections.emptyList();
	}

	/**
	 * Depth-first search through the base resources of searchedAbstractResource, comparing by
	 * identity. It stops at the first hit and returns false when the base list is empty.
	 */
	private static boolean containsSubResource(AbstractResourceElement searchedAbstractResource, AbstractResourceElement abstractResourceElement)
	{
		List<BaseResourceElement> baseRessourceList = searchedAbstractResource.getBaseResourceElementsList();
		boolean result = false;

		for (BaseResourceElement baseRessource : baseRessourceList)
		{
			result = (baseRessource == abstractResourceElement || containsSubResource(baseRessource, abstractResourceElement)) ? true : false;
			if (result)
			{
				break;
			}
		}

		return result;
	}

	/**
	 * A category for which ParameterDataType returns null yields an empty list, so its folder is
	 * still created but stays empty.
	 */
	private static List<RepositoryStaticDataTypeFieldNode> createStaticDataTypeNodes(ParameterCategory category)
	{
		final List<RepositoryStaticDataTypeFieldNode> ret = new ArrayList<>();

		final List<DataType> dataTypes = ParameterDataType.getDataTypes(category);
		if (dataTypes != null)
		{
			for (DataType dataType : dataTypes)
			{
				ret.add(new RepositoryStaticDataTypeFieldNode(dataType));
			}
		}
		return ret;
	}

	/**
	 * Filters all {@code restRoot} descendants and returns them if they are an instance of a class given in {@code repositoryType}.
	 * 
	 * @param repositoryType
	 *        The filter, e.g. if 'ABSTRACT_RESOURCE' only {@link BaseResourceElement}s are returned
	 * @return
	 *        returns an iterator over the filtered nodes.
	 */
	@SuppressWarnings(value =
		{ "unchecked", "rawtypes" })
	private static Iterator<AbstractDOMNode> filterTypeNodes(RepositoryRESTRootFolder restRoot, final RepositoryTypeFilter repositoryType)
	{
		// Walks the DOM tree from restRoot through each node's getChildren. The walk is lazy, so
		// nodes are tested by accept only as the caller advances the returned iterator.
		Iterator<AbstractDOMNode> restRootIterator = IteratorUtil.getTreeIterator(new Tree<AbstractDOMNode>()
		{

			@Override
			public AbstractDOMNode getRoot()
			{
				return restRoot;
			}

			@Override
			public Iterator<? extends AbstractDOMNode> getChildren(AbstractDOMNode node)
			{
				return node.getChildren().iterator();
			}

		});

		return new IteratorUtil.FilterIterator<AbstractDOMNode>(restRootIterator)
		{
			@Override
			public boolean accept(AbstractDOMNode element) throws IllegalArgumentException
			{
				switch (repositoryType)
				{
					case ABSTRACT_RESOURCE:
					{
						return (element instanceof BaseResourceElement);
					}
					case REPOSITORY_RESOURCE_AND_SERVICE:
					{
						return (element instanceof RepositoryResourceElement || element instanceof ServiceElement);
					}
					case ABSTRACT_AND_REPOSITORY_RESOURCE:
					{
						return (element instanceof RepositoryResourceElement || element instanceof BaseResourceElement);
					}
					case DATA_STRUCTURE:
					{
						return element instanceof DataStructureElement;
					}
					case ENUM:
					{
						return element instanceof EnumElement;
					}
					default:
					{
						throw new IllegalArgumentException("invalid type: " + repositoryType);
					}
				}
			}
		};
	}

	/**
	 * Top-level children appear in this order: the mirrored REST subtree, then the static types,
	 * then the user-defined types.
	 */
	private static RepositoryTypeFolderNode createFieldTypesTree(AbstractDOMNode rootNode)
	{
		RepositoryTypeFolderNode rootFolder = new RepositoryTypeFolderNode(UIText.DE("Feldtypen"), null);
		addNodeToTree(rootNode, rootFolder);
		addStaticDataTypes(rootFolder);
		addUserDefinedTypes(rootNode, rootFolder);

		return rootFolder;
	}

	private static void addNodeToTree(AbstractDOMNode treeNode, RepositoryTypeTreeNode parent)
	{
		// Repository types (data structures, resources and enums) become selectable wrappers, and
		// their children are mirrored beneath them. Any other node with children becomes a folder
		// labelled by its toString and symbol, and any other leaf node is dropped, so childless
		// containers never appear.
		if (treeNode instanceof DataStructureElement || treeNode instanceof AbstractResourceElement || treeNode instanceof EnumElement)
		{
			RepositoryTypeFieldNodeWrapper childNode = new RepositoryTypeFieldNodeWrapper(new RepositoryDefinedFieldNode(treeNode), parent);
			parent.addChild(childNode);
			for (AbstractDOMNode childElement : treeNode.getChildren())
			{
				addNodeToTree(childElement, childNode);
			}
		}
		else if (!treeNode.getChildren().isEmpty())
		{
			RepositoryTypeFolderNode folder = new RepositoryTypeFolderNode(UIText.GLOBAL(treeNode.toString()), treeNode.getSymbol(), parent);
			parent.addChild(folder);
			for (AbstractDOMNode childElement : treeNode.getChildren())
			{
				addNodeToTree(childElement, folder);
			}
		}
	}

	private static void addStaticDataTypes(RepositoryTypeFolderNode rootFolder)
	{
		RepositoryTypeFolderNode staticTypeFolder = new RepositoryTypeFolderNode(UIText.DE("Statische Datentypen"), rootFolder);
		rootFolder.addChild(staticTypeFolder);
		// Every category except NONE gets its own folder, labelled by the category name, in the
		// order of ParameterCategory.values().
		for (ParameterCategory category : ParameterCategory.values())
		{
			if (category == ParameterCategory.NONE)
			{
				continue;
			}

			RepositoryTypeFolderNode categoryFolder = new RepositoryTypeFolderNode(category.getName(),
					staticTypeFolder);
			staticTypeFolder.addChild(categoryFolder);

			for (RepositoryStaticDataTypeFieldNode staticChildNode : createStaticDataTypeNodes(category))
			{
				categoryFolder.addChild(new RepositoryTypeFieldNodeWrapper(staticChildNode, categoryFolder));
			}
		}
	}

	/**
	 * Enums are listed flat under one folder, regardless of where they sit in the REST tree.
	 */
	private static void addEnumTypes(RepositoryTypeFolderNode rootFolder, RepositoryRESTRootFolder restRootFolder)
	{
		RepositoryTypeFolderNode enumTypeFolder = new RepositoryTypeFolderNode(UIText.DE("Aufzählungen"), rootFolder);
		rootFolder.addChild(enumTypeFolder);

		Iterator<AbstractDOMNode> enumIterators = filterTypeNodes(restRootFolder, RepositoryTypeFilter.ENUM);
		while (enumIterators.hasNext())
		{
			AbstractDOMNode enumNode = enumIterators.next();
			if (enumNode instanceof EnumElement)
			{
				enumTypeFolder.addChild(new RepositoryTypeFieldNodeWrapper(new RepositoryDefinedFieldNode(enumNode), enumTypeFolder));
			}
		}
	}

	private static List<UserDefinedDataTypeElement> collectUserDefinedDataTypes(AbstractDOMNode rootElement)
	{
		List<UserDefinedDataTypeElement> userDefinedDataTypes = new ArrayList<>();
		// Scans the whole DOM tree from its root, not only the REST root folder, so user-defined
		// types anywhere in the document are collected, in iteration order.
		Iterator<AbstractDOMNode> rootElementChildren = rootElement.getDOMRootNode().getTreeIterator();

		while (rootElementChildren.hasNext())
		{
			// add all UserDefinedDataTypeElements to the list
			AbstractDOMNode child = rootElementChildren.next();
			if (child instanceof UserDefinedDataTypeElement)
			{
				userDefinedDataTypes.add((UserDefinedDataTypeElement) child);
			}
		}
		return userDefinedDataTypes;
	}

	private static void addUserDefinedTypes(AbstractDOMNode rootNode, RepositoryTypeFolderNode rootFolder)
	{
		RepositoryTypeFolderNode userDefinedFolder = new RepositoryTypeFolderNode(UIText.DE("Benutzerdefinierte Datentypen"), rootFolder);
		rootFolder.addChild(userDefinedFolder);

		for (UserDefinedDataTypeElement userNode : collectUserDefinedDataTypes(rootNode.getDOMRootNode()))
		{
			userDefinedFolder.addChild(new RepositoryTypeFieldNodeWrapper(new RepositoryDefinedFieldNode(userNode), userDefinedFolder));
		}
	}

	private static RepositoryTypeFolderNode createAbstractResourcesNode(RepositoryRESTRootFolder repositoryRootFolder)
	{
		// A null parent makes this folder the tree root, so it is shown in the top-level folder
		// format.
		RepositoryTypeFolderNode rootResourceNode = new RepositoryTypeFolderNode(UIText.DE("Abstrakte Ressourcen"), null);
		List<RepositoryDefinedFieldNode> abstractResList = getAllAbstractResourcesList(repositoryRootFolder);

		for (RepositoryDefinedFieldNode elementNode : abstractResList)
		{
			RepositoryTypeFieldNodeWrapper childNode = new RepositoryTypeFieldNodeWrapper(elementNode, rootResourceNode);
			rootResourceNode.addChild(childNode);
		}
		return rootResourceNode;
	}

	/**
	 * Creates a list of all abstract resources ({@link BaseResourceElement}s).
	 * the list preserves the natural order of the nodes in the given {@link RepositoryRESTRootFolder}
	 * 
	 * @param restRootFolder
	 *        the {@link RepositoryRESTRootFolder}, containing all our resources
	 * @return
	 *        a list of all abstract resources, returns an empty list if there are no abstract resources
	 */
	public static List<RepositoryDefinedFieldNode> getAllAbstractResourcesList(RepositoryRESTRootFolder restRootFolder)
	{
		// The returned nodes are new RepositoryDefinedFieldNode objects without tree wrappers;
		// createAbstractResourcesNode wraps them itself.
		Iterator<AbstractDOMNode> restRootIteratorForFilteredNodes = filterTypeNodes(restRootFolder, RepositoryTypeFilter.ABSTRACT_RESOURCE);
		List<RepositoryDefinedFieldNode> abstractResourceList = new ArrayList<>();

		while (restRootIteratorForFilteredNodes.hasNext())
		{
			abstractResourceList.add(new RepositoryDefinedFieldNode(restRootIteratorForFilteredNodes.next()));
		}

		return abstractResourceList;
	}
}
