/*
 * Registers the IDE's visual node types (theater, stage, scene, panes, controls and menus) and its
 * style-sheet node types. It gives each one a fixed NodeID and hands one meta-info builder per
 * type to an XML-based base service. The constructor only names the XML resource for the base
 * class. The appendNodeMetaInfoBuilders override passes the map it receives, keyed by Integer,
 * unchanged into every builder, together with the node's ID, version, class, class type, two
 * constructor references and a property-init method. getExternalAddableChildren states that five
 * of these types can be placed directly under a package node.
 */
package com.calnolio.common.ide.nodes.service;

import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.mainclasses.StyleSheetMainClass;
import com.calnolio.common.ide.nodes.spi.IDENodeMetaInfoBuilder;
import com.calnolio.common.ide.nodes.style.ElementSelectorNode;
import com.calnolio.common.ide.nodes.style.ElementStyleSheetNode;
import com.calnolio.common.ide.nodes.style.StyleExpressionNode;
import com.calnolio.common.ide.nodes.style.StyleInnerRuleNode;
import com.calnolio.common.ide.nodes.style.StyleMethodCallNode;
import com.calnolio.common.ide.nodes.style.StylePropertyAssignNode;
import com.calnolio.common.ide.nodes.style.StyleRuleNode;
import com.calnolio.common.ide.nodes.style.StyleSheetNode;
import com.calnolio.common.ide.nodes.style.StyleVariableAssignNode;
import com.calnolio.common.ide.nodes.style.StyleVariableNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.ButtonVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.HyperlinkVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.LabelVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.SeparatorVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.BinaryVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.CheckBoxVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.ComboBoxVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.DatePickerVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.DirectoryChooserVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.FIDataAccessVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.FileChooserVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.ImageVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.InputFieldVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.PasswordFieldVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.RadioButtonVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.SliderVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.TextAreaVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.TimeChooserVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.UINameFieldVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.UITextFieldVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.field.WebViewVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.menu.MenuBarVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.menu.MenuButtonNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.table.ListEditorVisualsNode;
import com.calnolio.common.ide.nodes.ui.visuals.control.tree.TreeVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.BorderPaneVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.ColumnConstraintsNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.GridContentNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.GridPaneVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.HorizontalPaneVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.RowConstraintsNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.SceneVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.SplitPaneVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.StageBarVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.StageVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.TabPaneVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.TheaterVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.pane.VerticalPaneVisualNode;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * A service whose state is only the static NodeID constants and the resource name handed to the
 * superclass. Builders are produced on demand by appendNodeMetaInfoBuilders rather than held in
 * fields, so two calls append two separate sets of builders to whatever lists they are given.
 */
public class VisualsIDENodeMetaInfoService extends AbstractXMLBasedIDENodeMetaInfoService {
    /**
     * Static initializers run in textual order, and every NodeID constant below calls createNodeId
     * with this value. It must stay declared above them: moved below, the simple-name reference in
     * those initializers becomes an illegal forward reference and the class no longer compiles.
     * The value is the runtime class name, so renaming or moving the class changes the name passed
     * to createNodeId for every ID.
     */
    private static final String className = VisualsIDENodeMetaInfoService.class.getName();

    /**
     * Takes no arguments and only passes the resource name to the superclass; all node-specific
     * registration happens later in appendNodeMetaInfoBuilders.
     */
    public VisualsIDENodeMetaInfoService() {
        super("VisualsIDENodeMetaInfo.xml");
    }

