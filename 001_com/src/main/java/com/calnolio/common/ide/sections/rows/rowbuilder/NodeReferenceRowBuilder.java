/*
 * Builds a row holding a NodeReferencePanel through which the user picks a node for a key of the
 * section model. A nested Builder collects the node classes, key and mode, plus an optional
 * caption, node class set, filter predicate creator and row key holder property, then hands itself
 * to the constructor, which copies these values. create builds the panel without a key, then binds
 * it through LateModelBinder when a holder property is set or directly with setModelAndKey
 * otherwise; addRow then places it. setRowKey must run before create for the key to reach the
 * binder and the row.
 */
package com.calnolio.common.ide.sections.rows.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.NodeReferencePanel.NodeReferencePanelMode;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.LateModelBinder;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row builder that creates a referencePanel.
 */
public class NodeReferenceRowBuilder implements RowBuilder {

    @Nullable
    private final String rowKeyHolderProperty;
    @NotNull
    private final List<NodeClassType> nodeClasses;
    @NotNull
    private final String key;
    @NotNull
    private final UIText caption;
    @NotNull
    private final NodeReferencePanelMode mode;
    /**
     * Never null after construction: a missing creator becomes one returning a null predicate,
     * which is then passed on as the node constraint.
     */
    @NotNull
    private final Function<IDEContext, Predicate<IDENode>> filterPredicateCreator;
    @Nullable
    private Object rowKey;
    /**
     * Null unless one of the builder's setNodeClasses methods was called.
     */
    private final NodeClassSet nodeClassSet;

    public NodeReferenceRowBuilder(Builder builder) {
        this.caption = builder.caption;
        this.nodeClasses = builder.nodeClasses;
        this.key = builder.key;
        this.mode = builder.mode;
        this.rowKeyHolderProperty = builder.rowKeyHolderProperty;
        // The fallback ctx -> null lets create apply the creator without a null check.
        this.filterPredicateCreator = builder.filterPredicateCreator != null ? builder.filterPredicateCreator : ctx -> null;
        this.nodeClassSet = builder.nodeClassSet;
    }

    @Override
    public void create(IDERowPanel rowPanel, IDEContext ctx, IDEDPSectionModel model) {
        LNLabel label = null;
        // A NIL caption, the builder's default, gives a row without a label.
        if (!caption.isNIL()) {
            label = LNLabel.createCaption(caption);
        }
        // The key is left out here and attached in the branch below, so both binding paths start
        // from an unbound panel.
        NodeReferencePanel referencePanel = new NodeReferencePanel.Builder(mode, nodeClasses)
                .modelAndKey(model, null)
                .nodeClasses(nodeClassSet)
                .nodeConstraint(filterPredicateCreator.apply(ctx))
                .build(ctx);
        if (rowKeyHolderProperty != null) {
            // NodeReferencePanel::setModelAndKey is passed so the binder can attach the model and
            // key to this panel itself.
            LateModelBinder.bind(
                    rowKey,
                    rowKeyHolderProperty,
                    referencePanel,
                    model,
                    key,
                    NodeReferencePanel::setModelAndKey
            );
        } else {
            referencePanel.setModelAndKey(model, key);
        }
        addRow(rowPanel, rowKey, label, referencePanel);
    }

    @Override
    public void setRowKey(@Nullable Object rowKey) {
        this.rowKey = rowKey;
    }

    /**
     * Protected hook for subclasses to place the label and panel differently; the label may be
     * null.
     */
    protected void addRow(IDERowPanel rowPanel,
            Object rowKey,
            LNLabel label,
            NodeReferencePanel referencePanel) {
        rowPanel.addRow(rowKey,
                label,
                new DefaultMainComponent(referencePanel),
                FormAlignment.WEST);
    }

    public static class Builder {

        /**
         * Null by default, which makes create bind the panel directly.
         */
        private String rowKeyHolderProperty = null;

        private final List<NodeClassType> nodeClasses;
        private final String key;
        /**
         * Defaults to NIL, so builders without a caption produce an unlabelled row.
         */
        private UIText caption = UIText.NIL;
        private Function<IDEContext, Predicate<IDENode>> filterPredicateCreator;
        private final NodeReferencePanelMode mode;
        private NodeClassSet nodeClassSet;

        public Builder(NodeClassType nodeClass,
                String key,
                NodeReferencePanelMode mode) {
            this(Collections.singletonList(nodeClass), key, mode);
        }

        public Builder(List<NodeClassType> nodeClasses,
                String key,
                NodeReferencePanelMode mode) {
            this.nodeClasses = nodeClasses;
            this.key = key;
            this.mode = mode;
        }

        public Builder(UIText caption,
                NodeClassType nodeClass,
                String key,
                NodeReferencePanelMode mode) {
            this(Collections.singletonList(nodeClass), key, mode);
            // Overrides the NIL default after delegating, since the delegated constructor does not
            // touch the caption.
            this.caption = caption;
        }

        public Builder(UIText caption,
                List<NodeClassType> nodeClasses,
                String key,
                NodeReferencePanelMode mode) {
            this(nodeClasses, key, mode);
            this.caption = caption;
        }

        public Builder setCaption(UIText caption) {
            this.caption = caption;
            return this;
        }

        /**
         * Both setNodeClasses overloads write the same field, so the last call wins.
         */
        public Builder setNodeClasses(NodeClassSet nodeClassSet) {
            this.nodeClassSet = nodeClassSet;
            return this;
        }

        @SafeVarargs
        public final Builder setNodeClasses(Class<? extends IDENode>... nodeClasses) {
            // The varargs form builds the set with NodeClassSet.of.
            this.nodeClassSet = NodeClassSet.of(nodeClasses);
            return this;
        }

        public Builder setRowKeyHolderProperty(String rowKeyHolderProperty) {
            this.rowKeyHolderProperty = rowKeyHolderProperty;
            return this;
        }

        public Builder setFilterPredicateCreator(
                Function<IDEContext, Predicate<IDENode>> filterPredicateCreator) {
            this.filterPredicateCreator = filterPredicateCreator;
            return this;
        }

        /**
         * Each call makes a new row builder from the current values; the node class list is handed
         * over by reference, not copied.
         */
        public NodeReferenceRowBuilder build() {
            return new NodeReferenceRowBuilder(this);
        }

    }

}
