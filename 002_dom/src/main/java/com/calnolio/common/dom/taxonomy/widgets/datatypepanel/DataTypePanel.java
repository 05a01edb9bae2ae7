/*
 * Builds the data-type section of a concept element's detail form and keeps each widget's
 * visibility and editability in step with a shared ConceptElementPanelModel. The constructor binds
 * every control to a model key, builds the layout and then registers one listener on many keys.
 * Any later change to those keys, and any call to setUsable, runs refreshState, which reads the
 * field type, data type and custom-configuration flag. refreshState decides which caption,
 * override checkbox and chooser to show, partly by walking up from the selected DOM node.
 * SelectableContainer rows are handled through the SelectableContainerManager, which is committed
 * inside the same refresh.
 */
package com.calnolio.common.dom.taxonomy.widgets.datatypepanel;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.EnumRootElement;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.sections.conceptelement.ConceptElementPanelModel;
import com.calnolio.common.dom.taxonomy.widgets.DataTypeTreeSelectionField;
import com.calnolio.common.dom.taxonomy.widgets.FormulaPanel;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.panelwidgets.PanelNaturalFormattedNumberField;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.RowFormatChooser;
import com.calnolio.lisa.widgets.SymbolChooser;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.PreferredSizePopupSizeController;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.field.NaturalFormattedNumberField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.scroll.LNScrollPane;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

public class DataTypePanel extends InnerFormPanel implements Usable {
    private static final long serialVersionUID = 3911294669785784288L;
    /**
     * Explains how the sum row works; it is shown only for sum field types.
     */
    private final LNLabel sumRowLabel = LNLabel.createCaption((Data) UIText.DE("Der Wert der Summenzeile ist die Summe aller vorherigen zu aggregierenden Felder desselben Datentyps."));
    private final PanelCheckBox subSumCheckBox;
    private final LNLabel symbolLabel;
    private final PanelCheckBox symbolCheckBox;
    private SymbolChooser symbolChooser;
    private final LNLabel formatLabel;
    private final PanelCheckBox formatCheckBox;
    private ListSelectionField formatChooser;
    private final LNLabel dataTypeLabel;
    private final PanelCheckBox dataTypeCheckBox;
    private DataTypeTreeSelectionField dataTypeField;
    private final LNLabel decimalsLabel;
    private PanelNaturalFormattedNumberField decimalsField;
    private final LNLabel enumLabel;
    private TreeSelectionField enumField;
    private final LNHyperlink enumLink;
    private final FormulaPanel formulaPanel;
    private final PanelCheckBox customConfigCheckBox;
    private final PanelCheckBox highlightCheckBox;
    private final ConceptElementPanelModel model;
    /**
     * Owns the SelectableContainer rows; it is given this panel so each row can read
     * getSelectedNode and isUsable back from it.
     */
    private final SelectableContainerManager containerManager;
    private final DOMUIContext uiContext;
    private final DOMGUIController.Mode mode;
    /**
     * Panel-wide editability flag, combined with each widget's own rule in refreshState; it starts
     * true.
     */
    private boolean usable;

