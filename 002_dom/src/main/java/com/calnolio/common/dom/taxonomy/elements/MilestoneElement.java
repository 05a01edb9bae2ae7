/*
 * Models a milestone node in the taxonomy tree that carries an optional rich-text details document
 * in addition to what AbstractLNTaxNode stores. The details are read in the XML constructor,
 * written by doFillXMLElement as a byte-array attribute, and changed through setDetails, which the
 * nested edit controller exposes under the milestoneDetails key. isDPSectionEditable is the one
 * switch both for the detail section's editability and for offering the rename action, so a
 * subclass that overrides it turns both off. The detail panel shows a details tab and, when one
 * exists, an element-usages tab.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.ElementUsagesDPSectionTab;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.sections.MilestoneDetailTab;
import com.calnolio.common.dom.taxonomy.sections.NotLocalizableNameDPSection;
import com.calnolio.lisa.doc.html.MediaDocument;
import com.calnolio.lisa.doc.html.MediaPartExternalizer;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class MilestoneElement extends AbstractLNTaxNode implements DOMGUIController {

    /**
     * Used when creating new milestones; supplies the class, the type name and the tree symbol.
     */
    public static DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG =
            new DOMUserActions.NewNodeConfiguration<>(MilestoneElement.class, UIText.DE("Meilenstein"),
                    Symbol.SQUARE_BLUE_16);

    private final DOMEditController editController = new MilestoneEditController(this);
    /**
     * Null when no details were set or read; serialized only when non-null.
     */
    private MediaDocument details;

    public MilestoneElement() {
    }

    public MilestoneElement(final DOMImportExportHandler handler, LNElement element) {
        super(handler, element);
        // Runs after the superclass has read the common attributes from the same element.
        readDetails(element);
    }

    @Override
    public void fillStatistics(Map<String, Integer> map) {
        super.fillStatistics(map);
        // Counts one per milestone: a missing key starts at 1 and an existing count is
        // incremented.
        map.merge("milestoneElementCount", 1, Integer::sum);
    }

    /**
     * Plain milestones return false; ICCollectMilestoneElement overrides this to return true.
     */
    public boolean isICMilestone() {
        return false;
    }

    @NotNull
    @Override
    public Symbol getSymbol() {
        return Symbol.SQUARE_BLUE_16;
    }

    @Override
    public int getRowFormatID() {
        return Resources.FORMAT_CONTENT_BLUE;
    }

    @Override
    public DOMDPSection createDOMDPSection(final DOMUIContext context, final DOMDPSectionModel model, boolean tabbed, final DOMGUIController.Mode mode, DOMGUIController.Options ... options) {
        ElementUsagesDPSectionTab usedInTab = ElementUsagesDPSectionTab.createDefaultTabOrNull(context, this);
        // The details tab always comes first; the usages tab is added only when
        // createDefaultTabOrNull returns a tab.
        List tabList = new ArrayList<>();
        tabList.add(new MilestoneDetailTab(context, model));
        if (usedInTab != null) {
            tabList.add(usedInTab);
        }

        return new NotLocalizableNameDPSection(context, model, isDPSectionEditable(),
                HelpID.create("ReportBookDesigner.Milestone"),
                tabList,
                mode, options);
    }

    /**
     * ICCollectMilestoneElement overrides this to return false; the value also decides whether the
     * rename action is offered.
     */
    public boolean isDPSectionEditable() {
        return true;
    }

    @Override
    public DOMEditController getEditController() {
        return editController;
    }

    @NotNull
    @Override
    public Data getTypeName() {
        return UIText.DE("Meilenstein");
    }

    @Override
    protected void doKill(DOMExecutionContext context) {
    }

    public MediaDocument getDetails() {
        return details;
    }

    /**
     * Compares with Util.equals, so an equal document counts as no change; only a real change
     * marks the node changed and returns true.
     */
    public boolean setDetails(DOMUIContext context, MediaDocument details) {
        if (!Util.equals(details, this.details)) {
            this.details = details;
            nodeChanged(context);
            return true;
        }
        return false;
    }

    @Override
    protected DOMVersion doGetLeastAvailableVersion() {
        return DOMVersion.V1911;
    }

    @Override
    protected void doFillXMLElement(LNElement element) {
        super.doFillXMLElement(element);
        if (details != null) {
            element.setAttribute("details", XMLUtil.toString(MediaPartExternalizer.toByteArray(details)));
        }
    }

    private void readDetails(LNElement element) {
        // Without the attribute the details keep their null default, matching doFillXMLElement,
        // which omits the attribute for null details.
        if (XMLUtil.containsAttribute(element, "details")) {
            details = (MediaDocument) MediaPartExternalizer.toMediaPart(XMLUtil.getByteArray(element, "details"));
        }
    }

    @Override
    public String getHttpStructureIOName() {
        return "Milestone";
    }

    public static class MilestoneEditController extends DefaultLNTaxEditController<MilestoneElement> {
        private static final long serialVersionUID = -5378135340941477666L;
        public static final String DETAILS = "milestoneDetails";

        MilestoneEditController(MilestoneElement element) {
            super(element);

            // Binds the details key to the single shared DetailsOperation instance, which holds no
            // state of its own.
            registerEditControllerOperation(DETAILS, DetailsOperation.INSTANCE);
        }

        @Override
        protected UserActionList doGetUserActionList(MilestoneElement taxNode, DOMExplorerDetailSection explorer) {
            UserActionList actions = new UserActionList();

            actions.add(new DOMUserActions.AsRootUserAction(explorer, taxNode, false));
            actions.add(new DOMUserActions.OneFolderUpUserAction(explorer, false));

            addCopyAndDeleteUserAction(actions, taxNode, explorer);

            if (taxNode.isDPSectionEditable()) {
                actions.addSeparator();
                actions.add(new DOMUserActions.RenameUserAction(explorer, taxNode, DOMGUIController.Options.HIDE_ID_PANEL, DOMGUIController.Options.NO_LOCALIZABLE_NAME));
            }

            return actions;
        }

        /**
         * Adds a separator, two cut-or-copy actions (one with true, one with false) and a delete
         * action.
         */
        protected void addCopyAndDeleteUserAction(final UserActionList actions, final MilestoneElement taxNode, DOMExplorerDetailSection explorer) {
            actions.addSeparator();
            actions.add(new DOMUserActions.CutOrCopyNodeUserAction(explorer, taxNode, true));
            actions.add(new DOMUserActions.CutOrCopyNodeUserAction(explorer, taxNode, false));
            actions.add(new DOMUserActions.DeleteNodeUserAction(explorer, taxNode));
        }

        private static class DetailsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<MilestoneElement, MediaDocument> {

            @Override
            public List<String> setValue(DOMUIContext context, MilestoneElement element, MediaDocument document) {
                // Reports the details key as changed only when setDetails saw a real change,
                // otherwise an empty list.
                return element.setDetails(context, document) ? Collections.singletonList(DETAILS) : Collections.emptyList();
            }

            @Override
            public MediaDocument getValue(DOMUIContext context, MilestoneElement element) {
                return element.getDetails();
            }

            private static final AbstractDOMEditController.EditControllerOperation INSTANCE = new DetailsOperation();
        }
    }

}
