/*
 * Detail panel section for a concept element, whose contents depend on the field type stored under
 * "keyFieldType" in the panel model. It adds general panel rows for a field type selector, an
 * optional e-balance combo, a reference panel, a field group chooser and a write protection panel.
 * It then adds a data type tab and, for nodes under a Taxonomy root outside reference mode, a UI
 * configuration tab. One listener on "keyFieldType" and "fieldGroupElement" keeps row visibility
 * and the help ID in step with the model.
 */
package com.calnolio.common.dom.taxonomy.sections.conceptelement;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.FieldGroupElement;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.sections.CubeWriteProtectionSupport;
import com.calnolio.common.dom.taxonomy.sections.TaxonomyUsageProviderDOMDPSection;
import com.calnolio.common.dom.taxonomy.sections.TaxonomyWriteProtectionPanel;
import com.calnolio.common.dom.taxonomy.widgets.ConceptElementReferencePanel;
import com.calnolio.common.dom.taxonomy.widgets.FieldGroupChooser;
import com.calnolio.common.dom.taxonomy.widgets.SelectableListSelectionField;
import com.calnolio.common.dom.taxonomy.widgets.datatypepanel.DataTypePanel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConceptElementDPSection	extends	TaxonomyUsageProviderDOMDPSection
										{

	private static final long serialVersionUID	=	-6039953597431919278L;
	
	private final LNLabel				referenceCaption	= LNLabel.createCaption(UIText.DE("Bezug:")); //$NON-NLS-1$
	private final DOMDPSectionModel model;
	private final ListSelectionField	balanceModeField	=	new ListSelectionField();
	private final boolean balanceMode;


	private ConceptElementReferencePanel referencePanel;
	private final LNLabel				writeProtectionCaption	= LNLabel.createCaption(UIText.DE("Schreibschutz:")); //$NON-NLS-1$
	private TaxonomyWriteProtectionPanel writeProtectionPanel;
	private SelectableListSelectionField	fieldTypeSelector;

	
	private LNLabel fieldGroupCaption;
	private FieldGroupChooser fieldGroupChooser;
	/** whether the current node is completely write protected by its cube */
	private boolean completelyWriteProtected;
	
	/**
	 * Shared by both registrations in initPanels: a field group change only affects the write
	 * protection row and its import check box, while a field type change refreshes every part that
	 * depends on the type, including the help ID.
	 */
	private PropertyChangeListener fieldChangeListener = new PropertyChangeListener()
		{
		@Override
		public void propertyChange(PropertyChangeEvent evt)
			{
			if(evt.getPropertyName().equals("fieldGroupElement"))
				{
				updateWriteProtectionVisibility();
				}
			else
				{
				updateReferenceVisibility();
				updateWriteProtectionVisibility();
				final FieldType fieldType = getFieldType(model);
				updateHelpID(helpIdFor(fieldType));
				updateGroupVisibility(fieldType);
				}
			}
		};
	
	public ConceptElementDPSection(DOMUIContext context, final ConceptElementPanelModel model, final DOMGUIController.Mode mode, final boolean referenceMode, 
			FieldType[] fieldTypes, final DOMGUIController.Options... options)
		{
		// helpIdFor and getFieldType are static, so the help ID can be derived before the model
		// field is assigned; only the namespace component is displayed.
		super(context, model, Arrays.asList(DisplayComponents.NAMESPACE), helpIdFor(getFieldType(model)), mode, options);
		
		this.model = model;
		DOMGUIController.Options dataTypeTabMode = null;
		// Only the first option, if there is one, goes to the data type tab; with no options the
		// tab gets null.
		if (options.length > 0)
			{
			dataTypeTabMode  = options[0];
			}
		
		final boolean eBalanceMode = Arrays.asList(options).contains(DOMGUIController.Options.TAXONOMY_E_BALANCE_MODE);
		this.balanceMode = eBalanceMode;
		// Computed before the visibility updates below, which read it; the referenceMode flag
		// decides whether the cube is consulted at all.
		completelyWriteProtected = isWriteProtected(referenceMode);
		initPanels(context, model, mode, fieldTypes);
	
		// These updates use the panels created in initPanels, so they must follow it.
		updateReferenceVisibility();
		updateWriteProtectionVisibility();
		
		final boolean isUnderTaxonomyNode = (context.getCurrentDOMSection().getCurrentDOMRoot() instanceof Taxonomy);
		// Both tabs are inserted at index 0, so the UI configuration tab, when added, ends up
		// before the data type tab.
		this.insertTab(0, new DataTypeTab(context, model, mode, dataTypeTabMode));				
		if (isUnderTaxonomyNode && !referenceMode)
			{
			this.insertTab(0, new UIConfigurationTab(context,this.model, ((ConceptElement)this.model.getCurrentNode()).createUIConfigurationPanelConfig(), mode));
			}
		
		setNameFieldNotUsableKey("keyUseReferenceName");
		}

	@Override
	public void kill()
		{
		super.kill();
		referencePanel.kill();
		// The e-balance field is only activated in balance mode, so it is only deactivated then.
		if (balanceMode)
			{
			balanceModeField.deactivate();
			}
		}

	@Override
	public boolean shouldSetUsable(Usable usable, boolean shouldUsable)
		{
		// The field type selector is compared by identity, and only the requested state is
		// returned without calling setUsable on it; the write protection panel and field group
		// chooser are set directly before returning; any other component is left to the
		// superclass.
		if(usable == fieldTypeSelector)
			{
			return shouldUsable;
			}
		else if(usable.equals(writeProtectionPanel))
			{
			writeProtectionPanel.setUsable(shouldUsable);
			return shouldUsable;
			}
		else if(usable.equals(fieldGroupChooser))
			{
			fieldGroupChooser.setUsable(shouldUsable);
			return shouldUsable;
			}
		return super.shouldSetUsable(usable, shouldUsable);
		}	
	
	/**
	 * This method initializes the panels
	 * 
	 * @param context the application context.
	 * @param dPSectionModel the detail panel section model.
	 * @param mode the currently applied mode.
	 * @param availableTypes the selectable field types.
	 */
	private void initPanels(DOMUIContext context, DOMDPSectionModel dPSectionModel, DOMGUIController.Mode mode, FieldType[] availableTypes)
		{
		// The selector is bound to "keyFieldType" in the section model and offers only
		// availableTypes.
		fieldTypeSelector = SelectableListSelectionField.createSelectableListSelectionField(availableTypes, dPSectionModel, "keyFieldType");
		fieldTypeSelector.activate();
		fieldGroupCaption = LNLabel.createCaption(UIText.DE("Feldgruppe:")); //$NON-NLS-1$
		fieldGroupChooser = new FieldGroupChooser(context, dPSectionModel, this);

		this.addGeneralPanelRow(LNLabel.createCaption(UIText.DE("Feldtyp:")), FormAlignment.LABEL_WEST, fieldTypeSelector, FormAlignment.WEST ); //$NON-NLS-1$
		// The e-balance row exists only in balance mode; its combo offers the
		// Taxonomy.ConsiderFieldOnSend values and stores the choice under
		// "keyConsiderFieldOnSend".
		if (balanceMode)
			{
			final PanelComboBoxModel panelModel = new PanelComboBoxModel(dPSectionModel, "keyConsiderFieldOnSend");
			panelModel.setItemList(Taxonomy.ConsiderFieldOnSend.values());
			balanceModeField.setModel(panelModel);
			balanceModeField.activate();
			this.addGeneralPanelRow(LNLabel.createCaption(UIText.DE("E-Bilanz:")), FormAlignment.LABEL_WEST, balanceModeField, FormAlignment.WEST ); //$NON-NLS-1$
			}
		
		referencePanel = new ConceptElementReferencePanel(context, dPSectionModel, mode);
		this.addGeneralPanelRow(referenceCaption, FormAlignment.LABEL_WEST, referencePanel, FormAlignment.WEST);
		
		// The model field holds the same object as dPSectionModel, so the chooser's initial state
		// follows the current field type before its row is added.
		updateGroupVisibility(getFieldType(model));
		this.addGeneralPanelRow(fieldGroupCaption, FormAlignment.LABEL_WEST, fieldGroupChooser, FormAlignment.WEST );
		
		writeProtectionPanel = new TaxonomyWriteProtectionPanel(dPSectionModel, balanceMode);
		this.addGeneralPanelRow(writeProtectionCaption, FormAlignment.LABEL_WEST, writeProtectionPanel, FormAlignment.WEST);
		
		// The listener is registered last, once every component it touches exists.
		dPSectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyFieldType", fieldChangeListener);
		dPSectionModel.getPropertyChangeFacade().addPropertyChangeListener("fieldGroupElement", fieldChangeListener);
		}
	
	
	private boolean isValueField(FieldType fieldType)
		{
		// Value fields are neither reference nor formula fields; for a reference type this yields
		// false, so the field group row is hidden.
		return !fieldType.isReference() && !fieldType.isFormula();
		}
	
	private void updateGroupVisibility(final FieldType fieldType)
		{
		// it would be more elegant if our model's fieldtype property had a
		// parameterizable conditional visibility e.g. by parameterization with
		// an enum-value as condition
		boolean visible = isValueField(fieldType);
		fieldGroupCaption.setVisible(visible);		
		// The flag is handed to the chooser instead of toggling its visibility here.
		fieldGroupChooser.update(visible);
		}

	@Nullable
	private static HelpID helpIdFor(@Nullable final FieldType fieldType)
		{
		// Null-tolerant, so the super call in the constructor also works when the model holds no
		// field type.
		return (null == fieldType)	?	null
									:	fieldType.getHelpID();
		}

	private void updateReferenceVisibility()
		{
		final FieldType fieldType = getFieldType(model);
		// The reference caption and panel are shown only for reference field types.
		referenceCaption.setVisible(fieldType.isReference());
		referencePanel.setVisible(fieldType.isReference());
		}
	
	
	
	private void updateWriteProtectionVisibility()
		{
		final FieldType fieldType = getFieldType(model);
		final FieldGroupElement fieldGroupElem = (FieldGroupElement)model.get("fieldGroupElement");
		// Shown only when the field type's isField() holds and the cube does not write-protect the
		// node completely; with completelyWriteProtected true, the row stays hidden whatever the
		// type.
		writeProtectionCaption.setVisible((!completelyWriteProtected) && fieldType.isField());
		writeProtectionPanel.setVisible((!completelyWriteProtected) && fieldType.isField());
		// The import check box appears only while a field group element is set in the model.
		if (fieldGroupElem != null)
			{
			writeProtectionPanel.setImportCheckBoxVisible(true);
			}
		else
			{
			writeProtectionPanel.setImportCheckBoxVisible(false);	
			}
		}
	
	private boolean isWriteProtected(boolean writeProtectionRelevantNode)
		{
		// Outside reference mode the node is never treated as completely write protected.
		if (!writeProtectionRelevantNode)
			{
			return false;
			}
		final ConceptElement conceptElement = (ConceptElement) model.getCurrentNode();
		if (!CubeWriteProtectionSupport.isConfigurable(conceptElement))
			{
			// node is write protection irrelevant
			return false;
			}
		final CubeElement cubeElement = conceptElement.getParentCube();
		// The cube's "keyIsDetailedWriteProtectionEnabled" value is read through its edit
		// controller; when it is false, the node is treated as not completely protected.
		final boolean domainConsistentWriteProtectionHandling = (Boolean) cubeElement.getEditController().getValue(null, "keyIsDetailedWriteProtectionEnabled");
		if (!domainConsistentWriteProtectionHandling)
			{
			return false;
			}
		final CubeWriteProtectionSupport writeProtectionSupport = cubeElement.getWriteProtectionSupport();
		// Only when every earlier check passes does the cube's write protection support decide.
		return writeProtectionSupport.isCompletelyWriteProtected(conceptElement);
		}
	
	private static FieldType getFieldType(final PanelModel model)
		{
		// Returns whatever the model holds under "keyFieldType"; helpIdFor accepts null, while the
		// visibility updates call methods on the result.
		return ((FieldType)model.get("keyFieldType"));
		}
	
	/**
	 * Tab holding the data type configuration panel
	 */
	private static class DataTypeTab	extends	DOMDPSectionTab
		{
		private static final long	serialVersionUID	=	-2058507104990217383L;
			
		private final DataTypePanel dataTypePanel;
		
		/**
		 * @param context
		 * @param model
		 * @param mode
		 * @param options
		 */
		private DataTypeTab(final DOMUIContext context, final ConceptElementPanelModel model, final DOMGUIController.Mode mode, final DOMGUIController.Options options)
			{
			super();
			dataTypePanel = new DataTypePanel(context, model, mode, options);
			// The data type panel fills the tab in both directions and takes any spare width and
			// height.
			getFormLayout().add(0, 0, dataTypePanel, FormLayout.BOTH_FILL);
			getFormLayout().addColumnToFillIfSpaceAvailable(dataTypePanel);
			getFormLayout().addRowToFillIfSpaceAvailable(dataTypePanel);
			}
	
		/**
		 * Returns the name of the data type tab.
		 * 
		 * @return the tab name.
		 */
		@Override
		public Data getTabName()
			{
			return UIText.DE("Konfiguration"); //$NON-NLS-1$
			}
	
		/** {@inheritDoc} */
		@Override		
		@NotNull
		public Symbol getSymbol()
			{
			// Symbol.NIL is returned instead of null to meet the NotNull contract.
			return Symbol.NIL;
			}
	
		@Override
		protected Data getTooltip()
			{
			return Text.NIL;
			}
	
		@Override
		protected void kill()
			{
			// Only the data type panel is killed; the tab holds nothing else to release.
			dataTypePanel.kill();
			}
		}
	}
