/*
 * Holds one grid row's sizing settings as an IDE node, saves them as property data and applies
 * them to a GridPane. Values come from the creating constructor's defaults, from the import
 * constructor's property map, or from edit operations that initEditControllerProperties registers
 * with the private getters and setters. Each of these paths uses the same PROPERTY_* keys as the
 * row builders. fillInAdditionalProperties writes those keys back, so exported data can be
 * imported again. applyConstraints builds a new RowConstraints on each call and places it at the
 * stored row index of the given pane.
 */
package com.calnolio.common.ide.nodes.ui.visuals.pane;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.interfaces.RowBuilderConfigIDENode;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.ListSelectionRowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.PanelDataRowBuilder;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Float64;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;
import ln.ui_data.VerticalAlignment;
import ln.ui_layout.RowConstraints;
import ln.ui_visual.pane.GridPane;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Node to represent the row constraints of a {@link GridPane}, see {@link RowConstraints}.
 */
public class RowConstraintsNode extends AbstractIDENode implements RowBuilderConfigIDENode {

    /**
     * Each PROPERTY_* key names one value in three places: the editor row builder, the registered
     * change operation and the exported property map. Saved data is read back by these same
     * strings, so changing one changes what is loaded.
     */
    public static final String PROPERTY_ROW_INDEX = "rowConstraintPropertyRowIndex";

    public static final String PROPERTY_VERTICAL_ALIGNMENT = "rowConstraintPropertyVerticalAlignment";

    public static final String PROPERTY_V_GROW = "rowConstraintPropertyVGrow";

    public static final String PROPERTY_MIN_HEIGHT = "rowConstraintPropertyMinHeight";

    public static final String PROPERTY_PREF_HEIGHT = "rowConstraintPropertyPrefHeight";

    public static final String PROPERTY_MAX_HEIGHT = "rowConstraintPropertyMaxHeight";

    public static final String PROPERTY_PERCENT_HEIGHT = "rowConstraintPropertyPercentHeight";

    /**
     * A fixed-size list shared by all instances. The row index row limits input to a range bounded
     * by 0 and Integer.MAX_VALUE. The alignment row offers every VerticalAlignment constant
     * through a supplier. The height rows take any Float64 with no bounds set here.
     */
    private static final List<RowBuilder> rowBuilders = Arrays.asList(
            // ROW
            new PanelDataRowBuilder<Int32>(
                    UIText.DE("Zeile:"),
                    (DataType) UserDefinedDataType.valueOf(Int32.TYPE, new MinMaxDataConstraint<>(Int32.valueOf(0), true, Int32.valueOf(Integer.MAX_VALUE), false)),
                    PROPERTY_ROW_INDEX),
            // VERTICAL ALIGNMENT
            new ListSelectionRowBuilder<VerticalAlignment>(
                    UIText.DE("Vertikale Ausrichtung:"),
                    PROPERTY_VERTICAL_ALIGNMENT,
                    () -> Arrays.asList(VerticalAlignment.values()),
                    true),

            // VERTICAL GROW
            new PanelDataRowBuilder<Bool>(
                    UIText.DE("Vertikales Strecken:"),
                    Bool.TYPE,
                    PROPERTY_V_GROW),

            // MIN HEIGHT
            new PanelDataRowBuilder<Float64>(
                    UIText.DE("Minimale Höhe:"),
                    Float64.TYPE,
                    PROPERTY_MIN_HEIGHT),

            // PREF HEIGHT
            new PanelDataRowBuilder<Float64>(
                    UIText.DE("Bevorzugte Höhe:"),
                    Float64.TYPE,
                    PROPERTY_PREF_HEIGHT),

            // MAX HEIGHT
            new PanelDataRowBuilder<Float64>(
                    UIText.DE("Maximale Höhe:"),
                    Float64.TYPE,
                    PROPERTY_MAX_HEIGHT),

            // PERCENT HEIGHT
            new PanelDataRowBuilder<Float64>(
                    UIText.DE("Prozentuale Höhe:"),
                    Float64.TYPE,
                    PROPERTY_PERCENT_HEIGHT));


    /**
     * The row of the target GridPane whose constraints this node defines; applyConstraints turns
     * it into an int with intValue.
     */
    private Int32 rowIndex;

