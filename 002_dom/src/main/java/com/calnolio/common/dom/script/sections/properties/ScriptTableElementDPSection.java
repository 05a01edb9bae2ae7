/*
 * Builds the detail-panel section for a script table element, where the chosen value source
 * decides which sub-panels appear. The value-source combo box writes to "keyValueSource".
 * Listeners on that key, "keyVariableReference" and "keyFICategory" rerun updateVisibility, which
 * shows either the table reference field, the FI category panels or the resource panel, and
 * enables or disables the column format tab. The constructor creates the widgets, registers those
 * listeners and lays out the panels. In detail-panel mode it also inserts the extra tabs, and it
 * ends by syncing visibility and the category selection once. kill runs the base teardown and then
 * deactivates the four selection widgets. shouldSetUsable lets the value source veto enabling the
 * column format tab.
 */
package com.calnolio.common.dom.script.sections.properties;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.AbstractValueElementValidator;
import com.calnolio.common.dom.dashboard.elements.ui.ScriptOrPivotTableElementValidator;
import com.calnolio.common.dom.dashboard.sections.InputFieldReferencePanel;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.script.elements.properties.ScriptTableElement;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.EnumSet;

import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FIDataModelSelectionFieldNode;
import calnolio.api.dashboard.fidataaccess.FIDatamodelSelectionField;
import calnolio.api.dashboard.fidataaccess.IdentifierFieldDataType;
import calnolio.api.dashboard.fidataaccess.ficategorypanels.FICategoryElementsPanel;

/**
 * Section for the properties of ScriptTable elements.
 */
public class ScriptTableElementDPSection extends DefaultDOMDPSection {

    /**
     * Items come from the model's available value-source set; the selection is bound to
     * "keyValueSource".
     */
    private final ListSelectionField valueSourceField;
    /**
     * Visible only for reference-type sources; writes the chosen table or pivot element to
     * "keyVariableReference".
     */
    private final DOMTreeSelectionField variableReferenceField;
    private final LNHyperlink gotoTableLink;
    private final TreeSelectionField categoryField;

    /**
     * Groups the category picker, input-field panel and category elements panel; updateVisibility
     * shows it only for the FI_DataModel source.
     */
    private final InnerFormPanel sourcePanel;

    /**
     * Shares grid cell (0,0) with pivotCaption; updateVisibility shows this one for reference
     * sources other than ShownRows and ShownColumns.
     */
    private final LNLabel tableCaption;
    /**
     * Shown instead of tableCaption when the source is ShownRows or ShownColumns.
     */
    private final LNLabel pivotCaption;

    private final ResourceConfigPanel resourcePanel;
    
    /**
     * Null outside detail-panel mode; updateVisibility checks for that, and shouldSetUsable then
     * never matches it.
     */
    private final ColumnFormatTab columnFormatTab;

    /**
     * Occupies the same place in the form as categoryElementsPanel; updateVisibility shows exactly
     * one of the two.
     */
    private final InputFieldReferencePanel inputFieldPanel;
    private final FICategoryElementsPanel categoryElementsPanel;