    public DataTypePanel(DOMUIContext uiContext, ConceptElementPanelModel model, DOMGUIController.Mode mode, DOMGUIController.Options options) {
        this.subSumCheckBox = new PanelCheckBox((Data) UIText.DE("Summe nur ab der vorherigen Summenzeile berechnen"));
        this.symbolLabel = LNLabel.createCaption((Data) UIText.DE("Symbol:"));
        this.symbolCheckBox = new PanelCheckBox((Data) UIText.DE("Symbol:"));
        this.formatLabel = LNLabel.createCaption((Data) UIText.DE("Formatierung:"));
        this.formatCheckBox = new PanelCheckBox((Data) UIText.DE("Formatierung:"));
        this.dataTypeLabel = LNLabel.createCaption((Data) UIText.DE("Datentyp:"));
        this.dataTypeCheckBox = new PanelCheckBox((Data) UIText.DE("Datentyp:"));
        this.decimalsLabel = LNLabel.createCaption((Data) UIText.DE("Nachkommastellen:"));
        this.enumLabel = LNLabel.createCaption((Data) UIText.DE("Aufzählung:"));
        this.enumLink = new LNHyperlink((Data)UIText.DE("Gehe zu Aufzählung"));
        this.customConfigCheckBox = new PanelCheckBox((Data) UIText.DE("Konfiguration individuell festlegen"));
        this.highlightCheckBox = new PanelCheckBox((Data)UIText.DE("Wert hervorheben"));
        this.usable = true;
        this.model = model;
        this.uiContext = uiContext;
        this.mode = mode;
        this.containerManager = new SelectableContainerManager(this);
        this.subSumCheckBox.setModelAndKey(model, "keySubSum");
        this.subSumCheckBox.setFonts(LookAndFeel.FONT_STANDARD, LookAndFeel.FONT_STANDARD_BOLD);
        this.symbolCheckBox.setModelAndKey(model, "keyCustomSymbol");
        this.symbolChooser = new SymbolChooser((byte)3, model, "keyIconId");
        this.formatCheckBox.setModelAndKey(model, "keyCustomFormat");
        this.formatChooser = new RowFormatChooser(model, "keyFormatId");
        this.formatChooser.setPopupSizeController(new PreferredSizePopupSizeController(this.formatChooser));
        this.dataTypeCheckBox.setModelAndKey(model, "keyCustomDataType");
        // One tree field writes both the data type and the field type keys; the listener reacts to
        // either key changing. The field is activated here and deactivated again in kill.
        this.dataTypeField = new DataTypeTreeSelectionField(uiContext, model, "keyDataType", "keyFieldType");
        this.dataTypeField.activate();
        // The model value is limited to the range 0 to 10 decimals.
        this.decimalsField = new PanelNaturalFormattedNumberField(NaturalFormattedNumberField.WIDTH_VERY_SMALL_NUMBER_FIELD, 0.0, 10.0);
        this.decimalsField.setModelAndKey(model, "keyDecimals");
        this.highlightCheckBox.setText((Data)UIText.DE("Wert hervorheben"));
        this.highlightCheckBox.setModelAndKey(model, "keyHighlightFormulaResult");
        // The enum tree is rooted at the EnumRootElement child of the section's current DOM root,
        // so only that subtree can be browsed.
        AbstractDOMRootNode currentDOMRoot = uiContext.getCurrentDOMSection().getCurrentDOMRoot();
        this.enumField = new DOMTreeSelectionField(model, "keySelectionFromEnum", new DOMTreeSelectionField.AbstractValidator() {
            @Override
            public void validateSelection(TreeSelectionFieldTreePath treeSelectionFieldTreePath) throws SelectionException {
                // Only the leaf of the chosen path counts; choosing a grouping node above an enum
                // is rejected with a SelectionException.
                Object lastPathComponent = treeSelectionFieldTreePath.getTreePath().getLastPathComponent();
                try {
                    if (!(lastPathComponent instanceof EnumElement)) {
                        throw new SelectionException((Data)UIText.DE("Bitte wählen Sie eine Aufzählung aus!"));
                    }
                } catch (SelectionException e) { throw rethrow(e); }

            }


            private static SelectionException rethrow(SelectionException x) {
                return x;
            }
        }, currentDOMRoot.getChildByClassType(EnumRootElement.class));

        // Navigates to the enum currently stored in the model; nothing happens while no enum is
        // selected.
        this.enumLink.addActionListener((e) -> {
            EnumElement relatedEnum = (EnumElement)model.get("keySelectionFromEnum");
            if(relatedEnum != null) {
                uiContext.navigateTo(new DOMNavigationPoint(relatedEnum.getElementID(), uiContext));
            }
        });
        // This comes before refreshDetailOutline, which looks up the drill-down container and sets
        // its items on a selection field that SelectableContainer creates in bind.
        this.containerManager.applyModel(model);
        this.refreshDetailOutline(options);
        this.customConfigCheckBox.setModelAndKey(model, "keyCustomConfiguration");
        this.customConfigCheckBox.setFonts(LookAndFeel.FONT_STANDARD, LookAndFeel.FONT_STANDARD_BOLD);
        // The formula panel gets the multi-dimension list as read from the model at construction
        // time.
        this.formulaPanel = new FormulaPanel(uiContext, model, UIText.DE("Formel:"), "keyFormula", "keyVariableHolder", (List)model.get("keyMultiDimension"), mode);
        // The layout needs every widget, including the formula panel, to exist first. Listeners
        // are bound last so that no refresh runs on a partly built panel.
        this.buildLayout();
        this.bindListeners(model, options);
    }

