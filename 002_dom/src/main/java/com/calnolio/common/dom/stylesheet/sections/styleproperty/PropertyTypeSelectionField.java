/*
 * Builds a fixed property type tree for a selection field: one root group holding three groups
 * ("Allgemein", "Text", "Grafik"), whose leaves are PropertyType constants. PropertyTypeTreeModel
 * exposes that tree as a single-column, read-only tree-table model. It navigates downward only, by
 * asking each PropertyTypeGroupNode for its children. Any object that is not a group node, which
 * means each PropertyType, is treated as a leaf with no children. Group nodes render with a bold
 * folder row format and show their label through the display formatter.
 */
package com.calnolio.common.dom.stylesheet.sections.styleproperty;

import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * A combobox element for selecting one of the available {@link com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType}s.
 */
class PropertyTypeSelectionField extends TreeSelectionField {

    /**
     * Tree-structure model for the property type selection field.
     * Below a common root node it holds property type groups and their members, which are the actual property types.
     */
    static class PropertyTypeTreeModel extends AbstractLNTreeTableViewModel {

        /**
         * Builds a new node tree on each call, so no two models share group node instances.
         */
        public static PropertyTypeTreeModel create() {
            return new PropertyTypeTreeModel(createRootNode());
        }

        /**
         * The order of the addChild calls sets the display order of groups and leaves. A type
         * added twice would appear twice, and indexOfChild would then report its later position.
         */
        private static PropertyTypeGroupNode createRootNode() {
            /* Define the tree structure */
            PropertyTypeGroupNode branchGeneral = new PropertyTypeGroupNode(UIText.DE("Allgemein"));
            branchGeneral.addChild(PropertyType.EDITABILITY);
            branchGeneral.addChild(PropertyType.BACKGROUND_COLOR);
            branchGeneral.addChild(PropertyType.BORDER);

            PropertyTypeGroupNode branchText = new PropertyTypeGroupNode(UIText.DE("Text"));
            branchText.addChild(PropertyType.FONT);
            branchText.addChild(PropertyType.FONT_COLOR);
            branchText.addChild(PropertyType.TEXT_BACKGROUND_COLOR);
            branchText.addChild(PropertyType.TEXT_ALIGN);
            branchText.addChild(PropertyType.LINE_WRAP);

            PropertyTypeGroupNode branchGraphic = new PropertyTypeGroupNode(UIText.DE("Grafik"));
            branchGraphic.addChild(PropertyType.IMAGE_SOURCE);
            branchGraphic.addChild(PropertyType.DISTANCE_GRAPHIC_TEXT);
            branchGraphic.addChild(PropertyType.IMAGE_ALIGN);

            // The root is an ordinary group node, so the model reaches it through the same
            // instanceof checks as the branches.
            PropertyTypeGroupNode root = new PropertyTypeGroupNode(UIText.DE("Eigenschaften"));
            root.addChild(branchGeneral);
            root.addChild(branchText);
            root.addChild(branchGraphic);

            return root;
        }

        private PropertyTypeTreeModel(PropertyTypeGroupNode root) {
            super(root);
        }

        @Override
        public Object getDataItem(Object obj, int column) {
            return obj;
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        /**
         * No header rows are shown, which matches getColumnLabel returning null.
         */
        public int getColumnLabelRowCount() {
            return 0;
        }

        @Override
        public Object getColumnLabel(int row, int column) {
            return null;
        }

        /**
         * Returning false reports every edit as rejected; the tree content is fixed once built.
         */
        protected boolean setDataItem(Object dataItem, int column, Object value) {
            // Nothing can be set here
            return false;
        }

        /**
         * Parent links are not stored, so this returns null for every node, including leaves that
         * do sit under a group.
         */
        public Object getParent(Object o) {
            return null;
        }

        @Override
        public Object getChild(Object parent, int index) {
            // Only group nodes have children; for a leaf PropertyType every index yields null.
            if (parent instanceof PropertyTypeGroupNode)
                return ((PropertyTypeGroupNode) parent).getChild(index);
            else return null;
        }

        @Override
        public int getChildCount(Object parent) {
            if (parent instanceof PropertyTypeGroupNode)
                return ((PropertyTypeGroupNode) parent).getChildren().size();
            else return 0;
        }

        /**
         * Gives -1 when the parent is not a group or does not contain the child.
         */
        public int getIndexOfChild(Object parent, Object child) {
            if (parent instanceof PropertyTypeGroupNode)
                return ((PropertyTypeGroupNode) parent).indexOfChild(child);
            else return -1;
        }

        /**
         * A node counts as a leaf when it has no children, so a group left empty would also show
         * as a leaf.
         */
        public boolean isLeaf(Object node) {
            return getChildCount(node) == 0;
        }
    }

    /**
     * A tree node representing a group that collects several PropertyType entries.
     */
    static class PropertyTypeGroupNode implements FormatableNode {
        private final UIText label;
        /**
         * Holds PropertyType leaves and nested group nodes in insertion order.
         */
        private final List<Object> children;

        private PropertyTypeGroupNode(@NotNull UIText label) {
            this.children = new ArrayList<>();
            this.label = label;
        }

        @Override
        public int getRowFormatID() {
            // Group rows use the bold folder format, which sets them apart from the selectable
            // type rows.
            return Resources.FORMAT_FOLDER_4_STANDARD_BOLD;
        }

        @NotNull
        @Override
        public Symbol getSymbol() {
            // Groups carry no symbol.
            return Symbol.NIL;
        }

        @Override
        public String toString() {
            return DisplayDataFormatContextManager.toDisplayString(label);
        }

        private void addChild(Object child) {
            children.add(child);
        }

        private List<Object> getChildren() {
            return children;
        }

        private Object getChild(int index) {
            // An index past the end yields null instead of throwing: with 3 children, index 3
            // gives 3 <= 2, false, so null. A negative index still reaches children.get and
            // throws.
            return index <= children.size() - 1 ? children.get(index) : null;
        }

        private int indexOfChild(Object child) {
            // Scans the whole list without stopping at a match, so the last equal entry wins.
            // Comparison uses equals, not identity.
            int result = -1;
            for (int i=0; i<children.size(); i++)
                if (children.get(i).equals(child)) result = i;
            return result;
        }
    }
}
