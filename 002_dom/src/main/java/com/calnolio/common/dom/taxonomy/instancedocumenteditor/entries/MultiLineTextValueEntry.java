/*
 * Text entry for multi-line values that reuses single-line text storage but has its own editor and
 * cell formats. It flattens line breaks for the explorer column and can merge another multi-line
 * entry's text during combine.
 */
package com.calnolio.common.dom.taxonomy.instancedocumenteditor.entries;

import com.calnolio.common.dom.taxonomy.elements.ValueEntryElement;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.FieldKey;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.TaxonomyDependencyCache;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.InstanceDocumentValueEditor;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.editors.MultiLineTextValueEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;

import java.util.List;
import java.util.regex.Matcher;

import ln.base_util.StringUtil;

public class MultiLineTextValueEntry extends SingleLineTextValueEntry {

	private static final long serialVersionUID = 2591575551122629944L;

	public MultiLineTextValueEntry() {
		super();
	}
	
	public MultiLineTextValueEntry(String valueString) {
		super(valueString);
	}

	@Override
	public InstanceDocumentValueEditor createValueEditor(InstanceDocumentValueManager iManager, FieldKey fKey) {
		return MultiLineTextValueEditor.create(iManager, fKey);
	}

	@Override
	public List<LNCellFormat> getCellFormatList(InstanceDocumentValueManager iManager, ValueEntryElement vElement, boolean highlightChangedValueEntries) {
		return MultiLineTextValueEditor.getCellFormatList();
	}
	@Override
	public String getDisplayValueForExplorerColumn(InstanceDocumentValueManager iManager, ValueEntryElement vElement) {
		// The pattern tries \r\n before \r and \n, so a Windows break becomes one marker rather
		// than two. quoteReplacement stops replaceAll from reading the backslash as an escape.
		// Example: a CR LF b becomes a\nb with a literal backslash. An empty value gives null.
		if(!StringUtil.isEmpty(getValueString())) {
			String multiLineSeperatorReg = "\\r\\n|\\r|\\n"; //line breaks become a literal \n
			return getValueString().replaceAll(multiLineSeperatorReg, Matcher.quoteReplacement("\\n"));	
		}
		return null;
	}

	@Override
	public boolean combine(InstanceDocumentValueManager sourceManager, TaxonomyDependencyCache sourceCache, FieldKey sourceKey, 
			TaxonomyDependencyCache targetCache, InstanceDocumentValueEntry targetValueEntry, FieldKey targetKey, AggregationType at) {
		// Only a multi-line target is merged. This entry takes the target's text when its own is
		// empty, is cleared to null when both have text (even identical text), and is kept when
		// only its own has text. Any other target leaves it unchanged, and the result is false in
		// every case.
		if(targetValueEntry instanceof MultiLineTextValueEntry) {
			String sourceString = this.getCalculationValue(sourceManager, sourceKey.getValueEntryElement(sourceCache));
			String targetString = ((MultiLineTextValueEntry) targetValueEntry).getCalculationValue(sourceManager, targetKey.getValueEntryElement(targetCache));
			
			if(StringUtil.isEmpty(sourceString) && !StringUtil.isEmpty(targetString)) {
				setCalculationValue(targetString);
			} else if(!StringUtil.isEmpty(sourceString) && !StringUtil.isEmpty(targetString)) {
				setCalculationValue(null);
			}
		}
		
		
		return false;
	}
}