    /**
     * Releases the selection fields that were activated and resets the container rows; it is meant
     * for when the panel is discarded.
     */
    public void kill() {
        this.dataTypeField.deactivate();
        this.formatChooser.deactivate();
        this.enumField.deactivate();
        this.containerManager.reset();
    }

    @Override
    public void setUsable(boolean usable) {
        this.usable = usable;
        this.refreshState();
    }

    @Override
    public boolean isUsable() {
        return this.usable;
    }

    private void buildLayout() {
        InnerFormPanel northPanel = new InnerFormPanel();
        FormLayout northLayout = FormLayout.createEmbeddedDefault(northPanel);
        // A single counter hands out rows to the caption and sum rows, the three addRow rows, the
        // decimals/enum row, the highlight row, the container rows and the custom-configuration
        // checkbox, so inserting a row shifts all rows below it.
        SequenceCounter rowCounter = SequenceCounter.create(0);
        northLayout.add(0, rowCounter.current(), 4, 1, sumRowLabel);
        northLayout.add(0, rowCounter.next(), 4, 1, subSumCheckBox);
        this.addRow(northLayout, symbolLabel, symbolCheckBox, symbolChooser, rowCounter);
        this.addRow(northLayout, formatLabel, formatCheckBox, formatChooser, rowCounter);
        this.addRow(northLayout, dataTypeLabel, dataTypeCheckBox, dataTypeField, rowCounter);
        InnerFormPanel decimalsPanel = new InnerFormPanel();
        HorizontalFormFlowLayout decimalsLayout = HorizontalFormFlowLayout.createEmbeddedDefault(decimalsPanel);
        decimalsLayout.addColumn(decimalsLabel);
        decimalsLayout.addColumn(decimalsField);
        decimalsLayout.addColumn(enumLabel);
        decimalsLayout.addColumn(enumField);
        decimalsLayout.addColumn(enumLink);
        // Decimals and enum controls share one horizontal row, and refreshState hides whichever of
        // them the data type does not offer.
        northLayout.add(1, rowCounter.next(), 2, 1, decimalsPanel);
        northLayout.add(1, rowCounter.next(), 2, 1, this.highlightCheckBox);
        this.containerManager.layoutContainers(northLayout, rowCounter);
        northLayout.add(0, rowCounter.next(), 2, 1, this.customConfigCheckBox);
        FormLayout formLayout = FormLayout.createEmbeddedDefault(this);
        InnerFormPanel innerPanel = InnerFormPanel.createWithHorizontalEmbeddedDefault(new Component[0]);
        // Turning off viewport width tracking lets a form wider than the view scroll sideways
        // instead of being squeezed.
        innerPanel.setScrollableTracksViewPortWidth(false);
        LNScrollPane innerScrollPane = LNScrollPane.createForInnerFormPanel(innerPanel);
        FormLayout l = FormLayout.createEmbeddedDefault(innerPanel);
        l.add(0, 0, northPanel, FormAlignment.BOTH_FILL);
        l.add(0, 1, this.formulaPanel, FormLayout.BOTH_FILL);
        formLayout.add(0, 0, innerScrollPane, FormAlignment.BOTH_FILL);
        // Only the scroll pane grows with the panel, so extra space goes to the scrollable form.
        formLayout.addRowToFillIfSpaceAvailable(innerScrollPane);
        formLayout.addColumnToFillIfSpaceAvailable(innerScrollPane);
    }

    /**
     * The label and the override checkbox are placed in the same cell. refreshState shows at most
     * one of them: for example, with custom configuration on and a synchronized property the
     * checkbox shows and the label is hidden.
     */
    private void addRow(FormLayout northLayout, LNLabel label, PanelCheckBox checkBox, SelectionField field, SequenceCounter rowCounter) {
        northLayout.add(0, rowCounter.next(), label, FormAlignment.LABEL_WEST);
        northLayout.add(0, rowCounter.current(), checkBox, FormAlignment.LABEL_WEST);
        northLayout.add(1, rowCounter.current(), 2, 1, field);
    }

