/*
 * Holds the settings of one table column and exposes them to an editor through string model keys:
 * data type, period type, debit/credit side and its display style, decimal places, selected
 * enumeration, and whether the column is summed. getValue and setValue dispatch on those keys to
 * typed getters and setters. Each setter returns the model keys it affected, or an empty list when
 * nothing changed, and notifies the owning TableColumnElement after a real change. Settings start
 * from property defaults, from explicit arguments, or from XML read by loadFromXML, and
 * fillXMLElement writes them back. validate collects messages for required settings that are
 * missing.
 */
package com.calnolio.common.dom.taxonomy.elements.table;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DataType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditConf;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditLookAndFeelEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.util.NaturalFormattedNumber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Container für die Einstellungen einer Tabellenspalte.
 */
public class DefaultColumnContainer implements Serializable {

	private static final long serialVersionUID = 4791598248211040190L;

	/**
	 * Owning column. It receives change notifications, and setDataType uses its edit controller to
	 * reset dependent properties. The five-argument constructor does not set it.
	 */
	private TableColumnElement tableColumnElement;

	/**
	 * Null means unset, and getDebitCreditConf then falls back to PLUS_MINUS.
	 */
	private DebitCreditLookAndFeelEnum debitCreditLookAndFeel = null;

	/**
	 * Number of decimal places. validate requires it for the DECIMAL_NUMBER and PERCENT data
	 * types, and it is stored in XML as a long.
	 */
	private FormattedNumber decimals;

	/**
	 * Ob die Spalte in der Voransicht summiert wird (nur bei numerischen Datentypen wirksam).
	 */
	private boolean showSum = true;

	/**
	 * Required by validate only when the data type is single or multiple choice. When the
	 * container is loaded from XML, a reference setter fills it in later.
	 */
	private EnumElement selectedEnum;

	/**
	 * Null means no type has been chosen yet. validate reports this, isNumericType treats it as
	 * non-numeric, and fillXMLElement leaves out the attribute.
	 */
	@Nullable
	private DataType dataType;

	/**
	 * Written to XML and read back without a presence check, unlike the optional settings.
	 */
	private PeriodTypeEnum periodType;

	/**
	 * Null falls back to DEBIT in getDebitCreditConf. validate requires it for decimal or
	 * local-currency data types.
	 */
	private DebitCreditEnum debitCredit = null;

	/**
	 * Each setting takes the table-column default of its PropertyEnum, cast to the field's type.
	 * showSum keeps its initial value of true.
	 */
	protected DefaultColumnContainer(TableColumnElement tableColumnElement) {
		super();
		this.tableColumnElement = tableColumnElement;
		dataType = (DataType) PropertyEnum.DATA_TYPE.getDefaultValueForTableColumnElement();
		periodType = (PeriodTypeEnum) PropertyEnum.PERIOD_TYPE.getDefaultValueForTableColumnElement();
		debitCredit = (DebitCreditEnum) PropertyEnum.DEBIT_CREDIT.getDefaultValueForTableColumnElement();
		debitCreditLookAndFeel = (DebitCreditLookAndFeelEnum) PropertyEnum.DEBIT_CREDIT_LOOK_AND_FEEL.getDefaultValueForTableColumnElement();
		selectedEnum = (EnumElement) PropertyEnum.SELECTED_ENUM.getDefaultValueForTableColumnElement();
		decimals = (FormattedNumber) PropertyEnum.DECIMALS.getDefaultValueForTableColumnElement();
	}

	/**
	 * Settings whose attributes are missing from the XML stay null, except periodType, which is
	 * always read, and showSum, which loads as false.
	 */
	protected DefaultColumnContainer(TableColumnElement tableColumnElement, DOMImportExportHandler importExportHandler, LNElement xml) {
		super();
		this.tableColumnElement = tableColumnElement;
		loadFromXML(importExportHandler, xml);
	}

