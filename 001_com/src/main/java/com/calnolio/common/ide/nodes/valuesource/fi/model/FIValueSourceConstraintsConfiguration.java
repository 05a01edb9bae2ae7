/*
 * Base type for the per-category FI constraint settings. The create factory picks the
 * implementation from the FI category. The rest defines the hooks a value source configuration
 * calls: saving to and loading from a prefixed property map, pushing state into a section model,
 * resetting through a changer, and reacting to validation or killed nodes.
 */
package com.calnolio.common.ide.nodes.valuesource.fi.model;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.valuesource.FIValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.IDEPropertyChanger;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;

import calnolio.api.dashboard.fidataaccess.FICategory;

import org.jetbrains.annotations.NotNull;

public abstract class FIValueSourceConstraintsConfiguration {

    /**
     * Seven categories get their own new instance; every other category shares the field-less
     * EmptyFIValueSourceConstraintsConfiguration.INSTANCE. Only the transaction type variant
     * receives the root node. A null category throws NullPointerException at the switch.
     */
    public static FIValueSourceConstraintsConfiguration create(FICategory category, @NotNull AbstractIDENode rootNode) {

        switch (category) {
            case AccountingAreaElementURI:
                return new AccountingAreaFIValueSourceConstraintsConfiguration();
            case ConsolidationAreaElementURI:
                return new ConsolidationAreaFIValueSourceConstraintsConfiguration();
            case LedgerURI:
                return new LedgerFIValueSourceConstraintsConfiguration();
            case ValuationlevelURI:
                return new ValuationLevelFIValueSourceConstraintsConfiguration();
            case TransactionTypeURI:
                return new TransactionTypeFIValueSourceConstraintsConfiguration(rootNode);
            case CurrencyURI:
                return new CurrencyFIValueSourceConstraintsConfiguration();
            case UserGroupFolderURI:
                return new UserGroupFolderFIValueSourceConstraintsConfiguration();
            default:
                return EmptyFIValueSourceConstraintsConfiguration.INSTANCE;
        }
    }

    public abstract void doFillProperties(String prefix, Map<String, Data> properties);

    public abstract void doLoadProperties(Map<String, Data> properties, String prefix, ImportHandler handler);

    public void kill(IDEContext context) {
        // default is nothing to do
    }

    public void validate(ValidationResult vres, NodeResolver currNodeResolver) {
        // default is nothing to do
    }

    public abstract void setData(IDEDPSectionModel sectionModel, IDEContext context);

    public abstract void reset(@NotNull IDEPropertyChanger changer);

    /**
     * Consulted by setConstraintElements in the element-list base: when this returns true,
     * changing the elements clears category elements that are not already empty.
     */
    public boolean resetCategoryElementsOnConstraintsElementChanged() {
        return true;
    }

    /**
     * By default the NOOP modifier is returned, so a killed node leaves the value source
     * configuration unchanged.
     */
    public ComplexProperty.ObjectModifier<FIValueSourceConfiguration> nodeKilled(IDENodeKillContext killContext) {
        return ComplexProperty.ObjectModifier.NOOP;
    }

    /**
     * Called from setIsExpandedConstraints after the new flag is stored.
     */
    protected abstract void updateExpandedDependendConfig(@NotNull IDEPropertyChanger changer);
}
