/*
 * Builds the "column format" detail tab of a CSV transformer by letting a fixed set of row
 * builders add their rows into it. The tab serves as the builders' IDERowPanel. Each row is
 * recorded in a RowComponentContainer together with its key and visibility callback. The row is
 * then laid out on the panel, either beside a text label, across the full width, or beside a label
 * component. activate and deactivate are passed on to the container so the rows follow the tab's
 * lifecycle, and usability answers combine the base class decision with any registered callbacks.
 */
package com.calnolio.common.ide.sections.pipeline.transformer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.pipeline.file.CSVColumnFormatRowKey;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowComponentContainer;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.UsableCallbackCollection;

import java.util.Arrays;
import java.util.List;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.Nullable;

public class CSVTransformerColumnFormatTab extends AbstractIDEDetailPanelTab implements IDERowPanel {

	/**
	 * Constructor reference used as the factory that creates this tab from a context and a section
	 * model.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = CSVTransformerColumnFormatTab::new;

	/**
	 * Holds every row added through the keyed addRow overloads, with its key and visibility
	 * callback, so they can be activated and deactivated together.
	 */
	private final RowComponentContainer rowContainer = new RowComponentContainer();
	private final UsableCallbackCollection usableCallbacks = new UsableCallbackCollection();

	public CSVTransformerColumnFormatTab(IDEContext context, IDEDPSectionModel sectionModel) {
		super(context, sectionModel, UIText.DE("Spaltenformat"), true);

		// Each listed row key's builder adds its row to this tab
		List<CSVColumnFormatRowKey> rowKeysToInsert = Arrays.asList(CSVColumnFormatRowKey.FIELD_DELIMITER,
				CSVColumnFormatRowKey.DECIMAL_MARK, CSVColumnFormatRowKey.OPTIONAL_THOUSANDS_SEPARATOR,
				CSVColumnFormatRowKey.DATE_FORMAT_OUTPUT, CSVColumnFormatRowKey.OUTPUT_OPTIONS);

		// Each builder's create calls back into addRow on this tab, and the builders run in list
		// order, so their rows are added in that order.
		for (CSVColumnFormatRowKey rowKey : rowKeysToInsert) {
			rowKey.getBuilder().create(this, context, sectionModel);
		}
	}

	@Override
	public void activate() {
		rowContainer.activate();
	}

	@Override
	public void deactivate() {
		rowContainer.deactivate();
	}

	@Override
	public void addRow(LNLabel label, RowMainComponent component, FormAlignment formAlignment) {
		// The keyless variant is rejected, so callers must use a keyed overload and every row ends
		// up in rowContainer.
		throw new UnsupportedOperationException("Do not use this method.");
	}

	@Override
	public void addRow(@Nullable Object key, LNLabel label, RowMainComponent component, FormAlignment formAlignment) {
		// Delegates with no visibility callback.
		this.addRow(key, null, label, component, formAlignment);
	}

	@Override
	public void addRow(@Nullable Object key, @Nullable RowVisibilityCallback rowVisibilityCallback, LNLabel label,
			RowMainComponent component, FormAlignment formAlignment) {
		try {
			// The row is recorded in the container before layout; a null label makes the component
			// span the whole row instead of sitting beside a label.
			rowContainer.addRow(key, rowVisibilityCallback, label, component);
			if (label != null) {
				addRowWithLabel(label, component.getComponent(), formAlignment);
			} else {
				addSpannedRow(component.getComponent(), formAlignment);
			}
		} catch (UnsupportedOperationException e) {
			// wrapException returns the same instance, so the original exception propagates
			// unchanged.
			throw wrapException(e);
		}
	}

	@Override
	public void addRow(@Nullable Object key, @Nullable RowVisibilityCallback rowVisibilityCallback, RowMainComponent label,
			RowMainComponent component, FormAlignment formAlignment) {
		// Variant where the label is itself a component, laid out beside the main component.
		rowContainer.addRow(key, rowVisibilityCallback, label, component);
		addRowWithLabelComponent(label.getComponent(), component.getComponent(), formAlignment);
	}

	@Override
	public void registerUsabilityCallback(Usable.Callback callback) {
		usableCallbacks.addCallback(callback);
	}

	@Override
	public boolean shouldSetUsable(Usable usable, boolean argument) {
		// The base class decision is handed to the callback collection, which gives the final
		// answer.
		return usableCallbacks.shouldSetUsable(usable, super.shouldSetUsable(usable, argument));
	}

	private static UnsupportedOperationException wrapException(UnsupportedOperationException e) {
		return e;
	}
}
