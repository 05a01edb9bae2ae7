/*
 * Base node for collection variables in the IDE. It keeps three pieces of state: a debug flag, a
 * flag saying whether a value type is set, and the value type identifier. They are read back from
 * an exported property map in the import constructor and written again in
 * fillInAdditionalProperties under the same keys. Edits go through the property change operations
 * registered in initEditControllerProperties, and the TypeRowBuilder binds a checkbox and a type
 * field to those keys. Subclasses supply the concrete collection, its class and the conversion of
 * runtime debug data into rows for the debug table. Turning the type flag on or off clears the
 * type, and validation fails when the flag is on with no type.
 */
package com.calnolio.common.ide.nodes.variables;

import com.calnolio.base.collection.list.RList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.action.useractions.PasteReferenceAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.DebugDataCarryingIDENode;
import com.calnolio.common.ide.nodes.interfaces.DebugTableDataCarryingIDENode;
import com.calnolio.common.ide.nodes.interfaces.ReferenceableNode;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.util.circle.CircleNode;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableRow;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.VarChar;
import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;

public abstract class IDEAbstractCollectionNode extends AbstractIDENode
    implements DebugTableDataCarryingIDENode, ReferenceableNode,
    RowBuilderConfigIDENode
{
    public static final String TRANSIENT_PROPERTY_DEBUG_DATA =
        "debugCollectionData";

    public static final String PROPERTY_VALUE_TYPE = "collectionValueType";
    public static final String PROPERTY_HAS_VALUE_TYPE =
        "collectionHasValueType";

    /**
     * Exported and imported under the plain key "debugEnabled", which has no constant.
     */
    private Bool debugEnabled = Bool.FALSE;

    private Identifier valueType = Identifier.NIL;
    private Bool hasValueType = Bool.FALSE;

    protected IDEAbstractCollectionNode(IDEContext piIDEContext,
        NewNodeConfigurationContainer piContainer)
    {
        super(piIDEContext, piContainer);
    }

    protected IDEAbstractCollectionNode(ImportHandler piIC,
        Map<String, Data> piExportedProperties)
    {
        super(piIC, piExportedProperties);

        // The three keys read here must stay equal to those written in fillInAdditionalProperties,
        // or values are lost on a round trip.
        debugEnabled = loadProperty(Bool.TYPE, piExportedProperties,
            "debugEnabled");
        hasValueType = loadProperty(Bool.TYPE, piExportedProperties,
            PROPERTY_HAS_VALUE_TYPE);
        valueType = loadProperty(Identifier.TYPE, piExportedProperties,
            PROPERTY_VALUE_TYPE);
    }

    public abstract Class getValueClass();

    public abstract Object createCollection();

    @NotNull
    public abstract RList<UIText> getDebugDataColumnNames();

    /**
     * Adjust the debug data to the displayed columns
     * 
     * @param debugData
     *            The debug data of the node
     * @return data columns the debug data (lines for the debug table one string
     *         for each column)
     */
    @NotNull
    public abstract ReadableDataList<ReadableDataList<VarChar>> transformDebugData(
        Object debugData);

    @NotNull
    public String getGenericModifiers()
    {
        // A NIL type yields an empty string; a type whose stringValue is "String" yields
        // "<String>".
        return valueType.isNIL() ? "" : ("<"
            + getValueType().stringValue() + ">");
    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList()
    {
        // Every node shares the one stateless TypeRowBuilder instance.
        return Collections.singletonList(TypeRowBuilder.ROW_BUILDER);
    }

    @Override
    public DataRowMetaData getDebugMetaData(NodeResolver piNodeResolver)
    {
        final UserDefinedDataType columnDataType =
            UserDefinedDataType.valueOf(VarChar.TYPE);
        DataRowMetaData metaData = new DataRowMetaData();
        // Each column name becomes one VarChar column, with its localized display string as the
        // header, so the column count equals the size of getDebugDataColumnNames.
        getDebugDataColumnNames().forEach(
            s -> metaData.addDataColumn(new DataColumn(
                DisplayDataFormatContextManager.toDisplayString(s),
                columnDataType)));
        return metaData;
    }

    @Override
    public List<ReadableRow> getDefaultData(NodeResolver piNodeResolver)
    {
        return Collections.emptyList();
    }

    public static void initEditControllerProperties()
    {
        // Registers the debug operations first, then binds each of the two value-type keys to its
        // getter and setter. The cast on the second write function picks the form that passes the
        // IDEContext, which setHasValueType needs to clear the type.
        DebugDataCarryingIDENode.registerPropertyChangeOperations();
        IDENodeEditController
            .ensurePropertyChangeOperation(new DebugTableDataCarryingIDENode.DebugDataReadOperation());
        IDENodeEditController.ensurePropertyChangeOperation(
            new DefaultPropertyChangeOperation<IDEAbstractCollectionNode, Identifier>(
                PROPERTY_VALUE_TYPE, collectionNode -> collectionNode
                    .getValueType(),
                (collectionNode, valueType) -> collectionNode
                    .setValueType(valueType)),
            new DefaultPropertyChangeOperation<IDEAbstractCollectionNode, Bool>(
                PROPERTY_HAS_VALUE_TYPE, collectionNode -> collectionNode
                    .getHasValueType(),
                (DefaultPropertyChangeOperation.ComplexWriteFunction<IDEAbstractCollectionNode, Bool>) IDEAbstractCollectionNode::setHasValueType));
    }

    @NotNull
    public Identifier getValueType()
    {
        return valueType;
    }

    @NotNull
    public Bool getHasValueType()
    {
        return hasValueType;
    }

    public final Data getValue()
    {
        // Collection nodes hold no single value, so both the getter and the setter of a value
        // throw.
        throw new UnsupportedOperationException(
            "unsupported for CollectionElements");
    }

    public void setValue(Data datum)
    {
        throw new UnsupportedOperationException(
            "snh - not allowed: setValue");
    }

    public Iterator<? extends CircleNode> getDescendants()
    {
        return IteratorUtil.getEmptyIterator();
    }

    @Override
    public Bool isDebugEnabled()
    {
        return debugEnabled;
    }

    @Override
    public void setDebugEnabled(IDEContext piIDEContext, Bool debugEnabled)
    {
        // The context is not used; only the flag is stored.
        this.debugEnabled = debugEnabled;
    }

    @Override
    public EnumSet<PasteReferenceAction.NodeAccessType> getReferenceAbility()
    {
        // Only collection references can be pasted from this node.
        return EnumSet.of(
            PasteReferenceAction.NodeAccessType.COLLECTION_REFERENCE);
    }

    @Override
    protected void doKill(IDEContext piIDEContext)
    {
    }

    @Override
    protected void fillInAdditionalProperties(
        Map<String, Data> additionalProperties)
    {
        additionalProperties.put("debugEnabled", debugEnabled);
        additionalProperties.put(PROPERTY_HAS_VALUE_TYPE, hasValueType);
        additionalProperties.put(PROPERTY_VALUE_TYPE, valueType);
    }

    @Override
    protected void doValidate(ValidationResult piValidation,
        IDEExternalAccessManager piIEAM)
    {
        // The type is only checked when the flag asks for one; a NIL type with the flag off
        // passes.
        if (hasValueType.isTrue() && valueType.isNIL())
        {
            piValidation
                .error(UIText.DE("Bitte geben Sie einen Datentyp für die Werte an."));
        }
    }

    /**
     * Private because it is only reached through the registered property change operation.
     */
    private void setValueType(@NotNull Identifier valueType)
    {
        this.valueType = valueType;
    }

    protected void setHasValueType(IDEContext piIDEContext,
        @NotNull Bool hasValueType)
    {
        // Any change of the flag, on to off or off to on, clears the type. The clear runs through
        // the current action before the new flag is stored, and an unchanged flag leaves the type
        // as it is.
        if (this.hasValueType.booleanValue() != hasValueType.booleanValue())
        {
            // clear type identifier
            PropertyChangeAction.executeWithCurrentAction(piIDEContext, this,
                PROPERTY_VALUE_TYPE, Identifier.NIL);
        }
        this.hasValueType = hasValueType;
    }

    protected static class TypeRowBuilder implements RowBuilder
    {
        public static final RowBuilder ROW_BUILDER = new TypeRowBuilder();

        @Override
        public void create(IDERowPanel piIDERowPanel,
            IDEContext piIDEContext, IDEDPSectionModel piDPSectionModel)
        {
            {
                // The inner block keeps the checkbox local to the first row; only the type label
                // and type field are needed later by the listener.
                PanelDataField hasTypeCheckbox =
                    new PanelDataField(piIDEContext,
                        UserDefinedDataType.valueOf(Bool.TYPE));
                BoolCheckBoxRenderingHint.setLabelText(hasTypeCheckbox, (Data)UIText.DE(
                    "Datentyp festlegen"));
                hasTypeCheckbox.setModelAndKey(piDPSectionModel,
                    PROPERTY_HAS_VALUE_TYPE);

                piIDERowPanel.addRow(null, new DefaultMainComponent(
                    hasTypeCheckbox), FormAlignment.WEST);
            }

            final LNLabel link =
                LNLabel.createCaption((Data)UIText.DE("Datentyp (Wert):"));

            PanelDataField typeField =
                new PanelDataField(piIDEContext, UserDefinedDataType.valueOf(Identifier.TYPE));
            // Binding to the same keys as the registered property change operations makes edits in
            // these fields go through setValueType and setHasValueType.
            typeField.setModelAndKey(piDPSectionModel, PROPERTY_VALUE_TYPE);

            piIDERowPanel.addRow(link, new DefaultMainComponent(typeField),
                FormAlignment.WEST);

            piDPSectionModel.registerAndExecutePropertyChangeListener(
                PROPERTY_HAS_VALUE_TYPE,
                pi -> {
                    // The new value of the flag key is taken to be a Bool; the type label and
                    // field are shown only while it is true.
                    boolean visible = ((Bool)pi.getNewValue()).booleanValue();
                    typeField.setVisible(visible);
                    link.setVisible(visible);
                });
        }
    }
}