    /**
     * Creates the properties panel for an {@link ScriptTableElementDPSection}.
     */
    public ScriptTableElementDPSection(DOMUIContext uiContext, DOMDPSectionModel privateSectionModel, DOMGUIController.Mode mode, boolean isInputElement) {
        super(uiContext, privateSectionModel, HelpID.create("ScriptDesigner.Table"), mode);

        this.sourcePanel = new InnerFormPanel();
        this.tableCaption = LNLabel.createCaption(UIText.DE("Tabelle (DE:Darstellung):"));
        this.pivotCaption = LNLabel.createCaption(UIText.DE("Pivot-Tabelle:"));
        this.valueSourceField = new ListSelectionField();
        PanelComboBoxModel valueSourceFieldModel = new PanelComboBoxModel();
        // The model must hold an EnumSet under "keyAvailableValueSourceTypes", or this cast throws
        // ClassCastException; the combo items follow the set's iteration order, which for EnumSet
        // is declaration order.
        valueSourceFieldModel.setItemList(Arrays.asList(((EnumSet<?>) privateSectionModel.get(
                "keyAvailableValueSourceTypes")).toArray()));
        // Binding to "keyValueSource" means a selection updates the model and so fires the
        // visibility listeners registered below.
        valueSourceFieldModel.setModelAndKey(privateSectionModel, "keyValueSource");
        addGeneralPanelRow(LNLabel.createCaption(UIText.DE("Werteherkunft:")), FormAlignment.NORTHWEST, valueSourceField, FormAlignment.WEST);
        valueSourceField.setModel(valueSourceFieldModel);
        valueSourceField.activate();

        //reference selection
        AbstractUIRootNode uiRootNode = (AbstractUIRootNode) getUiContext().getCurrentDOMSection().getCurrentDOMRoot();
       
        // Candidates come from the current DOM root's variable folders, filtered by
        // ScriptOrPivotTableElementValidator.
        this.variableReferenceField = new DOMTreeSelectionField(privateSectionModel, "keyVariableReference",
                                                                       new ScriptOrPivotTableElementValidator(privateSectionModel),
                                                                       uiRootNode.getVariableRootFolderElements());

        this.gotoTableLink = new LNHyperlink(UIText.DE("Gehe zu Tabelle"));
        // The reference is read from the model at click time, so the link follows whatever table
        // is currently selected; updateVisibility hides the link while that reference is null.
        gotoTableLink.addActionListener(e->{
            AbstractDOMNode node = (AbstractDOMNode) getDPSectionModel().get("keyVariableReference");
            uiContext.navigateTo(new DOMNavigationPoint(node.getElementID(), uiContext, false));
        });

        // One controller is shared by the category panel's label column, the input-field panel and
        // the category elements panel, so their label columns take the same width.
        FormLayout.ColumnWidthController columnWidthController = new FormLayout.ColumnWidthController(true);

        // Bound to "keyVariableReference", the same key as variableReferenceField; it replaces the
        // category elements panel for the two instance-document categories.
        this.inputFieldPanel = InputFieldReferencePanel .createInputFieldReferencePanel(privateSectionModel, "keyVariableReference", uiContext, UIText.NIL,
                                                                                        AbstractValueElementValidator.createForInputFieldElement(privateSectionModel),
                                                                                        columnWidthController);
        
        
        // Edits the element list stored under "keyFICategoryElements" for the category held under
        // "keyFICategory".
        this.categoryElementsPanel = new FICategoryElementsPanel(privateSectionModel, "keyFICategory",
                                                                 "keyFICategoryElements", columnWidthController);
        
        // category selection
        this.categoryField = new FIDatamodelSelectionField(privateSectionModel, "keyFICategory", IdentifierFieldDataType.OID);
        // Paired with the deactivate call in kill.
        categoryField.activate();

        this.resourcePanel = new ResourceConfigPanel(uiContext, privateSectionModel);

        //property visibility
        PropertyChangeListener propertyVisibilityUpdater = evt -> updateVisibility();
        // A change to any of these three keys re-evaluates the visibility of every sub-panel and
        // the column format tab's state.
        privateSectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyValueSource", propertyVisibilityUpdater);
        privateSectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyVariableReference", propertyVisibilityUpdater);
        privateSectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyFICategory", propertyVisibilityUpdater);
    
        // The layout places the widgets built above, so it has to come after them.
        createLayout(columnWidthController);

        // Outside detail-panel mode no tabs are added.
        if(mode.isDPSection()) {
            ScriptTableElement element = (ScriptTableElement) privateSectionModel.getCurrentNode();
            int pos = 0;
            
            // The UI configuration tab only comes first for input elements; pos then shifts the
            // later tabs by one, putting the column format tab at index 1 instead of 0.
            if(isInputElement) {

                insertTab(pos++, new UIConfigurationTab(uiContext, privateSectionModel, element.createUIConfigurationPanelConfig(), true, mode));
            }
           


            // The last flag reflects the stored value source only at construction time; later
            // source changes reach this tab through setButtonsVisible and setUsable in
            // updateVisibility.
            columnFormatTab =  new ColumnFormatTab(uiContext, privateSectionModel, 
                    true,
                    element.getValueSourceConfiguration().getValueSource() == ValueSourceCapable.ValueSource.FI_DataModel);
            
            insertTab(pos++, columnFormatTab);
            insertTab(pos++, new VariableValueTab(uiContext, privateSectionModel, true));
        } else {
            columnFormatTab = null;
        }

        // The listeners only react to later changes, so the initial state is applied here.
        updateVisibility();
        // Runs only once, here; a later change to "keyFICategory" triggers updateVisibility but
        // not this method.
        updateCategorySelection();    

    }

