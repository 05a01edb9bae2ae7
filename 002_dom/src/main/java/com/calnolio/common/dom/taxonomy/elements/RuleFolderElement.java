/*
 * A folder node in the rule tree that holds an optional milestone reference, an activation state
 * and an instance document configuration. The milestone is read from XML as a UUID and resolved
 * later through the import handler. It is written back as an attribute, edited through the edit
 * controller's MILESTONE operation, published in HTTP output and cleared when the referenced node
 * is killed. The edit controller registers three property operations, and two of them also push
 * changes to every InstanceDocumentConfigurationHolder below the folder. When a child is added
 * outside a running action, the subtree's configurations are aligned with this folder, and
 * reparenting re-propagates activation state to both the old and the new parent.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.sections.RuleFolderDPSection;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RuleFolderElement extends AbstractLNTaxNode implements InstanceDocumentConfigurationHolder, DOMNodeListener, DeactivatableElementParent {
	
	private static final long serialVersionUID = 2785632596629077866L;

	/**
	 * Package-visible so that RuleRootElement's new-node menu offers the same folder entry as this
	 * folder's own menu.
	 */
	static DOMUserActions.NewNodeConfiguration<RuleFolderElement> folderConfiguration = new DOMUserActions.NewNodeConfiguration<>(RuleFolderElement.class, UIText.DE("Ordner"), Symbol.FOLDER_16);
	
	/**
	 * Key under which fillHTTPOutputMap publishes the milestone identifier; nothing is put under
	 * it when no milestone is set.
	 */
	public static final String HTTP_OUTPUT_KEY_MILESTONE = "Milestone";

    /**
     * One controller per folder, built with this folder as its root; its constructor registers the
     * property operations by key.
     */
    private final EditController editController = new EditController(this);

    /**
     * Null means no milestone. On import it stays null until the import handler runs the reference
     * setter registered in readFromElement.
     */
    @Nullable
    private MilestoneElement milestone;

    /**
     * Null is allowed; setActiveState compares by reference, so nodeChanged fires only on a real
     * change.
     */
    private RuleActivationHandler.@Nullable ActiveState activeState;

	/**
	 * Starts as a default configuration and is replaced only if the imported XML carries an
	 * InstanceDocumentConfiguration child.
	 */
	private InstanceDocumentConfiguration instanceDocumentConfiguration = new InstanceDocumentConfiguration();

	public RuleFolderElement() {
		setRowFormat(null, Resources.FORMAT_FOLDER_4_STANDARD);
	}

    /**
     * Import constructor: super reads the common node data first, then readFromElement adds the
     * milestone and configuration.
     */
    public RuleFolderElement(DOMImportExportHandler importHandler, LNElement pEl) {
        super(importHandler, pEl);
        readFromElement(importHandler, pEl);
    }
	
	@Override
	public DOMEditController getEditController() {
		return editController;
	}

    private void readFromElement(DOMImportExportHandler importHandler, LNElement pEl) {
        // The attribute is absent when doFillXMLElement saw no milestone, so a null ID leaves the
        // field null.
        UUID milestoneID = XMLUtil.getUUIDOrNull(pEl, "milestone");
        if (milestoneID != null) {
            // The referenced node may not exist yet during import, so the handler calls this
            // setter once the UUID is resolved; the cast requires the target to be a
            // MilestoneElement.
            importHandler.addReferenceSetter(milestoneID, new DOMImportExportHandler.DefaultReferenceSetter<AbstractDOMNode>() {
                @Override
                public void setReference(AbstractDOMNode node) {
                    milestone = (MilestoneElement)node;
                }
            });
        }

		// This child name matches the one written in doFillXMLElement, so a saved configuration is
		// restored on the next import.
		LNElement idConfigPEl = pEl.getChild("InstanceDocumentConfiguration");
		if (idConfigPEl != null) {
			instanceDocumentConfiguration = new InstanceDocumentConfiguration(idConfigPEl);
		}
    }

    @Override
    protected void doFillXMLElement(LNElement pEl) {
        super.doFillXMLElement(pEl);

        if (milestone != null) {
            pEl.setAttribute("milestone", XMLUtil.toString(milestone.getElementID()));
        }

        // The configuration is written unconditionally, even when it still holds defaults.
        pEl.addChild(instanceDocumentConfiguration.toLNElement("InstanceDocumentConfiguration"));
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode guiMode, DOMGUIController.Options... options) {
        return new RuleFolderDPSection(uiContext, model, guiMode, options);
    }

    @Override
    public boolean usesUniqueIdentifiers() {
        return false;
    }

    /**
     * Returns the changed property keys for the edit controller: an empty list when the new value
     * equals the current one, otherwise the milestone is replaced, nodeChanged fires and the list
     * is [MILESTONE].
     */
    private List<String> setMilestone(DOMUIContext ctx, MilestoneElement newMilestone) {
        if (Util.equals(newMilestone, milestone)) {
            return Collections.emptyList();
        }

        milestone = newMilestone;
        nodeChanged(ctx);

        return Collections.singletonList(EditController.MILESTONE);
    }

    public MilestoneElement getMilestone() {
        return milestone;
    }

    /**
     * nodeChanged fires for every kill notification received, not only when the killed node was
     * the milestone.
     */
    @Override
    public void nodeKilled(DOMExecutionContext context, AbstractDOMNode killedNode, @Nullable AbstractDOMNode parent) {
        if (killedNode.equals(milestone)) { milestone = null; }
        nodeChanged(context);
    }

    @Override
    public RuleActivationHandler.@Nullable ActiveState getActiveState() {
        return activeState;
    }

    @Override
    public void setActiveState(RuleActivationHandler.@Nullable ActiveState state, DOMExecutionContext ctx) {
        if (activeState != state) {
            activeState = state;
            nodeChanged(ctx);
        }
    }

    /**
     * RuleActivationHandler receives this node and the inherited default, so a deactivated folder
     * can show a different symbol and row format.
     */
    @Override
    public @NotNull Symbol getSymbol() {
        return RuleActivationHandler.applyDisabledSymbol(this, super.getSymbol());
    }

    @Override
    public int getRowFormatID() {
        return RuleActivationHandler.getContentFormat(this, super.getRowFormatID());
    }

    @Override
    public InstanceDocumentConfiguration getInstanceDocumentConfiguration() {
        return instanceDocumentConfiguration;
    }

    /**
     * Same pattern as setMilestone: when the flag differs, the configuration is updated,
     * nodeChanged fires and the key registered for AllInstanceDocumentsEditOperation is reported.
     */
    @Override
    public List<String> setAllInstanceDocuments(DOMUIContext ctx, boolean allInstanceDocuments) {
		if (!Util.equals(isAllInstanceDocuments(), allInstanceDocuments)) {
			instanceDocumentConfiguration.setAllInstanceDocuments(allInstanceDocuments);
			nodeChanged(ctx);
			return Arrays.asList("allInstanceDocuments");
		} else {
			return Collections.emptyList();
		}
    }

	@Override
	public void validateNode(List<Data> list) {
	    super.validateNode(list);
		if (instanceDocumentConfiguration != null) {
			instanceDocumentConfiguration.validateNode(list);
		}
	}

	/**
	 * Left empty: notifications from the registered milestone trigger no action here.
	 */
	@Override
	public void subjectChanged(DOMExecutionContext context, Subject subject) {
	}

	/**
	 * Subscribes to the milestone as a subject; nothing is added when no milestone is set.
	 */
	@Override
	public void register(Set<Subject> areas) {
        if (milestone != null) {
            areas.add(milestone);
        }
    }

	@Override
	public @NotNull Data getTypeName() {
		return UIText.DE("Ordner");
	}

    @Override
    protected void doKill(DOMExecutionContext context) {
	}

    /**
     * Builds the folder's context menu: navigation, new rule and folder entries, clipboard, sort
     * and delete, rename, and the activation toggle. Paste accepts only folders and rules.
     */
    protected UserActionList getUserActionList(DOMExplorerDetailSection explorerDetailSection) {
        UserActionList result = new UserActionList();
        result.add(new DOMUserActions.AsRootUserAction(explorerDetailSection, this, false));
        result.add(new DOMUserActions.OneFolderUpUserAction(explorerDetailSection, false));

        result.addSeparator();

        result.addChildren(new DOMUserActions.NewNodeUserActionList(explorerDetailSection, this, RuleElement.ruleConfiguration,
            DOMUserActions.NewNodeConfiguration.SEPARATOR, folderConfiguration));

		result.addSeparator();

		result.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailSection, this, true));
		result.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailSection, this, false));
		result.add(new DOMUserActions.PasteUserAction(explorerDetailSection, this, RuleFolderElement.class, RuleElement.class));
		result.add(new DOMUserActions.SortChildrenUserAction(explorerDetailSection, this));
		result.add(DefaultLNTaxEditController.createDeleteNodeUserAction(explorerDetailSection, this));

        result.addSeparator();

        result.add(new DOMUserActions.RenameUserAction(explorerDetailSection, this));

        // The activation toggle is offered only when the folder has children for it to act on.
        if (!getChildren().isEmpty()) {
            result.addSeparator();

            result.add(new RuleActivationHandler.DeActivateParentUserAction(explorerDetailSection, this));
        }

        return result;
	}

    @Override
    protected void nodePasted(DOMExecutionContext context, boolean cut, boolean intoOtherTaxonomy, UUID uuid) {
        super.nodePasted(context, cut, intoOtherTaxonomy, uuid);
        // Runs after the inherited paste handling and passes on whether the folder landed in
        // another taxonomy, so the configuration handling can react to that case.
        handleInstanceDocumentConfigurationChangesAfterIWasPasted(context, intoOtherTaxonomy);
    }

    @Override
    protected void childAdded(DOMExecutionContext context, AbstractDOMNode child) {
        super.childAdded(context, child);
        // outside of a running action, the configurations of the added subtree are aligned with this folder
        if (context.getExecutionPropertiesMap().get("currentAction") == null && context instanceof DOMUIContext
                && child instanceof InstanceDocumentConfigurationHolder) {
            // The filter maps nodes that are not holders to null, which drops them. Each remaining
            // holder in the child's whole tree, including the child itself, has its configuration
            // updated from this folder.
            IteratorUtil.getTypeFilterIterator(child.getTreeIterator(),
                    otherNode -> otherNode instanceof InstanceDocumentConfigurationHolder ? (AbstractDOMNode) otherNode : null)
                    .forEachRemaining(childNode -> new InstanceDocumentConfigurationUpdater(context,
                            ((InstanceDocumentConfigurationHolder) childNode).getInstanceDocumentConfiguration()).updateFromParent(this));
        }
    }

    @Override
    protected void parentChanged(DOMExecutionContext context, AbstractDOMNode oldParent, AbstractDOMNode newParent) {
        super.parentChanged(context, oldParent, newParent);
        // Both checks are needed: the old parent loses a child and the new one gains it, so each
        // must recompute its state. instanceof also skips null parents.
        if (oldParent instanceof DeactivatableElementParent) {
            RuleActivationHandler.propagateState((DeactivatableElementParent) oldParent, context);
        }
        if (newParent instanceof DeactivatableElementParent) {
            RuleActivationHandler.propagateState((DeactivatableElementParent) newParent, context);
        }
    }

	public static class EditController extends DefaultLNTaxEditController<RuleFolderElement> {

		private static final long serialVersionUID = -4680886788551327628L;

        /**
         * Also the key returned by setMilestone, which ties the reported change to this registered
         * operation.
         */
        public static final String MILESTONE = "keyMilestone";

        /**
         * Private so that only RuleFolderElement creates it. The registered keys match the strings
         * the setters return.
         */
        private EditController(RuleFolderElement rootElement) {
			super(rootElement);
			registerEditControllerOperation(MILESTONE, MilestoneEditOperation.INSTANCE);
			registerEditControllerOperation("allInstanceDocuments", AllInstanceDocumentsEditOperation.INSTANCE);
			registerEditControllerOperation("instanceDocumentsAndFoldersList", InstanceDocumentsAndFoldersListEditOperation.INSTANCE);
		}

		@Override
		protected UserActionList doGetUserActionList(RuleFolderElement node, DOMExplorerDetailSection explorerDetailSection) {
			return node.getUserActionList(explorerDetailSection);
		}

	}

    private static class MilestoneEditOperation extends AbstractDOMEditController.AbstractEditControllerOperation<RuleFolderElement, MilestoneElement> {

        private static final long serialVersionUID = -7552472305139521515L;

        /**
         * Stateless, so a single shared instance serves every folder.
         */
        private static final MilestoneEditOperation INSTANCE = new MilestoneEditOperation();

        @Override
        protected List<String> setValue(DOMUIContext ctx, RuleFolderElement node, MilestoneElement newVal) {
            return node.setMilestone(ctx, newVal);
        }

        @Override
        protected MilestoneElement getValue(DOMUIContext ctx, RuleFolderElement node) {
            return node.getMilestone();
        }
    }

	private static class InstanceDocumentsAndFoldersListEditOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<RuleFolderElement, List<OID>> {

		private static final long serialVersionUID = 4266059266297279789L;

		private static final InstanceDocumentsAndFoldersListEditOperation INSTANCE = new InstanceDocumentsAndFoldersListEditOperation();

		@Override
		protected List<String> setValue(DOMUIContext ctx, RuleFolderElement node, List<OID> newValue) {
			node.nodeChanged(ctx);
			// the passed list is not used; the node's list is updated from the client and read back
			node.updateInstanceDocumentsListFromClient(ctx);
			// updating children
			List<OID> documentsAndFoldersList = node.getInstanceDocumentsAndFoldersList();
			// The folder's refreshed list and document set are pushed to every holder below the
			// folder, the folder itself excluded, and each holder is marked changed.
			Set<OID> instanceDocuments = node.getInstanceDocuments();

			Iterator<AbstractDOMNode> iterator = IteratorUtil.getTypeFilterIterator(node.getTreeIterator(),
					otherNode -> otherNode != node && otherNode instanceof InstanceDocumentConfigurationHolder ? (AbstractDOMNode) otherNode : null);
			iterator.forEachRemaining(childNode ->  {
				((InstanceDocumentConfigurationHolder)childNode).updateInstanceDocumentsAndFoldersList(documentsAndFoldersList, instanceDocuments);
				childNode.nodeChanged(ctx);
			});
			// Both keys are reported because refreshing from the client may change the folder list
			// and the document list together.
			return Arrays.asList("instanceDocumentsAndFoldersList", "instanceDocumentsList");
		}

		@Override
		protected List<OID> getValue(DOMUIContext ctx, RuleFolderElement node) {
			return node.getInstanceDocumentsAndFoldersList();
		}

	}

	private static class AllInstanceDocumentsEditOperation extends AbstractDOMEditController.AbstractEditControllerOperation<RuleFolderElement, Boolean> {
		
		private static final long serialVersionUID = -4923501730534232672L;

		private static final AllInstanceDocumentsEditOperation INSTANCE = new AllInstanceDocumentsEditOperation();

        @Override
		protected List<String> setValue(DOMUIContext ctx, RuleFolderElement node, Boolean newValue) {
			// Descendants are set first, then the folder. Only the folder's change keys are
			// returned; those of the descendants are discarded. For example, with the folder
			// false, a child already true and a new value of true, the child reports nothing and
			// the result is ["allInstanceDocuments"].
			Iterator<InstanceDocumentConfigurationHolder> iterator = IteratorUtil.getTypeFilterIterator(node.getTreeIterator(),
					otherNode -> otherNode != node && otherNode instanceof InstanceDocumentConfigurationHolder ? (InstanceDocumentConfigurationHolder) otherNode : null);
			iterator.forEachRemaining(childNode -> childNode.setAllInstanceDocuments(ctx, newValue));
			
			return node.setAllInstanceDocuments(ctx, newValue);
		}

    	@Override
		protected Boolean getValue(DOMUIContext ctx, RuleFolderElement node) {
			return node.isAllInstanceDocuments();
		}

	}

	@Override
	public String getHttpStructureIOName() {
		return "Folder";
	}

	@Override
	public void fillHTTPOutputMap(Map<String, String> result) {
		super.fillHTTPOutputMap(result);
		// The milestone's identifier, not its UUID, is published under HTTP_OUTPUT_KEY_MILESTONE.
		if (milestone != null) {
			result.put(HTTP_OUTPUT_KEY_MILESTONE, milestone.getIdentifier());
		}
	}

}