    /**
     * The model must hold a non-null Boolean for the custom-configuration key and a non-null field
     * type, since both are unboxed or dereferenced below. The data type may be null, which
     * isHighlightAllowed checks for.
     */
    private void refreshState() {
        boolean customConfig = ((Boolean)this.model.get("keyCustomConfiguration")).booleanValue();
        boolean hasConceptElement = this.hasConceptElement();
        DataType dataType = (DataType)this.model.get("keyDataType");
        FieldType fieldType = (FieldType)this.model.get("keyFieldType");
        this.updateSumVisibility(fieldType);
        this.updateSymbolAndFormat(customConfig, fieldType);
        this.updateDataTypeControls(customConfig, hasConceptElement, fieldType);
        this.updateDecimalsControls(customConfig, hasConceptElement, dataType, fieldType);
        this.updateEnumControls(customConfig, hasConceptElement, dataType, fieldType);
        this.updateEnumLink(dataType);
        // Commits the container rows between the built-in rows and the formula panel; the rest of
        // this method does not depend on it.
        this.containerManager.commit();
        this.updateFormulaVisibility(fieldType);
        this.customConfigCheckBox.setVisible(hasConceptElement);
        this.customConfigCheckBox.setUsable(this.usable);
        this.highlightCheckBox.setVisible(this.isHighlightAllowed(dataType, fieldType));
        this.highlightCheckBox.setUsable(this.isHighlightAllowed(dataType, fieldType) && this.usable);
    }

    /**
     * The drill-down choices depend on the options and the current data type, so this is rerun
     * whenever the data type changes.
     */
    private void refreshDetailOutline(DOMGUIController.Options options) {
        DataType dataType = (DataType)this.model.get("keyDataType");
        this.containerManager.getContainer("keyCustomDetailDrillDown").setItems(DetailOutlineEnum.values(options, dataType));
    }

    /**
     * Sum controls show only for sum field types, but their editability follows only the panel
     * flag.
     */
    private void updateSumVisibility(FieldType fieldType) {
        this.sumRowLabel.setVisible(fieldType.isSum());
        this.subSumCheckBox.setVisible(fieldType.isSum());
        this.subSumCheckBox.setUsable(this.usable);
    }

    private void updateFormulaVisibility(FieldType fieldType) {
        this.formulaPanel.setVisible(fieldType.isFormula());
        this.formulaPanel.setUsable(this.usable);
    }

    private void updateEnumControls(boolean customConfig, boolean hasConceptElement, DataType dataType, FieldType fieldType) {
        boolean hasEnumProperty = this.hasEnumProperty(dataType);
        this.enumLabel.setVisible(hasEnumProperty);
        this.enumField.setVisible(hasEnumProperty);
        // Example: with the panel usable and a non-reference field, the enum is editable if no
        // concept element is above the selection; otherwise it needs custom configuration and the
        // data-type checkbox ticked. The enum shares the data-type override rather than having its
        // own.
        this.enumField.setUsable(this.usable && !fieldType.isReference() && (!hasConceptElement || customConfig && this.dataTypeCheckBox.isSelected()));
    }

    private void updateEnumLink(DataType dataType) {
        boolean hasEnumProperty = this.hasEnumProperty(dataType);
        // The link shows only in a DP section, for a data type that offers an enum and once an
        // enum is selected; the keySelectionFromEnum listener refreshes it.
        boolean visible = this.mode.isDPSection() && hasEnumProperty && this.model.get("keySelectionFromEnum") != null;
        this.enumLink.setVisible(visible);
    }

    private void updateDecimalsControls(boolean customConfig, boolean hasConceptElement, DataType dataType, FieldType fieldType) {
        boolean hasDecimals = this.hasDecimals(dataType);
        this.decimalsLabel.setVisible(hasDecimals);
        this.decimalsField.setVisible(hasDecimals);
        // Uses the same rule as the enum field: decimals are governed by the data-type override
        // checkbox.
        this.decimalsField.setUsable(this.usable && !fieldType.isReference() && (!hasConceptElement || customConfig && this.dataTypeCheckBox.isSelected()));
    }

