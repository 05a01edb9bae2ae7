package com.calnolio.common.ide.nodes.pipeline.transformer.drilldown;

import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.data.FixedDataTypeBuilder;
import com.calnolio.common.ide.data.StaticDataTypeBuilder;
import com.calnolio.common.ide.nodes.pipeline.transformer.changeoutputtransformer.OutputToInputMapping;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;

import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIName;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;

/**
 * Mapping eines Drilldown Outputfeldes zu einer Quelle (Inputfeld, Variable o.A.).<br>
 * Extension der {@link OutputToInputMapping}.<br>
 * Die Klasse ermöglicht das Setzen eines anzuzeigenden Anzeigenames.
 */
public class FixedOutputToInputMapping extends OutputToInputMapping {

    /**
     * das Feld, welches unter diesem Namen angezeigt werden soll
     */
    private final UIName displayName;
    /**
     * Flag, ob es sich um eine feste Outputspalte handelt
     */
    private final Bool fixedOutputColumnFlag;
    /**
     * der Datentyp
     */
    private final FixedDataTypeBuilder fixedDataType;
    /**
     * serializationKey für displayName
     */
    private static final String DISPLAY_NAME_KEY = "displayName";
    /**
     * serializationKey für fixedOutputColumnFlag
     */
    private static final String IS_FIXED_OUTPUT_COLUMN_KEY = "isFixedOutputColumn";
    /**
     * serializationKey für fixedDataType
     */
    private static final String FIXED_DATA_TYPE_KEY = "fixedDataType";

    /**
     * Plain mapping with no display name, not flagged as a fixed output column, and typed as
     * VarChar.
     */
    public FixedOutputToInputMapping(Name outputColumn)
    {
        this(outputColumn, UIName.NIL, Bool.FALSE, StaticDataTypeBuilder.getStaticDataTypeBuilder((DataType) VarChar.TYPE));
    }

    /**
     * Konstruktor mit {@link FixedDataTypeBuilder}
     * @param outputColumn - Name der Quelle
     * @param displayName - der Anzuzeigende Name
     * @param fixedOutputColumnFlag - Bool-Flag, ob es sich um eine feste Outputspalte handelt
     * @param fixedDataType - Datentyp
     */
    public FixedOutputToInputMapping(Name outputColumn, UIName displayName, Bool fixedOutputColumnFlag, @NotNull FixedDataTypeBuilder fixedDataType) {

        // The data type passed to the super class comes from the builder, so the builder must not
        // be null.
        super(outputColumn, fixedDataType.getDataType());
        this.displayName = displayName;
        this.fixedOutputColumnFlag = fixedOutputColumnFlag;
        this.fixedDataType = fixedDataType;
    }

    /**
     * Konstruktor mit {@link FixedDataTypeBuilder}
     * @param outputColumn - Name der Quelle
     * @param displayName - der Anzuzeigende Name
     * @param fixedOutputColumnFlag - Bool-Flag, ob es sich um eine feste Outputspalte handelt
     * @param fixedDataType - Datentyp
     */
    public FixedOutputToInputMapping(Identifier outputColumn, UIName displayName, Bool fixedOutputColumnFlag, @NotNull FixedDataTypeBuilder fixedDataType) {

        // Same as the Name constructor, but the Identifier is first converted to a Name.
        super(Name.TYPE.convert(outputColumn), fixedDataType.getDataType());
        this.displayName = displayName;
        this.fixedOutputColumnFlag = fixedOutputColumnFlag;
        this.fixedDataType = fixedDataType;
    }

