/*
 * Read-only translation table column that shows the label of one node where an entry occurs, with
 * the index choosing which of the collector's owners is displayed.
 */
package com.calnolio.common.ide.translation;

import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.Nullable;

class OccurrenceColumn implements TranslationColumn {

	private final int index;

	OccurrenceColumn(int index) {
		this.index = index;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public Object getColumnLabel() {
		return DisplayDataFormatContextManager.toDisplayString(UIText.DE("Vorkommnis"));
	}

	@Override
	public Object getDataItem(TranslationCollector collector) {
		// Yields null when the collector holds too few owners, e.g. index 2 with only two owners.
		return collector.getOwnerLabel(this.index);
	}

	@Override
	public boolean setDataItem(TranslationCollector collector, @Nullable Object value) {
		throw new UnsupportedOperationException("not meant to be called");
	}

}
