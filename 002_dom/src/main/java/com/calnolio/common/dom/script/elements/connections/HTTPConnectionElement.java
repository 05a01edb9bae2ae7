/*
 * Describes a connection to an HTTP resource. Placeholders are substituted separately into the
 * URI, user and password, and the resolved config is given to HTTP source and target connectors.
 * Panels are filled by the HTTP panel helpers, and the containers are the HTTP file containers. No
 * generic Connection can be created from it. The edit controller is built on first request and
 * exposes only the connectionElement property.
 */
package com.calnolio.common.dom.script.elements.connections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.providers.text.TextConverterUtil;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceConnector;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceContainer;
import com.calnolio.common.dom.script.elements.providers.text.filesource.http.HTTPFileSourceConnector;
import com.calnolio.common.dom.script.elements.providers.text.filesource.http.HTTPFileSourceContainer;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetContainer;
import com.calnolio.common.dom.script.elements.transformers.csv.http.HTTPFileTargetConnector;
import com.calnolio.common.dom.script.elements.transformers.csv.http.HTTPFileTargetContainer;
import com.calnolio.common.dom.script.sections.connections.HTTPDPSection;
import com.calnolio.common.dom.script.sections.pipeline.providers.text.HTTPFileSourcePanel;
import com.calnolio.common.dom.script.sections.pipeline.transformers.csv.HTTPFilePanel;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_connection.Connection;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.HTTPConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_data.text.Password;
import ln.base_data.text.TextBlock;
import ln.base_data.text.VarChar;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Provides HTTP-specific containers, connectors and panels on top of the shared file-based
 * connection behaviour.
 */
public class HTTPConnectionElement extends FileBasedConnectionElement<HTTPConnectionConfig>
{
	/**
	 * Created lazily by getEditController and reused afterwards.
	 */
	private DOMEditController editController;
	

	/**
	 * Creates a new {@link HTTPConnectionElement}
	 */
	public HTTPConnectionElement()
	{
		super();
	}
	
	/**
	 * recreates a {@Link HTTPConnectionElement} from the xml element
	 * 
	 * @param element
	 *            the xml description of the node which is used by the node for
	 *            serialization
	 */
	public HTTPConnectionElement(DOMImportExportHandler importExportHandler, LNElement element)
	{
		super(importExportHandler, element);
	}

	@Override
	public int fillSourcePanel(FormLayout currentPanel, int row, DOMDPSectionModel model)
	{
		// Returns whatever row index the HTTP source panel helper gives back after adding its
		// fields.
		return HTTPFileSourcePanel.fill(currentPanel, row, model);
		
	}
	
	@Override
	public int fillTargetPanel(FormLayout currentPanel, int row, DOMDPSectionModel model)
	{
		// Delegates to the HTTP target panel helper and returns the row index it yields.
		return HTTPFilePanel.fill(currentPanel, row, model, false);
	}
	
	@Override
	public FileSourceContainer createEmptySourceContainer()
	{
		return new HTTPFileSourceContainer();
	}
	
	@Override
	public FileTargetContainer createEmptyTargetContainer()
	{
		return new HTTPFileTargetContainer();
	}
	
	@Override
	public FileSourceContainer initSourceContainerByXML(DOMImportExportHandler ioHandler, LNElement fileSourceElement)
	{
		return new HTTPFileSourceContainer(fileSourceElement);
	}
	
	@Override
	public FileTargetContainer initTargetContainerByXML(LNElement fileTargetElement)
	{
		return new HTTPFileTargetContainer(fileTargetElement);
	}
	
	@Override
	public HTTPFileTargetConnector createFileTargetConnector(PipelineEntryElement domPEE, @Nullable ScriptExecutionContext context) throws ScriptExecutionException
	{
		// The target connector gets only the resolved config; unlike the file-system element, no
		// delete flag is passed.
		return new HTTPFileTargetConnector(getConnectionConfig(domPEE, context));
	}
	
