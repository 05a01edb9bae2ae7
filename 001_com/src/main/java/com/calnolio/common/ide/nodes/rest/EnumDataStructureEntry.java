/*
 * Data-structure entry that carries one fixed data value on top of the inherited entry properties.
 * The value starts as Unknown.NIL. It is then taken from imported properties or copied from an
 * original entry, and it is written back only when it is not NIL. setType admits only static
 * DataType objects, and equality adds the value to the inherited comparison.
 */
package com.calnolio.common.ide.nodes.rest;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.usermode.UserMode;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.Unknown;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import calnolio.api.rest.contract.content.DataTypeContentValueType;

import org.jetbrains.annotations.NotNull;

public class EnumDataStructureEntry extends IDEDataStructureEntry<EnumDataStructureEntry>
{
    /**
     * Key shared by the import constructor and addAdditionalProperties.
     */
    private static final String PROPERTY_ENUM_DATA = "enumData";

    @NotNull
    private transient Data value = Unknown.NIL;

    @Override
    public void setType(IDEContext context, Object data)
    {
        // Any other type object, including null, throws before the superclass sees it.
        if (!(data instanceof DataType)) {
            throw new IllegalArgumentException("Only static data tpyes allowed!");
        }
        super.setType(context, data);
    }

    @Override
    public DataTypeContentValueType getIDEContentValueType(UserMode userMode)
    {
        // Narrows the inherited result and throws ClassCastException if the superclass returns
        // another kind.
        return (DataTypeContentValueType) super.getIDEContentValueType(userMode);
    }

    @NotNull
    @Override
    public ComplexProperty.ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator()
    {
        // Builds an entry from a property map. The project root is taken from the IDE panel and
        // used to open a PartialImportHandler for the import constructor. The handler is closed by
        // try-with-resources once the entry exists. currentParent must be both an AbstractIDENode
        // and an IDENodeListener, or the cast fails.
        return (context, currentParent, properties) -> {
            ProjectNode projectNode = (ProjectNode) context.getIDEPanel().propRootNode().get();
            try (PartialImportHandler ih = new PartialImportHandler(projectNode,
                    context.getExternalAccessManager().getNodeResolver())) {
                return new EnumDataStructureEntry((AbstractIDENode & IDENodeListener) currentParent, ih, properties);
            }
        };
    }

    public <T extends AbstractIDENode & IDENodeListener> EnumDataStructureEntry(T owner, Name name)
    {
        super(owner, name);
    }

    public <T extends AbstractIDENode & IDENodeListener> EnumDataStructureEntry(T owner, ImportHandler ih,
            ReadableDataMap<Text, Data> properties)
    {
        super(owner, ih, properties);
        // A missing key leaves the Unknown.NIL default.
        Data value = properties.getIfPresent(Text.valueOf(PROPERTY_ENUM_DATA));
        if (value != null) {
            this.value = value;
        }
    }

    public <T extends AbstractIDENode & IDENodeListener> EnumDataStructureEntry(T owner, EnumDataStructureEntry original,
            NodeResolver nodeResolver)
    {
        super(owner, original, nodeResolver);
        value = original.getValue();
    }

    @NotNull
    public Data getValue()
    {
        return value;
    }

    /**
     * Reports whether the new value differs from the old one, compared before conversion. The
     * stored value is the argument converted through its own data type.
     */
    public boolean setValue(@NotNull Data value)
    {
        boolean changed = !this.value.equals(value);
        this.value = value.getDataType().convert(value);
        return changed;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) {
            return true;
        }
        // Inherited fields must match before the values are compared.
        if (!super.equals(o)) {
            return false;
        }
        if (!(o instanceof EnumDataStructureEntry)) {
            return false;
        }

        EnumDataStructureEntry that = (EnumDataStructureEntry) o;

        return value.equals(that.value);
    }

    @Override
    public int hashCode()
    {
        // The hash depends on the UUID alone, not on the value.
        return this.getUUID().hashCode();
    }

    @Override
    protected void addAdditionalProperties(Map<String, Data> properties)
    {
        // NIL is left out, so a later import finds no key and falls back to NIL again.
        if (!value.isNIL()) {
            properties.put(PROPERTY_ENUM_DATA, value);
        }
    }
}
