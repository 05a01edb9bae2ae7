/*
 * Defines an IDE UI node that shows a webview bound to one field node, with its layout handled by
 * the layoutable base class. The field link lives in a NodeReference that both constructors
 * create. On import it is restored by UUID from the entry under
 * PROPERTY_WEBVIEW_FIELD_REFERENCE_NODE, and fillInAdditionalProperties writes it back under that
 * same key. Edits reach the reference only through WebviewFieldNodeOperation, which
 * initEditControllerProperties registers with the edit controller alongside the node's tabs.
 * Validation requires a referenced field with an allowed base type, and a size unless the vertical
 * alignment is FILL.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.WebviewNodeLayoutConfiguration;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.ui.IDELayoutConfigurationGeneralTab;
import com.calnolio.common.ide.sections.ui.IDEWebviewNodeConfigurationTab;
import com.calnolio.common.ide.text.IDEFormatter;
import com.calnolio.common.ide.text.IDEMessage;
import com.calnolio.common.ide.usermode.UserMode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;
import ln.base_data.uri.URI;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.field_and_table.WebviewBuilder;
import calnolio.api.dashboard.configuration.WebviewConfiguration;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

public class IDEWebviewNode
        extends AbstractLayoutableIDENode<WebviewNodeLayoutConfiguration,
        WebviewConfiguration.WebviewLookAndFeelType, IDEWebviewNode>
        implements IDENodeListener {

    /**
     * Property map key under which the referenced field node is stored on export and looked up on
     * import; it is also the property name of the edit operation.
     */
    public static final String PROPERTY_WEBVIEW_FIELD_REFERENCE_NODE = "keyWebviewNodeFieldReferenceNode";
    /**
     * Base data types a referenced field may have; doValidate reports an error for any other type,
     * and the list cannot be modified.
     */
    public static final List<DataType<?>> ALLOWED_DATA_TYPES = Collections.unmodifiableList(Arrays.asList(
            URI.TYPE,
            VarChar.TYPE,
            TextBlock.TYPE
    ));

    /**
     * Link to the field node whose value the webview displays; doValidate treats a reference that
     * resolves to null as an error.
     */
    private final NodeReference<IDEFieldNode> fieldNodeReference;

    /**
     * Creates a new node from the editor; no field is assigned here, so one must be set through
     * the edit operation to pass validation.
     */
    public IDEWebviewNode(final IDEContext context, final NewNodeConfigurationContainer newNodeConfigurationContainer) {
        super(context, newNodeConfigurationContainer, WebviewNodeLayoutConfiguration::new);

        fieldNodeReference = new NodeReference<>(this);
    }

    /**
     * Rebuilds the node from imported entries; the reference must exist before initByUUID can
     * restore it from the entry under PROPERTY_WEBVIEW_FIELD_REFERENCE_NODE.
     */
    public IDEWebviewNode(final ImportHandler importHandler, final Map<String, Data> nodeEntires) {
        super(importHandler, nodeEntires, WebviewNodeLayoutConfiguration::new);

        fieldNodeReference = new NodeReference<>(this);
        fieldNodeReference.initByUUID(importHandler, nodeEntires, PROPERTY_WEBVIEW_FIELD_REFERENCE_NODE, this);

    }

    /**
     * Register edit controller relevant properties and property change operations.
     */
    public static void initEditControllerProperties() {
        // Registers the shared layoutable properties first, then this node's own tabs and its
        // field operation.
        AbstractLayoutableIDENode.initEditControllerProperties();

        // Register own tabs & property change operations
        IDENodeEditController.registerTabMetaInfos(
                IDENodeMetaInfo.NODE_ID_WEBVIEW_NODE,
                IDELayoutConfigurationGeneralTab.TAB_META_INFO,
                IDEWebviewNodeConfigurationTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO
        );

        IDENodeEditController.registerPropertyChangeOperation(new WebviewFieldNodeOperation());
    }

    @NotNull
    @Override
    public List<WebviewConfiguration.WebviewLookAndFeelType> getAvailableLookAndFeelTypes(NodeResolver nodeResolver) {
        // Only the STANDARD look and feel is offered, whatever the resolver.
        return Collections.singletonList(WebviewConfiguration.WebviewLookAndFeelType.STANDARD);
    }

    @NotNull
    @Override
    public DashboardBuilder<? super WebviewNodeLayoutConfiguration> getDashboardBuilder() {
        return new WebviewBuilder();
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        // Editor rows for this node: alignment, size, caption and visibility. Size matters because
        // doValidate requires a height and width unless the alignment is FILL.
        return Arrays.asList(
                RowKey.ALIGNMENT,
                RowKey.SIZE,
                RowKey.CAPTION,
                RowKey.COMPONENT_VISIBILITY
        );
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_WEBVIEW_NODE;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.UI;
    }

    /**
     * Key through which the dashboard reads the referenced field's data, built from the field
     * reference.
     */
    public DashboardDataKey getFieldNodeKey() {
        return fieldNodeReference.createDashboardDataKey();
    }

    @Override
    protected void doValidate(final ValidationResult validationResult,
                              final IDEExternalAccessManager externalAccessManager) {
        super.doValidate(validationResult, externalAccessManager);

        // The size flags and the alignment are read once up front because the size checks below
        // combine them.
        boolean isHeightNotSet = getLayoutConfiguration().isFixedPreferredHeightSet().isFalse();
        boolean isWidthNotSet = getLayoutConfiguration().isFixedPreferredWidthSet().isFalse();
        VerticalAlignment verticalAlignment = getLayoutConfiguration().getVerticalAlignment();

        IDEFieldNode fieldNode = fieldNodeReference.getNode(externalAccessManager.getNodeResolver());
        // A missing field and a field of a disallowed base type produce the same error. For
        // example, a TextBlock field passes, while a field whose base type is not in
        // ALLOWED_DATA_TYPES fails.
        if (fieldNode == null || !ALLOWED_DATA_TYPES.contains(fieldNode.getDataTypeBuilder().getBaseDataType())) {

            validationResult.error((IDEMessage) (IDEFormatter v) -> {
                // Beginner users are told only about the TextBlock type; all other modes list all
                // three allowed types.
                if (v.getUserMode() == UserMode.BEGINNER) {
                    return UIText.textDE("Bitte wählen Sie für die Konfiguration ein Feld vom Typ '%1'!")
                            .param("%1", v.formatToName(TextBlock.TYPE))
                            .build();
                } else {
                    return UIText.textDE("Bitte wählen Sie für die Konfiguration ein Feld vom Typ '%1', '%2' oder '%3'!")
                            .param("%1", v.formatToName(URI.TYPE))
                            .param("%2", v.formatToName(VarChar.TYPE))
                            .param("%3", v.formatToName(TextBlock.TYPE))
                            .build();
                }
            });
        }

        // With FILL alignment no size check runs. Otherwise at most one error is added: if both
        // are missing, the general size message; if only one is missing, the message for the
        // missing height or width.
        if(verticalAlignment != VerticalAlignment.FILL) {
            if (isHeightNotSet && isWidthNotSet) {
                validationResult.error(UIText.DE("Bitte geben Sie für die Konfiguration die Größe an!"));
            }
            else if (isHeightNotSet) {
                validationResult.error(UIText.DE("Bitte geben Sie für die Konfiguration der Größe die Höhe an!"));
            }
            else if (isWidthNotSet) {
                validationResult.error(UIText.DE("Bitte geben Sie für die Konfiguration der Größe die Breite an!"));
            }
        }
    }

    @Override
    protected void fillInAdditionalProperties(@NotNull final Map<String, Data> nodeEntires) {
        super.fillInAdditionalProperties(nodeEntires);

        // Stores the reference under the same key that the import constructor reads, so export and
        // import use matching entries.
        fieldNodeReference.fillPropertiesMap(PROPERTY_WEBVIEW_FIELD_REFERENCE_NODE, nodeEntires);
    }

    /**
     * Assigns the new field through the reference, using the resolver from the context; doSetValue
     * returns this boolean result unchanged.
     */
    private boolean setFieldNode(final IDEContext context, final IDEFieldNode node) {
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();

        return fieldNodeReference.setNewNode(node, nodeResolver, this);
    }

    /**
     * Edit-controller operation that reads and writes a webview node's field reference under
     * PROPERTY_WEBVIEW_FIELD_REFERENCE_NODE; being nested, it can reach the private reference and
     * setter.
     */
    private static class WebviewFieldNodeOperation
            extends AbstractPropertyChangeOperation<IDEWebviewNode, IDEFieldNode> {

        @Override
        public String getPropertyName() {
            return PROPERTY_WEBVIEW_FIELD_REFERENCE_NODE;
        }

        @Override
        public IDEFieldNode getValue(final IDEContext context, final IDEWebviewNode node) {
            return node.fieldNodeReference.getNode(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(final IDEContext context,
                                     final IDEWebviewNode node,
                                     final IDEFieldNode oldValue,
                                     final IDEFieldNode newValue) {
            // The old value is not used; the outcome comes from the reference's setNewNode.
            return node.setFieldNode(context, newValue);
        }
    }
}