    /**
     * Create a FixedOutputToInputMapping from a DataMap.
     *
     * @param data the DataMap object
     */
    public FixedOutputToInputMapping(Map<String, Data> data) {

        // Reads the same keys that toDataMap writes, so a key renamed in one place must be renamed
        // in the other.
        super(data);

        displayName = (UIName) data.get(DISPLAY_NAME_KEY);
        fixedOutputColumnFlag = (Bool) data.get(IS_FIXED_OUTPUT_COLUMN_KEY);

        // New data carries a builder-type entry under the key prefix and is rebuilt through
        // FixedDataTypeBuilder; data without that entry only has a plain UserDefinedDataType under
        // the key and falls back to a static builder of its base type.
        if (data.containsKey(FIXED_DATA_TYPE_KEY + ".dataTypeBuilderType")) {
            fixedDataType = FixedDataTypeBuilder.createDataTypeBuilder(FIXED_DATA_TYPE_KEY, data);
        } else {
            final UserDefinedDataType fixedDataTypeProperty = (UserDefinedDataType) data.get(FIXED_DATA_TYPE_KEY);
            fixedDataType = StaticDataTypeBuilder.getStaticDataTypeBuilder(fixedDataTypeProperty.getBaseDataType());
        }
    }

    /**
     * Copy constructor.
     *
     * @param other the mapping to copy
     */
    public FixedOutputToInputMapping(FixedOutputToInputMapping other) {

        // Shallow copy: the display name, the flag and the type builder are shared with the other
        // mapping.
        super(other);
        displayName = other.displayName;
        fixedOutputColumnFlag = other.fixedOutputColumnFlag;
        fixedDataType = other.fixedDataType;
    }

    @Override
    @NotNull
    public ComplexProperty.ObjectCreator<ReadableDataMap<Text, Data>> getObjectCreator() {

        // Rebuilds the mapping from the stored properties through the Map constructor; context and
        // node are not used.
        return (context, node, properties) -> new FixedOutputToInputMapping(PropertyMapDataUtil.unwrapPropertyMap(properties));
    }

    /**
     * Gets the {@link #fixedOutputColumnFlag}.
     * @return the {@link #fixedOutputColumnFlag}
     */
    public Bool isFixedOutputColumn() {

        return fixedOutputColumnFlag;
    }

    /**
     * returns {@link #displayName} or <code>super.getOutputColumn()</code>
     * depending on {@link #isFixedOutputColumn()}.
     */
    @NotNull
    public Data getOutputDisplayName() {

        // The stored display name is only used for fixed output columns; every other mapping shows
        // its output column name.
        if (isFixedOutputColumn().isTrue()) {
            return displayName;
        }
        else {
            return super.getOutputColumn();
        }
    }

    /**
     * Eine Referenz auf den {@link #fixedDataType} zurückgeben
     * @return den {@link #fixedDataType}
     */
    public FixedDataTypeBuilder getFixedDataType() {

        return fixedDataType;
    }

    /**
     * Gets the next free output column name.
     *
     * @param alreadyUsedColumns the set of column names that have already been assigned
     * @return the next free output column name
     */
    public Name getUniqueOutputColumnName(Set<Name> alreadyUsedColumns) {

        // Appends _1, _2 and so on to the base name until the name is not yet taken; for example,
        // with "Value" and "Value_1" already used, the result is "Value_2".
        Name outputColumnName = getOutputColumn();
        int incrementor = 0;

        while (alreadyUsedColumns.contains(outputColumnName)) {
            outputColumnName = Name.valueOf(getOutputColumn().stringValue() + "_" + (++incrementor));
        }

        // Adds the chosen name to the given set, so the set must be mutable and a later call with
        // the same set gets a different name.
        alreadyUsedColumns.add(outputColumnName);
        return outputColumnName;
    }

    @Override
    protected ReadableDataMap<Text, Data> toDataMap()
    {
        // Starts from the properties of the super class and adds this class's own keys to them.
        final Map<String, Data> superMap = PropertyMapDataUtil.unwrapPropertyMap(super.toDataMap());

        superMap.put(DISPLAY_NAME_KEY, displayName);
        superMap.put(IS_FIXED_OUTPUT_COLUMN_KEY, fixedOutputColumnFlag);
        // The builder writes its own entries under the fixedDataType key prefix, which includes
        // the builder-type entry the Map constructor checks for.
        fixedDataType.fillProperties(FIXED_DATA_TYPE_KEY, superMap);

        return PropertyMapDataUtil.wrapPropertyMap(superMap);
    }


}
