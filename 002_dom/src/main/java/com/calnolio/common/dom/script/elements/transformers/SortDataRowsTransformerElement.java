/*
 * Sorts pipeline rows: the transformer buffers every incoming row, and at flush it sorts them by
 * an ordered list of column and direction entries and writes them out unchanged. The same list is
 * read from and written to XML child elements in order, checked against the input column names
 * during validation, and exposed to the editor through an edit-controller operation. Because rows
 * are only reordered, output metadata always equals input metadata.
 */
package com.calnolio.common.dom.script.elements.transformers;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.sections.pipeline.transformers.SortDataRowsTransformerElementDPSection;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.SortableData;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManager;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class SortDataRowsTransformerElement extends AbstractPipelineTransformerElement {

	/**
	 * Order matters: the first entry is the primary sort key and later entries only break ties. It
	 * is persisted in this order and handed out as-is by getSortConfigurations.
	 */
	private List<SortConfigurationContainer> sortConfigurations = new ArrayList<SortConfigurationContainer>();
	/**
	 * Created lazily by getEditController and then reused.
	 */
	private DOMEditController editController;

	public SortDataRowsTransformerElement() {
		super(PipelineEntryElement.OutputType.FIXED_EQUALS_INPUT);
	}

	public SortDataRowsTransformerElement(DOMImportExportHandler domImportExportHandler, LNElement element) {
		super(domImportExportHandler, element);
		// The base constructor reads the common attributes; the sort entries are appended here
		// from the child elements.
		loadSortConfigurations(element);
	}

	@Override
	public DataRowTransformer createDataRowTransformer(final ProcessLogger processLogger, final ClassLoader classLoader)
			throws ScriptExecutionException {
		// Expected call order is init, then transform for each row, then flush, then cleanup; init
		// must run first because transform and flush use the buffer it creates.
		return new DataRowTransformer(processLogger) {

			private List<InputDataRow> bufferedRows;

			@Override
			public void init(ScriptExecutionContext scriptExecutionContext, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData)
					throws ScriptExecutionException {
				bufferedRows = new ArrayList<InputDataRow>();
			}

			@Override
			public void transform(InputDataRow inputRow, OutputDataRow outputRow)
					throws ScriptExecutionException {
				// Nothing is written to outputRow here, so every row stays in memory until flush.
				bufferedRows.add(inputRow);
			}

			@Override
			public void flush(OutputDataRow outputData) throws ScriptExecutionException {
				// Collections.sort is stable, so rows that compare equal under every entry keep
				// their arrival order.
				Collections.sort(bufferedRows, new Comparator<InputDataRow>() {
					
					@Override
					public int compare(InputDataRow row1, InputDataRow row2) {
						// Compares entry by entry and returns the first non-zero result. Example
						// with [A ascending, B descending] and rows (A=1,B=2) and (A=1,B=5): A
						// gives 0, then B's ascending result is negated, so the row with B=5 sorts
						// first.
						for (SortConfigurationContainer container : sortConfigurations) {
							int diff = container.compare(row1, row2);
							if (diff != 0) {
								return diff;
							}
						}
						// Also the result when the list is empty, so an unconfigured sort passes
						// rows through in their original order.
						return 0;
					}
				});
				for (InputDataRow dataRow : bufferedRows) {
					outputData.writeDirectly(dataRow);
				}
			}

			@Override
			public void cleanup(Throwable e) throws Exception {
				// Releases the buffered rows, including after a failed run.
				bufferedRows.clear();
				bufferedRows = null;
			}
		};
	}

	@Override
	@NotNull
	public Data getTypeName() {
		return UIText.DE("Datens\u00e4tze sortieren");
	}

	@Override
	public void validateNode(List<Data> errors) {
		super.validateNode(errors);
		ColumnMetaData inputMetaData = getInputMetaData();
		// Each entry is checked on its own, so a column named twice is checked twice.
		for (SortConfigurationContainer container : sortConfigurations) {
			boolean containsColumn = false;
			for (int i = 0; i < inputMetaData.getColumnCount(); i++) {
				if (Util.equals(container.getColumnName(), inputMetaData.getColumnName(i))) {
					containsColumn = true;
					break;
				}
			}
			// Produces one error per entry whose column name matches no input column exactly.
			if (!containsColumn) {
				errors.add(UIText.textDE("Die Spalte '%1' ist nicht im Eingabeformat vorhanden!")
					.param("%1", (Data) Text.safeValueOf(container.getColumnName())).build());
			}
		}
	}

	@Override
	public DOMEditController getEditController() {
		if (editController == null) {
			editController = new SortDataRowsTransformerEditController(this);
		}
		return editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean tabbed,
			DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return new SortDataRowsTransformerElementDPSection(uiContext, sectionModel, mode, options);
	}

	/**
	 * Nothing here is derived from the metadata; entries for columns that have disappeared are
	 * kept and reported by validateNode instead.
	 */
	@Override
	protected void doUpdateConfig(DOMExecutionContext domExecutionContext) {
		// no operation
	}

	@Override
	protected DOMVersion getLeastAvailableElementVersion() {
		return DOMVersion.V8_0;
	}

	@Override
	protected Symbol doGetSymbol() {
		return Symbol.createCascadingSymbol(Symbol.SORT_16, Symbol.SMALL_DOWN);
	}

	@Override
	protected void doFillXMLElement(LNElement element) {
		super.doFillXMLElement(element);
		// Children use the same element name that loadSortConfigurations reads, in list order, so
		// precedence survives a save and reload.
		for (SortConfigurationContainer container : sortConfigurations) {
			element.addChild(container.getXMLElement("SortConfigurationContainer"));
		}
	}
	
	private List<SortConfigurationContainer> getSortConfigurations() {
		return sortConfigurations;
	}

	@SuppressWarnings("unchecked")
	private void loadSortConfigurations(LNElement element) {
		// Document order of the children becomes list order, and therefore key precedence.
		for (LNElement elem : (List<LNElement>) (List) element.getChildren("SortConfigurationContainer")) {
			sortConfigurations.add(new SortConfigurationContainer(elem));
		}
	}

	public static class SortDataRowsTransformerEditController extends TransformerElementEditController<SortDataRowsTransformerElement> {

		public static final String SORT_CONFIGURATION_LIST = "sortConfigurationList";

		public SortDataRowsTransformerEditController(SortDataRowsTransformerElement node) {
			super(node);
			registerEditControllerOperation(SORT_CONFIGURATION_LIST, new SortConfigurationListOperation());
		}
	}
	
	/**
	 * getValue returns the node's own list. setValue does not store the passed list; it marks the
	 * node as changed and names the changed property.
	 */
	private static class SortConfigurationListOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<SortDataRowsTransformerElement, List<SortConfigurationContainer>> {

		@Override
		protected List<String> setValue(DOMUIContext uiContext, SortDataRowsTransformerElement node, List<SortConfigurationContainer> value) {
			node.nodeChanged(uiContext);
			return Collections.singletonList(SortDataRowsTransformerEditController.SORT_CONFIGURATION_LIST);
		}

		@Override
		protected List<SortConfigurationContainer> getValue(DOMUIContext uiContext, SortDataRowsTransformerElement node) {
			return node.getSortConfigurations();
		}
	}

	public static class SortConfigurationContainer {

		private String columnName;
		private SortConfiguration sortConfiguration;
		
		public SortConfigurationContainer(String columnName) {
			this.columnName = columnName;
			// New entries start as ascending.
			this.sortConfiguration = SortConfiguration.ASCENDING;
		}
		
		private SortConfigurationContainer(LNElement element) {
			this.columnName = XMLUtil.getString(element, "columnName");
			// valueOf needs the exact constant name written by getXMLElement and throws
			// IllegalArgumentException for anything else.
			this.sortConfiguration = SortConfiguration.valueOf(XMLUtil.getString(element, "sortConfiguration"));
		}
		
		public String getColumnName() {
			return columnName;
		}
		
		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}
		
		public SortConfiguration getSortConfiguration() {
			return sortConfiguration;
		}
		
		public void setSortConfiguration(SortConfiguration sortConfiguration) {
			this.sortConfiguration = sortConfiguration;
		}

		/**
		 * Looks up both cells by column name and compares them with the current locale's data
		 * format context. Descending negates the result, so -1 becomes 1. If the first cell is not
		 * SortableData, the result is 0 and the decision passes to the next entry.
		 */
		public int compare(InputDataRow row1, InputDataRow row2) {
			Data data1 = row1.getData(columnName);
			Data data2 = row2.getData(columnName);
			if (data1 instanceof SortableData) {
				int comparison = ((SortableData)data1).compareTo(
						(SortableData)data2, BaseLocaleManager.getDataFormatContext());
				if (sortConfiguration == SortConfiguration.ASCENDING) {
					return comparison;
				} else {
					return -comparison;
				}
			}
			return 0;
		}

		public LNElement getXMLElement(String name) {
			LNElement result = new LNElement(name);
			result.setAttribute("columnName", XMLUtil.toString(columnName));
			// Stores name() rather than toString(), because toString() is localized display text
			// and would not round-trip through valueOf.
			result.setAttribute("sortConfiguration", XMLUtil.toString(sortConfiguration.name()));
			return result;
		}

		public static enum SortConfiguration {

			ASCENDING(UIText.DE("aufsteigend")),
			DESCENDING(UIText.DE("absteigend"));

			private UIText displayText;

			private SortConfiguration(@NotNull UIText displayText) {
				this.displayText = displayText;
			}

			@Override
			public String toString() {
				// Returns localized text for display only; persistence uses name().
				return DisplayDataFormatContextManager.toDisplayString((Data) displayText);
			}
		}
	}
}
