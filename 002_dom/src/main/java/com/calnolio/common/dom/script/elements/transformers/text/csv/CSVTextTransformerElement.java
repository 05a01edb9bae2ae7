/*
 * Pipeline transformer element that holds the settings for splitting a CSV-formatted text column
 * and passes them to a CSVTextRowTransformer at run time. The settings live in a
 * CSVTextTransformerContainer, which is created empty, loaded from XML or passed in, and is
 * written back to XML after the superclass attributes. The nested EditController routes UI reads
 * and writes by key to that container and falls back to the superclass. Validation and the UI's
 * result container are both built without an execution context, and doUpdateConfig drops the
 * chosen input column when it no longer fits the input.
 */
package com.calnolio.common.dom.script.elements.transformers.text.csv;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ColumnMetaData;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.AbstractPipelineTransformerElement;
import com.calnolio.common.dom.script.elements.transformers.DataRowTransformer;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.common.dom.script.sections.pipeline.transformers.CSVTextTransformerElementDPSection;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.ParameterCategory;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public final class CSVTextTransformerElement extends AbstractPipelineTransformerElement
{
	private final DOMEditController editController = new EditController(this);

	private CSVTextTransformerContainer container;

	/**
	 * Used to offer this element type as a new node; its symbol is built the same way as in
	 * doGetSymbol.
	 */
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(CSVTextTransformerElement.class, UIText.DE("Text im CSV-Format"), Symbol.createCascadingSymbol(new Symbol[]{Symbol.TEXTAREA_16, Symbol.SMALL_DOWN}));

	public CSVTextTransformerElement()
	{
		// The default element uses USER_DEFINED_EQUALS_INPUT, while the third constructor takes
		// the output type from its caller.
		super(PipelineEntryElement.OutputType.USER_DEFINED_EQUALS_INPUT);

		this.container = new CSVTextTransformerContainer();
	}

	public CSVTextTransformerElement(DOMImportExportHandler importExportHandler, LNElement xmlNode)
	{
		super(importExportHandler, xmlNode);

		// The container is read only from the XML node; the superclass reads its own state in the
		// handler-based constructor.
		loadFromXML(xmlNode);
	}

	public CSVTextTransformerElement(PipelineEntryElement.OutputType outputType, ColumnMetaData columnMetaData, CSVTextTransformerContainer container)
	{
		super(outputType);

		// Output columns come from the given metadata, with null passed as the first argument.
		setOutputMetaData(null, columnMetaData);

		this.container = container;
	}


	@Override
	public DataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader) throws ScriptExecutionException
	{
		// Each call makes a new row transformer with its own row counter, sharing this element's
		// container.
		return new CSVTextRowTransformer(processLogger, this, getCSVTextTransformerContainer());
	}

	@Override
	@NotNull
	public Data getTypeName()
	{
		return UIText.DE("Textspalte konvertieren (CSV-Format)");
	}

	@Override
	public DOMEditController getEditController()
	{
		return editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode uiMode, DOMGUIController.Options... options)
	{
		return new CSVTextTransformerElementDPSection(uiContext, model, uiMode, options);
	}

	@Override
	public void validateNode(List<Data> errors)
	{
		super.validateNode(errors);

		// Errors come from a result container built with a null execution context, so validation
		// needs no running script.
		if(container != null)
			for(Data error : container.createResultContainer(this, null).validate())
				errors.add(error);
	}

	public CSVTextTransformerContainer getCSVTextTransformerContainer()
	{
		return container;
	}

	@Override
	protected void doUpdateConfig(DOMExecutionContext context)
	{
		ColumnMetaData inputColumnMetaData = getInputMetaData();

		// The selected column is gone from the input. The value is cleared and the node marked
		// changed only if something was set, so an already empty selection fires no further
		// change.
		if(!inputColumnMetaData.containsColumn(container.getInputColumn()))
		{
			if(container.getValue(EditController.INPUT_COLUMN) != null)
			{
				container.setValue(EditController.INPUT_COLUMN, null);
				nodeChanged(context);
			}
		}
		else
		{
			// The column exists but its base type is not in the STRING category, so it cannot be
			// parsed as text and the selection is cleared.
			ParameterCategory category = inputColumnMetaData.getDataTypeBuilder(container.getInputColumn()).getDataType().getBaseDataType().getCategory();
			if(category != ParameterCategory.STRING)
			{
				container.setValue(EditController.INPUT_COLUMN, null);
				nodeChanged(context);
			}
		}
	}

	@Override
	protected DOMVersion getLeastAvailableElementVersion()
	{
		return DOMVersion.V8_0;
	}

	@Override
	protected Symbol doGetSymbol()
	{
		return Symbol.createCascadingSymbol(new Symbol[]{Symbol.TEXTAREA_16, Symbol.SMALL_DOWN});
	}

	@Override
	protected void doFillXMLElement(LNElement xmlNode)
	{
		super.doFillXMLElement(xmlNode);

		// Container attributes are written onto the same XML node after the superclass's, and that
		// node is where loadFromXML reads them back.
		container.fillXMLElement(xmlNode);
	}

	List<String> getInputColumnList()
	{
		// Input columns offered for selection, filtered by the container from the current input
		// metadata.
		return container.getTextColumnNames(this.getInputMetaData());
	}

	private void loadFromXML(LNElement xmlNode)
	{
		this.container = new CSVTextTransformerContainer(xmlNode);
	}

	public static class EditController extends TransformerElement.TransformerElementEditController<CSVTextTransformerElement>
	{
		/**
		 * Keys shared by the UI and the container's setValue and getValue. INPUT_COLUM_LIST and
		 * RESULT_CONTAINER are computed in doGetValue rather than stored.
		 */
		public static final String INPUT_COLUMN = "inputColumn";
		public static final String INPUT_COLUM_LIST = "inputColumnList";
		public static final String FIRST_DATA_ROW = "firstDataRow";
		public static final String USE_DEFAULT_COLUMN_SEPERATOR = "useDefaultColumnSeperator";
		public static final String COLUMN_SEPERATOR = "columnSeperator";
		public static final String DECIMAL_SEPERATOR = "decimalSeperator";
		public static final String THOUSANDS_GROUP_MARKER = "thousandsGroupMarker";
		public static final String USE_COLUMN_VALUE_DELIMITER = "useColumnValueDelimiter";
		public static final String COLUMN_VALUE_DELIMITER = "columnValueDelimiter";
		public static final String USE_ESCAPE_CHARACTER = "useEscapeCharacter";
		public static final String ESCAPE_CHARACTER = "escapeCharacter";
		public static final String DATE_FORMAT = "dateFormat";
		public static final String RESULT_CONTAINER = "resultContainer";

		public EditController(CSVTextTransformerElement node)
		{
			super(node);
		}

		@Override
		protected List<String> doSetValue(DOMUIContext uiContext, CSVTextTransformerElement node, String key, Object value)
		{
			// The container sees every key first. A non-empty returned list marks the node changed
			// and is returned as it is, while an empty list passes the key on to the superclass.
			List<String> errors = node.getCSVTextTransformerContainer().setValue(key, value);

			if(!errors.isEmpty())
			{
				node.nodeChanged(uiContext);
				return errors;
			}

			return super.doSetValue(uiContext, node, key, value);
		}

		@Override
		protected Object doGetValue(DOMUIContext uiContext, CSVTextTransformerElement node, String key)
		{
			if(key.equals(INPUT_COLUM_LIST))
				return node.getCSVTextTransformerContainer().getTextColumnNames(node.getInputMetaData());
			if(key.equals(RESULT_CONTAINER))
				return node.getCSVTextTransformerContainer().createResultContainer(node, null);

			// A null from the container cannot be told apart from an unknown key, so both fall
			// through to the superclass.
			Object value = node.getCSVTextTransformerContainer().getValue(key);
			if(value != null)
				return value;

			return super.doGetValue(uiContext, node, key);
		}
	}
}
