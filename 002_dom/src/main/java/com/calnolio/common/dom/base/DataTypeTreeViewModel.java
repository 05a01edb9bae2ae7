/*
 * Builds the fixed tree behind the data type picker and exposes it through the tree-table view
 * model methods. The root holds a static folder with one subfolder per category listing that
 * category's built-in data types. Unless staticOnly is set, it also holds a user-defined folder
 * whose category subfolders list the DOM's user-defined type elements whose base type falls in
 * that category. The whole tree is built once in the constructor; each node keeps its parent and
 * child list, and the navigation methods just cast to DataTypeNode. getNodeInTree maps a builder
 * back to its leaf by depth-first search.
 */
package com.calnolio.common.dom.base;

import com.calnolio.common.dom.base.data.ParameterDataType;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDataTypeElement;
import com.calnolio.common.dom.base.node.datatype.UserDefinedDatatypeRootNode;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.DynamicDataTypeBuilder;
import com.calnolio.common.dom.script.elements.StaticDataTypeBuilder;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.widgets.treetable.AbstractLNTreeTableViewModel;
import com.calnolio.lisa.widgets.treetable.FormatableNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.other.Unknown;
import ln.base_data.text.URIHost;
import ln.base_data.text.URIPathSegment;
import ln.base_data.text.URIScheme;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URI;
import ln.base_data.uri.URIPath;
import ln.base_util.IteratorUtil;
import ln.base_util.Tree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataTypeTreeViewModel extends AbstractLNTreeTableViewModel {
    /**
     * Data types hidden unless their feature preview key is activated. Filled once in the static
     * block; types not in the map are always listed.
     */
    private static final Map<DataType, FeaturePreviewKey> featurePreviewKeys = new HashMap<>();

    static {
        featurePreviewKeys.put(URI.TYPE, FeaturePreviewKey.REST);
        featurePreviewKeys.put(URIScheme.TYPE, FeaturePreviewKey.REST);
        featurePreviewKeys.put(URIPathSegment.TYPE, FeaturePreviewKey.REST);
        featurePreviewKeys.put(URIHost.TYPE, FeaturePreviewKey.REST);
        featurePreviewKeys.put(URIPath.TYPE, FeaturePreviewKey.REST);
    }

    /**
     * Common shape of folders and leaves, so navigation and the depth-first search treat them
     * alike.
     */
    private interface DataTypeNode {
        @Nullable DataTypeNode getParent();

        @NotNull List<DataTypeNode> getChildren();

        void addChild(@NotNull DataTypeNode node);

        @Nullable ParameterDataType getParameterDataType();

        @Nullable DataType getDataType();
    }

    /**
     * Passes a null category and model to its superclass, so its own child list starts empty
     * whatever staticOnly is; the branch folders are then added by hand.
     */
    private static class DataTypeRootNode extends CategoryNode {
        private DataTypeRootNode(@NotNull final UIText name, @NotNull final Iterable<ParameterCategory> categories, @Nullable final AbstractDOMRootNode model, final boolean staticOnly) {
            super(name, null, null, null, staticOnly);

            // Created with a null category, so it starts empty, and as the first child it is what
            // getChildren().get(0) returns below.
            final CategoryNode staticDataTypeNode = new CategoryNode(UIText.DE("Statische Datentypen"), this, null, null, true);
            this.addChild(staticDataTypeNode);
            for (final ParameterCategory category : categories) {
                // Each category subfolder is built with staticOnly true, so it fills itself with
                // that category's built-in types.
                getChildren().get(0).addChild(new CategoryNode(category.getName(), staticDataTypeNode, category, null, true));
            }

            if (!staticOnly) {
                // Second child, reached as get(1) below. Its subfolders scan model for
                // user-defined types; with a null model they stay empty.
                final CategoryNode dynamicDataTypeNode = new CategoryNode(UIText.DE("Benutzerdefinierte Datentypen"), this, null, model, false);
                this.addChild(dynamicDataTypeNode);
                for (final ParameterCategory category : categories) {
                    getChildren().get(1).addChild(new CategoryNode(category.getName(), dynamicDataTypeNode, category, model, false));
                }
            }
        }

        @Override
        public int getRowFormatID() {
            return Resources.FORMAT_FOLDER_1_BLUE;
        }
    }

    /**
     * Folder row with no data type of its own. Its children are computed once at construction from
     * category and model according to the flag, and later ones come only through addChild.
     */
    private static class CategoryNode implements FormatableNode, DataTypeNode {
        private final UIText text;
        private final List<DataTypeNode> children = new ArrayList<>();
        private final DataTypeNode parent;

        /**
         * The parent is typed as CategoryNode here but stored and returned as DataTypeNode.
         */
        private CategoryNode(@NotNull final UIText text, @Nullable final CategoryNode parent,
                             @Nullable final ParameterCategory category, @Nullable final AbstractDOMRootNode model,
                             final boolean staticOnly) {
            this.text = text;
            this.parent = parent;
            if(staticOnly) {
                children.addAll(getStaticDataTypeNodes(category, this));
            } else {
                children.addAll(getDynamicDataTypeNodes(model, category, this));
            }
        }

        @Override
        public int getRowFormatID() {
            return Resources.FORMAT_FOLDER_4_STANDARD_BOLD;
        }

        @NotNull
        @Override
        public Symbol getSymbol() {
            return Symbol.NIL;
        }

        @Override
        public String toString() {
            return DisplayDataFormatContextManager.toDisplayString((Data) text);
        }

        @Override
        public @NotNull List<DataTypeNode> getChildren() {
            return children;
        }

        @Override
        public void addChild(@NotNull final DataTypeNode node) {
            children.add(node);
        }

        @Override
        public @Nullable DataTypeNode getParent() {
            return parent;
        }

        @Override
        public @Nullable ParameterDataType getParameterDataType() {
            // this node is an UIOnly node without direct access to a dataType
            return null;
        }

        @Override
        public @Nullable DataType getDataType() {
            // this node is an UIOnly node without direct access to a dataType
            return null;
        }
    }

    /**
     * A null category or a null type list gives an empty list. Each type whose preview key exists
     * but is not activated is skipped; for example, with the REST key off, the URI types are left
     * out.
     */
    private static List<DataTypeNode> getStaticDataTypeNodes(final ParameterCategory category, final DataTypeNode parent) {
        final List<DataTypeNode> result = new ArrayList<>();
        if (category != null) {
            final List<DataType> dataTypes = ParameterDataType.getDataTypes(category);
            if (dataTypes != null) {
                for (DataType dataType : dataTypes) {
                    if ((featurePreviewKeys.containsKey(dataType) && !featurePreviewKeys.get(dataType).isActivated())) {
                        continue;
                    }
                    result.add(new StaticDataTypeNode(dataType, parent));
                }
            }
        }
        return result;
    }

    /**
     * Walks the whole subtree under the DOM root's user-defined datatype root node. It keeps each
     * UserDefinedDataTypeElement whose base data type's category is this category, compared by
     * identity. The walk is repeated once per category folder.
     */
    private static List<DataTypeNode> getDynamicDataTypeNodes(final AbstractDOMRootNode model,
                                                              final ParameterCategory category,
                                                              final DataTypeNode parent) {
        final List<DataTypeNode> result = new ArrayList<>();
        if (model == null || category == null) {
            return result;
        }
        final Iterator<AbstractDOMNode> domIterator = model.getChildByClassType(UserDefinedDatatypeRootNode.class).getTreeIterator();
        while (domIterator.hasNext()) {
            final AbstractDOMNode domNode = domIterator.next();
            if (domNode instanceof UserDefinedDataTypeElement) {
                final UserDefinedDataTypeElement dataTypeNode = (UserDefinedDataTypeElement) domNode;
                final DataType dataType = dataTypeNode.getBaseDataTypeBuilder().getDataType().getBaseDataType();
                if (dataType.getCategory() == category) {
                    result.add(new DynamicDataTypeNode(dataTypeNode, parent));
                }
            }
        }

        return result;
    }

    /**
     * Leaf for a built-in type. The parameter data type is looked up once here and then supplies
     * the symbol and the display text.
     */
    public static class StaticDataTypeNode implements FormatableNode, DataTypeNode {
        private final DataType dataType;
        private final ParameterDataType parameterDataType;
        private final DataTypeNode parent;

        public StaticDataTypeNode(final DataType dataType, final DataTypeNode parent) {
            this.dataType = dataType;
            this.parameterDataType = ParameterDataType.getParameterDataTypeFor(dataType);
            this.parent = parent;
        }

        @Override
        public int getRowFormatID() {
            return Resources.FORMAT_CONTENT_BLUE;
        }

        @NotNull
        @Override
        public Symbol getSymbol() {
            return parameterDataType.getSymbol();
        }

        @Override
        public ParameterDataType getParameterDataType() {
            return parameterDataType;
        }

        @Override
        public DataType getDataType() {
            return dataType;
        }

        @Override
        public @NotNull String toString() {
            return DisplayDataFormatContextManager.toDisplayString(parameterDataType.getDisplayName());
        }

        @Override
        public @Nullable DataTypeNode getParent() {
            return parent;
        }

        /**
         * A fresh empty list on each call, and addChild ignores its argument, so a leaf never
         * gains children.
         */
        @Override
        public @NotNull List<DataTypeNode> getChildren() {
            return new ArrayList<>();
        }

        @Override
        public void addChild(@NotNull final DataTypeNode node) {
            // this node is an LeafNode - it can't have any children
        }
    }

    /**
     * Leaf for a user-defined type. Symbol and parameter data type come from the element's base
     * type as it was at construction.
     */
    protected static class DynamicDataTypeNode implements FormatableNode, DataTypeNode {
        private final UserDefinedDataTypeElement element;
        private final ParameterDataType parameterDataType;
        private final DataTypeNode parent;

        public DynamicDataTypeNode(final UserDefinedDataTypeElement element, final DataTypeNode parent) {
            this.element = element;
            this.parameterDataType =
                    ParameterDataType.getParameterDataTypeFor(element.getBaseDataTypeBuilder().getDataType().getBaseDataType());
            this.parent = parent;
        }

        @Override
        public int getRowFormatID() {
            return Resources.FORMAT_CONTENT_BLUE;
        }

        @NotNull
        @Override
        public Symbol getSymbol() {
            return parameterDataType.getSymbol();
        }

        @Override
        public ParameterDataType getParameterDataType() {
            return parameterDataType;
        }

        public UserDefinedDataTypeElement getDataTypeElement() {
            return element;
        }

        /**
         * Unlike the symbol, this is recomputed from the element on every call.
         */
        @Override
        public DataType getDataType() {
            return element.createDataType().getBaseDataType();
        }

        @Override
        public @NotNull String toString() {
            return element.toString();
        }

        @Override
        public @Nullable DataTypeNode getParent() {
            return parent;
        }

        @Override
        public @NotNull List<DataTypeNode> getChildren() {
            return new ArrayList<>();
        }

        @Override
        public void addChild(@NotNull final DataTypeNode node) {
            // this node is an LeafNode - it can't have any children
        }
    }

    /**
     * Static-only tree with no DOM root, so only built-in types appear.
     */
    public DataTypeTreeViewModel(final Iterable<ParameterCategory> categories) {
        this(null, categories, true);
    }

    /**
     * The tree is built entirely here, so later DOM changes appear only in a new model, as the
     * selection field does after creating a type.
     */
    public DataTypeTreeViewModel(@Nullable final AbstractDOMRootNode model, final Iterable<ParameterCategory> categories, final boolean staticOnly) {
        super(new DataTypeRootNode(UIText.DE("Datentypen"), categories, model, staticOnly));
    }

    /**
     * Every navigation method casts its argument, so any object that is not a tree node raises
     * ClassCastException.
     */
    public Object getParent(final Object o) {
        return ((DataTypeNode) o).getParent();
    }

    @Override
    public Object getChild(final Object o, final int i) {
        return ((DataTypeNode) o).getChildren().get(i);
    }

    @Override
    public int getChildCount(final Object o) {
        return ((DataTypeNode) o).getChildren().size();
    }

    public int getIndexOfChild(final Object o, final Object child) {
        return ((DataTypeNode) o).getChildren().indexOf(child);
    }

    /**
     * Based on the child count, so a category folder with no types also counts as a leaf.
     */
    public boolean isLeaf(final Object o) {
        return getChildCount(o) == 0;
    }

    /**
     * Single column whose cell value is the node itself; its look comes from the node's
     * FormatableNode methods.
     */
    @Override
    public Object getDataItem(final Object o, final int i) {
        return o;
    }

    /**
     * Returning false leaves the tree read-only.
     */
    protected boolean setDataItem(final Object o, final int i, final Object value) {
        return false;
    }

    @Override
    public int getColumnCount() {
        return 1;
    }

    /**
     * With no label rows, getColumnLabel throws UnsupportedOperationException if called.
     */
    public int getColumnLabelRowCount() {
        return 0;
    }

    @Override
    public Object getColumnLabel(final int labelRow, final int column) {
        throw new UnsupportedOperationException("snh - no labels here");
    }

    /**
     * Maps a builder to its leaf: static builders match built-in leaves by DataType equality, and
     * dynamic builders match user-defined leaves by element equality. The first depth-first match
     * wins, so a built-in type is found in the static branch, which is the root's first child. No
     * match throws IllegalArgumentException.
     */
    public FormatableNode getNodeInTree(final DataTypeBuilder lookUpDataType) {
        final DataTypeBuilder adaptedLookUpDataType;
        if (((Object) lookUpDataType.getDataType().getBaseDataType()).equals(Unknown.TYPE)) {
            // if A Dataset with an unknown dataType wants to find its internal nodes representation we replace it with VarChar for the TreeSelectionField
            adaptedLookUpDataType = StaticDataTypeBuilder.getStaticDataTypeBuilder(VarChar.TYPE);
        } else {
            adaptedLookUpDataType = lookUpDataType;
        }

        final Iterator<FormatableNode> formatableNodeIterator = new IteratorUtil.TypeFilterIterator<FormatableNode, DataTypeNode>(
                IteratorUtil.getTreeIterator(IteratorUtil.TreeIteratorType.Depth_First, new Tree<DataTypeNode>() {
                    @Override
                    public DataTypeNode getRoot() {
                        // modelRoot is the DataTypeRootNode passed to the superclass constructor,
                        // so the cast holds.
                        return (DataTypeNode) modelRoot;
                    }

                    @Override
                    public Iterator<DataTypeNode> getChildren(final DataTypeNode node) {
                        return node.getChildren().iterator();
                    }
                })) {
            @Override
            @Nullable
            public FormatableNode filter(final DataTypeNode node) {
                // Returns the node on a match and null otherwise, so only matching leaves can come
                // out of the iterator.
                if (node instanceof StaticDataTypeNode && adaptedLookUpDataType instanceof StaticDataTypeBuilder) {
                    final StaticDataTypeNode staticDataTypeNode = (StaticDataTypeNode) node;
                    if (((Object) staticDataTypeNode.getDataType()).equals(adaptedLookUpDataType.getDataType().getBaseDataType())) {
                        return staticDataTypeNode;
                    }
                } else if (node instanceof DynamicDataTypeNode && adaptedLookUpDataType instanceof DynamicDataTypeBuilder) {
                    final DynamicDataTypeNode dynamicDataTypeNode = (DynamicDataTypeNode) node;
                    if (dynamicDataTypeNode.getDataTypeElement().equals((
                            (DynamicDataTypeBuilder) adaptedLookUpDataType).getDataTypeElement())) {
                        return dynamicDataTypeNode;
                    }
                }
                return null;
            }
        };

        if (formatableNodeIterator.hasNext()) {
            return formatableNodeIterator.next();
        }

        throw new IllegalArgumentException("snh - unknown DataType");
    }
}
