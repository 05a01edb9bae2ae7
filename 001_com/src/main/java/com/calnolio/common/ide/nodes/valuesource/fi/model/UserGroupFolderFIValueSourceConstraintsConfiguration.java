/*
 * Stores a user-group-folder constraint as a list of element names in the exported property map
 * and rebuilds it on import, writing the list under the shared constraint-element key below the
 * given prefix. The elements themselves are kept by the parent class; this class turns each one
 * into text by its name and back, and sets Workspace on reset. Callers read one effective element,
 * which falls back to Workspace.
 */
package com.calnolio.common.ide.nodes.valuesource.fi.model;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.userGroups.UserGroupFolderConstraintElement;
import com.calnolio.common.ide.nodes.valuesource.IDEPropertyChanger;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

public class UserGroupFolderFIValueSourceConstraintsConfiguration extends
    AbstractConstraintElementFIValueSourceConstraintsConfiguration<UserGroupFolderConstraintElement>
{
    @Override
    public void doFillProperties(String prefix, Map<String, Data> exportMap)
    {
        super.doFillProperties(prefix, exportMap);

        // Each element is exported by its name, which generateConstraintElement later reads back.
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

        // Every loaded entry replaces the elements with a one-element list, so after the loop only
        // the last entry of the stored list remains. The deactivated changer applies the values
        // during import.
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
    public void reset(@NotNull IDEPropertyChanger piChanger)
    {
        super.reset(piChanger);
        // Runs after the parent reset, so Workspace overrides whatever that reset left under the
        // constraint-element key.
        piChanger.set(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT,
            UserGroupFolderConstraintElement.Workspace);
    }

    @Override
    protected void updateExpandedDependendConfig(
        @NotNull IDEPropertyChanger piChanger)
    {

    }

    @Override
    protected UserGroupFolderConstraintElement generateConstraintElement(
        Text piStringValue)
    {
        // Looks up the element by the same name string that doFillProperties exported.
        return UserGroupFolderConstraintElement.valueOf(piStringValue
            .stringValue());
    }

    public UserGroupFolderConstraintElement
    getUserGroupFolderConstraintElement()
    {
        List<UserGroupFolderConstraintElement> constraintElements =
            getConstraintElements();
        // Exactly one element gives that element; an empty list or a list of two or more gives
        // Workspace.
        if (constraintElements.size() == 1)
        {
            return constraintElements.get(0);
        }
        return UserGroupFolderConstraintElement.Workspace;
    }
}