    /**
     * Every constant in this class is created with the same className and its own number. Checked
     * across all of them, the numbers cover 4000 through 4050 with each value used exactly once,
     * so 4051 is the next unused number. Reusing a number would give two node types the same
     * (className, number) pair. Renumbering an existing constant changes the NodeID that
     * createNodeId builds for that type.
     */
    public static final NodeID NODE_ID_THEATER_VISUAL_NODE =
            createNodeId(className, 4000);
    public static final NodeID NODE_ID_STAGE_VISUAL_NODE =
            createNodeId(className, 4001);
    public static final NodeID NODE_ID_SCENE_VISUAL_NODE =
            createNodeId(className, 4002);
    /**
     * The numbers are grouped by kind, not assigned in order. The pane and layout group here uses
     * 4000–4002, 4007–4009, 4026, 4028–4031 and 4033, so a new pane cannot simply take the next
     * number after its neighbour.
     */
    public static final NodeID NODE_ID_H_BOX_VISUAL_NODE =
            createNodeId(className, 4007);
    public static final NodeID NODE_ID_V_BOX_VISUAL_NODE =
            createNodeId(className, 4008);
    public static final NodeID NODE_ID_TAB_PANE_VISUAL_NODE =
            createNodeId(className, 4009);
    public static final NodeID NODE_ID_BORDER_PANE_VISUAL_NODE =
            createNodeId(className, 4026);
    public static final NodeID NODE_ID_GRID_PANE_VISUAL_NODE =
            createNodeId(className, 4028);
    public static final NodeID NODE_ID_GRID_CONTENT_NODE =
            createNodeId(className, 4029);
    public static final NodeID NODE_ID_ROW_CONSTRAINT_NODE =
            createNodeId(className, 4030);
    public static final NodeID NODE_ID_COLUMN_CONSTRAINT_NODE =
            createNodeId(className, 4031);
    public static final NodeID NODE_ID_SPLIT_PANE_VISUAL_NODE =
            createNodeId(className, 4033);

    /**
     * Control and field IDs are interleaved with the pane numbers, for example 4003–4006 sit
     * between scene (4002) and the horizontal pane (4007).
     */
    public static final NodeID NODE_ID_LABEL_VISUAL_NODE =
            createNodeId(className, 4003);
    public static final NodeID NODE_ID_BUTTON_VISUAL_NODE =
            createNodeId(className, 4004);
    public static final NodeID NODE_ID_HYPERLINK_VISUAL_NODE =
            createNodeId(className, 4005);
    public static final NodeID NODE_ID_BINARY_VISUAL_NODE =
            createNodeId(className, 4006);
    public static final NodeID NODE_ID_SEPARATOR_VISUAL_NODE =
            createNodeId(className, 4010);
    public static final NodeID NODE_ID_STAGE_BAR_VISUAL_NODE =
            createNodeId(className, 4018);
    public static final NodeID NODE_ID_MENU_BAR_VISUAL_NODE =
            createNodeId(className, 4011);
    /**
     * Although the constant is called a menu node, the builder list registers it with
     * MenuButtonNode and NodeClassType.VISUAL.
     */
    public static final NodeID NODE_ID_MENU_NODE =
            createNodeId(className, 4048);
    public static final NodeID NODE_ID_DATE_PICKER_VISUAL_NODE =
            createNodeId(className, 4019);
    public static final NodeID NODE_ID_RADIO_BUTTON_VISUAL_NODE =
            createNodeId(className, 4020);
    public static final NodeID NODE_ID_CHECK_BOX_VISUAL_NODE =
            createNodeId(className, 4021);
    public static final NodeID NODE_ID_TEXT_AREA_VISUAL_NODE =
            createNodeId(className, 4022);
    public static final NodeID NODE_ID_BAR_CHART_VISUAL_NODE =
            createNodeId(className, 4023);
    public static final NodeID NODE_ID_LINE_CHART_VISUAL_NODE =
            createNodeId(className, 4024);
    public static final NodeID NODE_ID_IMAGE_VISUAL_NODE =
            createNodeId(className, 4025);
    public static final NodeID NODE_ID_SLIDER_VISUAL_NODE =
            createNodeId(className, 4027);
    /**
     * In appendNodeMetaInfoBuilders this ID is paired with ListEditorVisualsNode, so that is the
     * class created for it.
     */
    public static final NodeID NODE_ID_TABLE_VISUAL_NODE =
            createNodeId(className, 4035);
    public static final NodeID NODE_ID_WEB_VIEW_VISUAL_NODE =
            createNodeId(className, 4034);
    public static final NodeID NODE_ID_TREE_VISUAL_NODE =
            createNodeId(className, 4036);
    public static final NodeID NODE_ID_TIME_CHOOSER_VISUAL_NODE =
            createNodeId(className, 4037);
    public static final NodeID NODE_ID_INPUT_VISUAL_NODE =
            createNodeId(className, 4042);
    public static final NodeID NODE_ID_PASSWORD_VISUAL_NODE =
            createNodeId(className, 4043);
    public static final NodeID NODE_ID_FILE_URI_VISUAL_NODE =
            createNodeId(className, 4044);
    public static final NodeID NODE_ID_DIRECTORY_URI_VISUAL_NODE =
            createNodeId(className, 4045);
    public static final NodeID NODE_ID_UI_NAME_VISUAL_NODE =
            createNodeId(className, 4046);
    public static final NodeID NODE_ID_UI_TEXT_VISUAL_NODE =
            createNodeId(className, 4047);
    public static final NodeID NODE_ID_FI_DATA_ACCESS_VISUAL_NODE =
            createNodeId(className, 4049);
    public static final NodeID NODE_ID_COMBO_BOX_VISUAL_NODE =
            createNodeId(className, 4050);