    private void updateDataTypeControls(boolean customConfig, boolean hasConceptElement, FieldType fieldType) {
        // The caption and the override checkbox swap places. Reference fields, or forms without
        // custom configuration, show the plain caption; otherwise the checkbox is shown.
        this.dataTypeLabel.setVisible(fieldType.isReference() || !customConfig);
        this.dataTypeCheckBox.setVisible(customConfig && !fieldType.isReference());
        this.dataTypeCheckBox.setUsable(this.usable);
        // The data type is editable when there is no concept element above the selection, or when
        // custom configuration is on and the data-type override is ticked.
        this.dataTypeField.setUsable(this.usable && !fieldType.isReference() && (!hasConceptElement || customConfig && this.dataTypeCheckBox.isSelected()));
    }

    private void updateSymbolAndFormat(boolean customConfig, FieldType fieldType) {
        boolean hasSynchronizedSymbol = this.hasSynchronizedProperty(fieldType, PropertyEnum.SYMBOL, this.getSelectedNode());
        boolean hasSymbolProperty = this.hasSymbolProperty(fieldType);
        // A property is synchronized when some ancestor concept element's field type is in the
        // same synchronizing group. Only then, and with custom configuration on, does the override
        // checkbox replace the caption.
        this.symbolLabel.setVisible(hasSymbolProperty && (!customConfig || !hasSynchronizedSymbol));
        this.symbolCheckBox.setVisible(hasSymbolProperty && customConfig && hasSynchronizedSymbol);
        this.symbolCheckBox.setUsable(this.usable);
        this.symbolChooser.setVisible(hasSymbolProperty);
        // An unsynchronized symbol stays editable without any override; a synchronized one needs
        // custom configuration and the ticked checkbox.
        this.symbolChooser.setUsable(this.usable && (!hasSynchronizedSymbol || customConfig && this.symbolCheckBox.isSelected()));
        boolean hasSynchronizedFormat = this.hasSynchronizedProperty(fieldType, PropertyEnum.FORMAT, this.getSelectedNode());
        boolean hasFormatProperty = this.hasFormatProperty(fieldType);
        this.formatLabel.setVisible(hasFormatProperty && (!customConfig || !hasSynchronizedFormat));
        this.formatCheckBox.setVisible(hasFormatProperty && customConfig && hasSynchronizedFormat);
        this.formatCheckBox.setUsable(this.usable);
        this.formatChooser.setVisible(hasFormatProperty);
        // The format chooser follows the same rule as the symbol chooser, with its own
        // synchronization check and checkbox.
        this.formatChooser.setUsable(this.usable && (!hasSynchronizedFormat || customConfig && this.formatCheckBox.isSelected()));
    }

    /**
     * Walks from the given node to the root and stops at the first ConceptElement whose field type
     * shares a synchronizing group for the property. A null source field type or start node gives
     * false at once.
     */
    private boolean hasSynchronizedProperty(FieldType sourceFieldType, final PropertyEnum property, AbstractDOMNode _node) {
        AbstractDOMNode node = _node;
        while(node != null && sourceFieldType != null) {
            if(node instanceof ConceptElement) {
                ConceptElement element = (ConceptElement)node;
                if(sourceFieldType.hasSameSynchronizingGroup(property, element.getFieldType())) {
                    return true;
                }
            }

            node = node.getParent();
        }

        return false;
    }

    /**
     * True when the selected node or one of its ancestors is a ConceptElement.
     */
    private boolean hasConceptElement() {
        return this.findConceptElement(this.getSelectedNode()) != null;
    }

    /**
     * Returns the nearest cube on the way up, or the parent cube of the first ConceptElement met,
     * whichever comes first; it returns null when neither is found.
     */
    @Nullable
    CubeElement findCube() {
        AbstractDOMNode node = this.getSelectedNode();

        while(node != null) {
            if(node instanceof CubeElement) {
                return (CubeElement)node;
            }

            if(node instanceof ConceptElement) {
                return ((ConceptElement)node).getParentCube();
            }

            node = node.getParent();
        }

        return null;
    }

