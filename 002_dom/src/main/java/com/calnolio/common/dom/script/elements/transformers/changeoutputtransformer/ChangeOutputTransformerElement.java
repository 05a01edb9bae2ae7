/*
 * Pipeline transformer that builds each output row from an ordered list of containers. Each
 * container that is not skipped writes either its fixed value or an input column's value,
 * converted to its output column's type. Output metadata is built lazily from the same list and
 * cached until invalidateOutput clears it. When the parent or the preceding sibling changes, or a
 * node is killed, doUpdateConfig syncs the list with the input columns. It drops stale containers
 * and adds non-individual containers for new input columns. Unless custom order is set, it then
 * sorts mapped containers by input column order and keeps each unmapped container after its former
 * neighbour.
 */
package com.calnolio.common.dom.script.elements.transformers.changeoutputtransformer;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.properties.ColumnConfiguration;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.AbstractPipelineTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.common.dom.script.sections.pipeline.transformers.changeoutputtransformer.ChangeOutputTransformerElementDPSection;
import com.calnolio.common.dom.script.util.InternalScriptUtil;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.OutputDataRow;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class ChangeOutputTransformerElement extends AbstractPipelineTransformerElement
{
	/**
	 * The order of this list is the order of the output columns, and the edit controller hands out
	 * this same list for in-place editing.
	 */
	private final List<ChangeOutputContainer> containers = Collections.synchronizedList(new ArrayList<ChangeOutputContainer>());
	private DOMEditController editController;
	/**
	 * The no-arg constructor leaves this false, but loading from XML defaults it to true when the
	 * attribute is absent.
	 */
	private boolean useCustomOrder;
	/**
	 * A null value means the cache must be rebuilt on the next getOutputMetaData call.
	 */
	private ColumnMetaData outputMetaData;

	public ChangeOutputTransformerElement()
	{
		super(PipelineEntryElement.OutputType.FIXED);
	}

	public ChangeOutputTransformerElement(DOMImportExportHandler ieh, LNElement element)
	{
		super(ieh, element);
		// Containers are read after the superclass has loaded its own XML state.
		loadContainers(ieh, element);
	}


	@Override
	public @NotNull Data getTypeName()
	{
		return UIText.DE("Spalten hinzufügen, ändern oder löschen");
	}

	/**
	 * A container gives no output column unless it is individual or used, and complete.
	 */
	private static boolean isSkipped(ChangeOutputContainer container)
	{
		// For example, a complete non-individual container with useThisContainer false is skipped.
		// An empty output column name or a null type skips any container.
		return (!container.isUseThisContainer() && !container.isIndividual())
				|| StringUtil.isEmpty(container.getOutputColumn()) || container.getOutputDataType() == null;
	}

	@Override
	public ColumnMetaData getOutputMetaData()
	{
		if (outputMetaData == null)
		{
			outputMetaData = new ColumnMetaData();
			// The same isSkipped test is used in transform, so the metadata columns match the
			// values written.
			for (ChangeOutputContainer container : containers)
			{
				if (isSkipped(container))
				{
					continue;
				}
				ColumnConfiguration cc = new ColumnConfiguration(container.getOutputColumn(), container.getOutputDataType());
				ColumnMetaData inputMetaData = getInputMetaData();
				if (inputMetaData != null)
				{
					for(ColumnConfiguration inputColumnConfig : inputMetaData.toColumnList())
					{
						// The primary key flag and hint are copied from the first input column
						// whose name equals the container's input column. This lookup happens even
						// when the container writes a fixed value.
						if (Util.equals(inputColumnConfig.getColumnName(), container.getInputColumn()))
						{
							cc.setPrimaryKeyColumn(inputColumnConfig.isPrimaryKeyColumn());
							cc.setHint(inputColumnConfig.getHint());
							break;
						}
					}
				}
				outputMetaData.addDataColumn(cc);
			}
		}
		return outputMetaData;
	}

	@Override
	public DataRowTransformer createDataRowTransformer(ProcessLogger logger, ClassLoader classLoader)
			throws ScriptExecutionException
	{
		// The containers field is read on every transform call, so changes made after this
		// transformer is created take effect on later rows.
		return new DataRowTransformer(logger)
		{
			@Override
			public void init(ScriptExecutionContext context, DataRowMetaData inputMetaData, DataRowMetaData outputMetaData)
			{
			}

			@Override
			public void transform(InputDataRow input, OutputDataRow output)
					throws ScriptExecutionException
			{
				for (ChangeOutputContainer container : containers)
				{
					if (isSkipped(container))
					{
						continue;
					}
					// The column is found by name in the output row's metadata, not by its
					// position in the container list.
					int outputIndex = output.getMetaData().getColumnIndex(container.getOutputColumn());
					if (!container.isUseInputColumn())
					{
						output.set(outputIndex, DataUtil.convertValue(output.getMetaData().getDataType(outputIndex),
								container.getFixedValue()));
					}
					else
					{
						final Data inputValue = input.getData(container.getInputColumn());
						output.set(outputIndex, DataUtil.convertValue(output.getMetaData().getDataType(outputIndex), inputValue));
					}
				}
				// Exactly one output row is written per input row, after all containers have set
				// their columns.
				output.write();
			}

			@Override
			public void flush(OutputDataRow output)
			{

			}

			@Override
			public void cleanup(Throwable error)
			{
			}
		};
	}

	public boolean isUseCustomOrder()
	{
		return useCustomOrder;
	}

	public void setUseCustomOrder(DOMExecutionContext ec, boolean useCustomOrder)
	{
		// Returning on an unchanged value avoids invalidating the output and firing a change
		// notification.
		if (this.useCustomOrder == useCustomOrder)
		{
			return;
		}
		this.useCustomOrder = useCustomOrder;
		invalidateOutput(ec);
		nodeChanged(ec);
	}

	@Override
	public void validateNode(List<Data> validationMessageList)
	{
		super.validateNode(validationMessageList);

		for (ChangeOutputContainer container : containers)
		{
			// Validation covers every container, including skipped ones that produce no output.
			if (StringUtil.isEmpty(container.getOutputColumn()))
			{
				validationMessageList.add(UIText.DE("Bitte geben Sie einen Spaltennamen für die Ausgabe an!"));
			}
			if (container.getOutputDataType() == null)
			{
				validationMessageList.add(UIText.DE("Bitte geben Sie einen Datentyp für die Ausgabe an!"));
			}
			if (container.isUseInputColumn() && StringUtil.isEmpty(container.getInputColumn()))
			{
				validationMessageList.add(UIText.textDE("Bitte geben Sie die Eingabespalte für die Ausgabe '%1' an!")
						.param("%1", (Data) Text.safeValueOf(container.getOutputColumn())).build());
			}
		}
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> subjects)
	{
		super.register(subjects);
		for (ChangeOutputContainer container : containers)
		{
			container.register(subjects);
		}
	}

	@Override
	public void subjectChanged(DOMExecutionContext ec, DOMNodeListener.Subject subject)
	{
		final AbstractDOMNode parent = getParent();
		if (parent != null)
		{
			final List<?> parentsChildren = parent.getChildren();
			// The result is -1 when this node is not among the parent's children, and then only a
			// change to the parent triggers a sync.
			int offset = parentsChildren.indexOf(this);
			// offset > 0 guarantees a preceding sibling exists before it is read.
			if (Util.equals(parent, subject) || (offset > 0 && Util.equals(parentsChildren.get(offset - 1), subject)))
			{
				updateConfig(ec);
			}
		}

		super.subjectChanged(ec, subject);
	}

	@Override
	public void nodeKilled(DOMExecutionContext ec, AbstractDOMNode node, AbstractDOMNode parent)
	{
		super.nodeKilled(ec, node, parent);

		for (ChangeOutputContainer container : containers)
		{
			container.nodeKilled(node);
		}

		// The sync runs after the containers have swapped out killed type builders.
		updateConfig(ec);
	}

	@Override
	public DOMEditController getEditController()
	{
		if (editController == null)
		{
			editController = new ChangeOutputEditController(this);
		}
		return editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uic, DOMDPSectionModel model, boolean tabbed,
			DOMGUIController.Mode displayHint, DOMGUIController.Options... options)
	{
		return new ChangeOutputTransformerElementDPSection(uic, model, displayHint, options);
	}

	@Override
	protected DOMVersion getLeastAvailableElementVersion()
	{
		return DOMVersion.V8_0;
	}

	@Override
	protected Symbol doGetSymbol()
	{
		return Symbol.createCascadingSymbol(new Symbol[]{Symbol.BII_TABLE_SQL, Symbol.SMALL_DOWN});
	}

	@Override
	protected void doFillXMLElement(LNElement element)
	{
		super.doFillXMLElement(element);
		for (ChangeOutputContainer container : containers)
		{
			element.addChild(container.getXMLElement("ChangeOutputContainer"));
		}
		element.setAttribute("useCustomOrder", XMLUtil.toString(useCustomOrder));
	}

	@Override
	protected void parentChanged(DOMExecutionContext context, AbstractDOMNode oldParent, AbstractDOMNode newParent)
	{
		super.parentChanged(context, oldParent, newParent);
		// The config is only synced once the node belongs to a script and has a new parent.
		if (getScript() != null && newParent != null)
		{
			updateConfig(context);
		}
	}

	@Override
	protected void doUpdateConfig(DOMExecutionContext ec)
	{
		// Without input metadata, no sync happens at all.
		ColumnMetaData inputMetaData = getInputMetaData();
		if (inputMetaData != null)
		{
			// sync w/ input columns
			List<String> inputColumnNames = InternalScriptUtil.getColumnNames(inputMetaData);

			List<ChangeOutputContainer> killList = new ArrayList<ChangeOutputContainer>();

			List<String> prunedInputColumns = new ArrayList<String>();

			Map<String, ChangeOutputContainer> prunedColumnMap = new HashMap<String, ChangeOutputContainer>();
			// Removal runs first, so the pruned list and map hold only surviving non-individual
			// containers, which addMissingColumns then uses as insertion anchors.
			boolean update = removeStaleContainers(inputColumnNames, prunedInputColumns, prunedColumnMap, killList);

			update |= addMissingColumns(inputColumnNames, prunedInputColumns, prunedColumnMap, inputMetaData);

			if (!isUseCustomOrder())
			{
				// The snapshot is compared with List.equals after reordering, so a pure reorder
				// still counts as a change.
				final List<ChangeOutputContainer> copy = new ArrayList<ChangeOutputContainer>(containers);
				reorderContainers(inputColumnNames, prunedColumnMap);
				update |= !copy.equals(containers);
			}

			if (update)
			{
				invalidateOutput(ec);
			}
		}
	}

	private List<ChangeOutputContainer> getContainers()
	{
		return containers;
	}

	@SuppressWarnings("unchecked")
	private void loadContainers(DOMImportExportHandler ieh, LNElement element)
	{
		for (LNElement containerElement : (List<LNElement>) (List) element.getChildren("ChangeOutputContainer"))
		{
			containers.add(new ChangeOutputContainer(ieh, containerElement));
		}
		// An absent attribute means custom order, so containers from XML without this flag are
		// never reordered on sync.
		useCustomOrder = XMLUtil.getBoolean(element, "useCustomOrder", true);
	}

	private boolean addMissingColumns(List<String> inputColumnNames, List<String> prunedInputColumns,
			Map<String, ChangeOutputContainer> prunedColumnMap, ColumnMetaData inputMetaData)
	{
		boolean update = false;
		for (int i = 0; i < inputColumnNames.size(); i++)
		{
			String inputColumn = inputColumnNames.get(i);
			// The previous input column is always in prunedInputColumns by this step, because it
			// was either already there or added in the step before. For example, with input
			// [a,b,c] and pruned [a,c], b goes in at the index of a plus one, which is 1.
			if (!prunedInputColumns.contains(inputColumn))
			{
				final ChangeOutputContainer changeOutput = new ChangeOutputContainer(inputColumn, inputMetaData
						.getDataTypeBuilder(inputColumn), false);
				// Generated containers are non-individual, used, and read from the input column of
				// the same name.
				changeOutput.setInputColumn(inputColumn);
				changeOutput.setUseThisContainer(true);
				changeOutput.setUseInputColumn(true);
				if (i == 0)
				{
					containers.add(0, changeOutput);
					prunedInputColumns.add(0, inputColumn);
					prunedColumnMap.put(inputColumn, changeOutput);
				}
				else
				{
					int offset = prunedInputColumns.indexOf(inputColumnNames.get(i - 1)) + 1;
					// The offset comes from prunedInputColumns but is applied to containers as
					// well.
					containers.add(offset, changeOutput);
					prunedInputColumns.add(offset, inputColumn);
					prunedColumnMap.put(inputColumn, changeOutput);
				}
				update = true;
			}
		}
		return update;
	}

	private boolean removeStaleContainers(List<String> inputColumnNames, List<String> prunedInputColumns,
			Map<String, ChangeOutputContainer> prunedColumnMap, List<ChangeOutputContainer> killList)
	{
		for (ChangeOutputContainer container : containers)
		{
			String inputColumn = container.getInputColumn();
			// remove the container if its input column no longer exists in the input,
			// or if it is individual and its output column clashes with an input column
			if ((container.isUseInputColumn() && inputColumn != null && !inputColumnNames.contains(inputColumn))
					|| (container.isIndividual() && inputColumnNames.contains(container.getOutputColumn())))
			{
				killList.add(container);
				continue;
			}
			// Only non-individual containers whose input column still exists become mapped.
			// Individual containers and those without an input column stay unmapped.
			if (inputColumn != null && !container.isIndividual() && inputColumnNames.contains(inputColumn))
			{
				prunedInputColumns.add(inputColumn);
				prunedColumnMap.put(inputColumn, container);
			}
		}
		// Removal waits until after the loop, so the list is not changed while it is being
		// iterated.
		containers.removeAll(killList);
		return killList.size() > 0;
	}

	private void reorderContainers(List<String> inputColumns, Map<String, ChangeOutputContainer> prunedColumnMap)
	{
		// extractUnmapped must run first, because it records each unmapped container's predecessor
		// and removes unmapped containers from the list.
		applyOrder(inputColumns, prunedColumnMap, extractUnmapped(prunedColumnMap));
	}

	private void applyOrder(List<String> inputColumns, Map<String, ChangeOutputContainer> prunedColumnMap,
			LinkedHashMap<ChangeOutputContainer, ChangeOutputContainer> unMappedContainers)
	{
		List<ChangeOutputContainer> ordered = new ArrayList<ChangeOutputContainer>(containers.size());
		for (String inputColumn : inputColumns)
		{
			// Each input column adds the container mapped to it, which after addMissingColumns
			// covers every input column.
			ordered.add(prunedColumnMap.get(inputColumn));
		}
		for (Map.Entry<ChangeOutputContainer, ChangeOutputContainer> entry : unMappedContainers.entrySet())
		{
			// Entries are visited in their original order, so an unmapped predecessor is already
			// placed when its successor is inserted. For example, with original [x,a,u,b] and
			// input [b,a], the list goes [b,a], then [x,b,a], then [x,b,a,u].
			if (entry.getValue() == null)
			{
				ordered.add(0, entry.getKey());
			}
			else
			{
				ordered.add(ordered.indexOf(entry.getValue()) + 1, entry.getKey());
			}
		}
		containers.clear();
		containers.addAll(ordered);
	}

	private LinkedHashMap<ChangeOutputContainer, ChangeOutputContainer> extractUnmapped(
			Map<String, ChangeOutputContainer> prunedColumnMap)
	{
		final List<ChangeOutputContainer> unMappedContainers = new ArrayList<ChangeOutputContainer>(containers);
		final LinkedHashMap<ChangeOutputContainer, ChangeOutputContainer> result = new LinkedHashMap<ChangeOutputContainer, ChangeOutputContainer>();
		unMappedContainers.removeAll(prunedColumnMap.values());

		for (ChangeOutputContainer unmapped : unMappedContainers)
		{
			// Indexes are taken before any removal, so each predecessor is the neighbour in the
			// unchanged list.
			int index = containers.indexOf(unmapped);
			if (index == 0)
			{
				result.put(unmapped, null);
			}
			else
			{
				result.put(unmapped, containers.get(index - 1));
			}
		}
		containers.removeAll(unMappedContainers);
		return result;
	}

	private void invalidateOutput(DOMExecutionContext ec)
	{
		// Clearing the cache before updateOutput means the next getOutputMetaData call rebuilds it
		// from the current containers.
		outputMetaData = null;
		updateOutput(ec);
		nodeChanged(ec);
	}

	public static class ChangeOutputEditController extends TransformerElement.TransformerElementEditController<ChangeOutputTransformerElement>
	{
		/**
		 * These are property names under which the edit controller registers its two operations.
		 */
		public static final String CHANGE_OUTPUT_LIST = "changeOutputList";
		public static final String USE_CUSTOM_ORDER = "useCustomOrder";

		public ChangeOutputEditController(ChangeOutputTransformerElement node)
		{
			super(node);
			registerEditControllerOperation(CHANGE_OUTPUT_LIST, new ChangeOutputListOperation());
			registerEditControllerOperation(USE_CUSTOM_ORDER, new UseCustomOrderOperation());
		}
	}

	private static class ChangeOutputListOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<ChangeOutputTransformerElement, List<ChangeOutputContainer>>
	{

		@Override
		protected List<String> setValue(DOMUIContext uic, ChangeOutputTransformerElement node, List<ChangeOutputContainer> value)
		{
			// The value is not stored, because getValue returns the live list and edits land on it
			// directly. This only invalidates the cached output and names the properties to
			// refresh.
			node.invalidateOutput(uic);
			return Arrays.asList(ChangeOutputEditController.CHANGE_OUTPUT_LIST, "outputMetaData", "outputDataColumnList");
		}


		@Override
		protected List<ChangeOutputContainer> getValue(DOMUIContext uic, ChangeOutputTransformerElement node)
		{
			return node.getContainers();
		}
	}

	private static class UseCustomOrderOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ChangeOutputTransformerElement, Boolean>
	{
		@Override
		protected List<String> setValue(DOMUIContext uic, ChangeOutputTransformerElement node, Boolean value)
		{
			node.setUseCustomOrder(uic, value);
			// The container list is also named, because switching off custom order can reorder it
			// on the next sync.
			return Arrays.asList(ChangeOutputEditController.USE_CUSTOM_ORDER, ChangeOutputEditController.CHANGE_OUTPUT_LIST,
					"outputMetaData", "outputDataColumnList");
		}

		@Override
		protected Boolean getValue(DOMUIContext uic, ChangeOutputTransformerElement node)
		{
			return node.isUseCustomOrder();
		}
	}

}
