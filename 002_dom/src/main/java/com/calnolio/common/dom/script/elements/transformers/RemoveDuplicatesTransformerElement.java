/*
 * Configures a pipeline step that hands every input row to a RemoveDuplicatesGroupingAlg, keyed on
 * a list of column names and an "input sorted" flag. The configuration is loaded from and written
 * to XML as an inputSorted attribute plus one Column child per key column. validateNode checks
 * that at least one column is set and that each one exists in the input metadata. Editing goes
 * through a lazily created edit controller whose two registered operations read and update the
 * same fields that the runtime transformer later captures.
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
import com.calnolio.common.dom.script.sections.pipeline.transformers.RemoveDuplicatesTransformerElementDPSection;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.transformer.RemoveDuplicatesGroupingAlg;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class RemoveDuplicatesTransformerElement extends AbstractPipelineTransformerElement {

	/**
	 * Key columns in configured order; getColumnList hands out this list itself, so the column
	 * operation's getValue gives callers the live list.
	 */
	private final List<String> columnList = new ArrayList<>();

	/**
	 * Defaults to false, and loadFromElement also falls back to false when the attribute is
	 * absent.
	 */
	private boolean inputSorted = false;

	/**
	 * Created on first call to getEditController and reused afterwards, so each element has at
	 * most one controller.
	 */
	private DOMEditController editController;

	public RemoveDuplicatesTransformerElement() {
		super();
	}

	public RemoveDuplicatesTransformerElement(DOMImportExportHandler importExportHandler, LNElement el) {
		super(importExportHandler, el);
		// Fills inputSorted and columnList from the same element passed to the base constructor.
		loadFromElement(el);
	}

	@Override
	public DataRowTransformer createDataRowTransformer(ProcessLogger logger, ClassLoader scriptClassLoader) throws ScriptExecutionException {
		return new DataRowTransformer(logger) {

			// Built once per transformer; inputSorted is passed as a primitive, so later changes
			// to the flag do not reach an already created transformer.
			final RemoveDuplicatesGroupingAlg groupingAlg = new RemoveDuplicatesGroupingAlg(columnList, inputSorted);

			@Override
			public void init(ScriptExecutionContext scriptExecutionContext, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData) {
				// nothing to do
			}

			@Override
			public void transform(InputDataRow input, OutputDataRow output) throws ScriptExecutionException {

				// Whether and when anything is written to output is decided inside the grouping
				// algorithm, not here.
				groupingAlg.handleValue(input, output);

			}

			@Override
			public void flush(OutputDataRow output) throws ScriptExecutionException {
				// Signals end of input to the algorithm; flush writes nothing to output itself.
				groupingAlg.executionFinished();
			}

			@Override
			public void cleanup(Throwable error) {
				// nothing to do
			}
		};
	}

	@Override
	public @NotNull
	Data getTypeName() {
		return UIText.DE("Duplikate entfernen");
	}

	@Override
	public void validateNode(List<Data> errorCollector) {
		super.validateNode(errorCollector);

		ColumnMetaData i = this.getInputMetaData();
		// An empty list adds this error, and the loop below then adds nothing further.
		if (columnList.size() == 0) {
			errorCollector.add(UIText.DE("Bitte geben Sie mindestens eine Spalte an!"));
		}

		// Each configured name is matched by linear scan against the input column names, giving
		// one error per missing name; with columns [id, name] and input [id, date], only "name" is
		// reported.
		for (String jtCol : this.columnList) {
			boolean colFound = false;
			for (int j = 0; j < i.getColumnCount(); j++) {
				if (Util.equals(jtCol, i.getColumnName(j))) {
					colFound = true;
					break;
				}
			}
			if (!colFound) {
				errorCollector.add(UIText.textDE("Die Spalte '%1' ist nicht im Eingabeformat vorhanden!").param("%1", Text.safeValueOf(jtCol)).build());
			}
		}

	}

	@Override
	public DOMEditController getEditController() {
		if (this.editController == null) {
			this.editController = new RemoveDuplicatesEditController(this);
		}
		return this.editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode displayMode,
			DOMGUIController.Options... options) {
		return new RemoveDuplicatesTransformerElementDPSection(context, sectionModel, displayMode, options);
	}

	@Override
	protected void doUpdateConfig(DOMExecutionContext context) {
		// nothing to do
	}

	@Override
	protected DOMVersion getLeastAvailableElementVersion() {
		return DOMVersion.V8_0;
	}

	@Override
	protected Symbol doGetSymbol() {
		return Symbol.createCascadingSymbol(Symbol.CHAPTER_16, Symbol.SMALL_DOWN);
	}

	@Override
	protected void doFillXMLElement(LNElement el) {
		super.doFillXMLElement(el);

		// Columns are written in list order, which loadFromElement reads back in document order.
		el.setAttribute("inputSorted", XMLUtil.toString(this.inputSorted));
		for (String column : this.columnList) {
			LNElement subEl = new LNElement("Column");
			subEl.setAttribute("name", XMLUtil.toString(column));
			el.addChild(subEl);
		}
	}

	private boolean isInputSorted() {
		return this.inputSorted;
	}

	private void setInputSorted(DOMUIContext context, boolean inputSorted) {
		// nodeChanged fires only on a real change, so setting the current value again is silent.
		if (this.inputSorted != inputSorted) {
			this.inputSorted = inputSorted;
			nodeChanged(context);
		}
	}

	public List<String> getColumnList() {
		return columnList;
	}

	private void loadFromElement(LNElement el) {

		this.inputSorted = XMLUtil.getBoolean(el, "inputSorted", false);

		// Appends to columnList, so it relies on being called once on a freshly constructed
		// element.
		for (LNElement subEl : (List<LNElement>) el.getChildren("Column")) {
			this.columnList.add(XMLUtil.getString(subEl, "name"));
		}
	}

	public static class RemoveDuplicatesEditController extends TransformerElement.TransformerElementEditController<RemoveDuplicatesTransformerElement> {

		/**
		 * Each key serves both as the operation registration name and as the changed-property name
		 * returned from setValue.
		 */
		public static final String INPUT_SORTED = "inputSorted";
		public static final String COLUMN_LIST = "columnList";

		private RemoveDuplicatesEditController(RemoveDuplicatesTransformerElement context) {
			super(context);

			registerEditControllerOperation(COLUMN_LIST, new ColumnListOperation());
			registerEditControllerOperation(INPUT_SORTED, new InputSortedOperation());

		}

	}

	private static class ColumnListOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<RemoveDuplicatesTransformerElement, List<String>> {

		@Override
		protected List<String> setValue(DOMUIContext context, RemoveDuplicatesTransformerElement element, List<String> value) {
			// Only marks the node changed and reports COLUMN_LIST; the list itself is the one
			// handed out by getValue.
			element.nodeChanged(context);
			return Collections.singletonList(RemoveDuplicatesEditController.COLUMN_LIST);
		}

		@Override
		protected List<String> getValue(DOMUIContext context, RemoveDuplicatesTransformerElement element) {
			return element.getColumnList();
		}

	}

	private static class InputSortedOperation extends AbstractDOMEditController.AbstractEditControllerOperation<RemoveDuplicatesTransformerElement, Boolean> {

		@Override
		protected List<String> setValue(DOMUIContext context, RemoveDuplicatesTransformerElement element, Boolean value) {
			// The Boolean is unboxed on the call, so a null value throws NullPointerException.
			element.setInputSorted(context, value);
			return Collections.singletonList(RemoveDuplicatesEditController.INPUT_SORTED);
		}

		@Override
		protected Boolean getValue(DOMUIContext context, RemoveDuplicatesTransformerElement element) {
			return element.isInputSorted();
		}

	}
}
