/*
 * Configures transaction-type FI constraints around one optional reference to a field node instead
 * of a list of constraint elements, so the element type is Void and generateConstraintElement
 * yields null. As a NodeDependentProperty it reacts to node events: a kill or key change of the
 * referenced node returns an ObjectModifier. That modifier reaches this kind of configuration
 * through the FIValueSourceConfiguration it receives, then clears or re-keys the reference; every
 * other event gives a no-op. The reference is persisted under the transaction-type ref field key
 * and restored through the import handler. Validation, which applies only when constraints are
 * expanded, requires a field and checks it with TransactionTypeFieldPredicate.
 */
package com.calnolio.common.ide.nodes.valuesource.fi.model;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeDependentProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.valuesource.FIValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.IDEPropertyChanger;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TransactionTypeFIValueSourceConstraintsConfiguration extends AbstractConstraintElementFIValueSourceConstraintsConfiguration<Void> implements NodeDependentProperty {

    /**
     * Reference to the chosen field, possibly unset. When it is set or loaded, the owner node is
     * registered as its listener.
     */
    @NotNull
    private final NodeReference<IDEFieldNode> refNodeReference;
    /**
     * Owner node of this configuration: used as the start point of the cycle check in validate and
     * cast to IDENodeListener when the reference is set or loaded, so it must implement that
     * interface or those calls throw ClassCastException.
     */
    @NotNull
    private final AbstractIDENode ownerNode;

    public TransactionTypeFIValueSourceConstraintsConfiguration(@NotNull AbstractIDENode ownerNode) {
        this.ownerNode = ownerNode;
        this.refNodeReference = new NodeReference<>(ownerNode);
    }

    @Nullable
    public IDEFieldNode getRefNode(NodeResolver resolver) {
        // Returns null for an unset reference without asking the resolver.
        return refNodeReference.isSet() ? refNodeReference.getNode(resolver) : null;
    }

    @NotNull
    @Override
    public ComplexProperty.ObjectModifier nodeKilled(@NotNull IDENodeKillContext ctx) {
        // Only a kill of the referenced node produces work. The modifier acts on the
        // FIValueSourceConfiguration passed to it, not on this instance, by way of clearRefNode.
        if (refNodeReference.pointsToNode(ctx.getDashboardDataKey())) {
            return (ideContext, nodeDependentProperty) -> clearRefNode(ideContext, (FIValueSourceConfiguration) nodeDependentProperty);
        } else {
            return ComplexProperty.ObjectModifier.noOp();
        }
    }

    @NotNull
    @Override
    public ComplexProperty.ObjectModifier nodeKeyChanged(@NotNull IDENodeKeyChangeContext ctx) {
        if (refNodeReference.pointsToNode(ctx.getOldNodeKey())) {
            // The modifier looks up the constraints configuration of the configuration it
            // receives, updates that reference's key with the current resolver, and returns the
            // same object. The assert only runs when assertions are enabled.
            return (ideContext, nodeDependentProperty) -> {
                FIValueSourceConfiguration ownerConfig = (FIValueSourceConfiguration) nodeDependentProperty;
                TransactionTypeFIValueSourceConstraintsConfiguration constraintsConfiguration =
                        (TransactionTypeFIValueSourceConstraintsConfiguration) ownerConfig.getConstraintsConfiguration();
                assert constraintsConfiguration != null;
                constraintsConfiguration.refNodeReference.updateNodeKey(ideContext.getExternalAccessManager().getNodeResolver(), ctx);

                return nodeDependentProperty;
            };
        } else {
            return ComplexProperty.ObjectModifier.noOp();
        }
    }

    @NotNull
    @Override
    public ComplexProperty.ObjectModifier nodeChanged(@NotNull IDENode changedNode, PropertyChangeEvent evt) {
        // Changes inside a node never affect the stored reference, so this always returns a no-op.
        return ComplexProperty.ObjectModifier.noOp();
    }

    @Override
    public void kill(IDEContext ctx) {
        refNodeReference.kill(ctx.getExternalAccessManager().getNodeResolver());
    }

    @Override
    public void validate(ValidationResult validationResult, NodeResolver nodeResolver) {
        IDEFieldNode node = getRefNode(nodeResolver);
        // Both checks apply only when expanded. For example, expanded with no field gives the
        // "choose a field" error, while expanded with a field that fails the predicate gives the
        // "field does not match" error. When collapsed, no error is added.
        if (getExpandedConstraints().isTrue()&& node == null) {
            validationResult.error(UIText.DE("Bitte wählen Sie ein Feld!"));
        }

        if (getExpandedConstraints().isTrue()&& node != null) {
            // A fresh predicate is built for each validation, rooted at the owner node for cycle
            // detection.
            TransactionTypeFieldPredicate predicate = new TransactionTypeFieldPredicate(nodeResolver, ownerNode);
            if (!predicate.test(node)) {
                validationResult.error(UIText.DE("Das Feld entspricht nicht den gewählten Kriterien!"));
            }
        }
    }

    /**
     * Updates the reference to the given field node and clears the category elements.
     */
    public void setRefNode(@Nullable IDEFieldNode refNode, @NotNull IDEPropertyChanger changer) {
        NodeResolver nodeResolver = changer.getNodeResolver();
        IDEFieldNode previousRefNode = refNodeReference.getNode(nodeResolver);
        // The reference is replaced only when the node actually differs.
        if (!Util.equals(previousRefNode, refNode)) {
            refNodeReference.setNewNode(refNode, nodeResolver, (IDENodeListener) ownerNode);
        }
        // This step runs even when the node did not change: it passes the changer a condition that
        // holds while category elements exist, together with an empty list.
        changer.set(FIValueKey.PROP_FI_CATEGORY_ELEMENTS, config -> !config.getFICategoryElements().isEmpty(), Collections.emptyList());
    }

    @Override
    public void reset(@NotNull IDEPropertyChanger changer) {
        super.reset(changer);
        // Passes null for the reference field under a condition that holds while a reference is
        // set.
        changer.set(FIValueKey.PROP_FI_TRANSACTION_TYPE_REF_FIELD, config -> isRefNodeSet(), null);
    }

    @Override
    public void doFillProperties(String prefix, Map<String, Data> properties) {
        super.doFillProperties(prefix, properties);
        // Expanded is written as TRUE only when a reference is set; expanded TRUE with no field is
        // stored as FALSE.
        properties.put(prefix + "." + FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS.getPropertyKey(), Bool.valueOf(getExpandedConstraints().booleanValue() && isRefNodeSet()));
        refNodeReference.fillPropertiesMap(prefix + "." + FIValueKey.PROP_FI_TRANSACTION_TYPE_REF_FIELD.getPropertyKey(), properties);
    }

    @Override
    public void doLoadProperties(Map<String, Data> data, String prefix, ImportHandler importHandler) {
        super.doLoadProperties(data, prefix, importHandler);
        // Restores the reference from its stored UUID through the import handler and registers the
        // owner node as listener.
        refNodeReference.initByUUID(importHandler, data, prefix + "." + FIValueKey.PROP_FI_TRANSACTION_TYPE_REF_FIELD.getPropertyKey(), (IDENodeListener) ownerNode);
    }

    @Override
    public void setData(IDEDPSectionModel sectionModel, IDEContext context) {
        super.setData(sectionModel, context);
        // Gives the section model the resolved field, or null when no reference is set.
        sectionModel.set(FIValueKey.PROP_FI_TRANSACTION_TYPE_REF_FIELD.getPropertyKey(), getRefNode(context.getExternalAccessManager().getNodeResolver()));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        TransactionTypeFIValueSourceConstraintsConfiguration that = (TransactionTypeFIValueSourceConstraintsConfiguration) o;
        // Equal only if both share an equal owner node and references with equal content.
        return ownerNode.equals(that.ownerNode) &&
                refNodeReference.equalsContent(that.refNodeReference);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + refNodeReference.hashCode();
        result = 31 * result + ownerNode.hashCode();
        return result;
    }

    @Override
    protected void updateExpandedDependendConfig(@NotNull IDEPropertyChanger changer) {
        final Bool newIsExpandedConstraints = getExpandedConstraints();
        // When the expanded flag is FALSE, the reference field is handed to the changer with null.
        changer.set(FIValueKey.PROP_FI_TRANSACTION_TYPE_REF_FIELD, config -> newIsExpandedConstraints.isFalse(), null);
    }

    @Override
    protected Void generateConstraintElement(Text text) {
        // This configuration has no constraint elements, so every text maps to null.
        return null;
    }

    private boolean isRefNodeSet() {
        return refNodeReference.isSet();
    }

    /**
     * Static so that it changes the configuration handed to the modifier rather than the instance
     * that created the modifier.
     */
    private static FIValueSourceConfiguration clearRefNode(IDEContext ctx, FIValueSourceConfiguration nodeDependentProperty) {
        TransactionTypeFIValueSourceConstraintsConfiguration constraintsConfiguration =
                (TransactionTypeFIValueSourceConstraintsConfiguration) nodeDependentProperty.getConstraintsConfiguration();
        assert constraintsConfiguration != null;
        constraintsConfiguration.refNodeReference.clear(ctx.getExternalAccessManager().getNodeResolver());
        return nodeDependentProperty;
    }
}
