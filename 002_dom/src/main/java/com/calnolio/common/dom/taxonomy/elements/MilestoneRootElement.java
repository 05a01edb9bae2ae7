/*
 * Root folder for milestones that adds one persisted flag saying whether milestones are active.
 * The flag starts false, is read from the isActiveMilestone attribute in the XML constructor, is
 * written back by doFillXMLElement, and is edited through the nested edit controller under the
 * milestoneIsActive key, whose operation calls the private setActive. getCollectFolder expects the
 * collect-milestone folder as the first child. The explorer offers only showing the node as root
 * and going one folder up.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMRootFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.sections.MilestoneRootElementDPSection;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.Arrays;
import java.util.List;

import ln.base_data.i18n.UIName;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class MilestoneRootElement extends AbstractDOMRootFolderNode {
    public static final String KEY_MILESTONE_IS_ACTIVE = "milestoneIsActive";

    /**
     * Created once with the node; createEditController hands out this same instance every time.
     */
    private MilestoneRootEditController editController = new MilestoneRootEditController(this);

    private boolean active = false;

    protected MilestoneRootElement(@NotNull UIName name) {
        super(name);
    }

    public MilestoneRootElement(final DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
        readActive(element);
    }

    @Override
    public DOMDPSection createDOMDPSection(final DOMUIContext context, final DOMDPSectionModel model, boolean tabbed,
                                           final DOMGUIController.Mode mode, DOMGUIController.Options ... options) {
        return new MilestoneRootElementDPSection(context, model, mode, options);
    }

    @Override
    protected UserActionList getUserActionList(DOMExplorerDetailSection explorer) {
        UserActionList actions = new UserActionList();

        actions.add(new DOMUserActions.AsRootUserAction(explorer, this, false));
        actions.add(new DOMUserActions.OneFolderUpUserAction(explorer, false));

        return actions;
    }

    /**
     * Returns the primitive flag boxed, so the result is never null.
     */
    public Boolean isActive() {
        return active;
    }

    private void setActive(Boolean active, DOMUIContext context) {
        // Only a real change marks the node changed; setting the same value again does nothing.
        if (this.active != active) {
            this.active = active;
            nodeChanged(context);
        }
    }

    @Override
    protected DOMEditController createEditController() {
        return editController;
    }

    private static final class MilestoneRootEditController
            extends AbstractDOMRootFolderNode.DefaultDOMRootFolderEditController<MilestoneRootElement> {
        private static final long serialVersionUID = -7437516409519345999L;

        private MilestoneRootEditController(MilestoneRootElement rootFolderElement) {
            super(rootFolderElement);

            // Makes the active flag readable and writable through this controller under
            // KEY_MILESTONE_IS_ACTIVE.
            registerEditControllerOperation(KEY_MILESTONE_IS_ACTIVE, ActiveOperation.INSTANCE);
        }

        @Override
        protected UserActionList doGetUserActionList(MilestoneRootElement taxNode, DOMExplorerDetailSection explorer) {
            UserActionList actions = new UserActionList();
            actions.add(new DOMUserActions.AsRootUserAction(explorer, taxNode, false));
            actions.add(new DOMUserActions.OneFolderUpUserAction(explorer, false));
            return actions;
        }
    }

    @Override
    protected void doFillXMLElement(LNElement element) {
        super.doFillXMLElement(element);
        // Written on every save, even when false, so readActive's default applies only to elements
        // that lack the attribute.
        element.setAttribute("isActiveMilestone", XMLUtil.toString(active));
    }

    private void readActive(LNElement element) {
        // A missing attribute means inactive, the same as a new node.
        active = XMLUtil.getBoolean(element, "isActiveMilestone", false);
    }

    /**
     * Requires at least one child, the first being a CollectMilestoneFolderElement; otherwise the
     * get or the cast throws.
     */
    public CollectMilestoneFolderElement getCollectFolder() {
        return (CollectMilestoneFolderElement) getChildren().get(0);
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        return DOMVersion.V1911;
    }

    private static class ActiveOperation extends AbstractDOMEditController.AbstractEditControllerOperation<MilestoneRootElement, Boolean> {

        @Override
        protected List<String> setValue(DOMUIContext context, MilestoneRootElement element, Boolean newActive) {
            element.setActive(newActive, context);
            return Arrays.asList(KEY_MILESTONE_IS_ACTIVE);
        }

        @Override
        protected Boolean getValue(DOMUIContext context, MilestoneRootElement element) {
            return element.isActive();
        }

        private static final long serialVersionUID = -6207615583131533377L;
        /**
         * Shared instance registered by every edit controller of this class.
         */
        private static final ActiveOperation INSTANCE = new ActiveOperation();
    }
}
