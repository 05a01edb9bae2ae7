/*
 * Tree node for a role that acts as its own GUI controller. In column 1 it shows a document symbol
 * when a non-empty description exists, and in every other column it shows the node itself. Its
 * edit controller has no properties: reads return null, writes are dropped with an empty result,
 * and only the default non-folder actions are offered. Nothing extra is written to XML. The node
 * reports that it uses unique identifiers.
 */
package com.calnolio.common.dom.repository.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.repository.util.RepositoryUserActionsUtil;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import calnolio.api.rest.contract.ResourceRole;

import org.jetbrains.annotations.NotNull;

/**
 * TreeNode for editing information about a role.
 */
public class RoleElement extends AbstractDOMNode implements DOMGUIController, ResourceRole {

    private static final Symbol symbolIcon = Symbol.USER_MAIN;
    /**
     * The configuration is built without a parent, unlike the enum and directory configurations.
     */
    static public final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG =
            new DOMUserActions.NewNodeConfiguration<RoleElement>(RoleElement.class, UIText.DE("Rolle"), symbolIcon);


    private RoleElementEditController editController;

    // constructor for new objects
    public RoleElement() {
    }

    // constructor for deserialization
    public RoleElement(DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
    }

    @Override
    public boolean usesUniqueIdentifiers() {
        return true;
    }

    @Override
    public DOMDPSection createDOMDPSection(final DOMUIContext uiContext,
            final DOMDPSectionModel sectionModel, final boolean tabbed,
            final DOMGUIController.Mode mode, final DOMGUIController.Options... guiOptions) {
        return new DefaultDOMDPSection(uiContext, sectionModel, null, mode, guiOptions);
    }

    @Override
    public DOMGUIController getGUIController() {
        return this;
    }

    @Override
    public Object getDataItem(DOMUIContext uiContext, int column) {
        // Column 1 shows Symbol.DOCUMENT_16 only when the description is present and not empty; a
        // missing or empty description gives null, an empty cell.
        if (column == 1) {
            MediaDocument description = getDescription();
            return description == null || description.isEmpty() ? null : Symbol.DOCUMENT_16;
        }
        // Every column other than 1 returns the node itself.
        return this;
    }

    @Override
    public DOMEditController getEditController() {
        // Created on the first call and cached; this is the only place that calls the private
        // constructor.
        if (editController == null) {
            editController = new RoleElementEditController(this);
        }
        return editController;
    }

    @Override
    public @NotNull Data getTypeName() {
        // A new UIText with the same text as the NEW_NODE_CONFIG label is built on each call.
        return UIText.DE("Rolle");
    }

    @Override
    public @NotNull Symbol getSymbol() {
        return symbolIcon;
    }

    @Override
    public int getRowFormatID() {
        return Resources.FORMAT_CONTENT_BLUE;
    }

    @Override
    protected void doFillXMLElement(LNElement xmlElement) {
        // nothing has to be added explicitly
    }

    @Override
    protected void doKill(DOMExecutionContext ctx) {
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        return DOMVersion.V2013_12;
    }

    public static final class RoleElementEditController extends
            AbstractDOMEditController<RoleElement> {

        /**
         * Private, so instances come only from getEditController.
         */
        private RoleElementEditController(RoleElement node) {
            super(node);
        }

        @Override
        protected Object doGetValue(DOMUIContext uiContext, RoleElement node, String propertyName) {
            // NOP
            return null;
        }

        /**
         * The value is discarded and an empty list is returned.
         */
        @Override
        protected List<String> doSetValue(DOMUIContext uiContext, RoleElement node, String propertyName, Object value) {
            // NOP
            return Collections.emptyList();
        }

        @Override
        protected UserActionList doGetUserActionList(RoleElement node, DOMExplorerDetailSection hostSection) {
            final UserActionList userActionList = new UserActionList();
            // default user actions for non-folder elements
            userActionList.addAll(RepositoryUserActionsUtil.getDefaultNonFolderElementUserActionList(hostSection, node, true));
            return userActionList;
        }
    }
}
