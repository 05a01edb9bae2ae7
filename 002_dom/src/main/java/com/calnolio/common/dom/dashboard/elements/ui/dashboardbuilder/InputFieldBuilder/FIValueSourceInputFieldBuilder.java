/*
 * Builds the input widget for an element whose value source is an FI category configuration,
 * choosing the widget from the element's look-and-feel type. Selection-style types get a selection
 * field, radio types get a radio button panel, and List gets a list editor inside an inner form
 * panel. If the configuration has no category container, a caption with an error message is shown
 * instead. Style operations are registered with the context's style manager so that the created
 * component follows the element's styling.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.InputFieldBuilder;

import com.calnolio.common.dom.base.style.operation.ComponentForegroundStyleOperation;
import com.calnolio.common.dom.base.style.operation.DefaultStyleOperationFactory;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.AbstractValueElementDashboardBuilder;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.dashboard.widgets.FICategoryContainer;
import com.calnolio.common.dom.script.elements.properties.valuesourceconfiguration.FIValueSourceConfigurationCapable;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;
import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.IdentifierFieldDataType;

public class FIValueSourceInputFieldBuilder extends AbstractInputFieldBuilder
{
	public FIValueSourceInputFieldBuilder(final DashboardUIContext uiContext, final InputFieldElement element)
	{
		super(element, uiContext.getDataProvider());
	}

	@Override
	protected AbstractValueElementDashboardBuilder.ValueElementComponent createValueElementComponent(
		final DashboardUIContext uiContext)
	{
		// The cast requires the element's value source configuration to implement
		// FIValueSourceConfigurationCapable; any other configuration raises a ClassCastException
		// here.
		final FIValueSourceConfigurationCapable fiValueSourceConfigurationCapable = (FIValueSourceConfigurationCapable) getElement().getValueSourceConfiguration();
		final FICategoryContainer fiCategoryContainer = fiValueSourceConfigurationCapable.getFiCategoryContainer();
		final UIElement.LookAndFeelType selectedLookAndFeelType = getElement().getLayoutConfiguration().getSelectedLookAndFeelType();
		// Without a category container there is nothing to choose from, so the method falls
		// through to the error caption.
		if(fiCategoryContainer != null)
		{
			switch (selectedLookAndFeelType)
			{
			// These three types share one selection field, which is wrapped so that it repaints on
			// FI events.
			case Standard:
			case MenuItem:
			case SelectionField:
				return AbstractValueElementDashboardBuilder.ValueElementComponent.createWithRepaintOnFIEvent(createSelectionField(uiContext, fiCategoryContainer));
			// Both orientations use the same panel; the look-and-feel type passed in tells it
			// which one to lay out.
			case RadioButtonHorizontal:
			case RadioButtonVertical:
				return AbstractValueElementDashboardBuilder.ValueElementComponent.create(new RadioButtonInputFieldPanel(getElement(), uiContext, selectedLookAndFeelType));
			case List:
				return createInnerFormComponent(uiContext);
			// Any look-and-feel type not listed above is rejected rather than given a default
			// widget.
			default:
				throw new IllegalArgumentException(String.format("Unsupported LookAndFeelType %s", selectedLookAndFeelType));
			}
		}
		// The fallback caption is created through createForNonFIComponent, unlike the FI-backed
		// components above.
		return AbstractValueElementDashboardBuilder.ValueElementComponent.createForNonFIComponent(LNLabel.createCaption(
			(Data) UIText.DE("Die Konfiguration ist ungültig!")));
	}


	private JComponent createSelectionField(final DashboardUIContext uiContext,
		final FICategoryContainer fiCategoryContainer)
	{
		// The key binds the selection field to this element's UUID in the shared data provider.
		final DashboardDataKey dataKey = getDataProvider().createDashboardDataKey(getElement().getUUID());
		final FICategory fiCategory = fiCategoryContainer.getFICategory();
		final ExternalAccessManager externalAccessManager = ExternalAccessManager.getInstance();
		IdentifierFieldDataType identifierFieldDataType;
		// The category's identifier type picks which FI data model access creates the field; with
		// no category, OID is used.
		if(fiCategory != null)
		{
			identifierFieldDataType = fiCategory.getIdentifierFieldDataType();
		}
		else
		{
			identifierFieldDataType = IdentifierFieldDataType.OID;
		}
		final JComponent selectionField = externalAccessManager.getFIDataModelAccess(
			identifierFieldDataType).createSelectionFieldForInputFieldElement(uiContext,
				getDataProvider(), dataKey, fiCategoryContainer).asJComponent();
		// Only an actual SelectionField is wrapped and given style operations; any other component
		// is returned unchanged.
		if (selectionField instanceof SelectionField)
				{
					return ListSelectionInputFieldBuilder.wrapSelectionFieldAndRegisterStyleOperations(uiContext,
						getElement(),
						(SelectionField) selectionField);
				}
		return selectionField;
	}

	/**
	 * Creates a component containing a {@link FICategoryChoiceListEditor} inside an {@link InnerFormPanel}.
	 *
	 * @param uiContext the {@link DashboardUIContext} of this component
	 */
	private AbstractValueElementDashboardBuilder.ValueElementComponent createInnerFormComponent(
		final DashboardUIContext uiContext)
	{
		// The model and the editor share the context's data provider, so edits in the list reach
		// the same store.
		final DataListEditorModel dataListEditorModel = new DataListEditorModel(uiContext.getDataProvider(),
			getElement());
		final FICategoryChoiceListEditor fiCategoryChoiceListEditor = new FICategoryChoiceListEditor(
			uiContext.getDataProvider(), dataListEditorModel);
		final InnerFormPanel innerFormPanel = new InnerFormPanel();
		FormLayout fl;
		// The editor sits in the single cell, and its column and row are allowed to grow so that
		// it fills the available space.
		fl = FormLayout.createEmbeddedDefault(innerFormPanel);
		fl.add(0, 0, fiCategoryChoiceListEditor);
		fl.addColumnToFillIfSpaceAvailable(0);
		fl.addRowToFillIfSpaceAvailable(0);
		//enable the styling features for the InnerFormPanel.
		final List styleOperations = new ArrayList<>();
		styleOperations.add(ComponentForegroundStyleOperation.INSTANCE);
		styleOperations.addAll(DefaultStyleOperationFactory.getDefaultContainerStyleOperations());
		uiContext.getStyleManager().registerStyleOperations(getElement(), innerFormPanel, styleOperations);
		// The model is returned together with the panel so that the value element component keeps
		// a reference to it.
		return AbstractValueElementDashboardBuilder.ValueElementComponent.create(innerFormPanel, dataListEditorModel);
	}

}
