/*
 * Keeps a valuation-level constraint as a list of element names: it exports them under the
 * constraint-element key below the prefix and rebuilds them on import. Reset sets Workspace, and
 * setData copies the current elements into the section model under the same property key, so the
 * UI edits that key. Readers get the first element, or null when there is none.
 */
package com.calnolio.common.ide.nodes.valuesource.fi.model;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.valuationLevelElement.ValuationLevelConstraintElement;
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

public final class ValuationLevelFIValueSourceConstraintsConfiguration extends
    AbstractConstraintElementFIValueSourceConstraintsConfiguration<ValuationLevelConstraintElement>
{
    @Override
    public void doFillProperties(String prefix, Map<String, Data> exportMap)
    {
        super.doFillProperties(prefix, exportMap);

        // The names written here must match what generateConstraintElement reads on load.
        final IList<Text> constraintList =
            IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(getConstraintElements())
                .map(element -> Text.valueOf(element.name())));

        exportMap.put(
            prefix
                + "."
                + FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT.getPropertyKey(),
            ReadableDataList.valueOf(constraintList));
    }

    @Override
    public void doLoadProperties(Map<String, Data> properties, String prefix,
        ImportHandler ih)
    {
        super.doLoadProperties(properties, prefix, ih);

        // Each entry of the loaded list is set as a one-element list, one after another, so only
        // the last entry stays. The deactivated changer lets the values be applied during import.
        AbstractIDENode.loadProperty(ReadableDataList.TYPE, properties,
            prefix
                + "."
                + FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT.getPropertyKey())
            .forEach(
                t -> setConstraintElements(
                    Collections.singletonList(generateConstraintElement((Text) t)),
                    IDEPropertyChanger.createDeactivated()));
    }

    @Override
    public final void reset(@NotNull IDEPropertyChanger piChanger)
    {
        super.reset(piChanger);
        // Set after the parent reset so that Workspace is the value this key holds once reset
        // finishes.
        piChanger.set(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT,
            ValuationLevelConstraintElement.Workspace);
    }

    @Override
    protected void updateExpandedDependendConfig(
        @NotNull IDEPropertyChanger piChanger)
    {

    }

    @Nullable
    public ValuationLevelConstraintElement
    getValuationLevelConstraintElement()
    {
        // Unlike the user-group-folder variant, this returns the first of several elements and
        // null rather than a default when the list is empty.
        return getConstraintElements().isEmpty() ? null : getConstraintElements()
            .get(0);
    }

    @Override
    protected ValuationLevelConstraintElement generateConstraintElement(
        Text piStringValue)
    {
        return ValuationLevelConstraintElement.valueOf(piStringValue
            .stringValue());
    }

    @Override
    public void setData(IDEDPSectionModel piDPSectionModel,
        IDEContext piIDEContext)
    {
        super.setData(piDPSectionModel, piIDEContext);

        // A new ArrayList is handed over, so changes the section model makes to its list do not
        // reach the configuration's own list.
        piDPSectionModel.set(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT
            .getPropertyKey(), new ArrayList<>(getConstraintElements()));
    }
}
