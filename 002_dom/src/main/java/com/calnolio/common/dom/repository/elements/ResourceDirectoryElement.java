/*
 * Models a directory in the resource tree that groups resources under a URI path segment of its
 * own. The numeric segment lives in a URIPathSegmentHandler. It is chosen from the parent when a
 * node is created and read from XML when one is loaded. After a paste it is recomputed so it stays
 * unique, and doFillXMLElement writes it back. Linked URIs, the URI path, validation, paste checks
 * and the parent lookup all delegate to URIUtil. The edit controller registers a read-only URI
 * path property.
 */
package com.calnolio.common.dom.repository.elements;

import com.calnolio.base.collection.list.RList;
import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMUINode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.repository.sections.structure.ResourceDirectoryElementDPSection;
import com.calnolio.common.dom.repository.util.RepositoryUserActionsUtil;
import com.calnolio.common.dom.repository.util.URIUtil;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.URIPathSegment;
import ln.xml.LNElement;

import calnolio.api.rest.contract.ResourceDefinition;
import calnolio.api.rest.contract.ResourceDefinitionRoot;

import org.jetbrains.annotations.NotNull;

/**
 * RQL Verzeichnis
 */
public class ResourceDirectoryElement extends AbstractDOMUINode
        implements DOMResourceDefinition, ResourceDefinition {

    private static final Data typeLabel = UIText.DE("RQL-Verzeichnis");
    private final URIPathSegmentHandler pathSegmentHandler;

    static public DOMUserActions.NewNodeConfiguration<ResourceDirectoryElement> createNewResDirElementConfig(AbstractDOMNode parent) {
        return new DOMUserActions.NewNodeConfiguration<>(ResourceDirectoryElement.class, UIText.DE("RQL-Verzeichnis"), Symbol.FOLDER_BLUE_16, parent);
    }

    // constructor for new resource directory nodes
    public ResourceDirectoryElement(AbstractDOMNode parent) {
        // The handler picks the lowest free segment among the resource definitions under the
        // parent's schema ancestor; there is no current segment to keep.
        pathSegmentHandler = new URIPathSegmentHandler(parent);
    }

    // constructor for deserialization
    public ResourceDirectoryElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
        // The handler reads the segment from the old or the new XML form, or falls back to 1 when
        // neither is present.
        pathSegmentHandler = new URIPathSegmentHandler(element);
    }

    public RList<ResourceDefinition> getLinkedResourceDefinitions(ResourceDefinitionRoot root) {
        return URIUtil.getLinkedURIs(this);
    }

    @Override
    public @NotNull Data getTypeName() {
        return typeLabel;
    }

    @Override
    public @NotNull Symbol getSymbol() {
        return Symbol.FOLDER_BLUE_16;
    }

    @Override
    public int getRowFormatID() {
        return Resources.FORMAT_FOLDER_4_STANDARD;
    }

    @Override
    public URIPathSegment getURIPathSegment() {
        return pathSegmentHandler.getURIPathSegment();
    }

    public Name getName() {
        // The name is built from toString, so it follows whatever the node displays.
        return Name.valueOf(toString());
    }

    @Override
    public String getURIPath() {
        return URIUtil.getURIPath(this);
    }

    @Override
    public DOMDPSection createDOMDPSection(final DOMUIContext uiContext,
            final DOMDPSectionModel sectionModel, final boolean tabbed,
            final DOMGUIController.Mode mode, final DOMGUIController.Options... guiOptions) {
        return new ResourceDirectoryElementDPSection(uiContext, sectionModel, mode, guiOptions);
    }

    @Override
    public void validateNode(List<Data> errorMessageList) {
        // Base validation runs first, so its messages come before the placeholder-versus-auto-URI
        // check.
        super.validateNode(errorMessageList);
        URIUtil.validatePlaceholdersVersusAutoURI(errorMessageList, this);
    }

    @Override
    public boolean isPasteValid(AbstractDOMNode pasteTarget, DOMExplorerDetailSection hostSection, boolean pasteIntoOwnNode) {
        return URIUtil.isPasteValid(this, pasteTarget, hostSection, pasteIntoOwnNode);
    }

    @Override
    public ResourceDefinition getResourceDefinitionParent() {
        return URIUtil.getResourceParent(this);
    }

    public String getResourceDescription() {
        MediaDocument description = getDescription();
        // Yields null when the node has no description, rather than an empty string.
        return description == null ? null : description.getText();
    }

    @Override
    protected void nodePasted(DOMExecutionContext ctx) {
        super.nodePasted(ctx);
        // After a paste the old segment may clash with one already used under the new schema;
        // refreshSegment keeps it if it is still free and otherwise takes the lowest free number.
        pathSegmentHandler.refreshSegment(this);
    }

    @Override
    protected void doFillXMLElement(LNElement xmlElement) {
        // Only the segment is added here; it is stored as a URIPathSegmentHandler child element.
        pathSegmentHandler.writeXml(xmlElement);
    }

    @Override
    public boolean isDynamic() {
        return false;
    }

    @Override
    protected void doKill(DOMExecutionContext ctx) {
    }

    @Override
    protected @NotNull DOMEditController createEditController() {
        // Unlike in EnumElement, a new controller is built on each call.
        return new ResourceDirectoryEditController(this);
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        return DOMVersion.V2013_10;
    }

    /**
     * Extends the default EditController with the read-only URI path property.
     */
    public static class ResourceDirectoryEditController extends AbstractDOMEditController<ResourceDirectoryElement> {

        public ResourceDirectoryEditController(ResourceDirectoryElement node) {
            super(node);
            // Registers the read-only operation, so the detail section shows the computed URI path
            // under PROPERTY_URI_PATH.
            registerEditControllerOperation(URIPathSegmentHandler.PROPERTY_URI_PATH, URIPathSegmentHandler.PATH_EDIT_CONTROLLER_OPERATION);
        }

        @Override
        protected UserActionList doGetUserActionList(ResourceDirectoryElement node, DOMExplorerDetailSection hostSection) {
            // The list starts empty and gets a separator first, so the separator comes before all
            // repository actions.
            UserActionList result = new UserActionList(); // start with an empty list of user actions
            result.addSeparator();
            result.addAll(RepositoryUserActionsUtil.getResourceOrResourceDirectoryUserActionList(hostSection, node));
            return result;
        }

    }
}