    @Override
    public void kill() {
        // The base teardown runs first, then the widgets created by this section are deactivated.
        super.kill();

        valueSourceField.deactivate();
        variableReferenceField.deactivate();
        categoryField.deactivate();
        inputFieldPanel.deactivate();
    }

    @Override
    public boolean shouldSetUsable(Usable correspondingWidget, boolean usable) {
        // Only the column format tab is filtered; every other widget, and every widget when
        // columnFormatTab is null, goes to the base rule.
        if (correspondingWidget.equals(columnFormatTab)) {
            return isColumnFormatUsable(usable);
        }

        else {
            return super.shouldSetUsable(correspondingWidget, usable);
        }
    }
    
    private void createLayout(FormLayout.ColumnWidthController columnWidthController) {
        // Both captions sit in cell (0,0), followed by the reference field and the link; only one
        // caption is visible at a time.
        InnerFormPanel referencePanel = new InnerFormPanel();
        FormLayout referencePanelLayout = FormLayout.createEmbeddedDefault(referencePanel);
        referencePanelLayout.add(0, 0, tableCaption, FormAlignment.LABEL_WEST);
        referencePanelLayout.add(0, 0, pivotCaption, FormAlignment.LABEL_WEST);
        referencePanelLayout.add(1, 0, variableReferenceField);
        referencePanelLayout.add(2, 0, gotoTableLink);

        InnerFormPanel categoryPanel = new InnerFormPanel();
        FormLayout categoryPanelLayout = FormLayout.createEmbeddedDefault(categoryPanel);
        categoryPanelLayout.setColumnWidthController(0, columnWidthController);
        categoryPanelLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Kategorie:")), FormAlignment.BOTH_FILL);
        categoryPanelLayout.add(1, 0, categoryField, FormAlignment.BOTH_FILL);

        FormLayout sourcePanelLayout = FormLayout.createEmbeddedDefault(sourcePanel);
        // Three stacked rows, each spanning two columns: category picker, input-field panel,
        // category elements panel.
        sourcePanelLayout.add(0, 0, 2, 1, categoryPanel, FormAlignment.BOTH_FILL);
        sourcePanelLayout.add(0, 1, 2, 1, inputFieldPanel, FormAlignment.BOTH_FILL);
        
        sourcePanelLayout.add(0, 2, 2, 1, categoryElementsPanel, FormAlignment.BOTH_FILL);

        //Combine panels
        InnerFormPanel topPanel = new InnerFormPanel();
        FormLayout topPanelLayout = FormLayout.createEmbeddedDefault(topPanel);
        // All three sub-panels share cell (0,0); updateVisibility decides which of their contents
        // are visible.
        topPanelLayout.add(0, 0, referencePanel, FormAlignment.BOTH_FILL);
        topPanelLayout.add(0, 0, sourcePanel, FormAlignment.BOTH_FILL);
        topPanelLayout.add(0, 0, resourcePanel, FormAlignment.BOTH_FILL);

        // Column 0 grows into spare width, so the visible sub-panel fills the row.
        topPanelLayout.addColumnToFillIfSpaceAvailable(0);

        // The whole stack becomes a single row below the value source row.
        addGeneralPanelRow(1, topPanel, FormAlignment.BOTH_FILL);
    }

    /**
     * Passes the requested flag through only if the source is none of the nine listed. For
     * example, Input with usable=true yields true, while Resource yields false whatever is
     * requested.
     */
    private boolean isColumnFormatUsable(boolean usable) {
        Enum<?> valueSource = (Enum<?>) getDPSectionModel().get("keyValueSource");
        
        // the column format tab is not usable for these value sources
        return usable &&  valueSource != ValueSourceCapable.ValueSource.ScriptTable && valueSource != ValueSourceCapable.ValueSource.Reference
                && valueSource != ValueSourceCapable.ValueSource.FI_DataModel
                && valueSource!= ValueSourceCapable.ValueSource.SelectedRows 
                && valueSource!= ValueSourceCapable.ValueSource.SelectedColumns
                && valueSource!= ValueSourceCapable.ValueSource.SelectedCells
                && valueSource!= ValueSourceCapable.ValueSource.ShownRows 
                && valueSource!= ValueSourceCapable.ValueSource.ShownColumns
                && valueSource != ValueSourceCapable.ValueSource.Resource;
    }

