/*
 * Models a repository resource that other resources name in their base resource element lists. It
 * takes its type name and symbol from a shared new-node configuration, offers URI, URI_MULTIPLE
 * and CONTENT as choosable supplements, and builds its own detail-panel section and edit
 * controller. Two walks follow the base lists: hasCircularReferenceTo searches from another
 * element for this one, and getAllImplementingResources works breadth-first outward from this
 * element, collecting every resource under the repository root folder that names a visited base
 * element. After a paste, relative paths are switched off when the element has no IMDB schema
 * ancestor.
 */
package com.calnolio.common.dom.repository.elements.resource;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.data.ChoosableOperationSupplementsHolder;
import com.calnolio.common.dom.base.data.OperationSupplement;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.repository.elements.root.RepositoryRESTRootFolder;
import com.calnolio.common.dom.repository.sections.resource.BaseResourceElementDPSection;
import com.calnolio.common.dom.repository.util.RepositoryUserActionsUtil;
import com.calnolio.common.dom.repository.util.URIUtil;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Symbol;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;
import ln.xml.LNElement;

import calnolio.api.rest.contract.DataStructureEntriesProvider;
import calnolio.api.rest.contract.InterfaceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;

import org.jetbrains.annotations.NotNull;

/**
 * A resource that serves as the base of other resources, which reference it via their base resource element lists.
 */
public class BaseResourceElement extends AbstractResourceElement implements ChoosableOperationSupplementsHolder, InterfaceDefinition {

    /**
     * One shared configuration backs both getTypeName and getSymbol, so every instance and the
     * new-node entry report the same name and the same cascading symbol.
     */
    public final static DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<>(
            BaseResourceElement.class, (Data) UIName.DE("RQL-Interface"),
            Symbol.createCascadingSymbol(Symbol.BII_CUBES, Symbol.SMALL_GEAR_16));

    private DOMEditController editController;

    public BaseResourceElement() {

    }