    /**
     * Style-sheet IDs also share the 4000 range with the visuals: 4012–4017, 4032 and 4038–4041.
     */
    public static final NodeID NODE_ID_STYLE_SHEET =
            createNodeId(className, 4012);
    public static final NodeID NODE_ID_ELEMENT_STYLE_SHEET =
            createNodeId(className, 4013);
    public static final NodeID NODE_ID_STYLE_RULE =
            createNodeId(className, 4014);
    public static final NodeID NODE_ID_STYLE_INNER_RULE =
            createNodeId(className, 4015);
    public static final NodeID NODE_ID_STYLE_EXPRESSION =
            createNodeId(className, 4016);
    public static final NodeID NODE_ID_STYLE_METHOD_CALL =
            createNodeId(className, 4017);
    public static final NodeID NODE_ID_STYLE_ELEMENT_SELECTOR =
            createNodeId(className, 4032);
    /**
     * This ID is registered with NodeClassType.NONE, yet getExternalAddableChildren still lists it
     * as a child that may be added under a package node, so the class type alone does not decide
     * where a node may be placed.
     */
    public static final NodeID NODE_ID_STYLE_SHEET_MAIN_CLASS =
            createNodeId(className, 4038);
    public static final NodeID NODE_ID_STYLE_VARIABLE_NODE =
            createNodeId(className, 4039);
    public static final NodeID NODE_ID_STYLE_VARIABLE_ASSIGN_NODE =
            createNodeId(className, 4040);
    public static final NodeID NODE_ID_STYLE_PROPERTY_ASSIGN_NODE =
            createNodeId(className, 4041);

