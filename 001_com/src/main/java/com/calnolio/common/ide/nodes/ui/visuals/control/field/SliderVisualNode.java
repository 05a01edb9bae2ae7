/*
 * Defines an IDE node for a horizontal slider bound to a numeric data field whose type carries a
 * NumericDataConstraint. doCreateVisual reads that constraint to set the slider's minimum and
 * maximum, using getBoundValue to turn exclusive bounds into inclusive ones. It then links the
 * slider's chosen value and the dashboard data property in both directions. The listeners for that
 * link are attached when the visual is activated and detached when it is deactivated, so the two
 * values are only kept in step while the visual is active.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.field;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.layoutingrows.RowKey;
import com.calnolio.common.ide.nodes.ui.visuals.ActivatableVisual;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.visuals.VisualRowKeys;
import com.calnolio.common.ide.sections.visuals.tabs.InputFieldViewNodeConfigurationTab;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ln.base_binding.ValueChangeListener;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.constraints.DataConstraint;
import ln.base_data.constraints.NumericDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Decimal0;
import ln.base_data.num.Decimal1;
import ln.base_data.num.Decimal10;
import ln.base_data.num.Decimal11;
import ln.base_data.num.Decimal12;
import ln.base_data.num.Decimal13;
import ln.base_data.num.Decimal14;
import ln.base_data.num.Decimal15;
import ln.base_data.num.Decimal16;
import ln.base_data.num.Decimal2;
import ln.base_data.num.Decimal3;
import ln.base_data.num.Decimal4;
import ln.base_data.num.Decimal5;
import ln.base_data.num.Decimal6;
import ln.base_data.num.Decimal7;
import ln.base_data.num.Decimal8;
import ln.base_data.num.Decimal9;
import ln.base_data.num.Float32;
import ln.base_data.num.Float64;
import ln.base_data.num.Int16;
import ln.base_data.num.Int32;
import ln.base_data.num.Int64;
import ln.base_data.num.Int8;
import ln.base_data.num.NumericData;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;
import ln.ui_node.styling.StyleIdentifiers;
import ln.ui_visual.control.Label;
import ln.ui_visual.control.chooser.slider.AbstractSlider;
import ln.ui_visual.control.chooser.slider.NumericSlider;
import ln.ui_visual.control.chooser.slider.SimpleDoubleSliderModel;

import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class SliderVisualNode extends AbstractDataFieldVisualNode<NumericData> {

    /**
     * Rows shown in the node's row builder tab: tooltip, visibility, editability and an optional
     * reference to an element style sheet; the list is fixed-size and shared by every instance.
     */
    private final static List<RowBuilder> rowBuilders = Arrays.asList(
            RowKey.TOOLTIP,
            VisualRowKeys.COMPONENT_VISIBILITY,
            VisualRowKeys.COMPONENT_EDITABILITY,
            new NodeReferenceRowBuilder(new NodeReferenceRowBuilder.Builder(
                    UIText.DE("ElementStyleSheet:"),
                    NodeClassType.ELEMENT_STYLE_SHEET,
                    PROPERTY_ELEMENT_STYLE_SHEET,
                    NodeReferencePanel.NodeReferencePanelMode.OPTIONAL
            ))
    );

    public SliderVisualNode(IDEContext parentContext,
                            NewNodeConfigurationContainer configurator) {
        super(parentContext, configurator);
    }

    public SliderVisualNode(ImportHandler importer,
                            Map<String, Data> ownProperties) {
        super(importer, ownProperties);
    }

    public static void initEditControllerProperties() {
        AbstractDataFieldVisualNode.initEditControllerProperties();
        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_SLIDER_VISUAL_NODE,
                DefaultRowBuilderTab.TAB_META_INFO,
                InputFieldViewNodeConfigurationTab.TAB_META_INFO_CONSTRAINED_NUMERIC,
                IDEDescriptionTab.TAB_META_INFO);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_SLIDER_VISUAL_NODE;
    }

    @Override
    @NotNull
    public List<RowBuilder> getRowBuilderList() {
        return rowBuilders;
    }

    @Override
    @NotNull
    public Identifier getElementTypeIdentifier() {
        return StyleIdentifiers.ELEMENT_TYPE_SLIDER;
    }

    @Override
    protected boolean changedFieldIsAllowed(IDEFieldNode field, NodeResolver nodeResolver) {
        // Accepts a field only when its user-defined type has a numeric base type and numeric
        // constraints, e.g. an Int32 type with a min and max; a numeric type with other
        // constraints is rejected.
        UserDefinedDataType dataType = field.getUserDefinedDataType(nodeResolver);
        DataType baseDataType = dataType.getBaseDataType();
        if (!(baseDataType instanceof NumericData.NumericDataType)) return false;
        if (!(dataType.getConstraints() instanceof NumericDataConstraint)) return false;
        return true;
    }

    @NotNull
    @Override
    protected ActivatableVisual<?> doCreateVisual(DashboardContext context, NodeResolver nodeResolver, DefaultCreationContext creationContext) {
        // May be null, in which case an explanatory label is shown instead of a slider.
        UserDefinedDataType dataType = getFieldDataType(nodeResolver);

        if (dataType != null) {
            DataConstraint constraints = dataType.getConstraints();
            // Relies on the rule from changedFieldIsAllowed that a bound field carries numeric
            // constraints.
            assert constraints instanceof NumericDataConstraint;
            NumericDataConstraint numericConstraints = (NumericDataConstraint) constraints;

            // The model is created with a range of 0 to 100, which the next two lines replace with
            // the constraint's bounds.
            NumericSlider slider = new NumericSlider(
                    getDashboardDataKeyAsIdentifier(),
                    new SimpleDoubleSliderModel(0,100),
                    ln.ui_data.Orientation.HORIZONTAL);
            // Bounds come from getBoundValue, so an exclusive minimum of 5 on an Int32 field gives
            // a slider minimum of 6.
            slider.getModel().propMinValue().set(Float64.valueOf(getBoundValue(numericConstraints, true)));
            slider.getModel().propMaxValue().set(Float64.valueOf(getBoundValue(numericConstraints, false)));

            NotNullProperty<NumericData> dataProperty = getDataProperty(context);
            // Data to slider: any numeric value is converted to Float64 before it is shown.
            ValueChangeListener<NumericData> dataPropertyListener = (property, oldValue, newValue) -> slider.propChosenValue().set((Float64) Float64.TYPE.convert(newValue));
            // Slider to data: the Float64 chosen value is passed through the field's user-defined
            // type via accept, and the result is stored in the data property.
            ValueChangeListener<Float64> sliderListener = (property, oldValue, newValue) -> dataProperty.set((NumericData) dataType.accept(newValue));
            // Activation attaches both listeners and deactivation removes them, so while the
            // visual is inactive the slider holds no listener on the data property.
            return new ActivatableVisual<>(slider,
                    slider1 -> addListeners((AbstractSlider) slider1, sliderListener, dataProperty, dataPropertyListener),
                    slider1 -> removeListeners((AbstractSlider) slider1, sliderListener, dataProperty, dataPropertyListener));
        } else {
            return new ActivatableVisual<>(new Label(Identifier.valueOf("InvalidSliderLabel"), Text.valueOf("Bitte vervollständigen Sie die Konfiguration des Schiebereglers.")));
        }
    }

    private void addListeners(@NotNull AbstractSlider slider, @NotNull ValueChangeListener<Float64> sliderListener, @NotNull NotNullProperty<NumericData> dataProperty, @NotNull ValueChangeListener<NumericData> dataPropertyListener) {
        // Copies the current data value into the slider before any listener is registered, so this
        // initial set does not write back into the data property.
        slider.propChosenValue().set((Float64) Float64.TYPE.convert(dataProperty.get()));
        slider.propChosenValue().addChangeListener(sliderListener);
        dataProperty.addChangeListener(dataPropertyListener);

    }

    private void removeListeners(@NotNull AbstractSlider slider, @NotNull ValueChangeListener<Float64> sliderListener, @NotNull NotNullProperty<NumericData> dataProperty, @NotNull ValueChangeListener<NumericData> dataPropertyListener) {
        // Removes exactly the listener instances added in addListeners; both calls receive the
        // same lambda objects captured in doCreateVisual.
        slider.propChosenValue().removeChangeListener(sliderListener);
        dataProperty.removeChangeListener(dataPropertyListener);
    }

    // An exclusive bound is moved inwards by the smallest step of its numeric type.
    private double getBoundValue(NumericDataConstraint constraint, boolean doMin) {
        // doMin selects the minimum bound, its inclusion flag and an inward step of +1; otherwise
        // it takes the maximum, its flag and -1.
        NumericData boundary = doMin ? constraint.getMin() : constraint.getMax();
        boolean includesBoundary = doMin ? constraint.includeMin() : constraint.includeMax();
        int rounding = doMin ? 1 : -1;
        NumericData.NumericDataType dataType = boundary.getDataType();
        double value = boundary.doubleValue();
        // Inclusive bounds are returned unchanged as their double value.
        if (!includesBoundary) {
            // Whole-number types, Int8 to Int64 and Decimal0, move by one unit, e.g. an exclusive
            // Int8 maximum of 10 becomes 9.
            if (dataType == Int64.TYPE) {
                value += rounding;
            } else if (dataType == Int32.TYPE) {
                value += rounding;
            } else if (dataType == Int16.TYPE) {
                value += rounding;
            } else if (dataType == Int8.TYPE) {
                value += rounding;
            } else if (dataType == Decimal0.TYPE) {
                value += rounding;
            } else if (dataType == Float64.TYPE) {
                value += rounding * Double.MIN_VALUE;
            } else if (dataType == Float32.TYPE) {
                value += rounding * Float.MIN_VALUE;
            } else if (dataType == Decimal1.TYPE) {
                value += rounding * 1e-1;
            } else if (dataType == Decimal2.TYPE) {
                value += rounding * 1e-2;
            } else if (dataType == Decimal3.TYPE) {
                value += rounding * 1e-3;
            } else if (dataType == Decimal4.TYPE) {
                value += rounding * 1e-4;
            } else if (dataType == Decimal5.TYPE) {
                value += rounding * 1e-5;
            } else if (dataType == Decimal6.TYPE) {
                value += rounding * 1e-6;
            } else if (dataType == Decimal7.TYPE) {
                value += rounding * 1e-7;
            } else if (dataType == Decimal8.TYPE) {
                value += rounding * 1e-8;
            } else if (dataType == Decimal9.TYPE) {
                value += rounding * 1e-9;
            } else if (dataType == Decimal10.TYPE) {
                value += rounding * 1e-10;
            } else if (dataType == Decimal11.TYPE) {
                value += rounding * 1e-11;
            } else if (dataType == Decimal12.TYPE) {
                value += rounding * 1e-12;
            } else if (dataType == Decimal13.TYPE) {
                value += rounding * 1e-13;
            } else if (dataType == Decimal14.TYPE) {
                value += rounding * 1e-14;
            } else if (dataType == Decimal15.TYPE) {
                value += rounding * 1e-15;
            } else if (dataType == Decimal16.TYPE) {
                value += rounding * 1e-16;
            } else {
                // Any numeric type not listed here fails only when its bound is exclusive; an
                // inclusive bound of such a type is still returned.
                throw new IllegalStateException("unknown type of NumericData: " + dataType);
            }
        }
        return value;
    }
}
