/*
 * Decides whether a node may serve as the transaction type reference field. test first checks the
 * node's configuration: the node must be a field with an FI Data Model value source whose category
 * and category elements fit one of two allowed shapes. It then asks an IDECirclePredicate, built
 * for the owner node, to accept the node. For that check each field is wrapped in a
 * TransactionTypeFieldCircleNode. The wrapper's only descendant is the field referenced by its own
 * transaction type constraints, so the walk follows a single chain of references.
 */
package com.calnolio.common.ide.nodes.valuesource.fi.model;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.util.AbstractIDECircleNode;
import com.calnolio.common.ide.nodes.util.IDECirclePredicate;
import com.calnolio.common.ide.nodes.valuesource.FIValueSourceConfiguration;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.lisa.util.circle.CircleNode;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import ln.base_util.IteratorUtil;

import calnolio.api.dashboard.data.ValueSourceType;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Accepts {@link IDEFieldNode}s with an FI Data Model value source that may be referenced as transaction type field:
 * the category is either LedgerURI with only account and position elements, or TransactionTypeURI with only
 * transaction type elements, and the reference must not form a cycle of transaction type field references.
 */
public final class TransactionTypeFieldPredicate implements Predicate<IDENode> {

    /**
     * Account elements allowed in a ledger category; together with positionElements they make up
     * everything isLedgerOnlyCategory accepts.
     */
    private static final Set<FICategoryElement> accountElements =
            EnumSet.of(FICategoryElement.AccountIDE, FICategoryElement.SaldoSwitchAccount, FICategoryElement.CarriedForwardAccount, FICategoryElement.DeltaCurrencyAccount, FICategoryElement.PositionAccount);
    private static final Set<FICategoryElement> positionElements =
            EnumSet.of(FICategoryElement.PositionIDE, FICategoryElement.SaldoSwitchPosition);

    /**
     * Wraps every field node it visits in a TransactionTypeFieldCircleNode.
     */
    private final IDECirclePredicate circlePredicate;

    public TransactionTypeFieldPredicate(NodeResolver resolver, IDENode ownerNode) {
        circlePredicate = new IDECirclePredicate<>(resolver, ownerNode, IDEFieldNode.class, TransactionTypeFieldCircleNode::new);
    }

    @Override
    public boolean test(IDENode refererNode) {
        // Short-circuits: the cycle check runs only after the configuration matches. Since
        // isOutsideCircle negates circlePredicate, test equals matchesFieldConfiguration &&
        // circlePredicate.test.
        return matchesFieldConfiguration(refererNode) && !isOutsideCircle(refererNode);
    }

    private boolean isOutsideCircle(@NotNull IDENode refererNode) {
        return !circlePredicate.test(refererNode);
    }

    private boolean matchesFieldConfiguration(IDENode refererNode) {
        // A null configuration, meaning the node is not a field or uses another value source,
        // makes the node unacceptable.
        FIValueSourceConfiguration sourceConfiguration = getFIValueSourceConfiguration(refererNode);
        if (sourceConfiguration != null) {
            FICategory category = sourceConfiguration.getFICategory();
            return isLedgerOnlyCategory(category, sourceConfiguration) || isTransactionTypeOnlyCategory(category, sourceConfiguration);
        } else {
            return false;
        }
    }

    @Nullable
    private static FIValueSourceConfiguration getFIValueSourceConfiguration(IDENode refererNode) {
        FIValueSourceConfiguration sourceConfiguration = null;
        // The node class type is checked before the cast, so a node of any other kind yields null
        // instead of a ClassCastException.
        if (refererNode.getNodeClassType() == NodeClassType.FIELD) {
            IDEFieldNode fieldNode = (IDEFieldNode) refererNode;
            if (fieldNode.getSelectedValueSourceType() == ValueSourceType.FI_DataModel) {
                sourceConfiguration = (FIValueSourceConfiguration) fieldNode.getValueSourceConfiguration();
            }
        }
        return sourceConfiguration;
    }

    private boolean isTransactionTypeOnlyCategory(FICategory category, FIValueSourceConfiguration sourceConfiguration) {
        if (category == FICategory.TransactionTypeURI) {
            // only transaction type elements are allowed
            List<FICategoryElement> elements = new ArrayList<>(sourceConfiguration.getFICategoryElements());
            // The copy keeps the removals away from the configuration, and an empty element list
            // is rejected. List.remove drops only the first match, so [TransactionType,
            // TransactionTypeCategory] leaves nothing and is accepted, while [TransactionType,
            // TransactionType] keeps one entry and is rejected.
            if (!elements.isEmpty()) {
                elements.remove(FICategoryElement.TransactionType);
                elements.remove(FICategoryElement.CurrencyTransactionType);
                elements.remove(FICategoryElement.TransactionTypeCategory);
                return elements.isEmpty();
            }
        }
        return false;
    }

    private boolean isLedgerOnlyCategory(FICategory category, FIValueSourceConfiguration sourceConfiguration) {
        if (category == FICategory.LedgerURI) {
            // only account and position elements are allowed
            List<FICategoryElement> elements = new ArrayList<>(sourceConfiguration.getFICategoryElements());
            if (!elements.isEmpty()) {
                // removeAll drops every occurrence. For example, [AccountIDE, PositionIDE,
                // AccountIDE] ends empty and is accepted, while [AccountIDE, TransactionType] is
                // rejected.
                elements.removeAll(accountElements);
                elements.removeAll(positionElements);
                return elements.isEmpty();
            }
        }
        return false;
    }

    /**
     * Cycle-check node for a field.
     */
    private static class TransactionTypeFieldCircleNode extends AbstractIDECircleNode<IDEFieldNode> {

        protected TransactionTypeFieldCircleNode(NodeResolver nodeResolver, @NotNull IDEFieldNode node) {
            super(nodeResolver, node);
        }

        @Override
        public Iterator<? extends CircleNode> getDescendants() {
            // A descendant exists only for a transaction type category whose constraints
            // configuration exists and holds a reference. The cast assumes such categories always
            // use TransactionTypeFIValueSourceConstraintsConfiguration.
            FIValueSourceConfiguration sourceConfiguration = getFIValueSourceConfiguration(this.innerNode);
            if (sourceConfiguration != null && sourceConfiguration.getFICategory() == FICategory.TransactionTypeURI) {
                TransactionTypeFIValueSourceConstraintsConfiguration config = (TransactionTypeFIValueSourceConstraintsConfiguration) sourceConfiguration.getConstraintsConfiguration();
                if (config != null) {
                    IDEFieldNode field = config.getRefNode(nodeResolver);
                    if (field != null) {
                        return IteratorUtil.getSingleIterator(new TransactionTypeFieldCircleNode(nodeResolver, field));
                    }
                }
            }
            // Ledger fields, other categories and unset references all end the chain here.
            return IteratorUtil.getEmptyIterator();
        }
    }
}
