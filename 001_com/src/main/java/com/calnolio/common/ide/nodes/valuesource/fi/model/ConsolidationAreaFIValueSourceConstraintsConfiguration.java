/*
 * Consolidation area constraints store their elements as enum constants. Saving writes the
 * constant names as a text list, and loading turns each name back into a constant. Expanding the
 * constraints while no element is chosen picks Group, and collapsing them clears the element
 * through the changer.
 */
package com.calnolio.common.ide.nodes.valuesource.fi.model;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.consolidationAreaElement.ConsolidationAreaConstraintElement;
import com.calnolio.common.ide.nodes.valuesource.IDEPropertyChanger;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * The data for the consolidation area constraints.
 */
public final class ConsolidationAreaFIValueSourceConstraintsConfiguration
        extends AbstractConstraintElementFIValueSourceConstraintsConfiguration<ConsolidationAreaConstraintElement> {

    @Override
    public void doFillProperties(String prefix, Map<String, Data> properties) {
        super.doFillProperties(prefix, properties);
        // Each element becomes its constant name as Text, for example Group becomes "Group", and
        // the result is wrapped as a data list.
        IList<Text> list = IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(getConstraintElements())
                .map(e -> Text.valueOf(e.name())));
        properties.put(prefix + "." + FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT.getPropertyKey(),
                ReadableDataList.valueOf(list));
    }

    @Override
    public void doLoadProperties(Map<String, Data> properties, String prefix, ImportHandler handler) {
        super.doLoadProperties(properties, prefix, handler);
        ReadableDataList<Text> accountingAreaConstraintElements = AbstractIDENode.loadProperty(ReadableDataList.TYPE,
                properties, prefix + "." + FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT.getPropertyKey());
        // Each loaded name replaces the whole list with a single element, so with two saved names
        // only the second remains; these changes go to a deactivated changer.
        accountingAreaConstraintElements.forEach(o ->
                setConstraintElements(Collections.singletonList(generateConstraintElement(o)),
                        IDEPropertyChanger.createDeactivated()));

    }

    @Override
    public void reset(@NotNull IDEPropertyChanger changer) {
        super.reset(changer);
        changer.set(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT, null);
    }

    @Override
    public void setData(IDEDPSectionModel sectionModel, IDEContext context) {
        super.setData(sectionModel, context);
        // A copy is passed, so the section model does not share the live list.
        sectionModel.set(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT.getPropertyKey(),
                new ArrayList<>(getConstraintElements()));
    }

    @Override
    protected void updateExpandedDependendConfig(@NotNull IDEPropertyChanger changer) {
        // Group is seeded only when nothing is chosen yet, so an existing element survives
        // expanding again; a true flag with elements present changes nothing.
        if (getExpandedConstraints().isTrue() && getConstraintElements().isEmpty()) {
            changer.set(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT, ConsolidationAreaConstraintElement.Group);
        } else if (getExpandedConstraints().isFalse()) {
            changer.set(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT, null);
        }
    }

    @Override
    protected ConsolidationAreaConstraintElement generateConstraintElement(Text element) {
        // Enum valueOf throws IllegalArgumentException for a name that matches no constant.
        return ConsolidationAreaConstraintElement.valueOf(element.stringValue());
    }
}