	/**
	 * Builds a container from explicit values with no owning column. selectedEnum stays null and
	 * showSum stays true.
	 */
	protected DefaultColumnContainer(DataType dataType,
			PeriodTypeEnum periodType,
			DebitCreditEnum debitCredit,
			FormattedNumber decimals,
			DebitCreditLookAndFeelEnum debitCreditLookAndFeel) {
		this.dataType = dataType;
		this.periodType = periodType;
		this.debitCredit = debitCredit;
		this.debitCreditLookAndFeel = debitCreditLookAndFeel;
		this.decimals = decimals;
	}

	/**
	 * Unknown keys yield null. Subclasses handle their own keys first and delegate the rest here.
	 */
	public Object getValue(String modelKey) {
		if (modelKey.equals("keyDataType")) {
			return getDataType();
		} else if (modelKey.equals("keyPeriodType")) {
			return getPeriodType();
		} else if (modelKey.equals("keyDebitCredit")) {
			return getDebitCredit();
		} else if (modelKey.equals("keyDebitCreditLookAndFeel")) {
			return getDebitCreditLookAndFeel();
		} else if (modelKey.equals("keySelectionFromEnum")) {
			return getSelectedEnum();
		} else if (modelKey.equals("keyDecimals")) {
			return getDecimals();
		}
		return null;
	}

	/**
	 * Setzt einen Value
	 *
	 * @return betroffene ModelKeys
	 */
	public List<String> setValue(DOMUIContext uiContext, String modelKey, @Nullable Object value) {
		// The value is cast to the type of the setter that the key selects, so a value of the
		// wrong type raises ClassCastException.
		if (modelKey.equals("keyDataType")) {
			return setDataType(uiContext, modelKey, (DataType) value);
		} else if (modelKey.equals("keyPeriodType")) {
			return setPeriodType(uiContext, modelKey, (PeriodTypeEnum) value);
		} else if (modelKey.equals("keyDebitCredit")) {
			return setDebitCredit(uiContext, modelKey, (DebitCreditEnum) value);
		} else if (modelKey.equals("keyDebitCreditLookAndFeel")) {
			return setDebitCreditLookAndFeel(uiContext, modelKey, (DebitCreditLookAndFeelEnum) value);
		} else if (modelKey.equals("keySelectionFromEnum")) {
			return setSelectedEnum(uiContext, modelKey, (EnumElement) value);
		} else if (modelKey.equals("keyDecimals")) {
			return setDecimals(uiContext, modelKey, (FormattedNumber) value);
		}
		// An unknown key changes nothing but is still reported as affected.
		return Arrays.asList(modelKey);
	}

	/**
	 * Validiere. Mögliche Fehler werden als {@link Data} in die übergebene Liste eingetragen.
	 *
	 * @param messages Mögliche Fehlermeldungen werden in diese Liste eingetragen
	 */
	public void validate(List<Data> messages) {
		// The data-type checks form one else-if chain, so at most one of them reports. The
		// debit/credit check is separate, so a decimal column with no decimals and no debit/credit
		// side produces two messages.
		final DataType dataType = getDataType();
		if (dataType == null) {
			messages.add(UIText.DE("Bitte wählen Sie einen Datentyp!"));
		} else if (dataType.isSingleOrMultipleChoice() && getSelectedEnum() == null) {
			// Wenn Einfachauswahl, Auswahl oder Mehrfachauswahl: Enumeration ausgewählt?
			messages.add(UIText.DE("Bitte wählen Sie eine Aufzählung!"));
		} else if ((DataType.DECIMAL_NUMBER.equals(dataType) || DataType.PERCENT.equals(dataType)) && getDecimals() == null) {
			// Wenn Dezimalzahl, Anzahl der Nachkommastellen angegeben?
			messages.add(UIText.DE("Bitte geben Sie eine Anzahl an Nachkommastellen an!"));
		}

		if (dataType != null && dataType.isDecimalOrValueInLocalCurrency() && getDebitCredit() == null) {
			messages.add(UIText.DE("Bitte wählen Sie einen Wert für Soll/Haben!"));
		}

	}

