/*
 * Builds the general ("Allgemein") settings form for a dashboard UI element, binding each widget
 * to one key of a shared DOMDPSectionModel so that user edits are written into the model. Model
 * changes come back through property listeners, which re-run the matching visibility and label
 * updates. Two things decide what is shown: the flags of UIConfigurationPanelConfig select whole
 * sections, and model values such as layout type, look and feel and component state type toggle
 * single controls. The constructor binds widgets, registers listeners, fills the text panels,
 * builds the grid and then runs every update method once so the form starts in step with the
 * model. deactivate passes deactivation on to the selection fields and the text panels that were
 * created, and updatePanelConfig re-syncs the form after the config's text flag changes.
 */
package com.calnolio.common.dom.dashboard.sections.uiconfiguration;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.UIElement.LookAndFeelType;
import com.calnolio.common.dom.dashboard.elements.UIElement.TitleType;
import com.calnolio.common.dom.dashboard.elements.ui.LNLabelElement;
import com.calnolio.common.dom.dashboard.sections.AbstractIndividualTextPanel;
import com.calnolio.common.dom.dashboard.sections.IndividualMultiLineTextPanel;
import com.calnolio.common.dom.dashboard.sections.IndividualTextPanel;
import com.calnolio.common.dom.dashboard.sections.IndividualTextPanelForTextElement;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration.ComponentStateType;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration.HorizontalAlignment;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration.LayoutType;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration.VerticalAlignment;
import com.calnolio.common.dom.script.elements.DataTypeBuilder;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.panelwidgets.PanelRadioButtonModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.FormPanel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.button.LNRadioButton;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.ui_scaling.dto.UIScaleContext;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.EnumSet;

import javax.swing.ButtonGroup;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.UnicodeData;
import ln.base_util.Util;

/**
 * Form panel whose rows are label/control pairs placed in a nested options grid; it holds
 * references to the model, the UI context and the panel config for its whole lifetime.
 */
class UIConfigurationGeneralPanel extends FormPanel {
    /**
     * Unscaled maximum size for the line width, width and height number fields;
     * uiScaleContextChanged passes both sides through the scale context before applying them.
     */
    private static final Dimension MAX_SIZE = new Dimension(45, 15);
    private final DOMDPSectionModel sectionModel;
    private final DOMUIContext uiContext;
    /**
     * Section flags read by updateSectionVisibility, initTextPanels and updateRowHeightOptions;
     * updatePanelConfig changes its text flag at runtime.
     */
    private final UIConfigurationPanelConfig panelConfig;

    private final PanelCheckBox togglableCheckBox = new PanelCheckBox(UIText.DE("Inhalt kann auf- und zugeklappt werden"));
    /**
     * Combo box for the panel layout type; its model is built in the constructor and offers every
     * LayoutType value.
     */
    private final ListSelectionField layoutTypeField = new ListSelectionField();
    private final LNLabel listEditorLabel = LNLabel.createCaption(UIText.DE("Füllen und Stauchen:"));
    /**
     * Shows the element's child nodes through columnModel; adding, removing and moving entries are
     * turned off in the constructor.
     */
    private final ListEditor listEditor = new ListEditor();
    private final PanelCheckBox rowHeightEditableCheckBox = new PanelCheckBox(); // Default label set in updateColumnLabels()
    private final PanelCheckBox dividerLocationSavableCheckBox = new PanelCheckBox(); // Default label set in updateColumnLabels()
    /**
     * Caption of the scrollbar row; updateRowHeightOptions hides it whenever scrollbars are not
     * offered.
     */
    private final LNLabel scrollbarsLabel = LNLabel.createCaption(UIText.DE("Bildlaufleisten:"));
    private final PanelCheckBox verticalScrollbarCheckBox = new PanelCheckBox(UIText.DE("Vertikale Bildlaufleiste"));
    private final PanelCheckBox horizontalScrollbarCheckBox = new PanelCheckBox(UIText.DE("Horizontale Bildlaufleiste"));
    /**
     * List model over the children of the current node; updateColumnLabels switches its column
     * heading between row and column wording.
     */
    private final ChildNodeListEditorModel columnModel;

    /**
     * Horizontal and vertical alignment buttons; bindRadioButtons ties each one to an alignment
     * constant and groups them per axis.
     */
    private final LNRadioButton horizontalFillRadio = new LNRadioButton(UIText.DE("Füllen"));
    private final LNRadioButton verticalFillRadio = new LNRadioButton(UIText.DE("Füllen"));
    private final LNRadioButton horizontalLeftRadio = new LNRadioButton(UIText.DE("Links"));
    private final LNRadioButton horizontalRightRadio = new LNRadioButton(UIText.DE("Rechts"));
    private final LNRadioButton verticalTopRadio = new LNRadioButton(UIText.DE("Oben"));
    private final LNRadioButton verticalBottomRadio = new LNRadioButton(UIText.DE("Unten"));
    private final LNRadioButton horizontalCenterRadio = new LNRadioButton(UIText.DE("Zentriert"));
    private final LNRadioButton verticalCenterRadio = new LNRadioButton(UIText.DE("Mittig"));
    /**
     * Bound to keyShowWidth and keyShowHight; when checked, the matching number field next to them
     * becomes visible.
     */
    private final PanelCheckBox widthCheckBox = new PanelCheckBox(UIText.DE("Breite"));
    private final PanelCheckBox heightCheckBox = new PanelCheckBox(UIText.DE("Höhe"));
    private final PanelNaturalFormattedNumberField widthField = new PanelNaturalFormattedNumberField();
    private final PanelNaturalFormattedNumberField heightField = new PanelNaturalFormattedNumberField();