    private void updateVisibility() {
        Enum<?> valueSource = (Enum<?>) getDPSectionModel().get("keyValueSource");
        // ShownRows and ShownColumns are reference sources that show the pivot caption instead of
        // the table caption.
        boolean currentResultSourceSelected = valueSource == ValueSourceCapable.ValueSource.ShownRows || valueSource == ValueSourceCapable.ValueSource.ShownColumns; 
        
        // Seven sources count as references; each of them shows variableReferenceField.
        boolean referenceSourceSelected = valueSource == ValueSourceCapable.ValueSource.ScriptTable
                || valueSource == ValueSourceCapable.ValueSource.Reference
                || valueSource == ValueSourceCapable.ValueSource.SelectedRows
                || valueSource == ValueSourceCapable.ValueSource.SelectedColumns 
                || valueSource == ValueSourceCapable.ValueSource.SelectedCells 
                || currentResultSourceSelected ;

        boolean resourceSourceSelected = valueSource == ValueSourceCapable.ValueSource.Resource;

        boolean currentValueSourceSelected = valueSource == ValueSourceCapable.ValueSource.FI_DataModel;
        // Any source outside the FI, reference and resource groups, such as Input; only then are
        // the column format buttons shown and the tab made usable.
        boolean otherSourceSelected = !currentValueSourceSelected && !referenceSourceSelected && !resourceSourceSelected; 
        
        sourcePanel.setVisible(currentValueSourceSelected);

        tableCaption.setVisible(referenceSourceSelected && !currentResultSourceSelected);
        pivotCaption.setVisible(currentResultSourceSelected);
        
        variableReferenceField.setVisible(referenceSourceSelected);
        resourcePanel.setVisible(resourceSourceSelected);

        Object reference = getDPSectionModel().get("keyVariableReference");
        
        // The link is hidden without a reference, and also for FI_DataModel even while the model
        // still holds a reference.
        gotoTableLink.setVisible(reference != null && !currentValueSourceSelected);
        
        if(columnFormatTab != null) {
            columnFormatTab.setButtonsVisible(otherSourceSelected);
            columnFormatTab.setUsable(otherSourceSelected);
        }
        
        FICategory category = (FICategory) getDPSectionModel().get("keyFICategory");
        
        boolean categoryIsInstanceDocument = category == FICategory.InstanceDocument;
        boolean categoryIsEBalanceInstanceDocument = category == FICategory.EBalanceInstanceDocument;
        
        // The input-field panel replaces the elements panel only for FI_DataModel combined with
        // InstanceDocument or EBalanceInstanceDocument. In every other case, including a null
        // category, the elements panel is set visible. For non-FI sources that panel sits inside
        // the hidden sourcePanel.
        if(!currentValueSourceSelected || (!categoryIsInstanceDocument && !categoryIsEBalanceInstanceDocument )) {
            categoryElementsPanel.setVisible(true);
            inputFieldPanel.setVisible(false);
        } else {
            categoryElementsPanel.setVisible(false);
            inputFieldPanel.setVisible(true);
            // The title depends on which of the two instance-document categories is selected.
            inputFieldPanel.setTitle(categoryIsInstanceDocument ? UIText.DE("Datenerfassungsmappe:") : UIText.DE("E-Bilanzmappe:"));
        }
    }

    private void updateCategorySelection() {
        FICategory category = (FICategory) getDPSectionModel().get("keyFICategory");
        // A missing category clears the tree selection.
        if (category == null) {
            categoryField.setSelectedItem( null);
        } else {
            // Builds a node from the category's name and the category itself, then asks the
            // field's model for its tree path.
            categoryField.setSelectedItem(categoryField.getTreeSelectionFieldModel()
                                            .toTreePath(FIDataModelSelectionFieldNode.createNode(category.getName(), category)));
        }
    }
}