	/**
	 * Informiert das {@link TableColumnElement}, dass sich ein Wert geändert hat.
	 */
	public void fireNodeChanged(DOMExecutionContext executionContext) {
		// Setters call this only after a value has really changed.
		tableColumnElement.fireNodeChanged(executionContext);
	}

	@Nullable
	public DataType getDataType() {
		return dataType;
	}

	/**
	 * Besides storing the type, a change resets every property that the old type offered and the
	 * new type does not. Each such property gets its table-column default through the column's
	 * edit controller, and the keys reported for that reset are added to the result. For example,
	 * if the old type makes PERIOD_TYPE available and the new one does not, the result is this key
	 * plus the keys returned for resetting PERIOD_TYPE.
	 */
	public List<String> setDataType(DOMUIContext uiContext, String modelKey, DataType dataType) {
		// A null current value never counts as equal, so any assignment over null, even of null,
		// goes ahead and fires a change.
		if (this.dataType != null && Util.equals(this.dataType, dataType)) {
			// nothing to do
			return Collections.emptyList();
		}

		List<String> returnedKeys = new ArrayList<String>();
		returnedKeys.add(modelKey);

		// Falls sich der neue Daten-Typ von dem bisherigen unterscheidet,
		// Standardwerte aller Properties zurücksetzen die, die vom bisherigen Daten-Typ abhängen
		// aber von dem neuen nicht
		final DataType oldDataType = this.dataType;
		// The loop runs while this.dataType still holds the old type, so the resets happen before
		// the new type is stored.
		for (PropertyEnum property : PropertyEnum.valuesForTableColumnElement()) {
			if (property.isPropertyAvailable(oldDataType) && !property.isPropertyAvailable(dataType)) {
				Object defaultValue = property.getDefaultValueForTableColumnElement();
				List<String> keys = tableColumnElement.getEditController().setValue(uiContext, property.getModelKey(), defaultValue);
				returnedKeys.addAll(keys);
			}
		}

		this.dataType = dataType;

		fireNodeChanged(uiContext);

		return returnedKeys;
	}

	public PeriodTypeEnum getPeriodType() {
		return periodType;
	}

	/**
	 * Follows the same pattern as the other simple setters: an unchanged value returns an empty
	 * list; otherwise the value is stored, the column is notified, and only this key is returned.
	 */
	public List<String> setPeriodType(DOMUIContext uiContext, String modelKey, PeriodTypeEnum periodType) {
		if (this.periodType != null && Util.equals(this.periodType, periodType)) {
			// nothing to do
			return Collections.emptyList();
		}

		this.periodType = periodType;

		fireNodeChanged(uiContext);

		return Arrays.asList(modelKey);
	}

	public DebitCreditEnum getDebitCredit() {
		return debitCredit;
	}

	public DebitCreditLookAndFeelEnum getDebitCreditLookAndFeel() {
		return debitCreditLookAndFeel;
	}

	/**
	 * Combines side and display style into one of four configurations, substituting DEBIT and
	 * PLUS_MINUS for unset values. For example, with both unset the result is ASSETS_PLUS_MINUS,
	 * and a non-debit side with a display that is not plus/minus gives LIABS_DEBIT_CREDIT.
	 */
	public DebitCreditConf getDebitCreditConf() {
		DebitCreditEnum dce = getDebitCredit();
		if (dce == null) {
			dce = DebitCreditEnum.DEBIT;
		}

		DebitCreditLookAndFeelEnum dclafe = getDebitCreditLookAndFeel();
		if (dclafe == null) {
			dclafe = DebitCreditLookAndFeelEnum.PLUS_MINUS;
		}

		if (dce.isDebit()) {
			return dclafe.isPlusMinusLookAndFeel() ? DebitCreditConf.ASSETS_PLUS_MINUS : DebitCreditConf.ASSETS_DEBIT_CREDIT;
		} else {
			return dclafe.isPlusMinusLookAndFeel() ? DebitCreditConf.LIABS_PLUS_MINUS : DebitCreditConf.LIABS_DEBIT_CREDIT;
		}
	}

