/*
 * Defines an IDE node for a radio button control bound to a data field whose base type is Bool. It
 * also holds a second reference, the meaning field, to another IDE field node. That reference is
 * restored by UUID on import, written back in fillInAdditionalProperties, edited through a
 * registered property change operation and checked in doValidate. initEditControllerProperties
 * must run to register the node's tabs and that operation with the edit controller.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.field;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.visuals.tabs.IDEVisualLayoutConfigurationTab;
import com.calnolio.common.ide.sections.visuals.tabs.RadioButtonConfigurationTab;
import com.calnolio.common.ide.validation.IDENodeValidationState;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.RadioButton;

import calnolio.api.dashboard.DashboardUtil;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RadioButtonVisualNode extends AbstractDataFieldVisualNode<Data> {

    /**
     * Key under which the meaning field's reference is stored in the node's property map; it is
     * also the property name the change operation reports.
     */
    public final static String PROPERTY_MEANING_FIELD = "meaningField";
    /**
     * Reference to the field node that gives the radio button its meaning; it may be unset, which
     * doValidate reports as an error.
     */
    public final NodeReference<IDEFieldNode> meaningNode = new NodeReference<>(this);

    public RadioButtonVisualNode(IDEContext parentContext,
                                 NewNodeConfigurationContainer configurator) {
        super(parentContext, configurator);
    }

    public RadioButtonVisualNode(ImportHandler importer,
                                 Map<String,Data> ownProperties) {
        super(importer, ownProperties);
        // Runs after super so the base node state is restored before the meaning reference is
        // looked up in the same property map.
        meaningNode.initByUUID(importer, ownProperties, PROPERTY_MEANING_FIELD, this);
    }

    public static void initEditControllerProperties() {
        // Registers the base class's tabs and operations first; this method only adds the ones
        // specific to radio buttons.
        AbstractDataFieldVisualNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_RADIO_BUTTON_VISUAL_NODE,
                IDEVisualLayoutConfigurationTab.TAB_META_INFO,
                RadioButtonConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
        IDENodeEditController.registerPropertyChangeOperation(new MeaningFieldChangeOperation());
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_RADIO_BUTTON_VISUAL_NODE;
    }

    @Override
    public @NotNull Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_RADIO_BUTTON;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return LAYOUT_ROW_BUILDER;
    }

    @Override
    protected boolean changedFieldIsAllowed(IDEFieldNode field, NodeResolver nodeResolver) {
        // Only fields whose data type has Bool as its base type may be bound, e.g. a Bool field is
        // accepted while a text or numeric field is rejected.
        return EqualsAndHashCodeUtil.equals(field.getDataTypeBuilder().getBaseDataType(), Bool.TYPE);
    }

    @NotNull
    @Override
    protected ActivatableVisual<?> doCreateVisual(DashboardContext context, NodeResolver nodeResolver, DefaultCreationContext creationContext) {
        IDEFieldNode meaning = meaningNode.getNode(nodeResolver);
        // Requires the meaning reference to resolve; doValidate reports an error when it does not.
        assert meaning != null;

        Text title = DashboardUtil.getText(context, getLayoutConfiguration().getTitleConfiguration(), context.getDataProvider(), this);
        getDataProperty(context);

        new RadioButton(getDashboardDataKeyAsIdentifier(), title, meaning.getValue());
        throw new UnsupportedOperationException("no VisualNode for RadioButton");

    }

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> ownProperties) {
        super.fillInAdditionalProperties(ownProperties);
        // Writes the meaning reference next to the base properties so the import constructor can
        // restore it under the same key.
        meaningNode.fillPropertiesMap(PROPERTY_MEANING_FIELD, ownProperties);
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager manager) {
        super.doValidate(result, manager);
        // Resolves the reference only when it is set; if it is unset, or resolution gives null,
        // the error below is added.
        IDEFieldNode meaning = meaningNode.isSet() ? meaningNode.getNode(manager.getNodeResolver()) : null;
        if (meaning == null) {
            result.error(UIText.DE("Bitte wählen Sie ein Feld, welches die Bedeutung des RadioButtons darstellt!"));
        } else {
            // The meaning field is validated into its own result so that only an ERROR state is
            // forwarded; warnings in that field do not affect this node.
            ValidationResult meaningResult = ValidationResult.createValid();
            meaning.validate(meaningResult, manager);
            if (meaningResult.getValidationState() == IDENodeValidationState.ERROR) {
                result.error(UIText.DE("Bitte korrigieren Sie die Fehler im gewählten Feld!"));
            }
        }
    }

    private NodeReference<IDEFieldNode> getMeaningNode() {
        return meaningNode;
    }

    private boolean setMeaningNode(IDEContext context, @Nullable IDEFieldNode newMeaning) {
        // Choosing the node that is already referenced changes nothing and returns false; null
        // skips this check and goes straight to setNewNode.
        if (newMeaning != null && meaningNode.pointsToNode(newMeaning)) return false;
        return meaningNode.setNewNode(newMeaning, context.getExternalAccessManager().getNodeResolver(), this);
    }

    /**
     * Lets the edit controller read and change the meaning field by its property name; it calls
     * the outer node's private accessors, which a nested class may use.
     */
    private static final class MeaningFieldChangeOperation extends AbstractPropertyChangeOperation<RadioButtonVisualNode, IDEFieldNode> {

        @Override
        public String getPropertyName() {
            return PROPERTY_MEANING_FIELD;
        }

        @Override
        public IDEFieldNode getValue(IDEContext context, RadioButtonVisualNode node) {
            return node.getMeaningNode().getNode(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(IDEContext context, RadioButtonVisualNode node, IDEFieldNode oldValue, IDEFieldNode newValue) {
            return node.setMeaningNode(context, newValue);
        }
    }


}
