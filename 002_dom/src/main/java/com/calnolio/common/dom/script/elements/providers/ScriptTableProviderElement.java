/*
 * Feeds a pipeline with the rows of a script table chosen through a TableValueElement reference.
 * The output column metadata comes from that element, and the output is recomputed when the
 * element is replaced, changed or deleted. At run time the data row provider looks up the table by
 * element ID in the execution context and copies every row into the output. The reference is saved
 * as an element ID and resolved through the import handler's reference setter.
 */
package com.calnolio.common.dom.script.elements.providers;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.properties.TableValueElement;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.sections.pipeline.providers.ScriptTableProviderElementDPSection;
import com.calnolio.common.dom.script.util.DOMVariableDataProvider;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class ScriptTableProviderElement extends ProviderElement
{
	/**
	 * Shared by the new-node configuration and doGetSymbol, so the creation menu and the node show
	 * the same icon.
	 */
	private static final Symbol symbol = Symbol.createCascadingSymbol(Symbol.BII_TABLE_SQL, Symbol.SMALL_NEW_16);
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<ScriptTableProviderElement>(
			ScriptTableProviderElement.class, (Data) UIText.DE("Tabelle (DE:Darstellung)"), symbol);

	/**
	 * Script table element, from which values will be inserted into the output data row list
	 */
	private TableValueElement tableValueElement;

	/**
	 * Created on the first call to getEditController.
	 */
	private DOMEditController editController;	// Lazy init

	public ScriptTableProviderElement()
	{
		// New nodes start with a fixed output type.
		super(PipelineEntryElement.OutputType.FIXED);
	}

	public ScriptTableProviderElement(DOMImportExportHandler importExportHandler, LNElement lnElement)
	{
		super(importExportHandler, lnElement);
		// Runs after super has read the common attributes; the table reference itself is set later
		// by the import handler.
		loadReferences(importExportHandler, lnElement);
	}

	@Override
	public ColumnMetaData getOutputMetaData()
	{
		// Without a selected table, the output has no columns.
		return tableValueElement == null ? ColumnMetaData.EMPTY : tableValueElement.getColumnMetaData();
	}

	public TableValueElement getTableValueElement()
	{
		return tableValueElement;
	}

	/**
	 * Setting the same table is a no-op returning an empty list. Otherwise updateOutput runs
	 * before nodeChanged, so listeners see the new metadata, and the changed table, metadata and
	 * column list property names are returned.
	 */
	public List<String> setTableValueElement(DOMExecutionContext executionContext, TableValueElement tableValueElement)
	{
		if (Util.equals(this.tableValueElement, tableValueElement))
		{
			return Collections.emptyList();
		}

		this.tableValueElement = tableValueElement;
		updateOutput(executionContext);
		nodeChanged(executionContext);
		return Arrays.asList("scriptTableElement", "outputMetaData", "outputDataColumnList");
	}

	@Override
	@NotNull
	public Data getTypeName()
	{
		return UIText.DE("Tabelle einlesen");
	}

	@Override
	protected Symbol doGetSymbol()
	{
		return symbol;
	}

	@Override
	public void validateNode(List<Data> errors)
	{
		super.validateNode(errors);

		// The missing-table case is reported here; at run time init relies on a table being set.
		if (getTableValueElement() == null)
		{
			errors.add(UIText.DE("Bitte wählen Sie eine Tabelle!"));
		}
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects)
	{
		super.register(subjects);
		subjects.add(tableValueElement);
	}

	@Override
	public void subjectChanged(DOMExecutionContext executionContext, DOMNodeListener.Subject subject)
	{
		super.subjectChanged(executionContext, subject);

		// Identity check: only changes to the referenced table trigger an output refresh.
		if (subject == tableValueElement)
		{
			updateOutput(executionContext);
			nodeChanged(executionContext);
		}
	}

	@Override
	public void nodeKilled(DOMExecutionContext domExecutionContext, AbstractDOMNode subject, AbstractDOMNode parent)
	{
		// Clearing the reference and recomputing the output leaves the metadata EMPTY before super
		// handles the rest of the deletion.
		if (Util.equals(subject, this.tableValueElement))
		{
			this.tableValueElement = null;
			updateOutput(domExecutionContext);
		}

		super.nodeKilled(domExecutionContext, subject, parent);
	}

	@Override
	public DOMEditController getEditController()
	{
		if (editController == null)
		{
			editController = new ScriptTableProviderEditController(this);
		}

		return editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed,
	                                       DOMGUIController.Mode mode, DOMGUIController.Options... options)
	{
		return new ScriptTableProviderElementDPSection(context, model, mode, options);
	}

	@Override
	public DataRowProvider createDataRowProvider(final ProcessLogger processLogger, final ClassLoader classLoader,
	                                             final DOMVariableDataProvider dataProvider) throws ScriptExecutionException
	{
		// Lifecycle: init resolves the table, start streams its rows, and cleanup drops the
		// reference whether or not an error occurred.
		return new DataRowProvider(processLogger)
		{
			private ScriptTable table;

			@Override
			public void init(ScriptExecutionContext context, DataRowMetaData metaData) throws ScriptExecutionException
			{
				// Uses the selected table's element ID; a missing selection is caught earlier by
				// validateNode.
				this.table = context.getScriptTable(getTableValueElement().getElementID());
			}

			@Override
			public void start(OutputDataRow outputRow) throws ScriptExecutionException
			{
				try
				{
					// One output row object is reused: each input row is loaded into it and then
					// written.
					for (InputDataRow inRow : table)
					{
						outputRow.load(inRow);
						outputRow.write();
					}
				}
				catch (ConcurrentModificationException e)
				{
					// A ConcurrentModificationException raised while iterating means the table
					// changed during the pipeline run; it is rethrown as a script error that names
					// the table.
					throw new ScriptExecutionException(UITextBlock.textDE("Die Tabelle '%1' darf nicht während der Ausführung der Pipeline geändert werden!")
							                                   .param("%1", Text.safeValueOf(ScriptTableProviderElement.this.getTableValueElement().toString()))
							                                   .build());
				}
			}

			@Override
			public void cleanup(Throwable error)
			{
				table = null;
			}
		};
	}

	@Override
	protected DOMVersion getLeastAvailableElementVersion()
	{
		return DOMVersion.V8_0;
	}

	@Override
	protected void doFillXMLElement(LNElement lnElement)
	{
		super.doFillXMLElement(lnElement);
		if (tableValueElement != null)
		{
			lnElement.setAttribute("scriptTableElementID", XMLUtil.toString(tableValueElement.getElementID()));
		}
	}

	private void loadReferences(DOMImportExportHandler importExportHandler, LNElement lnElement)
	{
		final UUID id;
		// Accepts the table ID under either of two attribute names. If dataRowListElementID is
		// present it is used and the output type is forced to FIXED; otherwise
		// scriptTableElementID is read.
		if (XMLUtil.containsAttribute(lnElement, "dataRowListElementID"))
		{
			id = XMLUtil.getUUIDOrNull(lnElement, "dataRowListElementID");
			setOutputType(importExportHandler.getDOMExecutionContext(), PipelineEntryElement.OutputType.FIXED);
		}
		else
		{
			id = XMLUtil.getUUIDOrNull(lnElement, "scriptTableElementID");
		}
		// No reference setter is registered when no ID is stored, so the table stays null.
		if (id != null)
		{
			importExportHandler.addReferenceSetter(id, new DOMImportExportHandler.ReferenceSetter()
			{
				@Override
				public void setReference(DOMNode domNode)
				{
					// Cast to TableValueElement. If the reference is not found, the field stays
					// null and validateNode reports the missing table.
					ScriptTableProviderElement.this.tableValueElement = (TableValueElement) domNode;
				}

				@Override
				public void referenceNotFound()
				{
					// do nothing
				}
			});
		}
	}

	/**
	 * Adds the table selection operation to the standard pipeline entry operations.
	 */
	public static class ScriptTableProviderEditController extends PipelineEntryElement.PipelineEntryElementEditController<ScriptTableProviderElement>
	{
		public final static String SCRIPT_TABLE_ELEMENT = "scriptTableElement";

		private ScriptTableProviderEditController(ScriptTableProviderElement node)
		{
			super(node);

			registerEditControllerOperation(SCRIPT_TABLE_ELEMENT, new ScriptTableElementOperation());
		}
	}

	/**
	 * Delegates to setTableValueElement, so UI edits get the same equality check and output update
	 * as programmatic changes.
	 */
	private static class ScriptTableElementOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ScriptTableProviderElement, TableValueElement>
	{
		@Override
		protected List<String> setValue(DOMUIContext domuiContext, ScriptTableProviderElement node, TableValueElement newValue)
		{
			return node.setTableValueElement(domuiContext, newValue);
		}

		@Override
		protected TableValueElement getValue(DOMUIContext domuiContext, ScriptTableProviderElement node)
		{
			return node.getTableValueElement();
		}
	}
}