	/**
	 * Gibt zurück, ob dieses {@link DefaultColumnContainer}-Objekt in der Voransicht
	 * summiert wird.
	 *
	 * @return true, wenn summiert, sonst false
	 */
	public boolean isAggregated() {
		// The sum applies only when showSum is set and the type is in the NUMBER group, so a set
		// flag on a text column has no effect.
		return showSum && isNumericType();
	}

	/**
	 * Package-private, and unlike the public setters it fires no change notification.
	 */
	void setShowSum(boolean showSum) {
		this.showSum = showSum;
	}

	/**
	 * Ruft ab, ob dies ein Spaltentyp ist, dessen Datentyp Zahlen darstellt, d.h.
	 * dass dieser Datentyp summiert werden kann.
	 *
	 * @return true, wenn der Datentyp Zahlen darstellt, sonst false
	 */
	boolean isNumericType() {
		return dataType != null && dataType.getGroup() == DataType.DataTypeGroup.NUMBER;
	}

	public List<String> setDebitCredit(DOMUIContext uiContext, String modelKey, DebitCreditEnum assetsLiabs) {
		if (debitCredit != null && Util.equals(debitCredit, assetsLiabs)) {
			// nothing to do
			return Collections.emptyList();
		}

		debitCredit = assetsLiabs;
		fireNodeChanged(uiContext);
		return Arrays.asList(modelKey);
	}

	public List<String> setDebitCreditLookAndFeel(DOMUIContext uiContext, String modelKey, DebitCreditLookAndFeelEnum debitCreditLookAndFeel) {
		if (this.debitCreditLookAndFeel != null && Util.equals(this.debitCreditLookAndFeel, debitCreditLookAndFeel)) {
			// nothing to do
			return Collections.emptyList();
		}

		this.debitCreditLookAndFeel = debitCreditLookAndFeel;
		fireNodeChanged(uiContext);
		return Arrays.asList(modelKey);
	}

	public EnumElement getSelectedEnum() {
		return selectedEnum;
	}

	public List<String> setSelectedEnum(DOMUIContext uiContext, String modelKey, EnumElement enumElement) {
		if (selectedEnum != null && Util.equals(selectedEnum, enumElement)) {
			// nothing to do
			return Collections.emptyList();
		}

		selectedEnum = enumElement;
		fireNodeChanged(uiContext);
		return Arrays.asList(modelKey);
	}

	public FormattedNumber getDecimals() {
		return decimals;
	}

	public List<String> setDecimals(DOMUIContext uiContext, String modelKey, FormattedNumber decimals) {
		if (this.decimals != null && Util.equals(this.decimals, decimals)) {
			// nothing to do
			return Collections.emptyList();
		}

		this.decimals = decimals;
		fireNodeChanged(uiContext);
		return Arrays.asList(modelKey);
	}

	public TableColumnElement getTableColumnElement() {
		return tableColumnElement;
	}