    /**
     * Bool.NIL marks "not set"; applyConstraints then leaves the grow property of the created
     * constraints untouched.
     */
    private Bool vGrow;

    /**
     * null marks "no alignment chosen"; it is exported as Text.NIL and skipped by
     * applyConstraints.
     */
    @Nullable
    private VerticalAlignment verticalAlignment;

    /**
     * The four height fields start at -1 in the creating constructor and are copied to
     * RowConstraints as they stand. Nothing here compares min, pref and max with each other.
     */
    private Float64 minHeight;

    private Float64 maxHeight;

    private Float64 prefHeight;

    private Float64 percentHeight;


    /**
     * Creates a new RowConstraintsNode according to the given configuration container.
     *
     * @param createContext   see {@link IDEContext}
     * @param creationContext see {@link NewNodeConfigurationContainer}
     */
    public RowConstraintsNode(IDEContext createContext, NewNodeConfigurationContainer creationContext) {
        super(createContext, creationContext);
        // Defaults for a new node: row 0, grow unset, no alignment, and -1 for every height.
        rowIndex = Int32.valueOf(0);
        vGrow = Bool.NIL;
        verticalAlignment = null;
        minHeight = Float64.valueOf(-1);
        maxHeight = Float64.valueOf(-1);
        prefHeight = Float64.valueOf(-1);
        percentHeight = Float64.valueOf(-1);
    }


    /**
     * Creates a new RowConstraintsNode as the result of loading the according content.
     *
     * @param importHandler see the incoming {@link ImportHandler}
     * @param data          the imported property data
     */
    public RowConstraintsNode(ImportHandler importHandler, Map<String, Data> data) {
        super(importHandler, data);

        // Each value is read by its property key and expected data type. Alignment is stored as
        // text and mapped back to the enum, with null as the fallback.
        rowIndex = PropertyData.get(Int32.TYPE, data, PROPERTY_ROW_INDEX);
        vGrow = PropertyData.get(Bool.TYPE, data, PROPERTY_V_GROW);
        verticalAlignment = PropertyData.getEnumOrDefault(VerticalAlignment.class, Text.TYPE, data, PROPERTY_VERTICAL_ALIGNMENT, null);
        minHeight = PropertyData.get(Float64.TYPE, data, PROPERTY_MIN_HEIGHT);
        prefHeight = PropertyData.get(Float64.TYPE, data, PROPERTY_PREF_HEIGHT);
        maxHeight = PropertyData.get(Float64.TYPE, data, PROPERTY_MAX_HEIGHT);
        percentHeight = PropertyData.get(Float64.TYPE, data, PROPERTY_PERCENT_HEIGHT);
    }


