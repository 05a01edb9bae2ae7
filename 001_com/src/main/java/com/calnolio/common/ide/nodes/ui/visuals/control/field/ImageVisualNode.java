/*
 * Binds an image field to an ImageView on the dashboard. The node accepts only fields of base type
 * Image and registers the same tab layout as the other field visuals, with an Image-only
 * configuration tab. It builds an ImageView whose image data is linked to the field's dashboard
 * property through a pair of bind and unbind callbacks.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.field;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.util.VisualNodeUtil;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.visuals.VisualRowKeys;
import com.calnolio.common.ide.sections.visuals.tabs.IDEVisualLayoutConfigurationTab;
import com.calnolio.common.ide.sections.visuals.tabs.InputFieldViewNodeConfigurationTab;

import java.util.List;
import java.util.Map;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.other.Image;
import ln.base_data.text.Identifier;
import ln.base_util.EqualsAndHashCodeUtil;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.image.ImageView;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

/**
 * @see ImageView
 */
public class ImageVisualNode extends AbstractDataFieldVisualNode<Image> {

    /**
     * Unlike the other field visuals, this node does not use the inherited layout rows. Its editor
     * offers only title, caption, visibility and editability rows.
     */
    private static final List<RowBuilder> imageRowBuilders = VisualNodeUtil.getUnmodifiableList(
            RowKey.TITLE,
            RowKey.CAPTION,
            VisualRowKeys.COMPONENT_VISIBILITY,
            VisualRowKeys.COMPONENT_EDITABILITY);

    public ImageVisualNode(final IDEContext context, final NewNodeConfigurationContainer configuration) {
        super(context, configuration);
    }

    public ImageVisualNode(final ImportHandler importer, final Map<String, Data> map) {
        super(importer, map);
    }

    public static void initEditControllerProperties() {
        // Registers the inherited properties before adding the tabs for the image node ID.
        AbstractDataFieldVisualNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_IMAGE_VISUAL_NODE,
            IDEVisualLayoutConfigurationTab.TAB_META_INFO
            , InputFieldViewNodeConfigurationTab.createTabMetaInfo(Image.TYPE)
            , IDEDescriptionTab.TAB_META_INFO
        );
    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList() {
        return imageRowBuilders;
    }

    @Override
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_IMAGE;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_IMAGE_VISUAL_NODE;
    }

    @Override
    protected boolean changedFieldIsAllowed(IDEFieldNode fieldNode, NodeResolver nodeResolver) {
        // Accepts a field only when its base data type equals Image.TYPE.
        return EqualsAndHashCodeUtil.equals(fieldNode.getDataTypeBuilder().getBaseDataType(), Image.TYPE);
    }


    @NotNull
    @Override
    protected ActivatableVisual doCreateVisual(final DashboardContext context, final NodeResolver nodeResolver, final DefaultCreationContext creationContext) {
        final ImageView imageView;
        // Every image view gets the same fixed identifier instead of one derived from the
        // dashboard data key.
        imageView = new ImageView(Identifier.valueOf("ImageView"));

        final NotNullProperty<Image> prop = getDataProperty(context);
        // The first callback makes the view's image data follow the dashboard property and the
        // second removes that link.
        return new ActivatableVisual(imageView,
                image -> ((ImageView) image).propImageData().synchronizeWith(prop),
                image -> ((ImageView) image).propImageData().unsynchronize());
    }

}
