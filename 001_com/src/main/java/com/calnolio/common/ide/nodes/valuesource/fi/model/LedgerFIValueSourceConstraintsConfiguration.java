/*
 * Holds the constraints of a ledger FI query: the inherited base constraint elements plus two
 * lists of account types, one general and one for selectable elements, each with its own expanded
 * flag. The configuration is written to a flat property map under keys built as prefix + "." +
 * property key and read back from that map in the same format. doLoadProperties turns stored
 * element names back into elements through generateConstraintElement. Copies of the state go to a
 * section model, and resets and flag changes go through an IDEPropertyChanger. When an expanded
 * flag is FALSE, the matching account type list is handed to the changer together with an empty
 * list. Equality and hash code cover the inherited state, both lists and the selectable flag.
 */
package com.calnolio.common.ide.nodes.valuesource.fi.model;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.LedgerBaseConstraintElement;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration.IDEAccountType;
import com.calnolio.common.ide.nodes.valuesource.IDEPropertyChanger;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.util.PropertyData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;

import org.jetbrains.annotations.NotNull;

/** Contains the list of base constraints for FI ledger queries as well
 * as a list of account type constraints (they apply to all base constraints).
 *
 */
public class LedgerFIValueSourceConstraintsConfiguration extends
                                                         AbstractConstraintElementFIValueSourceConstraintsConfiguration<LedgerBaseConstraintElement> {

    /**
     * Starts as FALSE and is replaced by the setter and by doLoadProperties; equals and hashCode
     * both accept a null value here.
     */
    private Bool expandedConstraintsForSelectableElement = Bool.FALSE;

    // the list of account constraints that apply to all base constraints in the list (categoryElements)
    // cleared when the expanded constraints are FALSE;
    // never null.
    private final List<IDEAccountType> ideAccountTypeConfigurations = new ArrayList<>();

    /**
     * Account type constraints for selectable elements, stored under their own property key.
     * Paired with expandedConstraintsForSelectableElement the same way the general list is paired
     * with the inherited expanded flag.
     */
    private final List<IDEAccountType> ideAccountTypeConfigurationsForSelectableElements = new ArrayList<>();

    /**
     * Returns false unconditionally, whatever the constraint elements are.
     */
    @Override
    public boolean resetCategoryElementsOnConstraintsElementChanged() {
        return false;
    }

    /**
     * Returns whether the constraints for selectable elements are expanded.
     */
    public Bool getIsExpandedConstraintsForSelectableElement() {
        return expandedConstraintsForSelectableElement;
    }

    /**
     * The flag must be stored before the update call, because
     * updateSelectableExpandedDependentConfig reads it through the getter; in the reverse order
     * the changer would get the old flag.
     */
    public void setIsExpandedConstraintsForSelectableElement(Bool isExpandedConstraintsForSelectableElement, @NotNull IDEPropertyChanger changer) {
        this.expandedConstraintsForSelectableElement = isExpandedConstraintsForSelectableElement;
        updateSelectableExpandedDependentConfig(changer);
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it also changes this
     * configuration and what equals and hashCode compare.
     */
    public List<IDEAccountType> getIDEAccountTypeConfigurations() {
        return ideAccountTypeConfigurations;
    }

    public List<IDEAccountType> getIDEAccountTypeConfigurationsForSelectableElements() {
        return ideAccountTypeConfigurationsForSelectableElements;
    }

    /**
     * Copies the elements with clear and addAll, so later changes to the argument list do not
     * reach this configuration.
     */
    public void setIDEAccountTypeConfigurations(List<IDEAccountType> accountTypeConfigurations) {
        ideAccountTypeConfigurations.clear();
        ideAccountTypeConfigurations.addAll(accountTypeConfigurations);
    }

    /**
     * Copies the elements in the same clear-then-addAll way as the general setter.
     */
    public void setIDEAccountTypeConfigurationsForSelectableElements(List<IDEAccountType> ideAccountTypeConfigurations) {
        ideAccountTypeConfigurationsForSelectableElements.clear();
        ideAccountTypeConfigurationsForSelectableElements.addAll(ideAccountTypeConfigurations);
    }

    @Override
    public void doFillProperties(String prefix, Map<String, Data> properties) {
        // The two expanded entries below are stored as TRUE only when the matching list is
        // non-empty. For example, an expanded flag of TRUE with no account types is written as
        // FALSE, so a reload sees the constraints collapsed.
        super.doFillProperties(prefix, properties);

        // make sure that the expanded property is TRUE only if there is at least one account type element in the list
        properties.put(prefix + "." + FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS.getPropertyKey(), Bool.valueOf(getExpandedConstraints().booleanValue() && !ideAccountTypeConfigurations.isEmpty()));

        // make sure that the expanded property is TRUE only if there is at least one account type element in the list
        properties.put(prefix + "." + FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS_FOR_SELECTABLE_ELEMENTS.getPropertyKey(), Bool.valueOf(getIsExpandedConstraintsForSelectableElement().booleanValue() && !ideAccountTypeConfigurationsForSelectableElements.isEmpty()));

        // Each account type is written as its persistent TextBlock, in list order;
        // doLoadProperties rebuilds the list from these blocks with the IDEAccountType
        // constructor.
        IList<TextBlock> newAccountTypeConstraints = IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(ideAccountTypeConfigurations).map(IDEAccountType::getPersistentRepresentation));
        properties.put(prefix + "." + FIValueKey.PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG.getPropertyKey(), ReadableDataList.valueOf(newAccountTypeConstraints));

        IList<TextBlock> newAccountTypeConstraintsForSelectedCategories = IList.ofAll(
                JdkCollectionBridge.asYdkObjectIterable(ideAccountTypeConfigurationsForSelectableElements).map(IDEAccountType::getPersistentRepresentation));
        properties.put(prefix + "." + FIValueKey.PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG_FOR_SELECTABLE_ELEMENTS.getPropertyKey(),
                       ReadableDataList.valueOf(newAccountTypeConstraintsForSelectedCategories));

        // Base elements are stored by their name(); generateConstraintElement maps each name back
        // through LedgerBaseConstraintElement.valueOf on load, so the stored names must stay
        // matchable there.
        IList<Text> newBaseElements = IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(getConstraintElements()).map(baseElem -> Text.valueOf(baseElem.name())));
        properties.put(prefix + "." + FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT_LIST.getPropertyKey(), ReadableDataList.valueOf(newBaseElements));

    }

    /**
     * Reads the inherited state first, then the selectable flag, the base elements and finally
     * both account type lists. Loaded account types are added to whatever the lists currently
     * hold.
     */
    @Override
    public void doLoadProperties(Map<String, Data> data, String prefix, ImportHandler importHandler) {
        super.doLoadProperties(data, prefix, importHandler);

        expandedConstraintsForSelectableElement = PropertyData.get(Bool.TYPE, data, prefix + "." + FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS_FOR_SELECTABLE_ELEMENTS.getPropertyKey());

        // The cast to a list of Text matches what doFillProperties writes: one Text per element
        // name.
        final List<LedgerBaseConstraintElement> constraintElements = ((ReadableDataList<Text>) PropertyData.get(ReadableDataList.TYPE, data, prefix + "." +
                FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT_LIST.getPropertyKey())).map(this::generateConstraintElement)
                .collect(Collectors.toList());
        // Uses a changer from IDEPropertyChanger.createDeactivated(), since this method receives
        // no changer.
        setConstraintElements(constraintElements, IDEPropertyChanger.createDeactivated());

        PropertyData.get(ReadableDataList.TYPE, data, prefix + "." + FIValueKey.PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG.getPropertyKey()).forEach(ledgerConstraint -> {
            // Each stored entry is cast to TextBlock, matching the persistent representation
            // written by doFillProperties; an entry of any other type throws ClassCastException
            // here.
            IDEAccountType ideAccountType = new IDEAccountType((TextBlock) ledgerConstraint);
            ideAccountTypeConfigurations.add(ideAccountType);
        });
        PropertyData.get(ReadableDataList.TYPE, data, prefix + "." + FIValueKey.PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG_FOR_SELECTABLE_ELEMENTS.getPropertyKey()).forEach(ledgerConstraint -> {
            IDEAccountType ideAccountType = new IDEAccountType((TextBlock) ledgerConstraint);
            ideAccountTypeConfigurationsForSelectableElements.add(ideAccountType);
        });
    }

    /**
     * After the inherited reset, sets all four own properties through the changer: both account
     * type lists and the base element list become empty and the selectable flag becomes FALSE.
     */
    @Override
    public void reset(@NotNull IDEPropertyChanger changer) {
        super.reset(changer);
        changer.set(FIValueKey.PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG, Collections.emptyList());
        changer.set(FIValueKey.PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG_FOR_SELECTABLE_ELEMENTS, Collections.emptyList());
        changer.set(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT_LIST, Collections.emptyList());
        changer.set(FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS_FOR_SELECTABLE_ELEMENTS, Bool.FALSE);
    }

    @Override
    public void setData(IDEDPSectionModel sectionModel, IDEContext context) {
        super.setData(sectionModel, context);

        // The section model gets new ArrayList copies, so later edits to this configuration's
        // lists are not seen through the section model.
        sectionModel.set(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT_LIST.getPropertyKey(), new ArrayList<>(getConstraintElements()));
        sectionModel.set(FIValueKey.PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG.getPropertyKey(), new ArrayList<>(getIDEAccountTypeConfigurations()));
        sectionModel.set(FIValueKey.PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG_FOR_SELECTABLE_ELEMENTS.getPropertyKey(),
                         new ArrayList<>(getIDEAccountTypeConfigurationsForSelectableElements()));
        sectionModel.set(FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS_FOR_SELECTABLE_ELEMENTS.getPropertyKey(), getIsExpandedConstraintsForSelectableElement());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LedgerFIValueSourceConstraintsConfiguration that = (LedgerFIValueSourceConstraintsConfiguration) o;

        if (!ideAccountTypeConfigurations.equals(that.ideAccountTypeConfigurations)) return false;
        if (!ideAccountTypeConfigurationsForSelectableElements.equals(that.ideAccountTypeConfigurationsForSelectableElements)) return false;
        // Compares the flag in a null-tolerant way; two null flags count as equal.
        return expandedConstraintsForSelectableElement != null ? expandedConstraintsForSelectableElement.equals(that.expandedConstraintsForSelectableElement) :
               that.expandedConstraintsForSelectableElement == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Combines the same fields that equals compares with the usual factor of 31; both methods
        // must change together to keep equal objects with equal hashes.
        result = 31 * result + (expandedConstraintsForSelectableElement != null ? expandedConstraintsForSelectableElement.hashCode() : 0);
        result = 31 * result + ideAccountTypeConfigurations.hashCode();
        result = 31 * result + ideAccountTypeConfigurationsForSelectableElements.hashCode();
        return result;
    }

    @Override
    protected LedgerBaseConstraintElement generateConstraintElement(Text text) {
        // Reverses the name() mapping used in doFillProperties; a name with no matching element is
        // not caught here.
        return LedgerBaseConstraintElement.valueOf(text.stringValue());
    }

    @Override
    protected void updateExpandedDependendConfig(@NotNull IDEPropertyChanger changer) {
        // Reads the current flag once and passes the changer a condition that holds when the flag
        // is FALSE, together with an empty list for the general account type property.
        final Bool newIsExpandedConstraints = getExpandedConstraints();
        changer.set(FIValueKey.PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG,
                    config -> newIsExpandedConstraints.isFalse(),
                    Collections.emptyList());
    }

    private void updateSelectableExpandedDependentConfig(@NotNull IDEPropertyChanger changer) {
        // Same pattern as updateExpandedDependendConfig, but for the selectable account type list
        // and its flag. It is called only from setIsExpandedConstraintsForSelectableElement.
        final Bool isExpandedSelectableConstraints = getIsExpandedConstraintsForSelectableElement();
        changer.set(FIValueKey.PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG_FOR_SELECTABLE_ELEMENTS,
                    config -> isExpandedSelectableConstraints.isFalse(),
                    Collections.emptyList());
    }
}