    private ConceptElement findConceptElement(AbstractDOMNode node) {
        AbstractDOMNode n = node;

        while(n != null) {
            if(n instanceof ConceptElement) {
                return (ConceptElement)n;
            }

            n = n.getParent();
        }

        return null;
    }

    // In a creation dialog the selected node itself is the context, otherwise its parent.
    AbstractDOMNode getSelectedNode() {
        AbstractDOMNode selectedDOMNode;
        if(this.mode.isCreationDialog()) {
            selectedDOMNode = this.uiContext.getCurrentDOMSection().getSelectedDOMNode();
        } else {
            selectedDOMNode = this.uiContext.getCurrentDOMSection().getSelectedDOMNode().getParent();
        }

        return selectedDOMNode;
    }

    /**
     * Decimals and enum availability depend only on the data type, so null is passed for the field
     * type.
     */
    private boolean hasDecimals(DataType dataType) {
        return PropertyEnum.DECIMALS.isPropertyAvailable((FieldType)null, dataType);
    }

    private boolean hasEnumProperty(DataType dataType) {
        return PropertyEnum.SELECTED_ENUM.isPropertyAvailable((FieldType)null, dataType);
    }

    /**
     * Symbol and format availability depend only on the field type, so null is passed for the data
     * type.
     */
    private boolean hasSymbolProperty(FieldType fieldType) {
        return PropertyEnum.SYMBOL.isPropertyAvailable(fieldType, (DataType)null);
    }

    private boolean hasFormatProperty(FieldType fieldType) {
        return PropertyEnum.FORMAT.isPropertyAvailable(fieldType, (DataType)null);
    }

    /**
     * Highlighting is offered only for formula fields whose data type is numeric or true/false; a
     * null data type rules it out.
     */
    private boolean isHighlightAllowed(DataType dataType, FieldType fieldType) {
        return fieldType.isFormula() && dataType != null && (dataType.getGroup() == DataType.DataTypeGroup.NUMBER || dataType == DataType.TRUE_FALSE);
    }

    private void bindListeners(PanelModel model, final DOMGUIController.Options options) {
        // One listener serves every key registered below. Most keys only trigger the final
        // refreshState, while field-type and data-type changes first update the model.
        PropertyChangeListener modelListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // After a field-type change the model is recomputed and the data-type tree is
                // updated before widgets are refreshed.
                if(evt.getPropertyName().equals("keyFieldType")) {
                    DataTypePanel.this.model.updateModel();
                    DataTypePanel.this.dataTypeField.update();
                } else if(evt.getPropertyName().equals("keyDataType")) {
                    DataTypePanel.this.model.updateModel();
                    // A new data type can change the drill-down options, so the outline list is
                    // rebuilt.
                    DataTypePanel.this.refreshDetailOutline(options);
                    AbstractDOMNode node = DataTypePanel.this.model.getCurrentNode();
                    if (node instanceof ConceptElement) {
                        ConceptElement element = (ConceptElement)node;
                        // Needs a value manager stored in the UI context under this key; sums on
                        // the element's level are then recomputed for the new data type.
                        InstanceDocumentValueManager valueManager = (InstanceDocumentValueManager)uiContext.getProperty("keyValueManager");
                        valueManager.getTaxonomyCache().updateSumsOnSameLevel(element, valueManager);
                    }
                }

                // Runs after the model updates above, so visibility is computed from the updated
                // values.
                DataTypePanel.this.refreshState();
            }
        };
        model.getPropertyChangeFacade().addPropertyChangeListener("keyCustomConfiguration", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyCustomDataType", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyCustomAggregation", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener( "keyCheckBoxDrillDown", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyCustomPeriodType", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyCheckBoxDebitCredit", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyCheckBoxDebitCreditLookAndFeel", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyCustomDetailDrillDown", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyCustomSymbol", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyCustomFormat", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyCustomDecimals", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyCustomSelectionFromEnum", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keySubSum", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyReference", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyReferenceValueNegated", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyDataType", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyFieldType", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keySelectionFromEnum", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyFormula", modelListener);
        model.getPropertyChangeFacade().addPropertyChangeListener("keyHighlightFormulaResult", modelListener);
    }
}
