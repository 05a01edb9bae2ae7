package com.calnolio.common.dom.taxonomy.sections.conceptelement;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;
import com.calnolio.common.dom.taxonomy.sections.DataTypePanelModel;

import ln.base_util.Util;

/**
 * The ConceptElementPanelModel keeps the model for a ConceptElement Panel which is shown in detail panel. The model can
 * be used for regular and select concepts.
 */
public class ConceptElementPanelModel extends DataTypePanelModel {

    /** Key for model element 'Customize symbol' */
    public static final String CUSTOM_SYMBOL = "keyCustomSymbol";

    /** Key for model element 'Customize format' */
    public static final String CUSTOM_FORMAT = "keyCustomFormat";

    /** Key for model element 'Customize data type' */
    public static final String CUSTOM_DATA_TYPE = "keyCustomDataType";

    /** Key for model element 'Customize period type' */
    public static final String CUSTOM_PERIOD_TYPE = "keyCustomPeriodType";

    /** Key for model element 'Customize debit/credit flag' */
    public static final String CUSTOM_DEBIT_CREDIT = "keyCheckBoxDebitCredit";

    /** Key for model element 'Customize debit/credit look and feel' */
    public static final String CUSTOM_DEBIT_CREDIT_LOOK_AND_FEEL = "keyCheckBoxDebitCreditLookAndFeel";

    /** Key for model element 'Customize drill down' */
    public static final String CUSTOM_DRILL_DOWN = "keyCheckBoxDrillDown";

    /** Key for model element 'Customize decimals' */
    public static final String CUSTOM_DECIMALS = "keyCustomDecimals";

    /** Key for model element 'Customize selection from enum' */
    public static final String CUSTOM_SELECTION_FROM_ENUM = "keyCustomSelectionFromEnum";

    /** Key for model element 'Customize detail drill down' */
    public static final String CUSTOM_DETAIL_DRILL_DOWN = "keyCustomDetailDrillDown";

    /** Key for model element "Customize aggregation" */
    public static final String CUSTOM_AGGREGATION_TYPE = "keyCustomAggregation";

    /** Key for model element "Customize elements" */
    public static final String CUSTOM_CONFIGURATION = "keyCustomConfiguration";

    private final DOMUIContext context;
    private final ConceptElement element;
    private final ConceptElement referenceElement;
    private final CustomizableManager customizables;
    private boolean customConfiguration;
    private boolean customSymbol;
    private boolean customFormat;
    private boolean customDataType;
    private boolean customDecimals;
    private boolean customSelectionFromEnum;

    /**
     * Creates a new instance of ConceptElementPanelModel with the given <code>context</code> and the given section
     * model <code>sectionModel</code> for the element <code>element</code>.
     *
     * @param context the current ui context
     * @param sectionModel the section model that depends on this panel model
     * @param element the called element, average element, reference concept etc
     * @param referenceElement the called element's reference element
     */
    public ConceptElementPanelModel(DOMUIContext context, DOMDPSectionModel sectionModel, ConceptElement element,
            ConceptElement referenceElement) {
        super(context, sectionModel, element);
        this.context = context;
        this.element = element;
        this.referenceElement = referenceElement;
        this.customizables = new CustomizableManager(this, element);
        // The model is only computed once both elements exist; updateModel dereferences both.
        if (element != null && referenceElement != null) {
            updateModel();
        }

    }

    @Override
    public void set(String key, Object object) {
        // Boolean values are unboxed; a null or non-Boolean value for these keys throws.
        if (key.equals(CUSTOM_SYMBOL)) {
            setCustomSymbol(((Boolean) object).booleanValue());
        } else if (key.equals(CUSTOM_FORMAT)) {
            setCustomFormat(((Boolean) object).booleanValue());
        } else if (key.equals(CUSTOM_DATA_TYPE)) {
            setCustomDataType(((Boolean) object).booleanValue());
        } else if (key.equals(CUSTOM_DECIMALS)) {
            setCustomDecimals(((Boolean) object).booleanValue());
        } else if (key.equals(CUSTOM_SELECTION_FROM_ENUM)) {
            setCustomSelectionFromEnum(((Boolean) object).booleanValue());
        } else if (key.equals(CUSTOM_CONFIGURATION)) {
            setCustomConfiguration(((Boolean) object).booleanValue());
        } else if (customizables.hasCustomizable(key)) {
            customizables.setCustomized(key, (Boolean) object);
        } else {
            super.set(key, object);
        }
    }