    /**
     * Init the edit controller of {@link RowConstraintsNode}.
     */
    public static void initEditControllerProperties() {
        // Each operation pairs a property key with a private getter and setter, and these are how
        // edits reach the fields. The keys match the ones used by the row builders and the export.
        IDENodeEditController.registerPropertyChangeOperation(
                new DefaultPropertyChangeOperation<>(PROPERTY_ROW_INDEX,
                        RowConstraintsNode::getRowIndex,
                        RowConstraintsNode::setRowIndex),
                new DefaultPropertyChangeOperation<>(PROPERTY_VERTICAL_ALIGNMENT,
                        RowConstraintsNode::getVerticalAlignment,
                        RowConstraintsNode::setVerticalAlignment),
                new DefaultPropertyChangeOperation<>(PROPERTY_V_GROW,
                        RowConstraintsNode::getVGrow,
                        RowConstraintsNode::setVGrow),
                new DefaultPropertyChangeOperation<>(PROPERTY_MIN_HEIGHT,
                        RowConstraintsNode::getMinHeight,
                        RowConstraintsNode::setMinHeight),
                new DefaultPropertyChangeOperation<>(PROPERTY_PREF_HEIGHT,
                        RowConstraintsNode::getPrefHeight,
                        RowConstraintsNode::setPrefHeight),
                new DefaultPropertyChangeOperation<>(PROPERTY_MAX_HEIGHT,
                        RowConstraintsNode::getMaxHeight,
                        RowConstraintsNode::setMaxHeight),
                new DefaultPropertyChangeOperation<>(PROPERTY_PERCENT_HEIGHT,
                        RowConstraintsNode::getPercentHeight,
                        RowConstraintsNode::setPercentHeight)
        );

        // Only the generic row builder tab and the description tab are registered, so all value
        // editing goes through rowBuilders.
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_ROW_CONSTRAINT_NODE,
                DefaultRowBuilderTab.TAB_META_INFO,
                IDEDescriptionTab.TAB_META_INFO);
    }


    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_ROW_CONSTRAINT_NODE;
    }


    /**
     * @return -> {@link NodeClassType#NONE}
     */
    @Override
    @NotNull
    public NodeClassType getNodeClassType() {
        return NodeClassType.NONE;
    }


    /**
     * @return -> {@link RowConstraintsNode#rowBuilders}
     */
    @NotNull
    @Override
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }


    /**
     * The node holds only plain values, so removal needs no cleanup.
     */
    @Override
    protected void doKill(IDEContext killContext) {
        // do nothing
    }


    @Override
    protected void fillInAdditionalProperties(Map<String, Data> data) {
        data.put(PROPERTY_ROW_INDEX, rowIndex);
        data.put(PROPERTY_V_GROW, vGrow);
        // The enum is stored by its name() as Text, or as Text.NIL when unset; the import
        // constructor reads it back with getEnumOrDefault.
        data.put(PROPERTY_VERTICAL_ALIGNMENT, verticalAlignment == null ? Text.NIL : Text.valueOf(verticalAlignment.name()));
        data.put(PROPERTY_MIN_HEIGHT, minHeight);
        data.put(PROPERTY_PREF_HEIGHT, prefHeight);
        data.put(PROPERTY_MAX_HEIGHT, maxHeight);
        data.put(PROPERTY_PERCENT_HEIGHT, percentHeight);
    }


    /**
     * No rules are checked here, so any combination of values passes validation.
     */
    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
        // do nothing
    }


    /**
     * Creates a {@link RowConstraints} according to the state of this node and injects it into the incoming pane.
     *
     * @param pane the pane to which the created {@link RowConstraints} should be linked
     */
    void applyConstraints(GridPane pane) {
        // A new RowConstraints is built on each call, so two calls create two separate objects.
        RowConstraints constraints = new RowConstraints();

        // The two optional settings are written only when set, so otherwise the RowConstraints
        // defaults stay in place. The heights have no unset marker here and are always written.
        if (!vGrow.isNIL()) constraints.propVGrow().set(vGrow);
        if (verticalAlignment != null) constraints.propVAlign().set(verticalAlignment);
        constraints.propMinHeight().set(minHeight);
        constraints.propPrefHeight().set(prefHeight);
        constraints.propMaxHeight().set(maxHeight);
        constraints.propPercentHeight().set(percentHeight);

        // Example: with rowIndex 2 these constraints go to position 2 of the pane's row
        // constraints, through force.
        pane.propRowConstraints().force(rowIndex.intValue(), constraints);
    }


    // ---------------------------------------------------
    // BEAN Methods
    // ---------------------------------------------------

    private Int32 getRowIndex() {
        // These private accessors are used through the method references registered in
        // initEditControllerProperties.
        return rowIndex;
    }

    private void setRowIndex(Int32 rowIndex) {
        this.rowIndex = rowIndex;
    }

    private Bool getVGrow() {
        return vGrow;
    }

    private void setVGrow(Bool vGrow) {
        this.vGrow = vGrow;
    }

    @Nullable
    private VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    private void setVerticalAlignment(@Nullable VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    private Float64 getMinHeight() {
        return minHeight;
    }

    private void setMinHeight(Float64 minHeight) {
        this.minHeight = minHeight;
    }

    private Float64 getMaxHeight() {
        return maxHeight;
    }

    private void setMaxHeight(Float64 maxHeight) {
        this.maxHeight = maxHeight;
    }

    private Float64 getPrefHeight() {
        return prefHeight;
    }

    private void setPrefHeight(Float64 prefHeight) {
        this.prefHeight = prefHeight;
    }

    private Float64 getPercentHeight() {
        return percentHeight;
    }

    private void setPercentHeight(Float64 percentHeight) {
        this.percentHeight = percentHeight;
    }

}