    /**
     * Holds the text panel in a row labelled true and the radio button text panel in a row
     * labelled false; for boolean radio button elements the two rows give the texts of the two
     * states.
     */
    private final InnerFormPanel booleanTextPanel = new InnerFormPanel();

    /**
     * Remembers which individual text panels have been created, so deactivate reaches only those
     * and the text panel is built at most once.
     */
    private final TextPanelHolder textPanels = new TextPanelHolder();
    /**
     * Empty containers for the caption, tooltip, text and radio button text editors; they are
     * placed in the grid by buildLayout and filled by initTextPanels or initTextPanel, so a
     * container stays empty if its section flag was off.
     */
    private final InnerFormPanel captionPanel = new InnerFormPanel();
    private final InnerFormPanel tooltipPanel = new InnerFormPanel();
    private final InnerFormPanel textPanel = new InnerFormPanel();
    private final InnerFormPanel radioButtonTextPanel = new InnerFormPanel();
    /**
     * Editor for the title, created in the constructor for every element and bound to the title
     * type, individual title and title reference keys.
     */
    private final IndividualTextPanel titlePanel;

    /**
     * Groups the component state combo box and, below it, the reference row with the target field
     * and the navigation link.
     */
    private final InnerFormPanel componentStatePanel = new InnerFormPanel();
    private final ListSelectionField componentStateTypeField = new ListSelectionField();
    /**
     * Bound to keyComponentStateType; its item list is filled from keyAvailableComponentStateTypes
     * and replaced by updateComponentStateTypes when that set changes.
     */
    private final PanelComboBoxModel componentStateModel = new PanelComboBoxModel();
    private final LNLabel componentStateLabel = LNLabel.createCaption(UIText.DE("Komponentenstatus:"));
    private final InnerFormPanel referencePanel = new InnerFormPanel();
    /**
     * Tree field for picking the field a component state refers to; ReferenceValidator checks each
     * selection before it is written to keyComponentStateReference.
     */
    private final TreeSelectionField referenceField;
    /**
     * Navigates to the referenced field; shown only while keyComponentStateReference is non-null.
     */
    private final LNHyperlink gotoFieldLink = new LNHyperlink(UIText.DE("Gehe zu Feld"));
    /**
     * Nested panel holding the layout type combo and the two row/column option check boxes.
     */
    private final InnerFormPanel rowOptionsPanel = new InnerFormPanel();

    private final InnerFormPanel scrollbarsPanel = new InnerFormPanel();

    private final InnerFormPanel titleBlockPanel = new InnerFormPanel();

    private final LNLabel titleLabel = LNLabel.createCaption(UIText.DE("Titel:"));
    private final LNLabel captionLabel = LNLabel.createCaption(UIText.DE("Beschriftung:"));
    private final LNLabel tooltipLabel = LNLabel.createCaption(UIText.DE("Tooltip:"));
    private final LNLabel textLabel = LNLabel.createCaption(UIText.DE("Text:"));
    private final LNLabel trueLabel = LNLabel.createCaption(UIText.DE("Wahr:"));
    private final LNLabel falseLabel = LNLabel.createCaption(UIText.DE("Falsch:"));
    private final LNLabel lineWidthLabel = LNLabel.createCaption(UIText.DE("Linienstärke:"));
    /**
     * Line width input limited to the range 0 to 10000, bound to keyLineWidth in the constructor.
     */
    private final PanelNaturalFormattedNumberField lineWidthField = new PanelNaturalFormattedNumberField(0d, 10000d);
    private final LNLabel arrangementLabel = LNLabel.createCaption(UIText.DE("Anordnung:"));
    /**
     * Master check box for the scrollbar options; it is not bound to the model, its initial state
     * is derived in the constructor from the two scrollbar keys, and it only controls whether
     * those two check boxes are shown.
     */
    private final LNCheckBox scrollbarsCheckBox = new LNCheckBox();
    /**
     * Master check box for the size options, unbound like scrollbarsCheckBox; its initial state
     * comes from the width and height flags.
     */
    private final LNCheckBox sizeCheckBox = new LNCheckBox();

