/*
 * Detail panel section for a rule folder; its configuration tab lets the user pick the folder's
 * milestone from a tree with IC milestones hidden. RuleFolderCreatorHelper builds this picker into
 * any LayoutHolder. HideNodesTreeModel supplies the filtered tree by skipping nodes that match a
 * predicate when it counts, indexes and fetches children. The picker's validator rejects any
 * selection that is not a non-IC milestone.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DOMTreeTableModel;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.taxonomy.elements.MilestoneElement;
import com.calnolio.common.dom.taxonomy.elements.MilestoneRootElement;
import com.calnolio.common.dom.taxonomy.elements.RuleFolderElement;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Component;
import java.util.Arrays;
import java.util.function.Predicate;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Detail panel section class for {@link RuleFolderElement}.
 */
public class RuleFolderDPSection extends DefaultLNTaxDPSection {
    private static final long serialVersionUID = -1366082053551410821L;

    public RuleFolderDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
        super(context, model, null, HelpID.create("ReportBookDesigner.Folder"), mode, options);

        // Every mode except dialog gets the configuration tab at index 0.
        if (!mode.isDialog()) {
            insertTab(0, new RuleFolderConfigurationTab(context, model));
        }

        // Add instance document and documentation tabs.
        if (mode.isDPSection()) {
            // Example: with the instance document tab, the order is configuration 0, instance
            // document 1, documentation 2. With HIDE_INSTANCE_DOCUMENT_TAB, the documentation tab
            // is inserted at index 0, ahead of any tab already there.
            int documentationTabIndex = 0;
            if (!Arrays.asList(options).contains(DOMGUIController.Options.HIDE_INSTANCE_DOCUMENT_TAB)) {
                insertTab(1, new InstanceDocumentTab(context, model,
                        UIText.DE("Diese Regel kann von den folgenden Berichtseinheiten verwendet werden:")));
                documentationTabIndex = 2;
            }

            final DocumentationDPSectionTab docTab = new DocumentationDPSectionTab(model);
            insertTab(documentationTabIndex, docTab);
        }
    }

    /**
     * "Konfiguration" tab for RuleFolderElement.
     */
    public class RuleFolderConfigurationTab extends FolderConfigurationTab implements LayoutHolder {
        private final UIText tabName = UIText.DE("Konfiguration");

        public RuleFolderConfigurationTab(DOMUIContext context, DOMDPSectionModel model) {
            super(model);
            // Passing true makes the milestone picker usable.
            RuleFolderCreatorHelper.createGUI(model, this, true);
        }

        @Override
        public @NotNull Data getTabName() {
            return tabName;
        }

        @Override
        protected @NotNull Data getTooltip() {
            return Text.NIL;
        }

        @Override
        protected void kill() { // Nothing to do here.
        }
    }

    public static class RuleFolderCreatorHelper {

        /**
         * The current node must be a RuleFolderElement, and the root must have a
         * MilestoneRootElement with at least one child; the tree starts at that first child.
         */
        public static void createGUI(final DOMDPSectionModel model, final LayoutHolder layout, final boolean usable) {
            // Milestone tree without IC milestones
            final AbstractDOMRootNode root = model.getCurrentNode().getDOMRootNode();
            final MilestoneRootElement milestoneRootElement = root.getChildByClassType(MilestoneRootElement.class);

            // The predicate casts every child it tests to MilestoneElement, so it expects every
            // node under this root to be one.
            final HideNodesTreeModel milestoneTreeModel = new HideNodesTreeModel(milestoneRootElement.getChildren().get(0), (node -> ((MilestoneElement)node).isICMilestone()));

            final DOMTreeSelectionField treeSelectionFieldOwnedMilestone = new DOMTreeSelectionField(milestoneTreeModel, model,
                    "keyMilestone", new DOMTreeSelectionField.AbstractValidator() {

                        @Override
                        public void validateSelection(final TreeSelectionFieldTreePath selectionPath)
                                throws SelectionException {
                            try {
                                final Object selectedItem = selectionPath.getTreePath().getLastPathComponent();

                                // Rejects a last path component that is not a MilestoneElement, or
                                // that is an IC milestone.
                                if (!(selectedItem instanceof MilestoneElement) || ((MilestoneElement)selectedItem).isICMilestone()) {
                                    // Invalid selection.
                                    throw new SelectionException(UIText.DE("Bitte wählen Sie einen Meilenstein!"));
                                }

                            } catch (final SelectionException e) {
                                throw asSelectionException(e);
                            }

                        }

                        private SelectionException asSelectionException(final SelectionException e) {
                            return e;
                        }
                    });

            // Preselects the folder's current milestone.
            treeSelectionFieldOwnedMilestone.setSelectedItem(((RuleFolderElement)model.getCurrentNode()).getMilestone());

            // Row 0 holds the caption in column 0 and the picker, stretched horizontally, in
            // column 1.
            layout.addToLayout(0, 0, captionLabel, FormAlignment.LABEL_WEST);
            layout.addToLayout(1, 0, treeSelectionFieldOwnedMilestone, FormAlignment.HORIZONTAL_FILL);

            treeSelectionFieldOwnedMilestone.setUsable(usable);
        }

        /**
         * A single static caption instance is shared by every createGUI call.
         */
        private static final LNLabel captionLabel = LNLabel.createCaption(UIText.DE("Meilenstein:"));
    }

    /**
     * The three overrides must skip exactly the same nodes. Example: for children [A, B hidden,
     * C], getChildCount gives 2, getChild(1) gives C, getIndexOfChild(C) gives 1 and
     * getIndexOfChild(B) gives -1.
     */
    public static class HideNodesTreeModel extends DOMTreeTableModel {

        private Predicate<AbstractDOMNode> nodeFilter;

        public HideNodesTreeModel(final AbstractDOMNode aDOMNode, Predicate<AbstractDOMNode> nodeFilter) {
            super(aDOMNode);
            this.nodeFilter = nodeFilter;
        }

        @Override
        public Object getChild(Object parent, int index) {
            // Counts only the visible children; an index at or past the visible count returns
            // null.
            int acceptedIndex = 0;
            for (AbstractDOMNode node : ((AbstractDOMNode) parent).getChildren()) {
                if(this.nodeFilter.test(node)) continue;

                if(acceptedIndex++ == index) {
                    return node;
                }
            }
            return null;
        }

        @Override
        public int getChildCount(Object parent) {
            int acceptedCount = 0;
            for (AbstractDOMNode node : ((AbstractDOMNode) parent).getChildren()) {
                if(this.nodeFilter.test(node)) continue;
                acceptedCount += 1;
            }
            return acceptedCount;
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            int acceptedCount = 0;
            for (AbstractDOMNode node : ((AbstractDOMNode) parent).getChildren()) {
                if(this.nodeFilter.test(node)) continue;
                if(node == child) return acceptedCount;
                acceptedCount += 1;
            }
            return -1;
        }
    }

    /**
     * Lets createGUI place components without knowing which container it fills.
     */
    public interface LayoutHolder {
        void addToLayout(final int x, final int y, final Component cmp, final FormAlignment alignment);
    }

}
