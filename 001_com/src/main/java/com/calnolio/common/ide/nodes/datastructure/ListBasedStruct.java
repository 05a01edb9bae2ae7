package com.calnolio.common.ide.nodes.datastructure;

import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.rest.datastructure.AbstractReadableStruct;
import com.calnolio.common.ide.nodes.rest.datastructure.IDEDataStructureEntry;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.source.api.struct.W_Struct;

import calnolio.api.dashboard.data.SingleDimensionDashboardDataKey;

import org.jetbrains.annotations.Nullable;

/**
 * The value of a variable whose type is a data structure ({@link IDEDataStructureNode}), as kept in the IDE: the values
 * of the structure's fields in a list, in the order of its entries. For execution it is turned into an instance of the
 * structure's generated class ({@link #toExecutionValue}).
 * <p>
 * Each struct has an identity, so that a struct referenced several times (or by itself) becomes one instance.
 */
public class ListBasedStruct extends AbstractReadableStruct {

    /**
     * Keys of the persisted property map; renaming one makes previously written structs
     * unreadable.
     */
    private static final String PROPERTY_STRUCT_ID = "structID";
    private static final String PROPERTY_TYPE_NODE = "structTypeNode";
    private static final String PROPERTY_TYPE_PROJECT = "structTypeProject";
    private static final String PROPERTY_FIELDS = "structFields";

    /** The structs whose {@link #toString()} is running on the current thread, so that cycles are printed once. */
    private static final ThreadLocal<Set<ListBasedStruct>> STRUCTS_IN_TO_STRING =
            ThreadLocal.withInitial(() -> Collections.newSetFromMap(new IdentityHashMap<>()));

    /**
     * Kept through toPersistent and fromPersistent, so a struct keeps its identity after saving
     * and loading.
     */
    private final UUID structID;
    /**
     * Null after fromPersistent until the import resolves the structure node; stays null if it
     * never does.
     */
    @Nullable
    private IDEDataStructureNode typeNode;

    /**
     * Creates an empty struct of the given structure: every field is null.
     */
    public ListBasedStruct(IDEDataStructureNode typeNode) {
        // Gets a new random identity; identifiers follow the structure's entry order, one null
        // value for each.
        this(UUID.createRandom(), typeNode, fieldIdentifiers(typeNode), Collections.nCopies(fieldIdentifiers(typeNode).size(), null));
    }

    private ListBasedStruct(UUID structID, @Nullable IDEDataStructureNode typeNode, List<String> fieldIdentifiers,
                            List<Object> values) {
        // Identifiers and values are index-aligned: value i belongs to identifier i.
        super(fieldIdentifiers, values);
        this.structID = structID;
        this.typeNode = typeNode;
    }

    private static List<String> fieldIdentifiers(IDEDataStructureNode typeNode) {
        List<String> identifiers = new ArrayList<>();
        for (IDEDataStructureEntry entry : typeNode.getDataStructureEntries()) {
            identifiers.add(entry.getIdentifier().stringValue());
        }
        return identifiers;
    }

    /**
     * Restores a struct written by {@link #toPersistent()}; the structure node is set once the import has created it.
     */
    public static ListBasedStruct fromPersistent(ImportHandler importHandler, Map<String, Data> properties) {
        List<String> identifiers = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        // The field identifiers come from the written data, not from the structure node, which is
        // not known yet here.
        Map<String, Data> fields = PropertyMapDataUtil.unwrapPropertyMap((ReadableDataMap<Text, Data>) properties.get(PROPERTY_FIELDS));
        for (Map.Entry<String, Data> field : fields.entrySet()) {
            identifiers.add(field.getKey());
            values.add(StructPersistenceUtil.fromPersistentValue(importHandler, field.getValue()));
        }
        // Created without a structure; toExecutionValue throws until the reference setter below
        // has run.
        ListBasedStruct struct = new ListBasedStruct((UUID) properties.get(PROPERTY_STRUCT_ID), null, identifiers, values);
        // The node is looked up by the project and node UUIDs that toPersistent wrote.
        importHandler.addReferenceSetter(new SingleDimensionDashboardDataKey((UUID) properties.get(PROPERTY_TYPE_PROJECT),
                        (UUID) properties.get(PROPERTY_TYPE_NODE)),
                new ImportHandler.ReferenceSetter<IDEDataStructureNode>() {
                    @Override
                    public void setReference(IDEDataStructureNode reference) {
                        struct.typeNode = reference;
                    }
                });
        return struct;
    }

