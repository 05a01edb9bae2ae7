/*
 * Configures a dashboard visual that shows a file chooser for a FileURI field and keeps the chosen
 * path in sync with the field's dashboard data. The chooser mode is the only state this class adds
 * to the base node. New nodes start in OPEN, imported nodes read the mode from their property map,
 * and fillInAdditionalProperties writes it back as the enum name. The editor changes it through
 * the getter and setter registered in initEditControllerProperties. doCreateVisual reads the mode
 * when it builds the visual, so a mode change only shows in visuals built afterwards.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.field;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.util.VisualNodeUtil;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.ListSelectionRowBuilder;
import com.calnolio.common.ide.sections.visuals.tabs.IDEVisualLayoutConfigurationTab;
import com.calnolio.common.ide.sections.visuals.tabs.InputFieldViewNodeConfigurationTab;
import com.calnolio.common.ide.util.PropertyData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_data.uri.FileURI;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.FileChooser;
import ln.ui_visual.control.FileChooser.FileChooserMode;

import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link IDENode} for file choosing.
 */
public class FileChooserVisualNode extends AbstractDataFieldVisualNode<FileURI> {

    /** The property key for the {@link #fileChooserMode}. */
    public final static String PROPERTY_FILE_CHOOSER_MODE = "fileChooserVisualMode";

    /**
     * Editor rows are the inherited layout rows followed by a selection list labelled "Modus:"
     * that offers every FileChooserMode value. The list is keyed by PROPERTY_FILE_CHOOSER_MODE,
     * the same key as the change operation registered in initEditControllerProperties, which links
     * this row to getFileChooserMode and setFileChooserMode.
     */
    protected final static List<RowBuilder> FILE_CHOOSER_ROW_BUILDER = VisualNodeUtil.getUnmodifiableList(
            LAYOUT_ROW_BUILDER,
            new ListSelectionRowBuilder(UIText.DE("Modus:"),PROPERTY_FILE_CHOOSER_MODE,
                    () -> Arrays.asList(FileChooserMode.values()),false));

    /**
     * The persistent mode of the {@link FileChooser}.
     *
     * @see FileChooserMode#createFileChooser
     */
    private FileChooserMode fileChooserMode;

    /**
     * @param context for the constructed parent.
     * @param configuration for the constructed parent {@link ln.modeling.node.Node}.
     */
    public FileChooserVisualNode(final IDEContext context, final NewNodeConfigurationContainer configuration) {
        super(context, configuration);
        // A newly created node starts in OPEN until another mode is chosen in the editor.
        this.fileChooserMode = FileChooserMode.OPEN;
    }

    /**
     * Constructor for node imports.
     *
     * @param importer       {@link ImportHandler} for the created {@link IDENode}.
     * @param properties     {@link Data} of the node.
     */
    public FileChooserVisualNode(final ImportHandler importer, final Map<String, Data> properties) {
        super(importer, properties);
        // Reads the mode stored as Text under PROPERTY_FILE_CHOOSER_MODE, with OPEN as the
        // default. This mirrors fillInAdditionalProperties: a node exported in mode OPEN stores
        // the text "OPEN" and comes back as OPEN.
        this.fileChooserMode = PropertyData.getEnumOrDefault(FileChooserMode.class, Text.TYPE, properties, PROPERTY_FILE_CHOOSER_MODE, FileChooserMode.OPEN);
    }

    /** Initializes the {@link com.calnolio.common.ide.nodes.IDENodeEditController}. */
    public static void initEditControllerProperties() {
        // Base properties are registered first. Then the mode gets a property-change operation
        // built from the private getter and setter, and the node ID gets three tabs: layout, an
        // input-field configuration tab limited to FileURI, and description.
        AbstractDataFieldVisualNode.initEditControllerProperties();
        IDENodeEditController.registerPropertyChangeOperation(new DefaultPropertyChangeOperation<>(PROPERTY_FILE_CHOOSER_MODE, FileChooserVisualNode::getFileChooserMode, FileChooserVisualNode::setFileChooserMode));
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_FILE_URI_VISUAL_NODE,
                IDEVisualLayoutConfigurationTab.TAB_META_INFO
                ,InputFieldViewNodeConfigurationTab.createTabMetaInfo(FileURI.TYPE)
                , IDEDescriptionTab.TAB_META_INFO
        );
    }

    /** {@inheritDoc} */
    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_FILE_URI_VISUAL_NODE;
    }

    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_FILE_CHOOSER;
    }

    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return FILE_CHOOSER_ROW_BUILDER;
    }

    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(DashboardContext context, NodeResolver nodeResolver, DefaultCreationContext creationContext) {
        // The current mode decides which kind of chooser is built, and the chooser's identifier is
        // derived from a dashboard data key created here.
        FileChooser fileChooser = fileChooserMode.createFileChooser(DashboardDataKey.toIdentifier(createDashboardDataKey()));

        final NotNullProperty<FileURI> dashboardData = getDataProperty(context);

        // The first callback ties the chooser's path property to the dashboard data and the second
        // releases that binding. Both cast back to FileChooser because the callbacks receive the
        // visual as its general type.
        return new ActivatableVisual(fileChooser,
                visual -> ((FileChooser)visual).propPath().synchronizeWith(dashboardData),
                visual -> ((FileChooser)visual).propPath().unsynchronize());
    }

    @Override
    protected boolean changedFieldIsAllowed(IDEFieldNode fieldNode, NodeResolver nodeResolver) {
        final DataType baseDataType = fieldNode.getDataTypeBuilder().getBaseDataType();
        // Accepts a field only when its base data type equals FileURI.TYPE, the same type the
        // configuration tab was registered with.
        return EqualsAndHashCodeUtil.equals(baseDataType, FileURI.TYPE);
    }


    @Override
    protected void fillInAdditionalProperties(final Map<String, Data> properties) {
        super.fillInAdditionalProperties(properties);
        // Stores the enum constant's name as Text so the import constructor can map it back to the
        // same constant.
        properties.put(PROPERTY_FILE_CHOOSER_MODE, Text.valueOf(fileChooserMode.name()));
    }

    private FileChooserMode getFileChooserMode() {
        return fileChooserMode;
    }

    /**
     * Called only through the property-change operation registered in
     * initEditControllerProperties; the new mode takes effect at the next doCreateVisual.
     */
    private void setFileChooserMode(final FileChooserMode fileChooserMode) {
        this.fileChooserMode = fileChooserMode;
    }
}
