/*
 * Shows a fixed list of per-currency containers, read from the section model's "differenceValue"
 * property, as a table with three columns: currency, allowed absolute difference and allowed
 * percentage difference. Rows are never added or removed. Only the two difference columns accept
 * edits; an edit changes the container in place and then fires "differenceValue" on the section
 * model. Listeners on "differenceValue" and "detailType" repaint the table whenever either
 * property changes. A flag set at construction picks the transaction-currency or group-currency
 * wording of the labels.
 */
package com.calnolio.common.dom.taxonomy.sections.reconciliation;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.taxonomy.elements.CurrencyDifferenceContainer;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.PercentageNumber;
import com.calnolio.lisa.widgets.field.FormattedNumberField;
import com.calnolio.lisa.widgets.field.PercentageNumberField;
import com.calnolio.lisa.widgets.listeditor.AbstractListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * List editor model for editing the allowed differences per currency.
 * 
 */
class CurrencyDifferenceEditorModel extends
		AbstractListEditorModel<CurrencyDifferenceContainer> {

	private final LNCellFormat leftFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT
			.cloneFormat();
	/**
	 * Both right-aligned formats get their own editor in the constructor: a formatted number field
	 * for the absolute difference and a percentage field for column 2.
	 */
	private final LNCellFormat currencyFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT
			.cloneFormat();
	private final LNCellFormat percentFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_RIGHT
			.cloneFormat();

	/**
	 * Only picks the TW or KW wording of each column label; values and cell types do not depend on
	 * it.
	 */
	private final boolean inTransactionCurrency;
	private final DOMDPSectionModel sectionModel;

	/**
	 * Creates a new instance.
	 * 
	 * @param pSectionModel
	 *            the section model
	 * @param pInTransactionCurrency
	 *            <code>true</code> iff the transaction currency is displayed
	 */
	CurrencyDifferenceEditorModel(final DOMDPSectionModel pSectionModel,
			final boolean pInTransactionCurrency) {
		super(0, 3, null);
		sectionModel = pSectionModel;
		inTransactionCurrency = pInTransactionCurrency;

		currencyFormat.setCellEditor(new FormattedNumberField());
		percentFormat.setCellEditor(new PercentageNumberField());

		// The list can be replaced or changed elsewhere, so a change of this property repaints the
		// table. setValue fires this property as well, so each accepted edit also passes through
		// this listener.
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
				"differenceValue",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(final PropertyChangeEvent pEvent) {
						fireModelChanged();
					}
				});

		// No value shown here depends on the detail type; this listener only makes the table
		// re-read the same list.
		sectionModel.getPropertyChangeFacade().addPropertyChangeListener(
				"detailType",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(final PropertyChangeEvent pEvent) {
						fireModelChanged();
					}
				});
	}

	@Override
	protected List<CurrencyDifferenceContainer> getList() {
		// Unchecked cast, so the property must hold a list of containers. It is read anew on every
		// call, so a replaced list shows up at once.
		return (List<CurrencyDifferenceContainer>) sectionModel
				.get("differenceValue");
	}

	@Override
	public void insertRow(final int pRow, final Object pElement) {
		// rows are never inserted, the list is prefilled
	}

	@Override
	public boolean isEmptyRowAddableAfter(final int pRow) {
		return false; // the list is prefilled
	}

	@Override
	public boolean isRowRemovable(final int pRow) {
		return false; // the list is prefilled
	}

	@Override
	public boolean isMasterColumnValueInsertable(final Object pValue) {
		return false; // the list is prefilled
	}

	@Override
	public Object getValue(final int pRow, final int pColumn) {
		// Columns 1 and 2 may yield null once a limit has been cleared, since setValue accepts
		// null.
		CurrencyDifferenceContainer entry = getList().get(pRow);
		Object result = null;
		switch (pColumn) {
		case 0:
			result = entry.getCurrency();
			break;
		case 1:
			result = entry.getCurrencyDifference();
			break;
		case 2:
			result = entry.getCurrencyPercentageDifference();
			break;
		default:
			throw new IllegalArgumentException("invalid column index: "
					+ pColumn + "!");
		}
		return result;
	}

	@Override
	public void setValue(final int pRow, final int pColumn,
			final Object pValue) {
		CurrencyDifferenceContainer diffContainer = getList().get(pRow);
		switch (pColumn) {
		case 0: // do not accept edit in master column
			break;
		case 1:
			// Negative limits are dropped silently. For example, an input of -5 gives longValue
			// -5, so neither the container nor the property changes, while null clears the limit.
			FormattedNumber diff = (FormattedNumber) pValue;
			if (diff == null || diff.longValue() >= 0) {
				diffContainer.setCurrencyDifference(diff);
				// differenceValue changed, not simply cell value!
				sectionModel
						.firePropertyChange("differenceValue");
			}
			break;
		case 2:
			PercentageNumber perDiff = (PercentageNumber) pValue;
			if (perDiff == null || perDiff.longValue() >= 0) {
				diffContainer.setCurrencyPercentageDifference(perDiff);
				// differenceValue changed, not simply cell value!
				sectionModel
						.firePropertyChange("differenceValue");
			}
			break;
		default:
			throw new IllegalArgumentException("invalid column index: "
					+ pColumn + "!");
		}

		// Runs for every valid column, including the ignored master column and rejected values, so
		// the table re-reads the container and a rejected cell shows its stored value again.
		fireModelChanged();
	}

	@Override
	public LNCellFormat getCellFormat(final int pRow, final int pColumn) {
		// Column 0 uses the left-aligned format, which gets no editor here; columns 1 and 2 use
		// the right-aligned formats whose editors were set in the constructor.
		switch (pColumn) {
		case 0:
			return leftFormat;
		case 1:
			return currencyFormat;
		case 2:
			return percentFormat;
		default:
			throw new IllegalArgumentException("invalid column index: "
					+ pColumn + "!");
		}
	}

	@Override
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return leftFormat;
	}

	@Override
	@NotNull
	public Data getColumnLabel(final int pColumn, final int pModelColumn) {
		Data result;
		switch (pColumn) {
		case 0:
			if (inTransactionCurrency) {
				result = UIText.DE("Transaktionwährung (TW)");
			} else {
				result = UIText.DE("Konzernwährung (KW)");
			}
			break;
		case 1:
			if (inTransactionCurrency) {
				result = UIText.DE("Erlaubte Differenz in TW");
			} else {
				result = UIText.DE("Erlaubte Differenz in KW");
			}
			break;
		case 2:
			if (inTransactionCurrency) {
				result = UIText.DE("Erlaubte Differenz in TW (in %)");
			} else {
				result = UIText.DE("Erlaubte Differenz in KW (in %)");
			}
			break;
		default:
			throw new IllegalArgumentException("invalid column index: "
					+ pColumn + "!");
		}
		return result;
	}

	@Override
	public LNTableCellType getCellType(final int pRow, final int pColumn) {
		CurrencyDifferenceContainer entry = getList().get(pRow);
		LNTableCellType type = null;
		switch (pColumn) {
		case 0:
			break;
		case 1:
			// Decimal places follow the row's currency, so a currency with 0 decimal digits gets a
			// whole-number cell. Percentages always use 2 places, and the master column returns
			// null.
			type = DataType.VALUE_IN_LOCAL_CURRENCY.getCellType(entry
					.getCurrency().getDecimalDigits());
			break;
		case 2:
			type = DataType.PERCENT.getCellType(2);
			break;
		default:
			throw new IllegalArgumentException("invalid column index: "
					+ pColumn + "!");
		}
		return type;
	}
}
