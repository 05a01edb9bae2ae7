/*
 * Drop-down filter editor for transaction types, bound to FICategory.TransactionTypeURI. It fills
 * the inherited hooks for the mandatory and optional drop-down sections. The mandatory section is
 * one checkbox stored under PROP_FI_EXPANDED_CONSTRAINTS. The optional section is a captioned row
 * with a node reference panel for picking a field, stored under
 * PROP_FI_TRANSACTION_TYPE_REF_FIELD. Both sections write into the same IDEDPSectionModel that is
 * passed to the constructor.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.transactionType;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.FIDropDownListCategoryDetail;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.nodes.valuesource.fi.model.TransactionTypeFieldPredicate;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;

import java.awt.Component;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.fidataaccess.FICategory;

/**
 * Filter editor for TransactionType base constraints.
 */
public final class TransactionTypeFIDropDownCategoryDetail extends FIDropDownListCategoryDetail
{
	/**
	 * Creates a TransactionTypeFIDropDownCategoryDetail based on the given model.
	 * 
	 * @param model detail model for new FIDropDownListCategoryDetail
	 * @param context context for new FIDropDownListCategoryDetail
	 */
	public TransactionTypeFIDropDownCategoryDetail(IDEDPSectionModel model, IDEContext context)
	{
		super(model, context, FICategory.TransactionTypeURI);
	}

	@Override
	protected java.util.List<Component> createMandatoryComponentDropDownContentSection(IDEDPSectionModel model,
			IDEContext context)
	{

		// The field is typed with the Bool user-defined type so that its values fit the checkbox
		// rendering hint added below.
		PanelDataField booleanField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
		// The caption reads "depending on a field", which relates the checkbox to the field picker
		// in the optional section.
		BoolCheckBoxRenderingHint booleanFieldRenderingHint = new BoolCheckBoxRenderingHint(
				UIText.DE("In Abh\u00e4ngigkeit eines Felds"));
		booleanField.addRenderingHint(booleanFieldRenderingHint);

		// Binding to the model key makes each toggle write the expanded-constraints property into
		// the shared section model.
		booleanField.setModelAndKey(model, FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS.getPropertyKey());
		// The cast fixes the list's element type as Component so it matches the declared return
		// type.
		return Collections.singletonList((Component) booleanField);
	}

	@Override
	protected java.util.List<Component> createOptionalComponentDropDownContentSection(IDEDPSectionModel model,
			IDEContext context)
	{

		// The label and the reference panel are both placed in this inner panel, so the section
		// returns a single component.
		InnerFormPanel innerFormPanel = new InnerFormPanel();
		HorizontalFormFlowLayout lay = HorizontalFormFlowLayout.createEmbeddedDefault(innerFormPanel);
		lay.addColumn(LNLabel.createCaption(UIText.DE("Feld:")));
		// The panel is restricted to FIELD nodes and gets a TransactionTypeFieldPredicate built
		// from the node resolver and the node being edited; the chosen field goes to the
		// transaction-type reference property.
		lay.addColumn(NodeReferencePanel.createPanel(context, model,
				FIValueKey.PROP_FI_TRANSACTION_TYPE_REF_FIELD.getPropertyKey(), NodeClassType.FIELD,
				new TransactionTypeFieldPredicate(context.getExternalAccessManager().getNodeResolver(), model.getCurrentNode())));

		return Collections.singletonList((Component) innerFormPanel);
	}
}