    /**
     * Shared handler for the two unbound master check boxes, picked by event source; any other
     * source throws IllegalStateException.
     */
    private final ActionListener checkBoxListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == scrollbarsCheckBox) {
                setScrollbarsVisible(scrollbarsCheckBox.isSelected());
            } else if (e.getSource() == sizeCheckBox) {
                setSizeVisible(sizeCheckBox.isSelected());
            } else {
                throw new IllegalStateException("Forgot something?");
            }
        }
    };
    /**
     * Dispatches model changes by property name to the matching update method; a registered key
     * that matches no branch is ignored.
     */
    private final PropertyChangeListener propertyListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("keyShowWidth")) {
                updateWidthVisibility();
            } else if (evt.getPropertyName().equals("keyShowHight")) {
                updateHeightVisibility();
            } else if(evt.getPropertyName().equals("keyPanelLayoutType")) {
                // A layout type change alters both the wording and the availability of the
                // row/column options, so both updates run.
                updateColumnLabels();
                updateRowHeightOptions();
            } else if(evt.getPropertyName().equals("keyColumnWidthEditable")) {
                updateRowHeightOptions();
            } else if(evt.getPropertyName().equals("keyTitleType")) {
                updateTitleVisibility();
            } else if(evt.getPropertyName().equals("keyLookAndFeel")) {
                // Look and feel affects the title toggle and the true/false text rows, so both are
                // refreshed.
                updateTitleVisibility();
                updateRadioButtonVisibility();
            } else if(evt.getPropertyName().equals("keyComponentStateType")) {
                updateComponentStateVisibility();
            } else if(evt.getPropertyName().equals("keyAvailableComponentStateTypes")) {
                updateComponentStateTypes();
            }
        }
    };

    /**
     * Construction order matters: widgets are bound and fields such as titlePanel and
     * referenceField are assigned before buildLayout places them, and the update methods run only
     * after the layout exists so they act on placed components.
     */
    UIConfigurationGeneralPanel(final DOMUIContext uiContext, final DOMDPSectionModel sectionModel, final UIConfigurationPanelConfig panelConfig) {
        super(UIText.DE("Allgemein"), true);
        this.uiContext = uiContext;

        this.panelConfig = panelConfig;
        this.sectionModel = sectionModel;

        // Bound here, but its item list is only set further down once the available component
        // state types are read from the model.
        componentStateModel.setModelAndKey(sectionModel, "keyComponentStateType");

        this.togglableCheckBox.setModelAndKey(sectionModel, "keyTogglable");

        this.rowHeightEditableCheckBox.setModelAndKey(sectionModel, "keyColumnWidthEditable");

        this.dividerLocationSavableCheckBox.setModelAndKey(sectionModel, "keyDividerLocationSavable");

        this.horizontalScrollbarCheckBox.setModelAndKey(sectionModel, "keyHorizontalScrollbar");

        this.verticalScrollbarCheckBox.setModelAndKey(sectionModel, "keyVerticalScrollbar");

        // Combo model writing the chosen value to keyPanelLayoutType; the field is activated after
        // its model is in place.
        final PanelComboBoxModel layoutTypeModel = new PanelComboBoxModel(sectionModel, "keyPanelLayoutType");
        layoutTypeModel.setItemList(Arrays.asList(LayoutType.values()));
        layoutTypeField.setModel(layoutTypeModel);
        layoutTypeField.activate();

        this.columnModel = new ChildNodeListEditorModel(sectionModel);
        // The list editor may only show and edit existing child nodes, never change their number
        // or order.
        listEditor.setAddAndRemoveAvailable(false);
        listEditor.setMoveAvailable(false);
        listEditor.setModel(columnModel);
        
        bindRadioButtons(sectionModel);
        bindModels(sectionModel);

        // The three keys hold the title type, the individual title text and the title reference,
        // in that order.
        this.titlePanel = new IndividualTextPanel(uiContext, sectionModel, "keyTitleType", "keyIndividualTitle", "keyTitleReference");
        
        gotoFieldLink.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Reads the reference at click time rather than at construction, so the link
                // always follows the current model value.
                final AbstractDOMNode ref = (AbstractDOMNode) sectionModel.get("keyComponentStateReference");
                uiContext.navigateTo(new DOMNavigationPoint(ref.getElementID(), uiContext, false));
            }
        });
        
        // Unchecked cast: the model is expected to hold an EnumSet of ComponentStateType under
        // this key; the set is copied into a list for the combo model.
        @SuppressWarnings("unchecked") EnumSet<ComponentStateType> list = ((EnumSet<ComponentStateType>) sectionModel.get("keyAvailableComponentStateTypes"));
        componentStateModel.setItemList(Arrays.asList(list.toArray()));
        componentStateTypeField.setModel(componentStateModel);
        componentStateTypeField.activate();
        // The current DOM root must be an AbstractUIRootNode, otherwise the cast throws
        // ClassCastException; its variable root folder elements become the roots of the reference
        // tree.
        AbstractUIRootNode root = (AbstractUIRootNode) uiContext.getCurrentDOMSection().getCurrentDOMRoot();
        this.referenceField = new DOMTreeSelectionField(sectionModel, "keyComponentStateReference", new ReferenceValidator(sectionModel), root.getVariableRootFolderElements());
        lineWidthField.setModelAndKey(sectionModel, "keyLineWidth");
        // Each key listed here is routed into propertyListener, which decides by name what to
        // refresh.
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyPanelLayoutType", propertyListener);
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyColumnWidthEditable", propertyListener);
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyLookAndFeel", propertyListener);
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyColumnDimension", propertyListener);
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyMultiDim", propertyListener);
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyComponentStateType", propertyListener);
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyAvailableLookAndFeelTypes", propertyListener);
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyAvailableComponentStateTypes", propertyListener);
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyTitleType", propertyListener);
        // Reference changes only affect the navigation link, so they get their own listener.
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyComponentStateReference", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateReferenceLinkVisibility();
            }
        });
        
        
        // The master box starts checked if either scrollbar flag is set; for example horizontal
        // true and vertical false gives a checked box with both sub boxes shown, while two false
        // flags hide the sub boxes and leave the keys untouched.
        boolean scrollbarsChecked = horizontalScrollbarCheckBox.isSelected() || verticalScrollbarCheckBox.isSelected();
        scrollbarsCheckBox.setSelected(scrollbarsChecked);
        scrollbarsCheckBox.addActionListener(checkBoxListener);
        setScrollbarsVisible(scrollbarsChecked);
        
        // Same derivation for the size block: checked if width or height display is already on.
        boolean sizeChecked = widthCheckBox.isSelected() || heightCheckBox.isSelected();
        sizeCheckBox.setSelected(sizeChecked);
        sizeCheckBox.addActionListener(checkBoxListener);
        setSizeVisible(sizeChecked);
        
        // Text panels are filled before buildLayout so their containers already hold their editors
        // when placed in the grid.
        initTextPanels(uiContext);
        buildLayout();
        // Each update runs once here because the listeners only react to later changes;
        // updateSectionVisibility comes after updateColumnLabels, so the config flags have the
        // last word on the list editor and its label.
        updateWidthVisibility();
        updateHeightVisibility();
        updateRowHeightOptions();
        updateComponentStateVisibility();
        updateColumnLabels();
        updateRadioButtonVisibility();
        updateTitleVisibility();
        updateSectionVisibility();
        updateReferenceLinkVisibility();
    }

    @Override
    public void uiScaleContextChanged(final UIScaleContext scaleContext) {
        super.uiScaleContextChanged(scaleContext);
        scrollbarsCheckBox.setMinimumHeightLike(horizontalScrollbarCheckBox);
        
        sizeCheckBox.setMinimumHeightLike(widthField);
        widthCheckBox.setMinimumHeightLike(widthField);
        heightCheckBox.setMinimumHeightLike(heightField);
        final Dimension size = new Dimension(scaleContext.scaleValue(MAX_SIZE.width),
                scaleContext.scaleValue(MAX_SIZE.height));
        lineWidthField.setMaximumSize(size);
        widthField.setMaximumSize(size);
        heightField.setMaximumSize(size);
    }
    /**
     * Passes deactivation on to every field and panel that holds an active binding; textPanels
     * skips text panels that were never created.
     */
    public void deactivate() {
        layoutTypeField.deactivate();
        titlePanel.deactivate();
        textPanels.deactivate();
        referenceField.deactivate();
        componentStateTypeField.deactivate();
    }

    /**
     * Switches the text section on or off, creates the text panel if it is now needed and missing,
     * then re-runs the visibility updates; the caption and tooltip panels stay as they were built
     * in the constructor.
     */
    public void updatePanelConfig(final boolean panelForMenu) {
        panelConfig.showText(panelForMenu);
        initTextPanel(uiContext);
        updateWidthVisibility();
        updateHeightVisibility();
        updateRowHeightOptions();
        updateComponentStateVisibility();
        updateColumnLabels();
        updateRadioButtonVisibility();
        updateTitleVisibility();
        updateSectionVisibility();
    }
    
    /**
     * Caption and tooltip editors are built only when their sections are enabled; the radio button
     * text editor is always built, and updateRadioButtonVisibility decides when it is shown.
     */
    private void initTextPanels(final DOMUIContext uiContext) {
        if(panelConfig.isCaptionShown()) {
            final IndividualTextPanel individualCaptionPanel = new IndividualTextPanel(uiContext, sectionModel, "keyCaptionType", "keyIndividualCaption", "keyCaptionReference");
            // Each editor sits in cell 0,0 of its container with horizontal fill, and column 0
            // takes any spare width.
            final FormLayout layout = FormLayout.createEmbeddedDefault(captionPanel);
            layout.add(0, 0, individualCaptionPanel, FormAlignment.HORIZONTAL_FILL);
            layout.addColumnToFillIfSpaceAvailable(0);
            textPanels.setCaptionIndividualTextPanel(individualCaptionPanel);
        }

        if(panelConfig.isTooltipShown()) {
            final IndividualTextPanel individualTooltipPanel = new IndividualTextPanel(uiContext, sectionModel, "keyTooltip", "keyIndividualTooltip", "keyTooltipReference");
            final FormLayout layout = FormLayout.createEmbeddedDefault(tooltipPanel);
            layout.add(0, 0, individualTooltipPanel, FormAlignment.HORIZONTAL_FILL);
            layout.addColumnToFillIfSpaceAvailable(0);
            textPanels.setTooltipIndividualTextPanel(individualTooltipPanel);
        }

        final IndividualTextPanel individualRadioButtonTextPanel = new IndividualTextPanel(uiContext, sectionModel, "keyRadioButtonTextType", "keyRadioButtonIndividualText", "keyRadioButtonTextReference");
        final FormLayout layout = FormLayout.createEmbeddedDefault(radioButtonTextPanel);
        layout.add(0, 0, individualRadioButtonTextPanel, FormAlignment.HORIZONTAL_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        textPanels.setRadioButtonIndividualTextPanel(individualRadioButtonTextPanel);

        // The text editor has its own method because updatePanelConfig may need to create it
        // later.
        initTextPanel(uiContext);
    }
    /**
     * Creates the text editor at most once: it returns early if the text section is off or the
     * editor already exists, so repeated calls from updatePanelConfig do not add a second editor
     * to textPanel.
     */
    private void initTextPanel(final DOMUIContext uiContext) {
        if(!panelConfig.isTextShown()) {
            return;
        }
        if(textPanels.isTextIndividualTextPanelInitialized()) {
            return;
        }
        AbstractIndividualTextPanel individualTextPanel;
        // Label elements get a multi-line editor, all other elements a single text editor; the
        // choice follows the node current when the editor is created.
        if(sectionModel.getCurrentNode() instanceof LNLabelElement) {
        	individualTextPanel = new IndividualMultiLineTextPanel(uiContext, sectionModel, "keyTextType", "keyIndividualText", "keyTextReference");
        }
        else {
        	individualTextPanel = new IndividualTextPanelForTextElement(uiContext, sectionModel, "keyTextType", "keyIndividualText", "keyTextReference");
        }
        final FormLayout layout = FormLayout.createEmbeddedDefault(textPanel);
        layout.add(0, 0, individualTextPanel, FormAlignment.HORIZONTAL_FILL);
        layout.addColumnToFillIfSpaceAvailable(0);
        textPanels.setTextIndividualTextPanel(individualTextPanel);
    }


    /**
     * Each radio model writes its own alignment constant to the shared key, so selecting a button
     * stores that constant; one ButtonGroup per axis keeps a single button selected per direction.
     */
    private void bindRadioButtons(final DOMDPSectionModel sectionModel) {
        final PanelRadioButtonModel horizontalCenterModel =
                new PanelRadioButtonModel(sectionModel, "keyHorizontalAlignmentType",
                          HorizontalAlignment.CENTER);
        final PanelRadioButtonModel horizontalLeftModel =
                new PanelRadioButtonModel(sectionModel, "keyHorizontalAlignmentType",
                          HorizontalAlignment.LEFT);
        final PanelRadioButtonModel horizontalRightModel =
                new PanelRadioButtonModel(sectionModel, "keyHorizontalAlignmentType",
                          HorizontalAlignment.RIGHT);
        final PanelRadioButtonModel horizontalFillModel =
                new PanelRadioButtonModel(sectionModel, "keyHorizontalAlignmentType",
                          HorizontalAlignment.FILL);
        final PanelRadioButtonModel verticalCenterModel =
                new PanelRadioButtonModel(sectionModel, "keyVerticalAlignmentType",
                          VerticalAlignment.CENTER);
        final PanelRadioButtonModel verticalTopModel =
                new PanelRadioButtonModel(sectionModel, "keyVerticalAlignmentType",
                          VerticalAlignment.TOP);
        final PanelRadioButtonModel verticalBottomModel =
                new PanelRadioButtonModel(sectionModel, "keyVerticalAlignmentType",
                          VerticalAlignment.BOTTOM);
        final PanelRadioButtonModel verticalFillModel =
                new PanelRadioButtonModel(sectionModel, "keyVerticalAlignmentType",
                          VerticalAlignment.FILL);

        verticalFillRadio.setModel(verticalFillModel);
        verticalTopRadio.setModel(verticalTopModel);
        verticalBottomRadio.setModel(verticalBottomModel);
        verticalCenterRadio.setModel(verticalCenterModel);
        horizontalFillRadio.setModel(horizontalFillModel);
        horizontalLeftRadio.setModel(horizontalLeftModel);
        horizontalRightRadio.setModel(horizontalRightModel);
        horizontalCenterRadio.setModel(horizontalCenterModel);

        final ButtonGroup horizontalGroup = new ButtonGroup();
        final ButtonGroup verticalGroup = new ButtonGroup();
        horizontalGroup.add(horizontalFillRadio);
        horizontalGroup.add(horizontalLeftRadio);
        horizontalGroup.add(horizontalRightRadio);
        horizontalGroup.add(horizontalCenterRadio);

        verticalGroup.add(verticalFillRadio);
        verticalGroup.add(verticalTopRadio);
        verticalGroup.add(verticalBottomRadio);
        verticalGroup.add(verticalCenterRadio);
    }
    /**
     * Binds the width and height toggles and values, and registers propertyListener so toggling a
     * flag shows or hides the matching number field.
     */
    private void bindModels(final DOMDPSectionModel sectionModel) {
        widthCheckBox.setModelAndKey(sectionModel, "keyShowWidth");
        heightCheckBox.setModelAndKey(sectionModel, "keyShowHight");
        widthField.setModelAndKey(sectionModel, "keyWidth");
        heightField.setModelAndKey(sectionModel, "keyHight");
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyShowWidth", propertyListener);
        sectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyShowHight", propertyListener);
    }
    private void updateWidthVisibility() {
        // The unboxing throws NullPointerException if the model holds no value for the key.
        boolean visible = (Boolean) sectionModel.get("keyShowWidth");
        widthField.setVisible(visible);
    }
    private void updateHeightVisibility() {
        boolean visible = (Boolean) sectionModel.get("keyShowHight");
        heightField.setVisible(visible);
    }
    /**
     * Fills this form with a single options panel whose grid uses column 0 for captions and column
     * 1 for controls; add takes column first, then row.
     */
    private void buildLayout() {
        final InnerFormPanel optionsPanel = new InnerFormPanel();
        final FormLayout optionsLayout = FormLayout.createEmbeddedDefault(optionsPanel);
        addColToFillIfSpaceAvailable(0);
        add(0, 0, optionsPanel, FormAlignment.HORIZONTAL_FILL);

        // nested panel for the row height options in the "arrangement" entry
        FormLayout nestedLayout = FormLayout.createEmbeddedDefault(rowOptionsPanel);
        // Rows of the arrangement block: layout type, editable row heights or column widths, then
        // saving of changed sizes.
        nestedLayout.add(0, 0, layoutTypeField);
        nestedLayout.add(0, 1, rowHeightEditableCheckBox);
        nestedLayout.add(0, 2, dividerLocationSavableCheckBox);
        nestedLayout.setVerticalGapBefore(dividerLocationSavableCheckBox, FormGap.MINOR_GAP);
        
        // Layout for the optionsPanel
        optionsLayout.add(0, 0, arrangementLabel, FormAlignment.LABEL_WEST);
        optionsLayout.add(1, 0, rowOptionsPanel, FormAlignment.BOTH_FILL);
        optionsLayout.add(0, 1, listEditorLabel, FormAlignment.LABEL_WEST);
        optionsLayout.add(1, 1, listEditor, FormAlignment.BOTH_FILL);

        // The master scrollbar box sits in column 0, with the horizontal and vertical options
        // stacked to its right.
        final FormLayout scrollbarsLayout = FormLayout.createEmbeddedDefault(scrollbarsPanel);
        scrollbarsLayout.add(0, 0, scrollbarsCheckBox);
        scrollbarsLayout.add(1, 0, horizontalScrollbarCheckBox);
        scrollbarsLayout.add(1, 1, verticalScrollbarCheckBox);
        optionsLayout.add(0, 2, scrollbarsLabel, FormAlignment.LABEL_WEST);
        optionsLayout.add(1, 2, scrollbarsPanel, FormAlignment.BOTH_FILL);
        
        optionsLayout.add(0, 3, LNLabel.createCaption(UIText.DE("Ausrichtung:")), FormAlignment.LABEL_WEST);
        final InnerFormPanel ausrichtungPanel = new InnerFormPanel();
        nestedLayout = FormLayout.createEmbeddedDefault(ausrichtungPanel);
        nestedLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Horizontal:")), FormAlignment.LABEL_WEST);
        nestedLayout.add(1, 0, horizontalFillRadio);
        nestedLayout.add(2, 0, horizontalLeftRadio);
        nestedLayout.add(3, 0, horizontalCenterRadio);
        nestedLayout.add(4, 0, horizontalRightRadio);
        nestedLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Vertikal:")), FormAlignment.LABEL_WEST);
        nestedLayout.add(1, 1, verticalFillRadio);
        nestedLayout.add(2, 1, verticalTopRadio);
        nestedLayout.add(3, 1, verticalCenterRadio);
        nestedLayout.add(4, 1, verticalBottomRadio);
        // The alignment grid spans two columns and one row of the options grid.
        optionsLayout.add(1, 3, 2, 1, ausrichtungPanel);
        
        // Size row: master box in column 0, then width and height each as a check box followed by
        // its number field.
        optionsLayout.add(0, 4, LNLabel.createCaption(UIText.DE("Größe:")), FormAlignment.NORTHWEST);
        final InnerFormPanel sizePanel = new InnerFormPanel();
        nestedLayout = FormLayout.createEmbeddedDefault(sizePanel);
        nestedLayout.add(0, 0, sizeCheckBox);
        nestedLayout.add(1, 0, widthCheckBox);
        nestedLayout.add(2, 0, widthField);
        nestedLayout.add(1, 1, heightCheckBox);
        nestedLayout.add(2, 1, heightField);
        nestedLayout.setVerticalGapBefore(heightField, FormGap.MINOR_GAP);
        optionsLayout.add(1, 4, sizePanel);
        
        optionsLayout.add(0, 5, lineWidthLabel, FormAlignment.LABEL_WEST);
        optionsLayout.add(1, 5, lineWidthField);
        
        // Title editor with the collapsible-content option beneath it; the editor's cell takes
        // spare width and height.
        final FormLayout titlePanelLayout = FormLayout.createEmbeddedDefault(titleBlockPanel);
        titlePanelLayout.add(0, 0, titlePanel, FormAlignment.BOTH_FILL);
        titlePanelLayout.add(0, 1, togglableCheckBox);
        titlePanelLayout.addColumnToFillIfSpaceAvailable(0);
        titlePanelLayout.addRowToFillIfSpaceAvailable(0);
        optionsLayout.add(0, 9, titleLabel, FormAlignment.NORTHWEST);
        optionsLayout.add(1, 9, titleBlockPanel, FormLayout.BOTH_FILL);
        
        optionsLayout.add(0, 10, captionLabel, FormAlignment.NORTHWEST);
        optionsLayout.add(1, 10, captionPanel, FormAlignment.BOTH_FILL);

        optionsLayout.add(0, 11, tooltipLabel, FormAlignment.NORTHWEST);
        optionsLayout.add(1, 11, tooltipPanel, FormAlignment.BOTH_FILL);
        
        // The text editor goes in the true row and the radio button text editor in the false row;
        // when radio buttons are not used, the true/false captions and the false row are hidden
        // and only the text editor stays visible.
        final FormLayout booleanTextPanelLayout = FormLayout.createEmbeddedDefault(booleanTextPanel);
        booleanTextPanelLayout.add(0, 0, trueLabel, FormAlignment.NORTHWEST);
        booleanTextPanelLayout.add(1, 0, textPanel, FormAlignment.BOTH_FILL);
        booleanTextPanelLayout.add(0, 1, falseLabel, FormAlignment.NORTHWEST);
        booleanTextPanelLayout.add(1, 1, radioButtonTextPanel, FormAlignment.BOTH_FILL);
        booleanTextPanelLayout.addColumnToFillIfSpaceAvailable(1);
        optionsLayout.add(0, 12, textLabel, FormAlignment.NORTHWEST);
        optionsLayout.add(1, 12, booleanTextPanel, FormAlignment.HORIZONTAL_FILL);
        
        final FormLayout referencePanelLayout = FormLayout.createEmbeddedDefault(referencePanel);
        referencePanelLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Feld:")), FormAlignment.BOTH_FILL);
        referencePanelLayout.add(1, 0, referenceField);
        referencePanelLayout.add(2, 0, gotoFieldLink);
        
        // The state type combo spans two columns; the reference row below is shown only for the
        // Reference state type.
        final FormLayout componentStateLayout = FormLayout.createEmbeddedDefault(componentStatePanel);
        componentStateLayout.add(0, 0, 2, 1, componentStateTypeField);
        componentStateLayout.add(0, 1, referencePanel);
        optionsLayout.add(0, 13, componentStateLabel, FormAlignment.NORTHWEST);
        optionsLayout.add(1, 13, componentStatePanel, FormAlignment.BOTH_FILL);
        
        // Column 1 takes spare width so controls stretch while captions keep their size.
        optionsLayout.addColumnToFillIfSpaceAvailable(1);
    }
    /**
     * Shows the reference row only when the component state type is Reference; a null type would
     * throw NullPointerException on the equals call.
     */
    private void updateComponentStateVisibility() {
        if(sectionModel.get("keyComponentStateType").equals(ComponentStateType.Reference)) {
            referencePanel.setVisible(true);
        } else {
            referencePanel.setVisible(false);
        }
    }
    /**
     * The toggle is shown only for the BorderAndColorGradient look and feel with a title type
     * other than NoTitle; every other combination hides it.
     */
    private void updateTitleVisibility() {
        // title displayed via title bar
        if(sectionModel.get("keyLookAndFeel") == LookAndFeelType.BorderAndColorGradient && sectionModel.get("keyTitleType") != TitleType.NoTitle) {
            togglableCheckBox.setVisible(true);
        } else {
            togglableCheckBox.setVisible(false);
        }
    }
    /**
     * Hides the list editor, its label and the editable check box for the Tabs layout; Vertical
     * gets row wording, every other layout type, Tabs included, gets column wording.
     */
    private void updateColumnLabels() {
        listEditorLabel.setVisible(isNotTabLayout());
        listEditor.setVisible(isNotTabLayout());
        rowHeightEditableCheckBox.setVisible(isNotTabLayout());
        
        if(sectionModel.get("keyPanelLayoutType") == LayoutType.Vertical) {
            columnModel.setColumnLabel(UIText.DE("Zeile"));
            rowHeightEditableCheckBox.setText(UIText.DE("Benutzer kann Zeilenhöhen ändern"));
            dividerLocationSavableCheckBox.setText(UIText.DE("Geänderte Zeilenhöhen speichern"));
        } else {
            columnModel.setColumnLabel(UIText.DE("Spalte"));
            rowHeightEditableCheckBox.setText(UIText.DE("Benutzer kann Spaltenbreiten ändern"));
            dividerLocationSavableCheckBox.setText(UIText.DE("Geänderte Spaltenbreiten speichern"));
        }
    }
    /**
     * The save option is shown only when the layout is not Tabs and sizes are user editable.
     */
    private void updateRowHeightOptions() {
        dividerLocationSavableCheckBox.setVisible(isNotTabLayout() && (Boolean) sectionModel.get("keyColumnWidthEditable"));
        
        // scrollbars are only offered while the column widths are not editable
        final boolean scrollbarsVisible = panelConfig.isArrangementShown()
                && isNotTabLayout() && !(Boolean) sectionModel.get("keyColumnWidthEditable");
        
        // When scrollbars are not offered the master box is cleared and
        // setScrollbarsVisible(false) resets both scrollbar keys; for example switching
        // keyColumnWidthEditable to true sets both scrollbar flags back to false.
        scrollbarsLabel.setVisible(scrollbarsVisible);
        scrollbarsCheckBox.setVisible(scrollbarsVisible);
        if(!scrollbarsVisible) {
            scrollbarsCheckBox.setSelected(false);
        }
        // Even when scrollbars are offered, the sub boxes show only if the master box is checked.
        setScrollbarsVisible(scrollbarsVisible && scrollbarsCheckBox.isSelected());
    }
    
    /**
     * A null layout type counts as not Tabs, so the Tabs-only hiding applies just to
     * LayoutType.Tabs.
     */
    private boolean isNotTabLayout() {
        final LayoutType layoutType = (LayoutType) sectionModel.get("keyPanelLayoutType"); 
        return layoutType != LayoutType.Tabs;
    }
    
    /**
     * Sets each section's caption and content from the config flags alone; model values are not
     * consulted here.
     */
    private void updateSectionVisibility() {
        arrangementLabel.setVisible(panelConfig.isArrangementShown());
        rowOptionsPanel.setVisible(panelConfig.isArrangementShown());
        listEditorLabel.setVisible(panelConfig.isArrangementShown());
        listEditor.setVisible(panelConfig.isArrangementShown());
        scrollbarsPanel.setVisible(panelConfig.isArrangementShown());
        textLabel.setVisible(panelConfig.isTextShown());
        textPanel.setVisible(panelConfig.isTextShown());
        titleLabel.setVisible(panelConfig.isTitleShown());
        titleBlockPanel.setVisible(panelConfig.isTitleShown());
        captionLabel.setVisible(panelConfig.isCaptionShown());
        captionPanel.setVisible(panelConfig.isCaptionShown());
        tooltipLabel.setVisible(panelConfig.isTooltipShown());
        tooltipPanel.setVisible(panelConfig.isTooltipShown());
        componentStateLabel.setVisible(panelConfig.isComponentStateShown());
        componentStatePanel.setVisible(panelConfig.isComponentStateShown());
        lineWidthLabel.setVisible(panelConfig.isLineWidthShown());
        lineWidthField.setVisible(panelConfig.isLineWidthShown());
    }
    
    /**
     * Ties the navigation link to the presence of a reference, which gotoFieldLink's handler
     * depends on.
     */
    private void updateReferenceLinkVisibility() {
        gotoFieldLink.setVisible(sectionModel.get("keyComponentStateReference") != null);
    }
    
    /**
     * The true/false captions and the false-text row appear together or not at all.
     */
    private void updateRadioButtonVisibility() {
        boolean visible = shouldShowRadioButtons();
        trueLabel.setVisible(visible);
        falseLabel.setVisible(visible);
        radioButtonTextPanel.setVisible(visible);
    }
    
    /**
     * True only for a horizontal or vertical radio button look and feel on a field whose base data
     * type is Bool; the data type builder is read unconditionally, so it must not be null.
     */
    private boolean shouldShowRadioButtons() {
        LookAndFeelType lookAndFeel = (LookAndFeelType) sectionModel.get("keyLookAndFeel");
        DataTypeBuilder model = (DataTypeBuilder) sectionModel.get("keyDataTypeCategory");
        boolean modeSupported = lookAndFeel == LookAndFeelType.RadioButtonHorizontal
                || lookAndFeel == LookAndFeelType.RadioButtonVertical;
        return modeSupported && Util.equals(model.getDataType().getBaseDataType(), Bool.TYPE);
    }
    
    /**
     * Replaces the combo's choices when the model's set of available component state types
     * changes.
     */
    private void updateComponentStateTypes() {
        @SuppressWarnings("unchecked") EnumSet<ComponentStateType> list = ((EnumSet<ComponentStateType>) sectionModel.get("keyAvailableComponentStateTypes"));
        componentStateModel.setItemList(list.toArray());
    }
    /**
     * Hiding the scrollbar options also clears both flags, so options that cannot be seen do not
     * stay switched on in the model.
     */
    private void setScrollbarsVisible(boolean visible) {
        horizontalScrollbarCheckBox.setVisible(visible);
        verticalScrollbarCheckBox.setVisible(visible);
        
        if(!visible) {
            resetBooleanKey("keyHorizontalScrollbar");
            resetBooleanKey("keyVerticalScrollbar");
        }
    }
    
    /**
     * Hiding the size options clears both display flags; if the model reports the change,
     * propertyListener then hides the width and height fields as well.
     */
    private void setSizeVisible(boolean visible) {
        widthCheckBox.setVisible(visible);
        heightCheckBox.setVisible(visible);
        
        if(!visible) {
            resetBooleanKey("keyShowWidth");
            resetBooleanKey("keyShowHight");
        }
    }
    
    /**
     * Writes false only when the flag is currently true, which avoids a redundant model write; a
     * null value throws NullPointerException on unboxing.
     */
    private void resetBooleanKey(String key) {
        final boolean isChecked = (Boolean) sectionModel.get(key);
        if(isChecked) {
            sectionModel.set(key, false);
        }
    }
    
    /**
     * Checks a reference selection: the current node may not refer to itself; inside a Script only
     * a field value whose static data type yields UnicodeData is accepted; elsewhere only a
     * concept of type SINGLE_LINE_TEXT, so a concept of any other data type is rejected.
     */
    private static class ReferenceValidator extends DOMTreeSelectionField.AbstractValidator {
        private final DOMDPSectionModel sectionModel;
        
        private ReferenceValidator(final DOMDPSectionModel sectionModel) {
            this.sectionModel = sectionModel;
        }
        
        /**
         * Throws SelectionException with a user message for every rejected selection and returns
         * normally otherwise.
         */
        @Override
        public void validateSelection(final TreeSelectionFieldTreePath path) throws SelectionException {
            final Object selectedElement = path.getTreePath().getLastPathComponent();
            if(sectionModel.getCurrentNode().equals(selectedElement)) {
                throw new SelectionException(UIText.DE("Das Eingabefeld darf sich nicht auf sich selbst beziehen!"));
            }
            
            // Assumes every selectable tree element is an AbstractDOMNode; the cast fails
            // otherwise.
            final AbstractDOMRootNode domRoot = ((AbstractDOMNode)selectedElement).getDOMRootNode();
            
            // Script elements are decided entirely in this branch and never reach the concept
            // check below.
            if(domRoot instanceof Script) {
                if(selectedElement instanceof FieldValueElement && ((FieldValueElement)selectedElement).getStaticDataType().NIL() instanceof UnicodeData) {
                    return;
                }
                throw new SelectionException(UIText.DE("Bitte wählen Sie ein Feld der Kategorie 'Text'!"));
            }
            
            if(!(selectedElement instanceof ConceptElement && ((ConceptElement) selectedElement).getDataType() == DataType.SINGLE_LINE_TEXT)) {
                throw new SelectionException(UIText.DE("Bitte wählen Sie ein Feld der Kategorie 'Text'!"));
            }
        }
    }
    
    /**
     * Holds the individual text editors built so far; caption and tooltip stay null when their
     * sections were off, and the text editor stays null until initTextPanel creates it.
     */
    private class TextPanelHolder {
        private IndividualTextPanel captionPanel;
        private IndividualTextPanel tooltipPanel;
        private AbstractIndividualTextPanel textPanel;
        private IndividualTextPanel radioButtonTextPanel;
        
        /**
         * Deactivates only the editors that exist, so null slots are skipped.
         */
        public void deactivate() {
            if(captionPanel != null) {
                captionPanel.deactivate();
            }
            if(tooltipPanel != null) {
                tooltipPanel.deactivate();
            }
            if(textPanel != null) {
                textPanel.deactivate();
            }
            if(radioButtonTextPanel != null) {
                radioButtonTextPanel.deactivate();
            }
        }
        
        public void setTextIndividualTextPanel(final AbstractIndividualTextPanel textPanel) {
            this.textPanel = textPanel;
        }
        public void setRadioButtonIndividualTextPanel(final IndividualTextPanel radioButtonTextPanel) {
            this.radioButtonTextPanel = radioButtonTextPanel;
        }
        public void setTooltipIndividualTextPanel(final IndividualTextPanel tooltipPanel) {
            this.tooltipPanel = tooltipPanel;
        }
        public void setCaptionIndividualTextPanel(final IndividualTextPanel captionPanel) {
            this.captionPanel = captionPanel;
        }
        /**
         * Lets initTextPanel tell whether the text editor already exists, so it is created at most
         * once.
         */
        public boolean isTextIndividualTextPanelInitialized() {
            return textPanel != null;
        }
    }
}
