/*
 * Models a repository resource addressed by one URI path segment, with its supported operations,
 * class-inspection validation messages and an activation flag. It can be built fresh from a
 * creating node or loaded from XML. The XML constructor restores the messages and the flag that
 * doFillXMLElement writes back out. The path segment itself is kept by a URIPathSegmentHandler,
 * while URIUtil derives the full path, the parent and the linked resources from the node tree.
 * Deactivating cascades to activatable children, suppresses all validation and grays the row. A
 * nested edit controller exposes the path and activation to the UI.
 */
package com.calnolio.common.dom.repository.elements;

import com.calnolio.base.collection.list.RList;
import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ChoosableOperationSupplementsHolder;
import com.calnolio.common.dom.base.data.OperationSupplement;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMListenerManager;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.repository.elements.resource.AbstractResourceElement;
import com.calnolio.common.dom.repository.elements.resource.DOMOperation;
import com.calnolio.common.dom.repository.util.RepositoryUserActionsUtil;
import com.calnolio.common.dom.repository.util.URIUtil;
import com.calnolio.common.dom.script.elements.ActivatableElement;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.locale.legacy.GermanStringToDataLegacy;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.URIPathSegment;
import ln.base_encode.Encodings;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import calnolio.api.rest.contract.ContainerResourceDefinition;
import calnolio.api.rest.contract.DataStructureEntriesProvider;
import calnolio.api.rest.contract.OperationType;
import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractURIPathSegmentResourceElement extends AbstractResourceElement implements DataStructureEntriesProvider, DOMResourceDefinition, ContainerResourceDefinition, ChoosableOperationSupplementsHolder, ActivatableElement
{
	/**
	 * Never null: a null argument to setClassInspectionValidationMessages clears this list in
	 * place, and a non-null one is replaced by a copy.
	 */
	private List<Data> validationMessages = new ArrayList<>();
	/**
	 * Defaults to true, both for new nodes and when the XML lacks the isActivated attribute.
	 */
	private boolean activated = true;
	private final URIPathSegmentHandler pathSegmentHandler;

	@NotNull
	public static Data getInactiveErrorMessage(AbstractURIPathSegmentResourceElement ele)
	{
		// The element's toString() fills the %1 placeholder, the same string getName() is built
		// from.
		return UIText.textDE("Die Ressource '%1' ist deaktiviert und kann daher nicht verwendet werden!").param("%1", Text.valueOf(ele.toString())).build();
	}

	public AbstractURIPathSegmentResourceElement(AbstractDOMNode createdBy)
	{
		super();
		// A new node gets its path segment handler from the node that created it, not from XML.
		this.pathSegmentHandler = new URIPathSegmentHandler(createdBy);
	}

	public AbstractURIPathSegmentResourceElement(DOMImportExportHandler importHandler, LNElement xmlElement)
	{
		super(importHandler, xmlElement);
		// The handler is built before loadFromXML runs, after the superclass has read the shared
		// XML state.
		this.pathSegmentHandler = new URIPathSegmentHandler(xmlElement);
		loadFromXML(importHandler, xmlElement);
	}

	@Override
	public String getResourceDescription()
	{
		MediaDocument doc = getDescription();
		return (doc == null) ? null : doc.getText();
	}

	@Override
	public Name getName()
	{
		return Name.valueOf(toString());
	}

	@Override
	public boolean runInWriteTransaction()
	{
		// Resource elements of this kind report that they do not need a write transaction.
		return false;
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects)
	{
		super.register(subjects);

		// Null operations are skipped. For the others, the delegate elements behind the request
		// and response nodes join the subjects set, but only when they are DOMNodeListener.Subject
		// instances, so this node is notified about the data structures its operations refer to.
		getSupportedOperations().stream().filter(operation -> operation != null).forEach(operation ->
		{
			if (operation.getRequestElementNode() != null && operation.getRequestElementNode().getDelegateElement() instanceof DOMNodeListener.Subject)
			{
				subjects.add((DOMNodeListener.Subject) operation.getRequestElementNode().getDelegateElement());
			}
			if (operation.getResponseElementNode() != null && operation.getResponseElementNode().getDelegateElement() instanceof DOMNodeListener.Subject)
			{
				subjects.add((DOMNodeListener.Subject) operation.getResponseElementNode().getDelegateElement());
			}
		});
	}

	@Override
	public EnumSet<OperationSupplement> getChoosableOperationSupplements()
	{
		return EnumSet.of(OperationSupplement.URI, OperationSupplement.URI_MULTIPLE, OperationSupplement.CONTENT);
	}

	@Override
	public void nodeKilled(DOMExecutionContext executionContext, AbstractDOMNode nodeKilled, AbstractDOMNode parent)
	{
		super.nodeKilled(executionContext, nodeKilled, parent);
		// Each operation first handles the removal itself, then any request or response still
		// pointing at the killed node is reset below.
		getSupportedOperations().forEach(operation -> operation.handleNodeKilled(nodeKilled));

		// replace all remaining references to data structure nodes that do no longer exist by empty references
		clearReferencesTo(nodeKilled, executionContext);

	}

	@Override
	public int getRowFormatID()
	{
		if (activated)
		{
			return super.getRowFormatID();
		}
		else
		{
			// A deactivated resource is drawn with the gray content format instead of the
			// inherited one.
			return Resources.FORMAT_CONTENT_GRAY;
		}
	}

	@Override
	public final ResourceDefinition getResourceDefinitionParent()
	{
		return URIUtil.getResourceParent(this);
	}

	@Override
	public URIPathSegment getURIPathSegment()
	{
		return pathSegmentHandler.getURIPathSegment();
	}

	@Override
	public final String getURIPath()
	{
		return URIUtil.getURIPath(this);
	}

	@Override
	public boolean isActivated()
	{
		return activated;
	}

	@Override
	public void setActivated(DOMUIContext uiContext, boolean activated)
	{
		if (this.activated != activated)
		{
			// nodeChanged fires only on a real change of this node's flag.
			this.activated = activated;
			nodeChanged(uiContext);
		}

		// Cascade activation towards child elements
		getChildren().stream().filter(e -> e instanceof ActivatableElement).forEach(e -> ((ActivatableElement) e).setActivated(uiContext, activated));
	}

	@Override
	public RList<ResourceDefinition> getLinkedResourceDefinitions(ResourceDefinitionRoot context)
	{
		return URIUtil.getLinkedURIs(this);
	}

	@Override
	public boolean isPasteValid(AbstractDOMNode destNode, @Nullable DOMExplorerDetailSection sectionToDrawFrom, boolean cut)
	{
		return URIUtil.isPasteValid(this, destNode, sectionToDrawFrom, cut);
	}

	public void setClassInspectionValidationMessages(List<Data> validationMessages, DOMExecutionContext executionContext)
	{
		// With null, equals is false, so the stored list is cleared and the change is reported. An
		// equal list, including empty-to-empty, causes no nodeChanged at all.
		if (!this.validationMessages.equals(validationMessages))
		{
			if (validationMessages == null)
			{
				this.validationMessages.clear();
			}
			else
			{
				this.validationMessages = new ArrayList<>(validationMessages);
			}
			nodeChanged(executionContext);
		}
	}

	@Override
	public final void validateNode(List<Data> validationMessages)
	{
		// A deactivated resource yields no validation messages at all, not even the inherited
		// ones.
		if (activated)
		{
			super.validateNode(validationMessages);

			// Stored class-inspection messages come after the inherited checks and before the
			// subclass checks from doValidateNode.
			validationMessages.addAll(this.validationMessages);
			doValidateNode(validationMessages);
		}
	}

	/*
	 * Overridden solely for public access.
	 */
	@Override
	public String getContainerPath()
	{
		return super.getContainerPath();
	}

	@Override
	public Collection<AbstractDOMNode> getUsages()
	{
		// Materializes the lazy filtered tree walk, so every call rescans the whole repository
		// tree.
		return IteratorUtil.buildList(iterateUsages());
	}

	/**
	 * Returns an iterator over the nodes that use this node.
	 * @see DOMDataStructureEntry#getDataTypeFieldNode()
	 * @see URIUtil#isUsedInOperationEntriesList
	 */
	@SuppressWarnings("unchecked")
	private Iterator<AbstractDOMNode> iterateUsages()
	{
		// The tree is rooted at the repository root folder found from this node, and a null node
		// contributes no children.
		Iterator<AbstractDOMNode> iter = IteratorUtil.getTreeIterator(new Tree<AbstractDOMNode>()
		{
			@Override
			public AbstractDOMNode getRoot()
			{
				return URIUtil.getRepositoryRootFolder(AbstractURIPathSegmentResourceElement.this);
			}

			@Override
			public Iterator<? extends AbstractDOMNode> getChildren(AbstractDOMNode node)
			{
				return (node != null) ? node.getChildren().iterator() : Collections.emptyIterator();
			}
		});

		return new IteratorUtil.FilterIterator<AbstractDOMNode>(iter)
		{
			@Override
			public boolean accept(AbstractDOMNode node)
			{
				// Another resource counts as a user if this node appears in its operation entries,
				// its data structure entries or its user-defined data structure entries. Any one
				// match is enough.
				if (node instanceof AbstractURIPathSegmentResourceElement)
				{
					AbstractURIPathSegmentResourceElement resourceNode = (AbstractURIPathSegmentResourceElement) node;
					return URIUtil.isUsedInOperationEntriesList(AbstractURIPathSegmentResourceElement.this, resourceNode) ||
							URIUtil.isUsedInDataStructureEntriesList(AbstractURIPathSegmentResourceElement.this, resourceNode.getDataStructureEntries()) ||
							URIUtil.isUsedInDataStructureEntriesList(AbstractURIPathSegmentResourceElement.this, resourceNode.getUserDefinedDataStructureEntriesList());
				}
				else if (node instanceof DataStructureElement)
				{
					DataStructureElement dataStructureElement = (DataStructureElement) node;
					for (DOMDataStructureEntry entry : dataStructureElement.getDataStructureEntries())
					{
						// A data structure counts as a user if any entry's data type field node
						// delegates to this exact instance, compared by identity.
						if (entry.getDataTypeFieldNode() != null && entry.getDataTypeFieldNode().getDelegateElement() == AbstractURIPathSegmentResourceElement.this)
						{
							return true;
						}
					}
					return false;
				}
				else
				{
					return false;
				}
			}

		};
	}

	@Override
	public abstract DOMOperation getOperation(OperationType type);

	@Override
	public abstract List<DOMOperation> getSupportedOperations();

	/**
	 * Subclass-specific checks, called from validateNode only while the resource is activated.
	 */
	protected abstract void doValidateNode(List<Data> validationMessages);

	@Override
	protected void doFillXMLElement(LNElement pO_Element)
	{
		super.doFillXMLElement(pO_Element);

		// Each stored validation message becomes its own child element with an XML-encoded
		// messageData attribute, which loadFromXML decodes again.
		pathSegmentHandler.writeXml(pO_Element);
		for (Data vm : validationMessages)
		{
			LNElement xmlVM = new LNElement("classInspectionValidationMessage");
			xmlVM.setAttribute("messageData", Encodings.encodeToXML(vm));
			pO_Element.addChild(xmlVM);
		}

		pO_Element.setAttribute("isActivated", XMLUtil.toString(activated));
	}

	private void clearReferencesTo(AbstractDOMNode node, DOMExecutionContext executionContext)
	{
		// For each operation the request and the response are each reset when they point at the
		// killed node.
		for (DOMOperation operation : getSupportedOperations())
		{
			// Request and response are checked separately. An operation whose request and response
			// both reference the node therefore triggers nodeChanged twice.
			if (operation.getRequestElementNode() != null && Util.equals(operation.getRequestElementNode().getDelegateElement(), node))
			{
				operation.setRequestContentValueType(null);
				nodeChanged(executionContext);
			}
			if (operation.getResponseElementNode() != null && Util.equals(operation.getResponseElementNode().getDelegateElement(), node))
			{
				operation.setResponseElement(null, null);
				nodeChanged(executionContext);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void loadFromXML(DOMImportExportHandler importHandler, LNElement xmlElement)
	{
		List<Data> validationMessages = new ArrayList<>();
		// Message children written with the older plain message attribute are converted through
		// the legacy German text import, and all others are decoded from messageData.
		for (LNElement message : (List<LNElement>) xmlElement.getChildren("classInspectionValidationMessage"))
		{
			if (XMLUtil.containsAttribute(message, "message"))
			{
				// backward compatibility for the legacy message attribute
				validationMessages.add(GermanStringToDataLegacy.getUITextBlockByImport(message, "message"));
			}
			else
			{
				validationMessages.add(Encodings.decodeFromXML(XMLUtil.getString(message, "messageData")));
			}
		}
		// Loading goes through the setter, so an XML element without messages leaves the empty
		// list unchanged and fires no nodeChanged.
		setClassInspectionValidationMessages(validationMessages, importHandler.getDOMExecutionContext());

		// The flag is read directly rather than through setActivated, so loading neither fires
		// nodeChanged nor cascades to children.
		activated = XMLUtil.getBoolean(xmlElement, "isActivated", true);
	}

	@Override
	protected void nodePasted(DOMExecutionContext executionContext)
	{
		super.nodePasted(executionContext);
		resetOnPaste(executionContext);
	}

	/**
	 * Resets the technical/path name of the repository element related to this DOM node.
	 */
	protected void resetURIPathSegment()
	{
		// Lets the handler recompute the segment from this node's current state.
		pathSegmentHandler.refreshSegment(this);
	}

	private void resetOnPaste(DOMExecutionContext executionContext)
	{
		// The segment is recomputed when there is no context, when listeners are active, when the
		// current action is a paste after copy or after cut, or when the node is dynamic.
		// Otherwise the pasted node keeps its stored segment.
		if (executionContext == null
				|| executionContext.getDOMListenerManager().getActivationState() == DOMListenerManager.ActivationState.ACTIVE
				|| Util.equals(executionContext.getExecutionPropertiesMap().get("currentAction"), DOMImportExportHandler.ImportType.PasteAfterCopy)
				|| Util.equals(executionContext.getExecutionPropertiesMap().get("currentAction"), DOMImportExportHandler.ImportType.PasteAfterCut)
				|| isDynamic())
		{
			resetURIPathSegment();
		}
	}

	public static class URIPathSegmentEditController<T extends AbstractURIPathSegmentResourceElement> extends AbstractResourceEditController<T>
	{
		public static final String ACTIVATED = "activatedKey";

		public URIPathSegmentEditController(T node)
		{
			super(node);
			// The path property is edited through the handler's shared operation, and the
			// activation flag through activatedOperation under the ACTIVATED key.
			registerEditControllerOperation("propertyURIPath", URIPathSegmentHandler.PATH_EDIT_CONTROLLER_OPERATION);
			registerEditControllerOperation(ACTIVATED, activatedOperation);
		}

		@Override
		protected UserActionList doGetUserActionList(T node, DOMExplorerDetailSection section)
		{
			// get the standard user actions for resources and resource directories
			UserActionList userActions = RepositoryUserActionsUtil.getResourceOrResourceDirectoryUserActionList(section, node);

			// add separator
			userActions.addSeparator();

			// add active/inactive checkbox userAction
			userActions.add(new ActivateUserAction(section.getUIContext(), node));

			return userActions;
		}

		/**
		 * Shared by every controller instance because it holds no state. setValue reports the
		 * ACTIVATED key as the changed property after delegating to setActivated, which also
		 * cascades to children.
		 */
		private static final AbstractDOMEditController.EditControllerOperation<AbstractURIPathSegmentResourceElement, Boolean> activatedOperation = new AbstractDOMEditController.AbstractEditControllerOperation<AbstractURIPathSegmentResourceElement, Boolean>()
		{
			@Override
			protected Boolean getValue(DOMUIContext uiContext, AbstractURIPathSegmentResourceElement node)
			{
				return node.isActivated();
			}

			@Override
			protected List<String> setValue(DOMUIContext uiContext, AbstractURIPathSegmentResourceElement node, Boolean value)
			{
				node.setActivated(uiContext, value);
				return Collections.singletonList(ACTIVATED);
			}
		};

		/**
		 * Implements user action to activate/ deactivate an URIPathSegmentResourceElement.
		 */
		protected static final class ActivateUserAction extends AbstractUserAction
		{
			private final AbstractURIPathSegmentResourceElement element;

			protected ActivateUserAction(DOMUIContext uiContext, AbstractURIPathSegmentResourceElement element)
			{
				super(uiContext, UIText.DE("Aktiviert"));
				this.element = element;
				setCheckBox(true);
				// The checkbox shows the state at the moment the action is built, not a live
				// binding.
				setSelected(element.activated);
			}

			@Override
			protected void execute(ActionEvent e)
			{
				// Toggles the field's current value rather than the checkbox state. For example,
				// an active element becomes inactive, and its activatable children are deactivated
				// with it.
				element.setActivated((DOMUIContext) getUIContext(), !element.activated);
			}
		}
	}
}
