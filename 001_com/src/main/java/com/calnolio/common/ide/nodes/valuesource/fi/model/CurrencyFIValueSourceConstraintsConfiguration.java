/*
 * Currency constraints store their elements as enum constants, and getCurrencyConstraintElement
 * exposes the first one. Elements are saved as their names and rebuilt by name on load. Expanding
 * with no element seeds Workspace, collapsing requests an empty list, and a reset also requests
 * Workspace after clearing the expanded flag.
 */
package com.calnolio.common.ide.nodes.valuesource.fi.model;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.currency.IDECurrencyConstraintElement;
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
import org.jetbrains.annotations.Nullable;

/**
 * The data for the currency constraints.
 */
public final class CurrencyFIValueSourceConstraintsConfiguration
        extends AbstractConstraintElementFIValueSourceConstraintsConfiguration<IDECurrencyConstraintElement> {

    @Override
    public void doFillProperties(String prefix, Map<String, Data> properties) {
        super.doFillProperties(prefix, properties);
        // Names are written in list order; for example Workspace is stored as the text
        // "Workspace".
        IList<Text> list = IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(getConstraintElements())
                .map(e -> Text.valueOf(e.name())));
        properties.put(prefix + "." + FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT.getPropertyKey(),
                ReadableDataList.valueOf(list));
    }

    @Override
    public void doLoadProperties(Map<String, Data> properties, String prefix, ImportHandler handler) {
        super.doLoadProperties(properties, prefix, handler);
        ReadableDataList<Text> currencyConstraintElements = AbstractIDENode.loadProperty(ReadableDataList.TYPE,
                properties, prefix + "." + FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT.getPropertyKey());
        // Each saved name replaces the list with just that element, so when there are several
        // names only the last is kept.
        currencyConstraintElements.forEach(
                e -> setConstraintElements(Collections.singletonList(generateConstraintElement(e)),
                        IDEPropertyChanger.createDeactivated()));
    }

    @Override
    public void reset(@NotNull IDEPropertyChanger changer) {
        super.reset(changer);
        // The base class has already requested the expanded flag to be false before Workspace is
        // set here.
        changer.set(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT, IDECurrencyConstraintElement.Workspace);
    }

    @Nullable
    public IDECurrencyConstraintElement getCurrencyConstraintElement() {
        // Returns null when the list is empty, otherwise its first element; any later entries are
        // ignored.
        return getConstraintElements().isEmpty() ? null : getConstraintElements().get(0);
    }

    @Override
    public void setData(IDEDPSectionModel sectionModel, IDEContext context) {
        super.setData(sectionModel, context);
        // A copy keeps the section model from sharing the live list.
        sectionModel.set(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT.getPropertyKey(),
                new ArrayList<>(getConstraintElements()));
    }

    @Override
    protected void updateExpandedDependendConfig(@NotNull IDEPropertyChanger changer) {
        // Only an empty list is seeded, so a currency already chosen is kept when expanding again;
        // collapsing asks for an empty list.
        if (getExpandedConstraints().isTrue() && getConstraintElements().isEmpty()) {
            changer.set(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT,
                    Collections.singletonList(IDECurrencyConstraintElement.Workspace));
        } else if (getExpandedConstraints().isFalse()) {
            changer.set(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT, Collections.emptyList());
        }
    }

    @Override
    protected IDECurrencyConstraintElement generateConstraintElement(Text element) {
        // Enum valueOf throws IllegalArgumentException for a name that matches no constant.
        return IDECurrencyConstraintElement.valueOf(element.stringValue());
    }
}