    @Override
    public Object get(String key) {
        if (key.equals(CUSTOM_SYMBOL)) {
            return isCustomSymbol();
        } else if (key.equals(CUSTOM_FORMAT)) {
            return isCustomFormat();
        } else if (key.equals(CUSTOM_DATA_TYPE)) {
            return isCustomDataType();
        } else if (key.equals(CUSTOM_DECIMALS)) {
            return isCustomDecimals();
        } else if (key.equals(CUSTOM_SELECTION_FROM_ENUM)) {
            return isCustomSelectionFromEnum();
        } else if (key.equals(CUSTOM_CONFIGURATION)) {
            return isCustomConfiguration();
        } else if (customizables.hasCustomizable(key)) {
            return customizables.isCustomized(key);
        } else {
            return super.get(key);
        }
    }

    /**
     * Baut das Model des Panels anhand von Aender-Flag auf
     */
    public void updateModel() {
        if (referenceElement != null) {
            // Order matters: the single flags are computed first so the combined configuration
            // flag reflects all of them, including the manager's flags.
            updateDataTypeAndDecimals();
            customizables.syncFromParent();
            updateSelectedEnum();
            updateSymbolAndFormat();
            updateCustomizableFlags();
        }
    }

    /**
     * Checks the data types and decimals from reference and element and sets the custom data type and custom
     * decimals flags if they are different
     */
    private void updateDataTypeAndDecimals() {
        boolean custom = false;
        boolean customDecimals = false;

        // Reference field types never count their data type or decimals as customized.
        if (!element.getFieldType().isReference()) {
            custom = !Util.equals(element.getDataType(), referenceElement.getDataType());
        }

        if (!element.getFieldType().isReference() && isAvailable(PropertyEnum.DECIMALS)) {
            // A decimals difference also marks the data type as custom, so clearing the data type
            // flag resets decimals too.
            custom |= !Util.equals(element.getDecimalsAsFormattedNumber(),
                    referenceElement.getDecimalsAsFormattedNumber());
            customDecimals = (!Util.equals(element.getDecimalsAsFormattedNumber(),
                    referenceElement.getDecimalsAsFormattedNumber()));
        }

        setCustomDataType(custom);
        setCustomDecimals(customDecimals);
    }

    /**
     * checks if enum element is different
     */
    private void updateSelectedEnum() {
        setCustomSelectionFromEnum(
            isAvailable(PropertyEnum.SELECTED_ENUM)
            && !Util.equals(element.getSelectedEnum(), referenceElement.getSelectedEnum()));
    }

    /*
     * the configuration is custom if any of the single flags is set
     */
    private void updateCustomizableFlags() {
        setCustomConfiguration(
            customSymbol || customDecimals || customSelectionFromEnum || customFormat || customDataType
                || customizables.anyCustomized());
    }

    /*
     * symbol and format have to be checked on the parent concept that is the "owner" of the property and test against the current element
     */
    private void updateSymbolAndFormat() {
        // Symbol and format compare with the parent that owns the property; with no such parent
        // the flag is cleared, which also resyncs the property.
        ConceptElement parent = element.getSynchronizer().getParentWithProperty(PropertyEnum.SYMBOL, element.getFieldType(),
                element.getDataType());
        if (parent != null) {
            setCustomSymbol(!Util.equals(Integer.valueOf(element.getIconId()), Integer.valueOf(parent.getIconId())));
        } else {
            setCustomSymbol(false);
        }
        parent = element.getSynchronizer().getParentWithProperty(PropertyEnum.FORMAT, element.getFieldType(),
                element.getDataType());
        if (parent != null) {
            setCustomFormat(
                !Util.equals(Integer.valueOf(element.getRowFormatID()), Integer.valueOf(parent.getRowFormatID())));
        } else {
            setCustomFormat(false);
        }
    }

    /**
     * @return Returns the custom configuration flag
     */
    private boolean isCustomConfiguration() {
        return customConfiguration;
    }

