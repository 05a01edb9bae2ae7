/*
 * Supplies the currency category's selectable FI elements, narrowed by the constraint level stored
 * in the section model. The constructor hands the superclass the section model and the currency
 * category URI. getFiCategoryElements reads the base-constraint property, which the level combo
 * box in CurrencyFIDropDownCategoryDetail writes. It maps each IDECurrencyConstraintElement to a
 * fixed element array, and gives an empty array when no level is stored.
 */
package com.calnolio.common.ide.nodes.ui.fieldrows.details.currency;

import com.calnolio.common.ide.nodes.ui.fieldrows.details.FIChooseElementsCategoryDetail;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.common.ide.sections.IDEDPSectionModel;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

public final class CurrencyElementFIChooseElementsCategoryDetail extends FIChooseElementsCategoryDetail {

	// ------------------------------------------------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------------------------------------------------

	public CurrencyElementFIChooseElementsCategoryDetail(IDEDPSectionModel sectionModel) {
		super(sectionModel, FICategory.CurrencyURI);
	}

	// ------------------------------------------------------------------------------------------------------------
	// Overrides
	// ------------------------------------------------------------------------------------------------------------

	@Override
	protected FICategoryElement[] getFiCategoryElements(IDEDPSectionModel sectionModel) {
		// This is the same property key that the level combo box in
		// CurrencyFIDropDownCategoryDetail binds to.
		Object _value = sectionModel.get(FIValueKey.PROP_FI_BASE_CONSTRAINT_ELEMENT.getPropertyKey());

		// A null value or a value of any other type fails this test and falls through to the empty
		// array below.
		if (_value instanceof IDECurrencyConstraintElement) {
			IDECurrencyConstraintElement _constraintElement = (IDECurrencyConstraintElement) _value;
			switch (_constraintElement) {

				// Workspace is the widest level and offers all seven currency elements.
				case Workspace: {
					return new FICategoryElement[]{FICategoryElement.AllTransactionCurrency,
							FICategoryElement.DefaultTransactionCurrency,
							FICategoryElement.TransactionCurrency,
							FICategoryElement.DefaultDisplayCurrency,
							FICategoryElement.DisplayCurrency,
							FICategoryElement.CurrencyConversion,
							FICategoryElement.CurrencyFolder
					};
				}

				// Each narrower level keeps only its own elements plus CurrencyFolder. For
				// example, DisplayCurrency yields DefaultDisplayCurrency, DisplayCurrency and
				// CurrencyFolder.
				case TransactionCurrency: {
					return new FICategoryElement[]{FICategoryElement.AllTransactionCurrency,
							FICategoryElement.DefaultTransactionCurrency,
							FICategoryElement.TransactionCurrency,
							FICategoryElement.CurrencyFolder
					};
				}

				case DisplayCurrency: {
					return new FICategoryElement[]{FICategoryElement.DefaultDisplayCurrency,
							FICategoryElement.DisplayCurrency,
							FICategoryElement.CurrencyFolder
					};
				}

				case CurrencyConversion: {
					return new FICategoryElement[]{FICategoryElement.CurrencyConversion,
							FICategoryElement.CurrencyFolder
					};
				}

				// All four current constants are handled above, so this branch is reached only if
				// the enum gains a constant that has no case here.
				default: {
					throw new UnsupportedOperationException("snh");
				}
			}
		}
		// An empty array means no elements can be chosen until a level has been picked.
		return new FICategoryElement[]{};
	}
}