	/**
	 * Writes each non-null setting as an attribute named by its model key. Debit/credit is the
	 * exception and uses keyAssetsLiabs. periodType is written unconditionally, so it must not be
	 * null here. The enumeration is stored by its element ID.
	 */
	public void fillXMLElement(LNElement xml) {
		if (dataType != null) {
			xml.setAttribute("keyDataType", XMLUtil.toString(dataType.name()));
		}
		xml.setAttribute("keyPeriodType", XMLUtil.toString(periodType.name()));

		if (debitCredit != null) {
			// Soll/Haben wird unter dem Schlüssel keyAssetsLiabs gespeichert
			xml.setAttribute("keyAssetsLiabs", XMLUtil.toString(debitCredit.name()));
		}
		if (debitCreditLookAndFeel != null) {
			xml.setAttribute("keyDebitCreditLookAndFeel", XMLUtil.toString(debitCreditLookAndFeel.name()));
		}

		if (decimals != null) {
			xml.setAttribute("keyDecimals", XMLUtil.toString(decimals.longValue()));
		}
		if (selectedEnum != null) {
			xml.setAttribute("keySelectionFromEnum", XMLUtil.toString(selectedEnum.getElementID()));
		}

		xml.setAttribute("keyShowSum", XMLUtil.toString(showSum));
	}

	/**
	 * Lädt die Spalteneinstellungen aus dem XML
	 */
	private void loadFromXML(final DOMImportExportHandler importExportHandler, final LNElement xml) {
		// Attributes are applied in order so the newer keys win: the older keyDebitCredit form is
		// read first, then overridden by keyAssetsLiabs and keyDebitCreditLookAndFeel when they
		// are present.
		if (XMLUtil.containsAttribute(xml, "keyDataType")) {
			dataType = DataType.valueOf(XMLUtil.getString(xml, "keyDataType"));
		}
		periodType = PeriodTypeEnum.valueOf(XMLUtil.getString(xml, "keyPeriodType"));

		// Älteres Format: Soll/Haben unter keyDebitCredit, "NONE" steht für Plus/Minus-Darstellung
		if (XMLUtil.containsAttribute(xml, "keyDebitCredit")) {
			final String debitCreditStr = XMLUtil.getString(xml, "keyDebitCredit");
			// The old value NONE loads as DEBIT with PLUS_MINUS display. Any other old value keeps
			// its side and implies DEBIT_CREDIT display.
			if ("NONE".equals(debitCreditStr)) {
				debitCredit = DebitCreditEnum.DEBIT;
				debitCreditLookAndFeel = DebitCreditLookAndFeelEnum.PLUS_MINUS;
			} else {
				debitCredit = DebitCreditEnum.valueOf(debitCreditStr);
				debitCreditLookAndFeel = DebitCreditLookAndFeelEnum.DEBIT_CREDIT;
			}
		}
		if (XMLUtil.containsAttribute(xml, "keyAssetsLiabs")) {
			debitCredit = DebitCreditEnum.valueOf(XMLUtil.getString(xml, "keyAssetsLiabs"));
		}
		if (XMLUtil.containsAttribute(xml, "keyDebitCreditLookAndFeel")) {
			debitCreditLookAndFeel = DebitCreditLookAndFeelEnum.valueOf(XMLUtil.getString(xml, "keyDebitCreditLookAndFeel"));
		}

		if (XMLUtil.containsAttribute(xml, "keyDecimals")) {
			// Rebuilds the decimals as a NaturalFormattedNumber from the stored long.
			decimals = new NaturalFormattedNumber(XMLUtil.getLong(xml, "keyDecimals"), true);
		}

		// A missing keyShowSum loads as false, whereas a newly created container starts with true.
		showSum = XMLUtil.getBoolean(xml, "keyShowSum", false);

		if (XMLUtil.containsAttribute(xml, "keySelectionFromEnum")) {
			// The enumeration is not looked up here. The import handler later calls the setter
			// with the node found for the stored ID, or calls referenceNotFound, which clears the
			// selection to null.
			importExportHandler.addReferenceSetter(XMLUtil.getUUIDOrNull(xml, "keySelectionFromEnum"), new DOMImportExportHandler.ReferenceSetter() {
				@Override
				public void setReference(DOMNode referencedNode) {
					DefaultColumnContainer.this.selectedEnum = (EnumElement) referencedNode;
				}

				@Override
				public void referenceNotFound() {
					DefaultColumnContainer.this.selectedEnum = null;
				}
			});
		}

	}

}