    /**
     * Set the custom configuration flag. If the configuration is reset all customized elements are set to default
     * value according to the reference element
     *
     * @param b custom configuration flag
     */
    private void setCustomConfiguration(boolean b) {
        // Unchanged values return early, which also prevents redundant resets and events.
        if (Util.equals(customConfiguration, b)) {
            return;
        }

        // Turning the configuration off clears every single flag; each clear resyncs its property
        // from the parent before the combined flag changes.
        if (!b) {
            setCustomSymbol(false);
            setCustomFormat(false);
            setCustomDataType(false);
            customizables.resetCustomized();
            setCustomDecimals(false);
            setCustomSelectionFromEnum(false);
        }

        customConfiguration = b;
        firePropertyChange(CUSTOM_CONFIGURATION);
    }

    /**
     * @return Returns the custom data type flag
     */
    private boolean isCustomDataType() {
        return customDataType;
    }

    /**
     * Set the custom data type flag to customDataType if anything differs to reference
     *
     * @param customDataType the new CustomDataType flag
     */
    private void setCustomDataType(boolean customDataType) {
        if (Util.equals(this.customDataType, customDataType)) {
            return;
        }

        // Clearing resyncs both data type and decimals, since decimals are part of the data type
        // customization; both keys are fired.
        if (!customDataType) {
            resetProperty(PropertyEnum.DATA_TYPE);
            resetProperty(PropertyEnum.DECIMALS);
        }
        this.customDataType = customDataType;
        firePropertyChange(CUSTOM_DATA_TYPE);
        firePropertyChange(CUSTOM_DECIMALS);
    }

    /**
     * @return Returns the custom decimals flag
     */
    private boolean isCustomDecimals() {
        return customDecimals;
    }

    /**
     * Set the custom decimals flag to customDecimals if anything differs to reference
     *
     * @param customDecimals the new CustomDecimals flag
     */
    private void setCustomDecimals(boolean customDecimals) {
        if (Util.equals(this.customDecimals, customDecimals)) {
            return;
        }

        if (!customDecimals) {
            resetProperty(PropertyEnum.DECIMALS);
        }
        this.customDecimals = customDecimals;
        firePropertyChange(CUSTOM_DECIMALS);
    }

    /**
     * @return Returns the custom format flag
     */
    private boolean isCustomFormat() {
        return customFormat;
    }

    /**
     * Set the custom flag to format for any changes to reference
     *
     * @param custom change flag
     */
    private void setCustomFormat(boolean custom) {
        if (Util.equals(customFormat, custom)) {
            return;
        }

        if (!custom) {
            resetProperty(PropertyEnum.FORMAT);
        }
        customFormat = custom;
        firePropertyChange(CUSTOM_FORMAT);
    }

    /**
     * @return Returns the custom flag for select concepts
     */
    private boolean isCustomSelectionFromEnum() {
        return customSelectionFromEnum;
    }

    /**
     * @see #isCustomSelectionFromEnum()
     * @param custom change flag
     */
    private void setCustomSelectionFromEnum(boolean custom) {
        if (Util.equals(customSelectionFromEnum, custom)) {
            return;
        }

        if (!custom) {
            resetProperty(PropertyEnum.SELECTED_ENUM);
        }
        customSelectionFromEnum = custom;
        firePropertyChange(CUSTOM_SELECTION_FROM_ENUM);
    }

    /**
     * @return Returns the custom symbol flag
     */
    private boolean isCustomSymbol() {
        return customSymbol;
    }

    /**
     * @see #isCustomSymbol()
     * @param custom custom change flag
     */
    private void setCustomSymbol(boolean custom) {
        if (Util.equals(customSymbol, custom)) {
            return;
        }

        if (!custom) {
            resetProperty(PropertyEnum.SYMBOL);
        }
        customSymbol = custom;
        firePropertyChange(CUSTOM_SYMBOL);
    }

    private boolean isAvailable(PropertyEnum enumProperty) {
        return enumProperty.isPropertyAvailable(element.getFieldType(), element.getDataType());
    }


    /**
     * Package-private so Customizable can resync its own property.
     */
    void resetProperty(PropertyEnum pe) {
        // sync the property from the parent and notify about all changed keys
        for (String key : element.getSynchronizer().syncFromParent(context, pe)) {
            // Every key changed by the sync is fired so views refresh dependent fields.
            firePropertyChange(key);
        }
    }
}