    /**
     * Writes the struct: its identity, its structure node and its field values by field identifier.
     */
    public Data toPersistent() {
        // A LinkedHashMap keeps the fields in index order in the written data.
        Map<String, Data> fields = new LinkedHashMap<>();
        for (int i = 0; i < size(); i++) {
            fields.put(getFieldIdentifier(i), StructPersistenceUtil.toPersistentValue(getValue(i)));
        }
        Map<String, Data> properties = new HashMap<>();
        properties.put(PROPERTY_STRUCT_ID, structID);
        // A struct without a structure node is written without the type keys.
        if (typeNode != null) {
            properties.put(PROPERTY_TYPE_NODE, typeNode.getUUID());
            properties.put(PROPERTY_TYPE_PROJECT, typeNode.getModuleNode().getUUID());
        }
        properties.put(PROPERTY_FIELDS, PropertyMapDataUtil.wrapPropertyMap(fields));
        return PropertyMapDataUtil.wrapPropertyMap(properties);
    }

    /**
     * Creates an instance of the structure's generated class, loaded by the given class loader, holding this struct's
     * values (converted the same way). Fields are matched by identifier; fields the class does not have are left out.
     *
     * @param localStructCache the instances created so far by struct identity, so that a struct is converted only once
     */
    public W_Struct toExecutionValue(ClassLoader classLoader, Map<UUID, W_Struct> localStructCache)
            throws IllegalAccessException, InstantiationException, ClassNotFoundException {
        // Returning the cached instance makes a struct referenced several times, or by itself, map
        // to a single object.
        W_Struct cached = localStructCache.get(structID);
        if (cached != null) {
            return cached;
        }
        if (typeNode == null) {
            // Also thrown when a restored struct's structure node was never set by the import.
            throw new ClassNotFoundException("The data structure of struct " + structID.encode() + " is missing");
        }
        W_Struct instance;
        try {
            // Loads and initialises the generated class, then calls its no-argument constructor.
            instance = (W_Struct) Class.forName(typeNode.getQualifiedClassName(), true, classLoader)
                    .getDeclaredConstructor().newInstance();
        } catch (NoSuchMethodException | java.lang.reflect.InvocationTargetException e) {
            // Wrapped with its cause so that callers only handle the declared reflection
            // exceptions.
            InstantiationException exception = new InstantiationException(e.getMessage());
            exception.initCause(e);
            throw exception;
        }
        // registered before the fields are filled, so that cycles end in this instance
        localStructCache.put(structID, instance);
        // Walks the class's fields. Struct values without a matching class field are dropped;
        // class fields without a struct value keep what the constructor set.
        for (int index = 0; index < instance.size(); index++) {
            String identifier = instance.getFieldIdentifier(index);
            for (int field = 0; field < size(); field++) {
                if (getFieldIdentifier(field).equals(identifier)) {
                    // Nested structs are converted with the same cache, so shared references stay
                    // shared.
                    instance.setValue(index, StructPersistenceUtil.toExecutionValue(getValue(field), classLoader, localStructCache));
                    break;
                }
            }
        }
        return instance;
    }

    @Override
    public String toString() {
        // A struct without a structure node is printed with an empty name, e.g. "{a=1}".
        StringBuilder builder = new StringBuilder(typeNode == null ? "" : typeNode.getNodeName().stringValue()).append('{');
        Set<ListBasedStruct> inProgress = STRUCTS_IN_TO_STRING.get();
        // Already being printed further up this thread's stack: a cycle is printed as "Name{...}"
        // instead of recursing without end.
        if (!inProgress.add(this)) {
            return builder.append("...}").toString();
        }
        try {
            for (int i = 0; i < size(); i++) {
                builder.append(i == 0 ? "" : ", ").append(getFieldIdentifier(i)).append('=').append(getValue(i));
            }
        } finally {
            // Removed even on an exception, so later calls on this thread are not cut short.
            inProgress.remove(this);
        }
        return builder.append('}').toString();
    }
}
