/*
 * Defines an IDE collection node whose runtime value is a HashMap, adding a key data type to the
 * value type handled by IDEAbstractCollectionNode. The key type is stored in the properties map
 * under PROPERTY_KEY_TYPE and read back on import. It is edited through KeyTypeRowBuilder's field
 * and the get/set operation registered in initEditControllerProperties. When the value-type flag
 * changes, the key type is reset to NIL within the current action, and validation reports an error
 * if a value type is wanted but no key type is set. Debug output is a two-column key/value table.
 */
package com.calnolio.common.ide.nodes.variables;

import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.list.IListBuilder;
import com.calnolio.base.collection.list.RList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDECollectionDebugTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

public class IDEMapNode extends IDEAbstractCollectionNode {

    /**
     * Column captions for the debug table, in the same order as the two cells built per entry in
     * transformDebugData: key first, then value.
     */
    private static final IList<UIText> debugColumnNames = IList.of(UIText.DE("Schlüssel"), UIText.DE("Wert"));
    /**
     * One name shared by persistence, the registered property-change operation and the key-type
     * field in KeyTypeRowBuilder, so all three must use this constant; renaming it also stops
     * stored nodes from restoring their key type.
     */
    public static final String PROPERTY_KEY_TYPE = "collectionKeyType";

    /**
     * Stays NIL until a type is chosen or loaded; a NIL key type makes getGenericModifiers return
     * an empty string and, when a value type is wanted, fails validation.
     */
    private Identifier keyType = Identifier.NIL;

    public IDEMapNode(IDEContext context, NewNodeConfigurationContainer cfg) {
        super(context, cfg);
    }

    public IDEMapNode(ImportHandler importContext, Map<String, Data> properties) {
        super(importContext, properties);
        // Reads back the key type that fillInAdditionalProperties wrote under the same property
        // name.
        keyType = loadProperty(Identifier.TYPE, properties, PROPERTY_KEY_TYPE);
    }

    /**
     * Registers the inherited collection properties first, then the tabs and the key-type get/set
     * operation for the map node ID.
     */
    public static void initEditControllerProperties() {
        IDEAbstractCollectionNode.initEditControllerProperties();

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_IDE_MAP_NODE,
                DefaultRowBuilderTab.TAB_META_INFO,
                IDECollectionDebugTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);

        // setKeyType is private, and this method reference is how edit-controller property changes
        // reach it.
        IDENodeEditController.registerPropertyChangeOperation(new DefaultPropertyChangeOperation<>(PROPERTY_KEY_TYPE,
                IDEMapNode::getKeyType,
                IDEMapNode::setKeyType));
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        // KeyTypeRowBuilder.create calls its superclass first, so this single builder yields both
        // the inherited type rows and the key row.
        return Collections.singletonList(KeyTypeRowBuilder.ROW_BUILDER);
    }

    @NotNull
    public Identifier getKeyType() {
        return keyType;
    }

    @Override
    public @NotNull String getGenericModifiers() {
        // Both types are needed for a complete generic declaration; e.g. key String and value
        // Integer give "<String, Integer>", while a NIL key or value type gives "".
        if (keyType.isNIL() || getValueType().isNIL()) {
            return "";
        }
        return "<" + keyType.stringValue() + ", " + getValueType().stringValue() + ">";
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_IDE_MAP_NODE;
    }

    @Override
    public Object createCollection() {
        // Starts empty, and since it is a HashMap the rows shown by transformDebugData follow no
        // particular insertion order.
        return new HashMap<>();
    }

    @Override
    public Class getValueClass() {
        return Map.class;
    }

    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.COLLECTION;
    }

    @Override
    public @NotNull RList<UIText> getDebugDataColumnNames() {
        return debugColumnNames;
    }

    @Override
    public @NotNull ReadableDataList<ReadableDataList<VarChar>> transformDebugData(Object object) {
        // Only checked with assertions enabled; otherwise a non-Map object fails at the cast below
        // with a ClassCastException.
        assert object instanceof Map;
        Set<Map.Entry> entries = ((Map) object).entrySet();
        IListBuilder<ReadableDataList<VarChar>> builder = IListBuilder.of();
        // One row per entry, key cell then value cell; String.valueOf turns a null key or value
        // into the text "null" instead of failing.
        for (Map.Entry entry : entries) {
            builder.inject(ReadableDataList.valueOf(IList.of(VarChar.valueOf(String.valueOf(entry.getKey())),
                    VarChar.valueOf(String.valueOf(entry.getValue())))));
        }
        return ReadableDataList.valueOf(builder.build());
    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        super.fillInAdditionalProperties(properties);
        // Stored beside the inherited collection properties so the import constructor can restore
        // it.
        properties.put(PROPERTY_KEY_TYPE, keyType);
    }

    @Override
    protected void setHasValueType(IDEContext context, @NotNull Bool hasValueType) {
        // Only a real change of the flag clears the key type, so setting the same flag again keeps
        // a chosen key type; the reset runs within the current action before the flag itself is
        // updated by the superclass.
        if (getHasValueType().booleanValue() != hasValueType.booleanValue()) {
            PropertyChangeAction.executeWithCurrentAction(context, this, PROPERTY_KEY_TYPE, Identifier.NIL);
        }
        super.setHasValueType(context, hasValueType);
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager accessManager) {
        super.doValidate(validationResult, accessManager);
        // An untyped map needs no key type; only a typed map with a NIL key type is rejected.
        if (getHasValueType().isTrue() && keyType.isNIL()) {
            validationResult.error(UIText.DE("Bitte geben Sie einen Datentyp für die Schlüssel an."));
        }
    }

    private void setKeyType(@NotNull Identifier keyType) {
        this.keyType = keyType;
    }

    private static class KeyTypeRowBuilder extends TypeRowBuilder {

        /**
         * The builder has no instance state, so this one shared instance serves every map node.
         */
        public static final RowBuilder ROW_BUILDER = new KeyTypeRowBuilder();

        @Override
        public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
            super.create(rowPanel, context, model);
            LNLabel keyDataTypeLabel = LNLabel.createCaption(UIText.DE("Datentyp (Schlüssel):"));
            PanelDataField keyDataTypeArea = new PanelDataField(context, UserDefinedDataType.valueOf(Identifier.TYPE));
            // Binds the field to the model under the key-type property, the same name used by the
            // registered property-change operation.
            keyDataTypeArea.setModelAndKey(model, PROPERTY_KEY_TYPE);
            rowPanel.addRow(1, keyDataTypeLabel, new DefaultMainComponent(keyDataTypeArea), FormAlignment.WEST);

            // Listens to the value-type flag so the key label and field are visible only while the
            // node has a value type; the event's new value is read as a Bool.
            model.registerAndExecutePropertyChangeListener("collectionHasValueType", propertyChangeEvent -> {
                boolean hasType = ((Bool) propertyChangeEvent.getNewValue()).booleanValue();
                keyDataTypeArea.setVisible(hasType);
                keyDataTypeLabel.setVisible(hasType);
            });
        }
    }
}
