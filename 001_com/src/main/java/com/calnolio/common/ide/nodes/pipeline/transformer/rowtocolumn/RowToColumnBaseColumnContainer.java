/*
 * Holds one base column of a row-to-column transformer: which of the two roles (key column or
 * value column) it plays, and the column name the user assigned to it. The state is written to a
 * property map by getPersistentRepresentation and read back by the package-private map
 * constructor, which the object creator calls. Both use the same two property keys, so the keys
 * must stay in step.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.rowtocolumn;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIName;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RowToColumnBaseColumnContainer implements ComplexProperty<ReadableDataMap<Text, Data>> {
    /**
     * Property-map keys shared by getPersistentRepresentation and the map constructor; renaming
     * one breaks reading already stored data.
     */
    private static final String keyProperty = "key";
    private static final String columnNameProperty = "columnName";

    private Key baseColumnKey;

    private Name columnName;


    public RowToColumnBaseColumnContainer(Key baseColumnKey) {
        this.baseColumnKey = baseColumnKey;
        this.columnName = Name.NIL;
    }

    /**
     * Restores an instance from getPersistentRepresentation output. A missing or wrongly typed
     * entry fails with a cast or null error, and an unknown role name makes Key.valueOf throw
     * IllegalArgumentException.
     */
    RowToColumnBaseColumnContainer(ReadableDataMap<Text, Data> properties) {
        var map = PropertyMapDataUtil.unwrapPropertyMap(properties);

        baseColumnKey = Key.valueOf(((Text)map.get(keyProperty)).stringValue());
        columnName = ((Name)map.get(columnNameProperty));
    }

    public RowToColumnBaseColumnContainer(RowToColumnBaseColumnContainer template) {
        this.baseColumnKey = template.baseColumnKey;
        this.columnName = template.columnName;
    }

    public Name getColumnName() {
        return columnName;
    }

    /**
     * Accepts null, which is stored as is and later written unchanged into the persistent map.
     */
    public void setColumnName(@Nullable Name columnName) {
        this.columnName = columnName;
    }

    public Key getBaseColumnKey() {
        return baseColumnKey;
    }

    @Override
    public ReadableDataMap<Text, Data> getPersistentRepresentation() {
        Map map = new HashMap<>();

        // The role is stored by its enum constant name, so renaming a Key constant makes older
        // stored maps unreadable.
        map.put(keyProperty, Text.valueOf(baseColumnKey.name()));
        map.put(columnNameProperty, columnName);

        return PropertyMapDataUtil.wrapPropertyMap(map);
    }

    @Override
    public @NotNull ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {
        // Ignores context and node; the stored map alone rebuilds the container.
        return (context, node, param) -> new RowToColumnBaseColumnContainer(param);
    }

    @Override
    public void kill(IDEContext context) {

    }

    /**
     * The two roles a base column can take, each carrying the label shown for it in the UI.
     */
    public enum Key {
        KEY_COLUMN(UIName.DE("Schlüsselspalte")),
        VALUE_COLUMN(UIName.DE("Wertspalte")),
        ;

        private UIName displayableName;

        Key(UIName displayableName) {
            this.displayableName = displayableName;
        }

        public @NotNull UIName getDisplayableName() {
            return displayableName;
        }
    }

}
