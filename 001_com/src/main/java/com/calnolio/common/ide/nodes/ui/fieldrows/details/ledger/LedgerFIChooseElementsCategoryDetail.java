/*
 * Builds the ledger category's choose-elements detail and adds two rows below the UI the
 * superclass builds. The first is a checkbox bound to
 * PROP_FI_EXPANDED_CONSTRAINTS_FOR_SELECTABLE_ELEMENTS. The second is a list editor of
 * account-type settings bound to PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG_FOR_SELECTABLE_ELEMENTS. The
 * checkbox has a plain category visibility controller. The list editor uses
 * ExpandedConstraintsVisibilityController, which also requires the checkbox to be ticked. The set
 * of selectable ledger elements is fixed and does not depend on the section model. The list editor
 * model is chosen by node class type: TABLE nodes get a column-based panel model, and all other
 * nodes get a LedgerListEditorModel.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.FICategoryVisibilityController;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.FIChooseElementsCategoryDetail;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration.IDEAccountType;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.accounttypeconfiguration.IDEUnitType;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.listeditormodel.DebitCreditTypeColumn;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.listeditormodel.LedgerListEditorModel;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.listeditormodel.UnitTypeColumn;
import com.calnolio.common.ide.nodes.ui.fieldrows.details.ledger.listeditormodel.ValueTypeColumn;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.widgets.listeditormodel.ColumnBasedPanelListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorModel;

import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

import org.jetbrains.annotations.NotNull;

public class LedgerFIChooseElementsCategoryDetail extends FIChooseElementsCategoryDetail {

	// ------------------------------------------------------------------------------------------------------------
	// Constructors / Creation
	// ------------------------------------------------------------------------------------------------------------

	public LedgerFIChooseElementsCategoryDetail(IDEDPSectionModel sectionModel) {
		super(sectionModel, FICategory.LedgerURI);
	}

	@Override
	public void create(IDERowPanel parent, IDEContext context, IDEDPSectionModel sectionModel) {
		// The superclass UI is built first, and then the checkbox and the list editor are added in
		// that order.
		super.create(parent, context, sectionModel);
		addExpandedConstraintsCheckBox(context, parent, sectionModel,
				UIText.DE("Einschränkung anhand der Eigenschaften von Konten und Positionen"),
				FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS_FOR_SELECTABLE_ELEMENTS);
		final ListEditor _listEditor = new ListEditor();
		_listEditor.setModel(createLedgerListEditorModel(sectionModel, context));

		// The list editor gets the stricter controller, so it shows only when the category check
		// passes and the expanded-constraints checkbox is ticked.
		addUI(parent, _listEditor, new ExpandedConstraintsVisibilityController(getFiCategory()));
	}

	// ------------------------------------------------------------------------------------------------------------
	// Overrides
	// ------------------------------------------------------------------------------------------------------------

	@Override
	protected FIValueKey[] getVisibleDependentKeys() {
		// The returned keys include the checkbox key that ExpandedConstraintsVisibilityController
		// reads, next to the category key.
		return new FIValueKey[]{FIValueKey.PROP_FI_CATEGORY, FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS_FOR_SELECTABLE_ELEMENTS};
	}

	@Override
	protected FICategoryElement[] getFiCategoryElements(IDEDPSectionModel sectionModel) {
		// Unlike the currency variant, this array is the same for every section model state; the
		// parameter is not read.
		return new FICategoryElement[]{
				FICategoryElement.PositionIDE,
				FICategoryElement.SaldoSwitchPosition,
				FICategoryElement.AccountIDE,
				FICategoryElement.SaldoSwitchAccount,
				FICategoryElement.CarriedForwardAccount,
				FICategoryElement.DeltaCurrencyAccount,
				FICategoryElement.PositionAccount,
				FICategoryElement.Formula,
				FICategoryElement.TimeLine,
				FICategoryElement.SumRow,
				FICategoryElement.LedgerFolder
		};
	}

	private ListEditorModel createLedgerListEditorModel(IDEDPSectionModel sectionModel, IDEContext context) {
		// Only the node class type decides which list editor model is built below.
		final boolean _isTableNode = (sectionModel.getCurrentNode().getNodeClassType() == NodeClassType.TABLE);
		// The columns are, in order, unit type, debit/credit type and value type. Both model
		// variants receive this same list.
		final List _columns = new ArrayList<>(3);
		_columns.add(new UnitTypeColumn());
		_columns.add(new DebitCreditTypeColumn());
		_columns.add(new ValueTypeColumn());

		if (_isTableNode) {
			// The first factory builds a new IDEAccountType from a unit type and ignores the row
			// index. The second builds an IDEAccountType from an existing one. Both cast their
			// argument, so the values passed in must be IDEUnitType and IDEAccountType
			// respectively, or a ClassCastException follows.
			return new ColumnBasedPanelListEditorModel<>(0, context, sectionModel,
					FIValueKey.PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG_FOR_SELECTABLE_ELEMENTS.getPropertyKey(), _columns,
					(rowIndex, unitType) -> new IDEAccountType((IDEUnitType) unitType),
					(accountType) -> new IDEAccountType((IDEAccountType) accountType));
		}
		// Non-table nodes use the same property key and columns, but LedgerListEditorModel takes
		// the 0 after the key instead of as its first argument.
		return new LedgerListEditorModel(context, sectionModel,
				FIValueKey.PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG_FOR_SELECTABLE_ELEMENTS.getPropertyKey(),
				0, _columns);
	}

	// ------------------------------------------------------------------------------------------------------------
	// Visibility Controller
	// ------------------------------------------------------------------------------------------------------------

	private static class ExpandedConstraintsVisibilityController extends FICategoryVisibilityController {

		public ExpandedConstraintsVisibilityController(FICategory fiCategory) {
			super(fiCategory);
		}

		@Override
		public boolean isVisible(IDEDPSectionModel sectionModel) {
			// The stored value is cast to Bool. isTrue is reached only when super.isVisible
			// returns true, because && short-circuits; in that case the property must hold a
			// non-null Bool, or a NullPointerException is thrown.
			Bool _isExpanded = (Bool) sectionModel.get(FIValueKey.PROP_FI_EXPANDED_CONSTRAINTS_FOR_SELECTABLE_ELEMENTS.getPropertyKey());
			return super.isVisible(sectionModel) && _isExpanded.isTrue();
		}
	}

	private PanelDataField addExpandedConstraintsCheckBox(IDEContext context, IDERowPanel parent, IDEDPSectionModel sectionModel,
														  @NotNull Data columnTitle, FIValueKey key) {
		// The field is typed as Bool, which matches the cast in
		// ExpandedConstraintsVisibilityController, and is rendered as a checkbox with the given
		// title.
		PanelDataField _dataField = new PanelDataField(context, UserDefinedDataType.valueOf(Bool.TYPE));
		_dataField.addRenderingHint(new BoolCheckBoxRenderingHint(columnTitle));
		_dataField.setModelAndKey(sectionModel, key.getPropertyKey());
		// The checkbox itself uses only the category controller, so it stays visible whether it is
		// ticked or not. Otherwise unticking it would hide it for good.
		addUI(parent, _dataField, new FICategoryVisibilityController(getFiCategory()));
		return _dataField;
	}
}