    /**
     * Builds the element from an XML element through the import/export handler; all of the reading
     * is left to the superclass constructor.
     */
    public BaseResourceElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
    }

    @Override
    public EnumSet<OperationSupplement> getChoosableOperationSupplements() {
        // A new EnumSet is created on each call, so a caller may change the returned set without
        // affecting later calls.
        return EnumSet.of(OperationSupplement.URI, OperationSupplement.URI_MULTIPLE, OperationSupplement.CONTENT);
    }

    /**
     * Returns {@code true} if this element is reachable from the given element by following the base resource
     * element lists.
     * @param elementToCheck the element to check for circular reference
     * @return {@code true} if this element is reachable from the given element
     */
    public boolean hasCircularReferenceTo(final BaseResourceElement elementToCheck) {

        // The walk is rooted at elementToCheck. A base element's children are its own base
        // resource elements, and any other node type gets an empty iterator, which ends its
        // branch.
        final Iterator<? extends AbstractDOMNode> treeIterator = IteratorUtil
                .getTreeIterator(new Tree<AbstractDOMNode>() {

                    @Override
                    public AbstractDOMNode getRoot() {
                        return elementToCheck;
                    }

                    @Override
                    public Iterator<? extends AbstractDOMNode> getChildren(AbstractDOMNode node) {
                        return node instanceof BaseResourceElement ?
                                ((BaseResourceElement) node).getBaseResourceElementsList().iterator() :
                                IteratorUtil.<AbstractDOMNode>getEmptyIterator();
                    }
                });

        // The filter accepts a node only if it is this very instance, compared by reference rather
        // than by equals.
        IteratorUtil.FilterIterator<AbstractDOMNode> filterIterator = new IteratorUtil.FilterIterator<AbstractDOMNode>(
                treeIterator) {

            @Override
            public boolean accept(AbstractDOMNode domNode) {
                return domNode == BaseResourceElement.this;
            }
        };

        // True as soon as the walk yields this element. Returning true therefore means this
        // element is reachable from elementToCheck through base lists.
        return filterIterator.hasNext();
    }

    @Override
    public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        return new BaseResourceElementDPSection(context, model, mode, this, options);
    }

    @Override
    @NotNull
    public Data getTypeName() {
        return NEW_NODE_CONFIG.getNodeTypeNameData();
    }

    @Override
    public @NotNull Symbol getSymbol() {
        return NEW_NODE_CONFIG.getSymbol();
    }

    /**
     * Traverses through all implementing resources of the given ResourceDefinition.
     * @param resourceDefinitionRoot The given ResourceDefinition
     * @return List<DataStructureEntriesProvider> List of all implementing resources.
     */
    public List<? extends DataStructureEntriesProvider> getAllImplementingResources(ResourceDefinitionRoot resourceDefinitionRoot) {
        // Breadth-first expansion starts from this element. For each base element taken from the
        // queue, every resource that lists it as a base is found. Base elements among those
        // resources are queued and expanded in turn, and all other resources go into the result.
        // Example: repository resource R and base B both list this element, and repository
        // resource S lists B. Round one adds R and queues B, round two adds S, so the result is
        // [R, S].
        Queue<BaseResourceElement> resourceElementQueue = new ArrayDeque<>();
        resourceElementQueue.add(this);
        List<DataStructureEntriesProvider> result = new ArrayList<>();
        while (!resourceElementQueue.isEmpty()) {
            BaseResourceElement current = resourceElementQueue.remove();

            // A resource is added once for each visited base element it lists, so a resource
            // listing two of them appears twice.
            List<DataStructureEntriesProvider> implementingElements = findImplementingElements(current, resourceDefinitionRoot);
            for (DataStructureEntriesProvider resourceElement : implementingElements) {
                if (resourceElement instanceof BaseResourceElement) {
                    resourceElementQueue.add((BaseResourceElement) resourceElement);
                } else {
                    result.add(resourceElement);
                }
            }
        }
        return result;
    }

    @Override
    protected void nodePasted(DOMExecutionContext executionContext) {
        // Superclass paste handling runs before the relative-path check.
        super.nodePasted(executionContext);

        // A pasted element that sits under no IMDB schema element has relative-path use switched
        // off through the execution context.
        if (URIUtil.getIMDBSchemaElementAncestor(this) == null) {
            setUsesRelativePath(executionContext, false);
        }
    }

    @NotNull
    @Override
    protected DOMEditController createEditController() {
        // Supplies the nested controller defined below, whose only change is the user-action list.
        return new BaseResourceEditController(this);
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        // Fixed as the lowest DOM version in which this element type is available, whatever the
        // element contains.
        return DOMVersion.V2013_12;
    }

    /**
     * Traverses through all implementing elements of the given {@link BaseResourceElement} and return all implementing resources.
     * @param currentElement Current BaseResourceElement
     * @return List of all implementing elements
     */
    private List<DataStructureEntriesProvider> findImplementingElements(BaseResourceElement currentElement, ResourceDefinitionRoot resourceDefinitionRoot) {

        // The search always starts from the repository root folder found from this element, not
        // from currentElement. It visits every AbstractResourceElement in that folder's tree, and
        // currentElement is matched by equals inside each candidate's base list.
        RepositoryRESTRootFolder repositoryRootFolder = URIUtil.getRepositoryRootFolder(this);
        Iterator<AbstractResourceElement> treeIterator = new IteratorUtil.ClassFilterIterator<>(repositoryRootFolder.getTreeIterator(), AbstractResourceElement.class);

        List<DataStructureEntriesProvider> result = new ArrayList<>();
        while (treeIterator.hasNext()) {
            AbstractResourceElement abstractResourceElement = treeIterator.next();
            // Repository resources count only when they belong to the requested resource
            // definition root; a resource with no IMDB schema ancestor does not belong to it.
            if (abstractResourceElement instanceof RepositoryResourceElement &&
                    URIUtil.getIMDBSchemaElementAncestor(abstractResourceElement) != null &&
                    URIUtil.getIMDBSchemaElementAncestor(abstractResourceElement).equals(resourceDefinitionRoot)) {
                if (abstractResourceElement.getBaseResourceElementsList().contains(currentElement)) {
                    result.add(abstractResourceElement);
                }
            } else if (abstractResourceElement instanceof BaseResourceElement && !abstractResourceElement.equals(currentElement)) {
                if (abstractResourceElement.getBaseResourceElementsList().contains(currentElement)) {
                    result.add(abstractResourceElement);
                }
            }
        }

        return result;
    }

    /**
     * Edit controller for base resource elements. It uses the repository's default user-action
     * list for non-folder elements, with the boolean flag passed as true.
     */
    public static final class BaseResourceEditController extends AbstractResourceEditController<BaseResourceElement> {

        public BaseResourceEditController(BaseResourceElement node) {
            super(node);
        }

        @Override
        protected UserActionList doGetUserActionList(BaseResourceElement node, DOMExplorerDetailSection detailSection) {
            return RepositoryUserActionsUtil.getDefaultNonFolderElementUserActionList(detailSection, node, true);
        }
    }
}
