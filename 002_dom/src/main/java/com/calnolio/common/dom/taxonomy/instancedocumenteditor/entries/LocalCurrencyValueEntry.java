/*
 * Number entry for local-currency amounts that picks its editor and table cell formats from the
 * element's debit/credit configuration. When isDebitCreditLookAndFeel is set, both come from the
 * debit/credit editor class, otherwise from the plain local-currency editor, so cell formats and
 * editor follow the same switch. Value storage is inherited from AbstractNumberValueEntry.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.LocalCurrencyDebitCreditValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.LocalCurrencyValueEditor;
import com.calnolio.lisa.util.FormattedNumber;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.List;

public class LocalCurrencyValueEntry extends AbstractNumberValueEntry {

	private static final long serialVersionUID = -3292292372594045523L;

	public LocalCurrencyValueEntry() {
		super();
	}
	
	public LocalCurrencyValueEntry(FormattedNumber value) {
		super(value);
	}
	
	@Override
	public InstanceDocumentValueEditor createValueEditor(InstanceDocumentValueManager iManager, FieldKey fKey) {
		// Here the element is resolved from the field key through the manager's taxonomy cache,
		// whereas getCellFormatList receives it directly. Both must see the same configuration for
		// formats and editor to agree.
		if (fKey.getValueEntryElement(iManager.getTaxonomyCache()).getDebitCreditConf().isDebitCreditLookAndFeel()) {
			return LocalCurrencyDebitCreditValueEditor.create(iManager, fKey);
		} else {
			return LocalCurrencyValueEditor.create(iManager, fKey);
		}
	}

	@Override
	public List<LNCellFormat> getCellFormatList(InstanceDocumentValueManager iManager, ValueEntryElement vElement, boolean highlightChangedValueEntries) {
		if (vElement.getDebitCreditConf().isDebitCreditLookAndFeel()) {
			return LocalCurrencyDebitCreditValueEditor.getCellFormatList(iManager);
		} else {
			return LocalCurrencyValueEditor.getCellFormatList(iManager);
		}
	}
	
	@Override
	public String getStringCalculationValue(InstanceDocumentValueManager iManager, ValueEntryElement vElement) {
		return super.getStringCalculationValue(iManager, vElement);
	}
}