	@Override
	public FileSourceConnector createFileSourceConnector(PipelineEntryElement domPEE, @Nullable ScriptExecutionContext context) throws ScriptExecutionException
	{
		return new HTTPFileSourceConnector(getConnectionConfig(domPEE, context));
	}
	
	@Override
	public Connection createConnection(Map<String, Object> parameterMap, @NotNull HTTPConnectionConfig connectionConfig) throws InvalidConnectionConfigException
	{
		// Always throws: this element supports no direct Connection, only the source and target
		// connectors above.
		throw new UnsupportedOperationException("HTTPConnectionElement.createConnection()");
	
	}

	@Override
	protected HTTPConnectionConfig replace(PipelineEntryElement domPEE, @Nullable ScriptExecutionContext context, HTTPConnectionConfig param)
	{
		// URI, user and password each get placeholder substitution on their own; the timeout is
		// copied unchanged from the original config.
		return HTTPConnectionConfig.valueOf(VarChar.valueOf(domPEE.replace(param.getUri().stringValue(), context)), 
				                            Name.safeValueOf(domPEE.replace(param.getUser().stringValue(), context)),
				                            Password.valueOf(domPEE.replace(param.getPassword().stringValue(), context)), param.getTimeoutInSeconds());
	}

	@Override
	public @NotNull Data getTitle(PipelineEntryElement domPEE, Map<String, Object> parameterMap) throws ScriptExecutionException
	{
		// The title is the resolved URI after character replacement by TextConverterUtil; no
		// execution context is passed.
		return TextBlock.safeValueOf(TextConverterUtil.replaceCharacters(domPEE, getConnectionConfig(domPEE, null).getUri().stringValue(),null));
	}
	
	@Override
	public DataType getNecessaryDataType()
	{
		return HTTPConnectionConfig.TYPE;
	}
	
	/**
	 * The special edit controller for HTTP connections.
	 */
	public static final class HTTPEditController
    extends AbstractFileBasedEditController<HTTPConnectionElement>
	{
		/**
		 * Creates a new {@link HTTPEditController}.
		 * 
		 * @param connectionElement
		 *            the connection element to edit
		 */
		public HTTPEditController(final HTTPConnectionElement connectionElement)
		{
			super(connectionElement);

			// Registers only the connectionElement property; setting it delegates to the element
			// and always reports that name as changed.
			registerEditControllerOperation("connectionElement",
			                                new AbstractDOMEditController.AbstractEditControllerOperation<HTTPConnectionElement, FieldValueElement>()
					 {
			@Override
			protected List<String> setValue(DOMUIContext context,
			                                HTTPConnectionElement element,
			                                FieldValueElement value)
			{
			element.setConnectionElement(context, value);
			return Collections.singletonList("connectionElement");
			}

			@Override
			protected FieldValueElement getValue(DOMUIContext context,
			                                     HTTPConnectionElement node)
			{
			return node.getConnectionElement();
			}
			        });
	
		}
	}
		
	@Override
	public DOMEditController getEditController()
	{
		// Built on the first call only, so all callers share one controller with its registered
		// operation.
		if (this.editController == null)
		{
			this.editController = new HTTPEditController(this);
		}
		return this.editController;
	}
	
	@Override
	public @NotNull Data getTypeName()
	{
		return UIText.DE("Verbindung (HTTP)");
	}

	@Override
	public @NotNull Symbol getSymbol()
	{
		return Symbol.DATABASE_GREEN;
	}
	
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context,
										   DOMDPSectionModel model,
										   boolean tabbed,
										   DOMGUIController.Mode mode,
										   DOMGUIController.Options... opts)
	{
		// The detail section gets the HTTP help ID; the tabbed flag and options are not passed on.
		return new HTTPDPSection(context, model, mode, HelpID.create("ScriptDesigner.HTTPConnection"));
	}
}
