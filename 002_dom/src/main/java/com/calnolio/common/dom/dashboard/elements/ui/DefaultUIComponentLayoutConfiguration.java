/*
 * Holds the layout and labelling settings of one dashboard UI component: panel layout type,
 * toggle, scrollbar and column flags, an optional fixed width and height, line width, alignments
 * and look and feel. For each of caption, tooltip, title, text, radio-button text and component
 * state it also holds a type choice together with an individual string or a TextReference. An
 * instance is built either from explicit defaults or from an XML element through loadFromXML, and
 * getXMLElement writes the same attributes back. Edit operations are registered under the key
 * constants, and the package-private update methods return the keys whose values changed so an
 * editor can refresh them. nodeKilled and subjectChanged drop references whose target node was
 * removed or no longer holds single-line text, and register passes the references to a listener
 * subject set.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.UIElement.LookAndFeelType;
import com.calnolio.common.dom.dashboard.elements.UIElement.TitleType;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class DefaultUIComponentLayoutConfiguration implements UIComponentLayoutConfiguration, Serializable {

    private static final long serialVersionUID = -1382592084341071847L;

    /**
     * Property keys. The same strings name the edit operations in registerEditControllerOperations
     * and appear in the change lists returned by the update methods, so a key must stay identical
     * in both places.
     */
    public static final String AVAILABLE_LOOK_AND_FEEL_TYPES = "keyAvailableLookAndFeelTypes";
    public static final String AVAILABLE_COMPONENT_STATE_TYPES = "keyAvailableComponentStateTypes";

    public static final String PANEL_LAYOUT_TYPE = "keyPanelLayoutType";
    public static final String USE_HORIZONTAL_SCROLLBAR = "keyHorizontalScrollbar";
    public static final String USE_VERTICAL_SCROLLBAR = "keyVerticalScrollbar";
    public static final String IS_COLUMN_WIDTH_EDITABLE = "keyColumnWidthEditable";
    public static final String IS_DIVIDER_LOCATION_SAVABLE = "keyDividerLocationSavable";
    public static final String TOGGLABLE = "keyTogglable";
    public static final String NODE_TO_FILL = "keyNodeToFill";

    public static final String CAPTION_TYPE = "keyCaptionType";
    public static final String INDIVIDUAL_CAPTION = "keyIndividualCaption";
    public static final String CAPTION_REFERENCE = "keyCaptionReference";
    public static final String TOOLTIP = "keyTooltip";
    public static final String INDIVIDUAL_TOOLTIP = "keyIndividualTooltip";
    public static final String TOOLTIP_REFERENCE = "keyTooltipReference";
    public static final String TITLE_TYPE = "keyTitleType";
    public static final String INDIVIDUAL_TITLE = "keyIndividualTitle";
    public static final String TITLE_REFERENCE = "keyTitleReference";
    public static final String TEXT_TYPE = "keyTextType";
    public static final String RADIO_BUTTON_TEXT_TYPE = "keyRadioButtonTextType";
    public static final String INDIVIDUAL_TEXT = "keyIndividualText";
    public static final String RADIO_BUTTON_INDIVIDUAL_TEXT = "keyRadioButtonIndividualText";
    public static final String TEXT_REFERENCE = "keyTextReference";
    public static final String RADIO_BUTTON_TEXT_REFERENCE = "keyRadioButtonTextReference";
    public static final String LOOK_AND_FEEL = "keyLookAndFeel";

    public static final String SHOW_WIDTH = "keyShowWidth";
    public static final String WIDTH = "keyWidth";
    public static final String SHOW_HEIGHT = "keyShowHight";
    public static final String HEIGHT = "keyHight";
    public static final String HORIZONTAL_ALIGNMENT_TYPE = "keyHorizontalAlignmentType";
    public static final String VERTICAL_ALIGNMENT_TYPE = "keyVerticalAlignmentType";

    public static final String COMPONENT_STATE_TYPE = "keyComponentStateType";
    public static final String COMPONENT_STATE_REFERENCE = "keyComponentStateReference";
    public static final String LINE_WIDTH = "keyLineWidth";

    /**
     * Vertical is also the fallback loadFromXML uses when the element has no selectedLayoutType
     * attribute, because field initializers run before the constructor body.
     */
    private LayoutType layoutType = LayoutType.Vertical;
    /**
     * Set directly or, after an XML import, through the reference setter registered in
     * loadFromXML; null means no node is chosen and no nodeToFill attribute is written.
     */
    private AbstractDOMNode nodeToFill = null;

    private boolean togglable = false;
    private boolean columnWidthEditable = false;
    private boolean dividerLocationSavable = false;
    private boolean useHorizontalScrollbar = false;
    private boolean useVerticalScrollbar = false;
    /**
     * The flags and the sizes are stored and serialized independently: setFixedPreferredWidth or
     * setFixedPreferredHeight changes only the number, never its flag.
     */
    private boolean fixedPreferredWidthSet = false;
    private boolean fixedPreferredHeightSet = false;
    private int fixedPreferredWidth = 100;
    private int fixedPreferredHeight = 16;
    private int lineWidth = 1;

    /**
     * Has no initializer; getXMLElement calls name() on it, so it must be non-null before export.
     */
    private LookAndFeelType lookAndFeelType;

    /**
     * Defaults for a directly constructed object. loadFromXML uses other fallbacks for missing
     * attributes (Individual for textType, NoTitle for radioButtonTextType), so a loaded object
     * can differ from a constructed one.
     */
    private UIElement.TitleType titleType = UIElement.TitleType.ElementName;
    /**
     * Like the alignments and componentStateType it is set only by a constructor, update or load
     * path; getXMLElement calls name() on it, so it must not be null at export.
     */
    private UIElement.TitleType captionType;
    private UIElement.TitleType tooltipType = UIElement.TitleType.NoTitle;
    private UIElement.TitleType textType = UIElement.TitleType.ElementName;
    private UIElement.TitleType radioButtonTextType = UIElement.TitleType.ElementName;
    /**
     * Start empty, but updateTooltipType, updateTitleType, updateTextType and updateCaptionType
     * can set them to null, so readers must handle both null and "" (isEmptyTitle checks both).
     */
    private String individualCaption = "";
    private String individualTooltip = "";
    private String individualTitle = "";
    private String individualText = "";
    private String radioButtonIndividualText = "";

    private HorizontalAlignment horizontalAlignment;
    private VerticalAlignment verticalAlignment;

    /**
     * A null reference means no field is selected; validateConfiguration reports it only when the
     * matching type is Reference.
     */
    private TextReference titleReference = null;
    private TextReference captionReference = null;
    private TextReference tooltipReference = null;
    private TextReference textReference = null;
    private TextReference radioButtonTextReference = null;

    /**
     * Paired with componentStateReference; validateConfiguration checks the reference only when
     * this is ComponentStateType.Reference.
     */
    private ComponentStateType componentStateType;
    private TextReference componentStateReference = null;

    /**
     * Sets only these five values; every other setting keeps its field default, including an empty
     * individual text and null references.
     */
    public DefaultUIComponentLayoutConfiguration(LookAndFeelType lookAndFeelType, TitleType captionType, ComponentStateType componentStateType, VerticalAlignment verticalAlignment, HorizontalAlignment horizontalAlignment) {
        this.lookAndFeelType = lookAndFeelType;
        this.componentStateType = componentStateType;
        this.captionType = captionType;
        this.verticalAlignment = verticalAlignment;
        this.horizontalAlignment = horizontalAlignment;
    }

    /**
     * Field defaults are applied first, and loadFromXML then overwrites almost every field; the
     * passed defaults are used only when the matching attribute is missing.
     */
    public DefaultUIComponentLayoutConfiguration(DOMImportExportHandler importHandler, LNElement xmlElement, LookAndFeelType defaultLookAndFeelType, ComponentStateType defaultComponentStateType,
                                                 TitleType defaultCaptionType, VerticalAlignment defaultVerticalAlignment, HorizontalAlignment defaultHorizontalAlignment) {
        loadFromXML(importHandler, xmlElement, defaultLookAndFeelType, defaultComponentStateType, defaultCaptionType, defaultVerticalAlignment, defaultHorizontalAlignment);
    }

    /**
     * Maps each property key to its operation object on the given controller. When holder is null
     * nothing is registered; otherwise the holder itself is not passed on.
     */
    public static void registerEditControllerOperations(DefaultUIComponentLayoutConfigurationEditControllerOperations.DefaultUIComponentLayoutConfigurationHolder holder, AbstractDOMEditController editController) {
        if(holder != null) {
            editController.registerEditControllerOperation(PANEL_LAYOUT_TYPE, DefaultUIComponentLayoutConfigurationEditControllerOperations.layoutTypeOperation);
            editController.registerEditControllerOperation(TOGGLABLE, DefaultUIComponentLayoutConfigurationEditControllerOperations.toggableOperation);
            editController.registerEditControllerOperation(IS_COLUMN_WIDTH_EDITABLE, DefaultUIComponentLayoutConfigurationEditControllerOperations.columnWidthEditableOperation);
            editController.registerEditControllerOperation(IS_DIVIDER_LOCATION_SAVABLE, DefaultUIComponentLayoutConfigurationEditControllerOperations.dividerLocationSavableOperation);
            editController.registerEditControllerOperation(USE_HORIZONTAL_SCROLLBAR, DefaultUIComponentLayoutConfigurationEditControllerOperations.horizontalScrollbarOperation);
            editController.registerEditControllerOperation(USE_VERTICAL_SCROLLBAR, DefaultUIComponentLayoutConfigurationEditControllerOperations.verticalScrollbarOperation);
            editController.registerEditControllerOperation(NODE_TO_FILL, DefaultUIComponentLayoutConfigurationEditControllerOperations.nodeToFillOperation);

            editController.registerEditControllerOperation(HORIZONTAL_ALIGNMENT_TYPE, DefaultUIComponentLayoutConfigurationEditControllerOperations.horizontalAlignmentOperation);
            editController.registerEditControllerOperation(VERTICAL_ALIGNMENT_TYPE, DefaultUIComponentLayoutConfigurationEditControllerOperations.verticalAlignmentOperation);
            editController.registerEditControllerOperation(SHOW_WIDTH, DefaultUIComponentLayoutConfigurationEditControllerOperations.fixedWidthShownOperation);
            editController.registerEditControllerOperation(SHOW_HEIGHT, DefaultUIComponentLayoutConfigurationEditControllerOperations.fixedHeightShownOperation);
            editController.registerEditControllerOperation(WIDTH, DefaultUIComponentLayoutConfigurationEditControllerOperations.fixedWidthOperation);
            editController.registerEditControllerOperation(HEIGHT, DefaultUIComponentLayoutConfigurationEditControllerOperations.fixedHeightOperation);
            editController.registerEditControllerOperation(LINE_WIDTH, DefaultUIComponentLayoutConfigurationEditControllerOperations.lineWidthOperation);
            editController.registerEditControllerOperation(LOOK_AND_FEEL, DefaultUIComponentLayoutConfigurationEditControllerOperations.lookAndFeelOperation);
            editController.registerEditControllerOperation(INDIVIDUAL_CAPTION, DefaultUIComponentLayoutConfigurationEditControllerOperations.individualCaptionOperation);
            editController.registerEditControllerOperation(CAPTION_REFERENCE, DefaultUIComponentLayoutConfigurationEditControllerOperations.captionReferenceOperation);
            editController.registerEditControllerOperation(INDIVIDUAL_TOOLTIP, DefaultUIComponentLayoutConfigurationEditControllerOperations.individualTooltipOperation);
            editController.registerEditControllerOperation(TOOLTIP_REFERENCE, DefaultUIComponentLayoutConfigurationEditControllerOperations.tooltipReferenceOperation);
            editController.registerEditControllerOperation(INDIVIDUAL_TITLE, DefaultUIComponentLayoutConfigurationEditControllerOperations.individualTitleOperation);
            editController.registerEditControllerOperation(TITLE_REFERENCE, DefaultUIComponentLayoutConfigurationEditControllerOperations.titleReferenceOperation);
            editController.registerEditControllerOperation(INDIVIDUAL_TEXT, DefaultUIComponentLayoutConfigurationEditControllerOperations.individualTextOperation);
            editController.registerEditControllerOperation(TEXT_REFERENCE, DefaultUIComponentLayoutConfigurationEditControllerOperations.textReferenceOperation);
            editController.registerEditControllerOperation(RADIO_BUTTON_INDIVIDUAL_TEXT, DefaultUIComponentLayoutConfigurationEditControllerOperations.radioButtonIndividualTextOperation);
            editController.registerEditControllerOperation(RADIO_BUTTON_TEXT_REFERENCE, DefaultUIComponentLayoutConfigurationEditControllerOperations.radioButtonTextReferenceOperation);
            editController.registerEditControllerOperation(COMPONENT_STATE_REFERENCE, DefaultUIComponentLayoutConfigurationEditControllerOperations.componentStateReferenceOperation);
            editController.registerEditControllerOperation(COMPONENT_STATE_TYPE, DefaultUIComponentLayoutConfigurationEditControllerOperations.componentStateTypeOperation);

            editController.registerEditControllerOperation(CAPTION_TYPE, DefaultUIComponentLayoutConfigurationEditControllerOperations.captionTypeOperation);
            editController.registerEditControllerOperation(TOOLTIP, DefaultUIComponentLayoutConfigurationEditControllerOperations.tooltipTypeOperation);
            editController.registerEditControllerOperation(TITLE_TYPE, DefaultUIComponentLayoutConfigurationEditControllerOperations.titleTypeOperation);
            editController.registerEditControllerOperation(TEXT_TYPE, DefaultUIComponentLayoutConfigurationEditControllerOperations.textTypeOperation);
            editController.registerEditControllerOperation(RADIO_BUTTON_TEXT_TYPE, DefaultUIComponentLayoutConfigurationEditControllerOperations.radioButtonTextTypeOperation);
        }
    }

    @Override
    public LayoutType getSelectedLayoutType() {
        return layoutType;
    }

    /**
     * No check is made that the node belongs to the same DOM; getXMLElement stores only its
     * element ID.
     */
    @Override
    public void setNodeToFill(AbstractDOMNode nodeToFill) {
        this.nodeToFill = nodeToFill;
    }

    @Override
    public AbstractDOMNode getNodeToFill() {
        return nodeToFill;
    }

    @Override
    public boolean isToggable() {
        return togglable;
    }

    @Override
    public boolean isColumnWidthEditable() {
        return columnWidthEditable;
    }

    @Override
    public boolean isDividerLocationSavable() {
        return dividerLocationSavable;
    }

    @Override
    public boolean isUseHorizontalScrollbar() {
        return useHorizontalScrollbar;
    }

    @Override
    public boolean isUseVerticalScrollbar() {
        return useVerticalScrollbar;
    }

    @Override
    public HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(HorizontalAlignment alignment) {
        this.horizontalAlignment = alignment;
    }

    @Override
    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(VerticalAlignment alignment) {
        this.verticalAlignment = alignment;
    }

    @Override
    public boolean isFixedPreferredWidthSet() {
        return fixedPreferredWidthSet;
    }

    @Override
    public boolean isFixedPreferredHeightSet() {
        return fixedPreferredHeightSet;
    }

    /**
     * Changes only the number; isFixedPreferredWidthSet keeps its current value.
     */
    public void setFixedPreferredWidth(int value) {
        fixedPreferredWidth = value;
    }

    public void setLineWidth(int value){
        lineWidth = value;
    }


    @Override
    public int getFixedPreferredWidth() {
        return fixedPreferredWidth;
    }

    @Override
    public int  getLineWidth() {
        return lineWidth;
    }

    public void setFixedPreferredHeight(int value) {
        fixedPreferredHeight = value;
    }

    @Override
    public int getFixedPreferredHeight() {
        return fixedPreferredHeight;
    }

    @Override
    public LookAndFeelType getSelectedLookAndFeelType() {
        return lookAndFeelType;
    }

    public void setSelectedLookAndFeelType(LookAndFeelType lookAndFeelType) {
        this.lookAndFeelType = lookAndFeelType;
    }

    @Override
    public TitleType getSelectedCaptionType() {
        return captionType;
    }

    @Override
    public TitleType getSelectedTitleType() {
        return titleType;
    }

    @Override
    public TitleType getSelectedTooltipType() {
        return tooltipType;
    }

    /**
     * Reports whether the title type produces no usable title. Example: Individual with
     * individualTitle "" gives true, Reference with a set titleReference gives false, and
     * ElementName always gives false.
     */
    @Override
    public boolean isEmptyTitle() {
        TitleType type = getSelectedTitleType();
        boolean hasNoTitle = type.equals(UIElement.TitleType.NoTitle);
        // Null is checked as well as "", because updateTitleType sets individualTitle to null.
        boolean hasEmptyIndividualTitle = type.equals(UIElement.TitleType.Individual) && (individualTitle == null || individualTitle.equals("")) ;
        boolean hasNoTitleReference = type.equals(UIElement.TitleType.Reference) && getTitleReference() == null;
        return hasNoTitle || hasEmptyIndividualTitle || hasNoTitleReference;
    }

    @Override
    public TitleType getSelectedTextType() {
        return textType;
    }

    @Override
    public TitleType getSelectedRadioButtonTextType() {
        return radioButtonTextType;
    }

    @Override
    public ComponentStateType getComponentStateType() {
        return componentStateType;
    }

    /**
     * Enum constants compare safely with ==. On a real change the old reference is cleared,
     * because a reference picked under the previous state type is not kept, and both keys are
     * returned so the editor refreshes the type and the now-empty reference.
     */
    public List<String> setComponentStateType(ComponentStateType componentStateType) {
        if(this.componentStateType == componentStateType) {
            return Collections.emptyList();
        } else {
            this.componentStateType = componentStateType;
            this.componentStateReference = null;
            return Arrays.asList(COMPONENT_STATE_TYPE, COMPONENT_STATE_REFERENCE);
        }
    }

    @Override
    public TextReference getComponentStateReference(){
        return componentStateReference;
    }

    @Override
    public TextReference getCaptionReference() {
        return captionReference;
    }

    @Override
    public TextReference getTextReference() {
        return textReference;
    }

    @Override
    public TextReference getRadioButtonTextReference() {
        return radioButtonTextReference;
    }

    @Override
    public TextReference getTitleReference() {
        return titleReference;
    }

    @Override
    public TextReference getTooltipReference() {
        return tooltipReference;
    }

    @Override
    public String getIndividualCaption() {
        return individualCaption;
    }

    @Override
    public String getIndividualTooltip() {
        return individualTooltip;
    }

    @Override
    public String getIndividualTitle() {
        return individualTitle;
    }

    @Override
    public String getIndividualText() {
        return individualText;
    }

    @Override
    public String getRadioButtonIndividualText() {
        return radioButtonIndividualText;
    }

    public void setIndividualCaption(String caption) {
        individualCaption = caption;
    }

    public void setIndividualTooltip(String tooltip) {
        individualTooltip = tooltip;
    }

    public void setIndividualText(String text) {
        individualText = text;
    }

    public void setRadioButtonIndividualText(String radioButtonText) {
        radioButtonIndividualText = radioButtonText;
    }

    public void setIndividualTitle(String individualTitle) {
        this.individualTitle = individualTitle;
    }

    /**
     * Appends to errorData and never clears it, so a caller can collect errors from several
     * configurations into one list. Each of the six checks adds messages only when its type is
     * Reference.
     */
    public void validateConfiguration(List<Data> errorData) {
        this.validateReference(titleType, TitleType.Reference, titleReference, errorData, UIText.DE("Titel"));
        this.validateReference(captionType, TitleType.Reference, captionReference, errorData, UIText.DE("Beschriftung"));
        this.validateReference(tooltipType, TitleType.Reference, tooltipReference, errorData, UIText.DE("Tooltip"));
        this.validateReference(textType, TitleType.Reference, textReference, errorData, UIText.DE("Text"));
        this.validateReference(radioButtonTextType, TitleType.Reference, radioButtonTextReference, errorData, UIText.DE("Radiobutton-Text"));
        this.validateReference(componentStateType, ComponentStateType.Reference, componentStateReference, errorData, UIText.DE("Komponentenstatus"));
    }

    /**
     * Each reference slot is compared on its own, so one node used in several slots is cleared in
     * every one of them. nodeToFill is not compared here. Returns true if at least one slot was
     * cleared.
     */
    public boolean nodeKilled(AbstractDOMNode killedNode) {
        boolean parameterChanged = false;
        if (Util.equals(killedNode, titleReference)) {
            titleReference = null;
            parameterChanged = true;
        }
        if (Util.equals(killedNode, captionReference)) {
            captionReference = null;
            parameterChanged = true;
        }
        if (Util.equals(killedNode, tooltipReference)) {
            tooltipReference = null;
            parameterChanged = true;
        }
        if (Util.equals(killedNode, textReference)) {
            textReference = null;
            parameterChanged = true;
        }
        if (Util.equals(killedNode, componentStateReference)) {
            componentStateReference = null;
            parameterChanged = true;
        }
        if (Util.equals(killedNode, radioButtonTextReference)) {
            radioButtonTextReference = null;
            parameterChanged = true;
        }

        return parameterChanged;
    }

    /**
     * All six reference slots are added as they are, including null ones; nodeToFill is not added.
     */
    public void register(Set<DOMNodeListener.Subject> subjectSet) {
        subjectSet.add(titleReference);
        subjectSet.add(captionReference);
        subjectSet.add(textReference);
        subjectSet.add(tooltipReference);
        subjectSet.add(radioButtonTextReference);
        subjectSet.add(componentStateReference);
    }

    /**
     * Acts only when the changed subject is a TextReference that no longer has a single-line text
     * data type. The if-else chain clears only the first matching slot, in the order title,
     * caption, text, tooltip, radio button text, component state, so a reference used in two slots
     * loses only the first one per call. Returns true when a slot was cleared.
     */
    public boolean subjectChanged(DOMNodeListener.Subject subject) {
        if (subject instanceof TextReference) {
            if (!((TextReference) subject).isSingleLineTextDataType()) {
                if (Util.equals(subject, this.titleReference)) {
                    this.titleReference = null;
                    return true;
                } else if (Util.equals(subject, this.captionReference)) {
                    this.captionReference = null;
                    return true;
                } else if (Util.equals(subject, this.textReference)) {
                    this.textReference = null;
                    return true;
                } else if (Util.equals(subject, this.tooltipReference)) {
                    this.tooltipReference = null;
                    return true;
                } else if (Util.equals(subject, this.radioButtonTextReference)) {
                    this.radioButtonTextReference = null;
                    return true;
                } else if (Util.equals(subject, this.componentStateReference)) {
                    this.componentStateReference = null;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Writes every setting as a string attribute, with references and nodeToFill stored as element
     * IDs and omitted when null. The attribute names must match those read in loadFromXML.
     */
    public LNElement getXMLElement(String xmlElementName) {
        LNElement xmlElement = new LNElement(xmlElementName);
        xmlElement.setAttribute("selectedLayoutType", XMLUtil.toString(layoutType.name()));
        xmlElement.setAttribute("togglable", XMLUtil.toString(togglable));
        xmlElement.setAttribute("isColumnWidthEditable", XMLUtil.toString(columnWidthEditable));
        // dividerLocationSavable is stored under the name isColumnWidthSaveable, which loadFromXML
        // reads back into the same field.
        xmlElement.setAttribute("isColumnWidthSaveable", XMLUtil.toString(dividerLocationSavable));
        xmlElement.setAttribute("useHorizontalScrollbar", XMLUtil.toString(useHorizontalScrollbar));
        xmlElement.setAttribute("useVerticalScrollbar", XMLUtil.toString(useVerticalScrollbar));
        if (nodeToFill != null) {
            xmlElement.setAttribute("nodeToFill", XMLUtil.toString(nodeToFill.getElementID()));
        }
        xmlElement.setAttribute("horizontalAlignment", XMLUtil.toString(horizontalAlignment.name()));
        xmlElement.setAttribute("verticalAlignment", XMLUtil.toString(verticalAlignment.name()));
        xmlElement.setAttribute("isFixedPreferredWidthSet", XMLUtil.toString(fixedPreferredWidthSet));
        xmlElement.setAttribute("isFixedPreferredHeightSet", XMLUtil.toString(fixedPreferredHeightSet));
        xmlElement.setAttribute("selectedWidth", XMLUtil.toString(fixedPreferredWidth));
        xmlElement.setAttribute("selectedHeight", XMLUtil.toString(fixedPreferredHeight));
        xmlElement.setAttribute("lineWidth", XMLUtil.toString(lineWidth));
        xmlElement.setAttribute("selectedLookAndFeelType", XMLUtil.toString(lookAndFeelType.name()));
        xmlElement.setAttribute("selectedCaptionType", XMLUtil.toString(captionType.name()));
        xmlElement.setAttribute("selectedTooltipType", XMLUtil.toString(tooltipType.name()));
        xmlElement.setAttribute("selectedTitleType", XMLUtil.toString(titleType.name()));
        xmlElement.setAttribute("selectedTextType", XMLUtil.toString(textType.name()));
        xmlElement.setAttribute("selectedRadioButtonTextType", XMLUtil.toString(radioButtonTextType.name()));
        xmlElement.setAttribute("componentStateType", XMLUtil.toString(componentStateType.name()));
        xmlElement.setAttribute("individualCaption", XMLUtil.toString(individualCaption));
        xmlElement.setAttribute("individualTooltip", XMLUtil.toString(individualTooltip));
        xmlElement.setAttribute("individualTitle", XMLUtil.toString(individualTitle));
        xmlElement.setAttribute("individualText", XMLUtil.toString(individualText));
        xmlElement.setAttribute("radioButtonIndividualText", XMLUtil.toString(radioButtonIndividualText));
        if (captionReference != null) {
            xmlElement.setAttribute("captionReference", XMLUtil.toString(captionReference.getElementID()));
        }
        if (tooltipReference != null) {
            xmlElement.setAttribute("tooltipReference", XMLUtil.toString(tooltipReference.getElementID()));
        }
        if (titleReference != null) {
            xmlElement.setAttribute("titleReference", XMLUtil.toString(titleReference.getElementID()));
        }
        if (textReference != null) {
            xmlElement.setAttribute("textReference", XMLUtil.toString(textReference.getElementID()));
        }
        if(radioButtonTextReference != null) {
            xmlElement.setAttribute("radioButtonTextReference", XMLUtil.toString(radioButtonTextReference.getElementID()));
        }
        if (componentStateReference != null) {
            // The component state reference uses the attribute name componentReference, which is
            // also the name loadFromXML reads.
            xmlElement.setAttribute("componentReference", XMLUtil.toString(componentStateReference.getElementID()));
        }
        return xmlElement;
    }



    /**
     * Returns the keys to refresh. Example: changing Vertical to Tabs while both scrollbars are on
     * turns both off and returns PANEL_LAYOUT_TYPE, USE_HORIZONTAL_SCROLLBAR,
     * USE_VERTICAL_SCROLLBAR; setting the current type again returns an empty list.
     */
    List<String> updateLayoutType(LayoutType type) {
        List<String> updated = new ArrayList<>();
        if(!Util.equals(layoutType, type)) {
            layoutType = type;
            updated.add(PANEL_LAYOUT_TYPE);
            // Tabs never keeps scrollbars on; loadFromXML applies the same rule when reading.
            if(Util.equals(layoutType, LayoutType.Tabs)) {
                useHorizontalScrollbar = false;
                useVerticalScrollbar = false;
                updated.add(USE_HORIZONTAL_SCROLLBAR);
                updated.add(USE_VERTICAL_SCROLLBAR);
            }
        }
        return updated;
    }

    /**
     * The package-private setters below change one value each and, unlike the update methods,
     * return no change keys.
     */
    void setToggable(boolean toggable) {
        this.togglable = toggable;
    }

    void setColumnWidthEditable(boolean columnWidthEditable) {
        this.columnWidthEditable = columnWidthEditable;
    }

    void setDividerLocationSavable(boolean dividerLocationSavable) {
        this.dividerLocationSavable = dividerLocationSavable;
    }

    /**
     * This setter has no Tabs check; only updateLayoutType and loadFromXML turn the scrollbars off
     * for Tabs.
     */
    void setUseHorizontalScrollbar(boolean useHorizontalScrollbar) {
        this.useHorizontalScrollbar = useHorizontalScrollbar;
    }

    void setUseVerticalScrollbar(boolean useVerticalScrollbar) {
        this.useVerticalScrollbar = useVerticalScrollbar;
    }

    void setFixedPreferredWidthSet(boolean isSet) {
        fixedPreferredWidthSet = isSet;
    }

    void setFixedPreferredHeightSet(boolean isSet) {
        fixedPreferredHeightSet = isSet;
    }

    /**
     * The reference setters do not check that the matching type is Reference;
     * validateConfiguration only inspects references whose type is Reference.
     */
    void setCaptionReference(TextReference captionReference) {
        this.captionReference = captionReference;
    }

    void setTooltipReference(TextReference tooltipReference) {
        this.tooltipReference = tooltipReference;
    }

    void setTitleReference(TextReference titleReference) {
        this.titleReference = titleReference;
    }

    void setTextReference(TextReference textReference) {
        this.textReference = textReference;
    }

    void setRadioButtonTextReference(TextReference radioButtonTextReference) {
        this.radioButtonTextReference = radioButtonTextReference;
    }

    void setComponentStateReference(TextReference componentStateReference) {
        this.componentStateReference = componentStateReference;
    }

    /**
     * The individual caption is dropped only on a switch from Individual to ElementName with a
     * non-empty caption; for example, Individual "Total" to ElementName sets it to null, while
     * Individual to Reference keeps "Total". The reference is always cleared, and
     * INDIVIDUAL_CAPTION is always in the returned list.
     */
    List<String> updateCaptionType(TitleType type) {
        if(captionType == type) {
            return Collections.emptyList();
        } else {
            if(captionType == TitleType.Individual
                    && type == TitleType.ElementName
                    && getIndividualCaption() != null
                    && getIndividualCaption().length() > 0 ) {
                setIndividualCaption(null);
            }
            captionType = type;
            captionReference = null;
            return Arrays.asList(CAPTION_TYPE, CAPTION_REFERENCE, INDIVIDUAL_CAPTION);

        }
    }

    /**
     * Unlike updateCaptionType, any real change clears both the reference and the individual
     * tooltip, leaving individualTooltip null.
     */
    List<String> updateTooltipType(TitleType newType) {
        if (this.tooltipType == newType) {
            return Collections.emptyList();
        } else {
            this.tooltipType = newType;
            this.tooltipReference = null;
            this.individualTooltip = null;
            return Arrays.asList(TOOLTIP, TOOLTIP_REFERENCE, INDIVIDUAL_TOOLTIP);
        }
    }

    /**
     * Any real change clears the title reference and leaves individualTitle null, which
     * isEmptyTitle treats as empty when the new type is Individual.
     */
    List<String> updateTitleType(TitleType newType) {
        if (this.titleType == newType) {
            return Collections.emptyList();
        } else {
            this.titleType = newType;
            this.titleReference = null;
            this.individualTitle = null;
            return Arrays.asList(TITLE_TYPE, TITLE_REFERENCE, INDIVIDUAL_TITLE);
        }
    }

    /**
     * Same pattern as updateTitleType: on a change the reference is cleared and individualText
     * becomes null.
     */
    List<String> updateTextType(TitleType newType) {
        if (this.textType == newType) {
            return Collections.emptyList();
        } else {
            this.textType = newType;
            this.textReference = null;
            this.individualText = null;
            return Arrays.asList(TEXT_TYPE, TEXT_REFERENCE, INDIVIDUAL_TEXT);
        }
    }

    /**
     * Only the reference is cleared; radioButtonIndividualText is kept, so INDIVIDUAL text is not
     * among the returned keys.
     */
    List<String> updateRadioButtonTextType(TitleType newType) {
        if (this.radioButtonTextType == newType) {
            return Collections.emptyList();
        } else {
            this.radioButtonTextType = newType;
            this.radioButtonTextReference = null;
            return Arrays.asList(RADIO_BUTTON_TEXT_TYPE, RADIO_BUTTON_TEXT_REFERENCE);
        }
    }

    /**
     * Raw Enum parameters let both TitleType and ComponentStateType be checked with one method. A
     * missing reference yields one message. Otherwise the reference's own errors are first
     * collected in a separate list so that each one can be prefixed with the attribute name,
     * giving one output entry per reference error.
     */
    private void validateReference(Enum typeToCheck, Enum typeCondition, TextReference reference, List<Data> errorData, @NotNull Data attributeName) {
        if(Util.equals(typeToCheck, typeCondition))
        {
            if(reference == null) {
                errorData.add(UIText.textDE("%1: Bitte wählen Sie ein Feld!")
                        .param("%1", attributeName)
                        .build());
            }
            else {
                List<Data> referenceErrorData = new ArrayList<>();
                reference.validateTextReference(referenceErrorData);
                for(Data data : referenceErrorData) {
                    errorData.add(UIText.textDE("%1: %2")
                            .param("%1", attributeName)
                            .param("%2", data)
                            .build());
                }
            }
        }
    }

    /**
     * layoutType must be read before the scrollbar flags, since Tabs forces both to false. Enum
     * values go through valueOf, which throws IllegalArgumentException for a stored name that no
     * constant matches. References are not resolved here; a setter is registered with the import
     * handler for each stored ID, and the field stays null until the handler calls it.
     */
    private void loadFromXML(DOMImportExportHandler importHandler, LNElement xmlElement, LookAndFeelType defaultLookAndFeelType, ComponentStateType defaultComponentStateType, TitleType defaultCaptionType,
                             VerticalAlignment defaultVerticalAlignment, HorizontalAlignment defaultHorizontalAlignment) {
        // The fallback is layoutType.name(), which at this point is the initializer value
        // Vertical.
        layoutType = LayoutType.valueOf(XMLUtil.getString(xmlElement, "selectedLayoutType", layoutType.name()));
        individualTitle = XMLUtil.getString(xmlElement, "individualTitle", null);
        togglable = XMLUtil.getBoolean(xmlElement, "togglable", false);
        columnWidthEditable = XMLUtil.getBoolean(xmlElement, "isColumnWidthEditable", false);
        dividerLocationSavable = XMLUtil.getBoolean(xmlElement, "isColumnWidthSaveable", false);
        // The && short-circuits, so for Tabs the attribute is not consulted and the flag is false
        // even if true was stored.
        useHorizontalScrollbar = (layoutType != LayoutType.Tabs) && XMLUtil.getBoolean(xmlElement, "useHorizontalScrollbar", false);
        useVerticalScrollbar = (layoutType != LayoutType.Tabs) && XMLUtil.getBoolean(xmlElement, "useVerticalScrollbar", false);

        UUID nodeToFillID = XMLUtil.getUUIDOrNull(xmlElement, "nodeToFill");
        if (nodeToFillID != null) {
            // The setter assigns the enclosing instance's field, so the resolved node lands on
            // this configuration, not on a copy.
            importHandler.addReferenceSetter(nodeToFillID, new DOMImportExportHandler.DefaultReferenceSetter<AbstractDOMNode>() {
                @Override
                public void setReference(AbstractDOMNode nodeToFill) {
                    DefaultUIComponentLayoutConfiguration.this.nodeToFill = nodeToFill;
                }
            });
        }

        // The alignment fallbacks use toString() rather than name(), so the default's toString()
        // must equal a constant name for valueOf to accept it.
        horizontalAlignment = HorizontalAlignment.valueOf(XMLUtil.getString(xmlElement, "horizontalAlignment", defaultHorizontalAlignment.toString()));
        verticalAlignment = VerticalAlignment.valueOf(XMLUtil.getString(xmlElement, "verticalAlignment", defaultVerticalAlignment.toString()));
        fixedPreferredWidthSet = XMLUtil.getBoolean(xmlElement, "isFixedPreferredWidthSet", false);
        fixedPreferredHeightSet = XMLUtil.getBoolean(xmlElement, "isFixedPreferredHeightSet", false);
        fixedPreferredWidth = XMLUtil.getInteger(xmlElement, "selectedWidth");
        fixedPreferredHeight = XMLUtil.getInteger(xmlElement, "selectedHeight");
        lineWidth = XMLUtil.getInteger(xmlElement, "lineWidth");

        // The default look and feel must be non-null, since its name() is taken even when the
        // attribute is present.
        String lookAndFeelTypeString = XMLUtil.getString(xmlElement, "selectedLookAndFeelType", defaultLookAndFeelType.name());
        // the stored value "RadioButton" is read as horizontal radio buttons
        if ("RadioButton".equals(lookAndFeelTypeString)) {
            this.lookAndFeelType = LookAndFeelType.RadioButtonHorizontal;
        } else {
            this.lookAndFeelType = LookAndFeelType.valueOf(lookAndFeelTypeString);
        }

        // Caption type and component state type fall back to the caller's defaults, while the
        // other three types fall back to fixed constants.
        this.captionType = TitleType.valueOf(XMLUtil.getString(xmlElement, "selectedCaptionType", defaultCaptionType.name()));
        this.tooltipType = TitleType.valueOf(XMLUtil.getString(xmlElement, "selectedTooltipType", TitleType.NoTitle.name()));
        this.titleType = TitleType.valueOf(XMLUtil.getString(xmlElement, "selectedTitleType", TitleType.ElementName.name()));
        this.textType = TitleType.valueOf(XMLUtil.getString(xmlElement, "selectedTextType", TitleType.Individual.name()));
        this.radioButtonTextType = TitleType.valueOf(XMLUtil.getString(xmlElement, "selectedRadioButtonTextType", TitleType.NoTitle.name()));
        this.componentStateType = ComponentStateType.valueOf(XMLUtil.getString(xmlElement, "componentStateType", defaultComponentStateType.name()));

        // Each stored reference ID gets its own setter; IDs that are absent leave the reference
        // null.
        UUID captionReference = XMLUtil.getUUIDOrNull(xmlElement, "captionReference");
        if (captionReference != null) {
            importHandler.addReferenceSetter(captionReference, new DOMImportExportHandler.DefaultReferenceSetter<TextReference>() {
                @Override
                public void setReference(TextReference reference) {
                    DefaultUIComponentLayoutConfiguration.this.captionReference = reference;
                }
            });
        }

        UUID tooltipReference = XMLUtil.getUUIDOrNull(xmlElement, "tooltipReference");
        if (tooltipReference != null) {
            importHandler.addReferenceSetter(tooltipReference, new DOMImportExportHandler.DefaultReferenceSetter<TextReference>() {
                @Override
                public void setReference(TextReference reference) {
                    DefaultUIComponentLayoutConfiguration.this.tooltipReference = reference;
                }
            });
        }

        UUID titleReference = XMLUtil.getUUIDOrNull(xmlElement, "titleReference");
        if (titleReference != null) {
            importHandler.addReferenceSetter(titleReference, new DOMImportExportHandler.DefaultReferenceSetter<TextReference>() {
                @Override
                public void setReference(TextReference reference) {
                    DefaultUIComponentLayoutConfiguration.this.titleReference = reference;
                }
            });
        }

        UUID textReference = XMLUtil.getUUIDOrNull(xmlElement, "textReference");
        if (textReference != null) {
            importHandler.addReferenceSetter(textReference, new DOMImportExportHandler.DefaultReferenceSetter<TextReference>() {
                @Override
                public void setReference(TextReference reference) {
                    DefaultUIComponentLayoutConfiguration.this.textReference = reference;
                }
            });
        }

        UUID radioButtonTextReference = XMLUtil.getUUIDOrNull(xmlElement, "radioButtonTextReference");
        if (radioButtonTextReference != null) {
            importHandler.addReferenceSetter(radioButtonTextReference, new DOMImportExportHandler.DefaultReferenceSetter<TextReference>() {
                @Override
                public void setReference(TextReference reference) {
                    DefaultUIComponentLayoutConfiguration.this.radioButtonTextReference = reference;
                }
            });
        }

        // Read from the attribute componentReference but assigned to componentStateReference,
        // matching what getXMLElement writes.
        UUID componentReference = XMLUtil.getUUIDOrNull(xmlElement, "componentReference");
        if (componentReference != null) {
            importHandler.addReferenceSetter(componentReference, new DOMImportExportHandler.DefaultReferenceSetter<TextReference>() {
                @Override
                public void setReference(TextReference reference) {
                    DefaultUIComponentLayoutConfiguration.this.componentStateReference = reference;
                }
            });
        }

        // The individual strings fall back to "" when absent; individualTitle ends with the value
        // read here.
        individualCaption = XMLUtil.getString(xmlElement, "individualCaption", "");
        individualTooltip = XMLUtil.getString(xmlElement, "individualTooltip", "");
        individualTitle = XMLUtil.getString(xmlElement, "individualTitle", "");
        individualText = XMLUtil.getString(xmlElement, "individualText", "");
        radioButtonIndividualText = XMLUtil.getString(xmlElement, "radioButtonIndividualText", "");
    }
}