    /**
     * Appends one builder per node type to the caller's list and returns nothing; the list is
     * modified in place. The 48 calls below share one pattern and differ only in the ID, version,
     * node class, class type and init reference. The imported map is never read or changed here,
     * only forwarded into every createNodeMetaInfoBuilder call. Adding a node type means adding a
     * NodeID constant above and a matching call here.
     */
    @Override
    protected void appendNodeMetaInfoBuilders(List<IDENodeMetaInfoBuilder> metaInfoBuilders,
                                              Map<Integer, IDENodeMetaInfoImporter.NodeMetaInfo> importedNodeMetaInfoMap) {
        // Arguments in order: the imported map, the NodeID, the IDE version, the node's Class, its
        // NodeClassType, two constructor references, the owning className and the init reference
        // for edit-controller properties. The same TheaterVisualNode::new appears twice because it
        // fills two different parameters. Java resolves each reference against that parameter's
        // functional interface, so the two can bind to different constructors of the class.
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_THEATER_VISUAL_NODE, IDEVersion.V111, TheaterVisualNode.class, NodeClassType.THEATER_VISUAL, TheaterVisualNode::new, TheaterVisualNode::new, className, TheaterVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_STAGE_VISUAL_NODE, IDEVersion.V111, StageVisualNode.class, NodeClassType.STAGE_VISUAL, StageVisualNode::new, StageVisualNode::new, className, StageVisualNode::initEditControllerProperties));
        // Theater, stage, scene and the stage bar below each get their own NodeClassType
        // (THEATER_VISUAL, STAGE_VISUAL, SCENE, STAGE_BAR_VISUAL). The panes and controls use the
        // shared VISUAL value instead.
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_SCENE_VISUAL_NODE, IDEVersion.V111, SceneVisualNode.class, NodeClassType.SCENE, SceneVisualNode::new, SceneVisualNode::new, className, SceneVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_LABEL_VISUAL_NODE, IDEVersion.V111, LabelVisualNode.class, NodeClassType.VISUAL, LabelVisualNode::new, LabelVisualNode::new, className, LabelVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_BUTTON_VISUAL_NODE, IDEVersion.V111, ButtonVisualNode.class, NodeClassType.VISUAL, ButtonVisualNode::new, ButtonVisualNode::new, className, ButtonVisualNode::initEditControllerProperties));
        // Layout panes such as the horizontal and vertical panes use NodeClassType.VISUAL, the
        // same value as ordinary controls like labels and buttons.
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_H_BOX_VISUAL_NODE, IDEVersion.V111, HorizontalPaneVisualNode.class, NodeClassType.VISUAL, HorizontalPaneVisualNode::new, HorizontalPaneVisualNode::new, className, HorizontalPaneVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_V_BOX_VISUAL_NODE, IDEVersion.V111, VerticalPaneVisualNode.class, NodeClassType.VISUAL, VerticalPaneVisualNode::new, VerticalPaneVisualNode::new, className, VerticalPaneVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_GRID_PANE_VISUAL_NODE, IDEVersion.V111, GridPaneVisualNode.class, NodeClassType.VISUAL, GridPaneVisualNode::new, GridPaneVisualNode::new, className, GridPaneVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_BORDER_PANE_VISUAL_NODE, IDEVersion.V111, BorderPaneVisualNode.class, NodeClassType.VISUAL,  BorderPaneVisualNode::new, BorderPaneVisualNode::new, className, BorderPaneVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_SPLIT_PANE_VISUAL_NODE, IDEVersion.V111, SplitPaneVisualNode.class, NodeClassType.VISUAL, SplitPaneVisualNode::new, SplitPaneVisualNode::new, className, SplitPaneVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_SEPARATOR_VISUAL_NODE, IDEVersion.V111, SeparatorVisualNode.class, NodeClassType.VISUAL, SeparatorVisualNode::new, SeparatorVisualNode::new, className, SeparatorVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_HYPERLINK_VISUAL_NODE, IDEVersion.V111, HyperlinkVisualNode.class, NodeClassType.VISUAL, HyperlinkVisualNode::new, HyperlinkVisualNode::new, className, HyperlinkVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_STAGE_BAR_VISUAL_NODE, IDEVersion.V111, StageBarVisualNode.class, NodeClassType.STAGE_BAR_VISUAL, StageBarVisualNode::new, StageBarVisualNode::new, className, StageBarVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_DATE_PICKER_VISUAL_NODE, IDEVersion.V111, DatePickerVisualNode.class, NodeClassType.VISUAL, DatePickerVisualNode::new, DatePickerVisualNode::new, className, DatePickerVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_SLIDER_VISUAL_NODE, IDEVersion.V111, SliderVisualNode.class, NodeClassType.VISUAL, SliderVisualNode::new, SliderVisualNode::new, className, SliderVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_TEXT_AREA_VISUAL_NODE, IDEVersion.V111, TextAreaVisualNode.class, NodeClassType.VISUAL, TextAreaVisualNode::new, TextAreaVisualNode::new, className, TextAreaVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_TAB_PANE_VISUAL_NODE, IDEVersion.V111, TabPaneVisualNode.class, NodeClassType.VISUAL, TabPaneVisualNode::new, TabPaneVisualNode::new, className, TabPaneVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_CHECK_BOX_VISUAL_NODE, IDEVersion.V111, CheckBoxVisualNode.class, NodeClassType.VISUAL, CheckBoxVisualNode::new, CheckBoxVisualNode::new, className, CheckBoxVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_WEB_VIEW_VISUAL_NODE, IDEVersion.V111, WebViewVisualNode.class, NodeClassType.VISUAL, WebViewVisualNode::new, WebViewVisualNode::new, className, WebViewVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_TABLE_VISUAL_NODE, IDEVersion.V111, ListEditorVisualsNode.class, NodeClassType.VISUAL, ListEditorVisualsNode::new, ListEditorVisualsNode::new, className, ListEditorVisualsNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_TREE_VISUAL_NODE, IDEVersion.V111, TreeVisualNode.class, NodeClassType.VISUAL, TreeVisualNode::new, TreeVisualNode::new, className, TreeVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_IMAGE_VISUAL_NODE, IDEVersion.V111, ImageVisualNode.class, NodeClassType.VISUAL, ImageVisualNode::new, ImageVisualNode::new, className, ImageVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_TIME_CHOOSER_VISUAL_NODE, IDEVersion.V111, TimeChooserVisualNode.class, NodeClassType.VISUAL, TimeChooserVisualNode::new, TimeChooserVisualNode::new, className, TimeChooserVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_BINARY_VISUAL_NODE, IDEVersion.V111, BinaryVisualNode.class, NodeClassType.VISUAL, BinaryVisualNode::new, BinaryVisualNode::new, className, BinaryVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_INPUT_VISUAL_NODE, IDEVersion.V111, InputFieldVisualNode.class, NodeClassType.VISUAL, InputFieldVisualNode::new, InputFieldVisualNode::new, className, InputFieldVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_PASSWORD_VISUAL_NODE, IDEVersion.V111, PasswordFieldVisualNode.class, NodeClassType.VISUAL, PasswordFieldVisualNode::new, PasswordFieldVisualNode::new, className, PasswordFieldVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_FILE_URI_VISUAL_NODE, IDEVersion.V111, FileChooserVisualNode.class, NodeClassType.VISUAL, FileChooserVisualNode::new, FileChooserVisualNode::new, className, FileChooserVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_DIRECTORY_URI_VISUAL_NODE, IDEVersion.V111, DirectoryChooserVisualNode.class, NodeClassType.VISUAL, DirectoryChooserVisualNode::new, DirectoryChooserVisualNode::new, className, DirectoryChooserVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_FI_DATA_ACCESS_VISUAL_NODE, IDEVersion.V111, FIDataAccessVisualNode.class, NodeClassType.VISUAL, FIDataAccessVisualNode::new, FIDataAccessVisualNode::new, className, FIDataAccessVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_RADIO_BUTTON_VISUAL_NODE, IDEVersion.V111, RadioButtonVisualNode.class, NodeClassType.VISUAL, RadioButtonVisualNode::new, RadioButtonVisualNode::new, className, RadioButtonVisualNode::initEditControllerProperties));
        // This entry passes IDEVersion.V112, while every other builder in the method passes V111.
        // Keep that difference in mind when copying this line as a template for a new node.
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_COMBO_BOX_VISUAL_NODE, IDEVersion.V112, ComboBoxVisualNode.class, NodeClassType.VISUAL, ComboBoxVisualNode::new, ComboBoxVisualNode::new, className, ComboBoxVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_MENU_BAR_VISUAL_NODE, IDEVersion.V111, MenuBarVisualNode.class, NodeClassType.VISUAL, MenuBarVisualNode::new, MenuBarVisualNode::new, className, MenuBarVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_MENU_NODE, IDEVersion.V111, MenuButtonNode.class, NodeClassType.VISUAL, MenuButtonNode::new, MenuButtonNode::new, className, MenuButtonNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_UI_NAME_VISUAL_NODE, IDEVersion.V111, UINameFieldVisualNode.class, NodeClassType.VISUAL, UINameFieldVisualNode::new, UINameFieldVisualNode::new, className, UINameFieldVisualNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_UI_TEXT_VISUAL_NODE, IDEVersion.V111, UITextFieldVisualNode.class, NodeClassType.VISUAL, UITextFieldVisualNode::new, UITextFieldVisualNode::new, className, UITextFieldVisualNode::initEditControllerProperties));

        // The grid content and the row and column constraint nodes are registered with
        // NodeClassType.NONE. The same value is used for the style rule, inner rule,
        // variable-assign and main-class entries below.
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_GRID_CONTENT_NODE, IDEVersion.V111, GridContentNode.class, NodeClassType.NONE, GridContentNode::new, GridContentNode::new, className, GridContentNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_ROW_CONSTRAINT_NODE, IDEVersion.V111, RowConstraintsNode.class, NodeClassType.NONE, RowConstraintsNode::new, RowConstraintsNode::new, className, RowConstraintsNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_COLUMN_CONSTRAINT_NODE, IDEVersion.V111, ColumnConstraintsNode.class, NodeClassType.NONE, ColumnConstraintsNode::new, ColumnConstraintsNode::new, className, ColumnConstraintsNode::initEditControllerProperties));

        // This is the only entry that does not pass its own class's initEditControllerProperties.
        // It uses AbstractIDENode::noPropertyChangeInitNecessary instead, so the style-sheet node
        // gets none of the node-specific property setup the other entries supply.
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_STYLE_SHEET, IDEVersion.V111, StyleSheetNode.class, NodeClassType.STYLE_SHEET, StyleSheetNode::new, StyleSheetNode::new, className, AbstractIDENode::noPropertyChangeInitNecessary));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_STYLE_RULE, IDEVersion.V111, StyleRuleNode.class, NodeClassType.NONE, StyleRuleNode::new, StyleRuleNode::new, className, StyleRuleNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_STYLE_INNER_RULE, IDEVersion.V111, StyleInnerRuleNode.class, NodeClassType.NONE, StyleInnerRuleNode::new, StyleInnerRuleNode::new, className, StyleInnerRuleNode::initEditControllerProperties));
        // The element style sheet has its own NodeClassType, ELEMENT_STYLE_SHEET, separate from
        // the STYLE_SHEET value used for the plain style sheet above.
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_ELEMENT_STYLE_SHEET, IDEVersion.V111, ElementStyleSheetNode.class, NodeClassType.ELEMENT_STYLE_SHEET, ElementStyleSheetNode::new, ElementStyleSheetNode::new, className, ElementStyleSheetNode::initEditControllerProperties));
        // The expression and method-call style nodes take the general EXPRESSION_NODE and
        // METHOD_CALL_NODE class types rather than style-specific ones.
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_STYLE_EXPRESSION, IDEVersion.V111, StyleExpressionNode.class, NodeClassType.EXPRESSION_NODE, StyleExpressionNode::new, StyleExpressionNode::new, className, StyleExpressionNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_STYLE_METHOD_CALL, IDEVersion.V111, StyleMethodCallNode.class, NodeClassType.METHOD_CALL_NODE, StyleMethodCallNode::new, StyleMethodCallNode::new, className, StyleMethodCallNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_STYLE_VARIABLE_NODE, IDEVersion.V111, StyleVariableNode.class, NodeClassType.STYLE_VARIABLE, StyleVariableNode::new, StyleVariableNode::new, className, StyleVariableNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_STYLE_VARIABLE_ASSIGN_NODE, IDEVersion.V111, StyleVariableAssignNode.class, NodeClassType.NONE, StyleVariableAssignNode::new, StyleVariableAssignNode::new, className, StyleVariableAssignNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_STYLE_PROPERTY_ASSIGN_NODE, IDEVersion.V111, StylePropertyAssignNode.class, NodeClassType.STYLE_PROPERTY_ASSIGN, StylePropertyAssignNode::new, StylePropertyAssignNode::new, className, StylePropertyAssignNode::initEditControllerProperties));
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_STYLE_ELEMENT_SELECTOR, IDEVersion.V111, ElementSelectorNode.class, NodeClassType.ELEMENT_SELECTOR, ElementSelectorNode::new, ElementSelectorNode::new, className, ElementSelectorNode::initEditControllerProperties));
        // The main-class entry keeps NodeClassType.NONE, like the constraint and rule helpers,
        // while still using its own initEditControllerProperties.
        metaInfoBuilders.add(createNodeMetaInfoBuilder(importedNodeMetaInfoMap, NODE_ID_STYLE_SHEET_MAIN_CLASS, IDEVersion.V111, StyleSheetMainClass.class, NodeClassType.NONE, StyleSheetMainClass::new, StyleSheetMainClass::new, className, StyleSheetMainClass::initEditControllerProperties));
    }

    /**
     * Returns a new map on every call, never null as the annotation states. A caller that edits
     * the returned map does not affect later calls. The map holds one entry, keyed by the package
     * node ID from IDENodeMetaInfo.
     */
    @NotNull
    @Override
    public Map<NodeID, List<NodeID>> getExternalAddableChildren() {
        // A fresh HashMap per call keeps callers from sharing mutable state through this result.
        Map<NodeID, List<NodeID>> extAdd = new HashMap<>();
        // The five IDs allowed directly under a package node are scene, theater, style sheet,
        // element style sheet and style-sheet main class. Stage, panes and controls are not listed
        // here. Arrays.asList returns a fixed-size list, so a caller that tries to add or remove
        // entries gets an UnsupportedOperationException. Replacing an element in place is still
        // allowed.
        extAdd.put(IDENodeMetaInfo.NODE_ID_PACKAGE_NODE, Arrays.asList(NODE_ID_SCENE_VISUAL_NODE, NODE_ID_THEATER_VISUAL_NODE, NODE_ID_STYLE_SHEET, NODE_ID_ELEMENT_STYLE_SHEET, NODE_ID_STYLE_SHEET_MAIN_CLASS));
        // The map itself is a plain HashMap, so unlike the list inside it, callers may add further
        // parent entries to it.
        return extAdd;
    }

}
