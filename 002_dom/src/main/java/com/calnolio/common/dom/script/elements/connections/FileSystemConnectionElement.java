/*
 * Describes a connection to a local file. Placeholders in the file path are resolved against a
 * pipeline entry, and the resolved config is handed to file-system source and target connectors,
 * or to a FileConnection that reads the file once opened. The deleteExisting flag travels through
 * the XML attribute, the edit controller and the target connector. The edit controller is created
 * on first request and then reused.
 */
package com.calnolio.common.dom.script.elements.connections;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceConnector;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceContainer;
import com.calnolio.common.dom.script.elements.providers.text.filesource.filesystem.FileSystemFileSourceConnector;
import com.calnolio.common.dom.script.elements.providers.text.filesource.filesystem.FileSystemFileSourceContainer;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetConnector;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetContainer;
import com.calnolio.common.dom.script.elements.transformers.csv.filesystem.FileSystemFileTargetConnector;
import com.calnolio.common.dom.script.elements.transformers.csv.filesystem.FileSystemFileTargetContainer;
import com.calnolio.common.dom.script.sections.connections.FileSystemDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_connection.Connection;
import ln.base_connection.ConnectionInfo;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.connection.FileSystemConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.TextBlock;
import ln.base_data.uri.FileURI;
import ln.base_data.uri.URIPath;
import ln.base_encode.DecodingException;
import ln.base_util.EncodingUtil;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The connection element used for accessing local files.
 */
public class FileSystemConnectionElement extends FileBasedConnectionElement<FileSystemConnectionConfig>
{
	/**
	 * Name of the XML attribute, the edit-controller property key and the changed-property name
	 * returned by setDeleteExisting.
	 */
	public static final String DELETE_EXISTING_FILE = "deleteExistingFile";
	
	/**
	 * Stays false for new elements, and also when a loaded XML element lacks the attribute.
	 */
	private boolean deleteExisting = false;

	/**
	 * Created lazily by getEditController and cached for the lifetime of this element.
	 */
	private DOMEditController editController;


	/**
	 * Creates a new {@link FileSystemConnectionElement}.
	 */
	public FileSystemConnectionElement()
	{
		super();
	}

	/**
	 * recreates a {@Link FileSystemConnectionElement} from the xml element
	 * 
	 * @param element
	 *            the xml description of the node which is used by the node for
	 *            serialization
	 */
	public FileSystemConnectionElement(DOMImportExportHandler importExportHandler, LNElement element)
	{
		super(importExportHandler, element);

		// A missing attribute falls back to false, so older XML without it loads with deletion
		// off.
		deleteExisting = XMLUtil.getBoolean(element, DELETE_EXISTING_FILE, false);
	}

	@Override
	protected FileSystemConnectionConfig replace(PipelineEntryElement domPEE, @Nullable ScriptExecutionContext context, FileSystemConnectionConfig param)
	{
		// Only the path part of the file URI is taken; the new config is rebuilt from that path
		// alone.
		final String uri = param.getFileURI().getPath().stringValue();
		try
		{
			// The pipeline entry substitutes its placeholders into the path text, and the result
			// is decoded as a URIPath and wrapped back into a FileURI and config.
			return FileSystemConnectionConfig.valueOf(FileURI.valueOf((URIPath) URIPath.TYPE.decode( domPEE.replace(uri, context))));
		}
		catch (DecodingException e)
		{
			// If the substituted text does not decode as a path, the original config is returned
			// with its placeholders unresolved.
			return param;
		}
	}

	@Override
	public @NotNull Data getTitle(PipelineEntryElement domPEE, Map<String, Object> parameterMap) throws ScriptExecutionException
	{
		// The encoded URI is URL-decoded from UTF-8 for display, so a path encoded with %20 shows
		// a plain space; no execution context is passed.
		return TextBlock.safeValueOf(EncodingUtil.fromURLEncodedUTF8(getConnectionConfig(domPEE, null).getFileURI().encode()));
	}

	@Override
	public DataType getNecessaryDataType()
	{
		return FileSystemConnectionConfig.TYPE;
	}

	@Override
	public int fillSourcePanel(FormLayout currentPanel, int row, DOMDPSectionModel model)
	{
		// Adds no rows for file-system sources and returns the start row, so the caller continues
		// at the same row.
		return row;
	}

	@Override
	public int fillTargetPanel(FormLayout currentPanel, int row, DOMDPSectionModel model)
	{
		// Likewise adds no target rows and returns the start row unchanged.
		return row;
	}

	@Override
	public FileSourceContainer createEmptySourceContainer()
	{
		return new FileSystemFileSourceContainer();
	}

	@Override
	public FileTargetContainer createEmptyTargetContainer()
	{
		return new FileSystemFileTargetContainer();
	}

	@Override
	public FileSourceContainer initSourceContainerByXML(DOMImportExportHandler ioHandler, LNElement fileSourceElement)
	{
		return new FileSystemFileSourceContainer(fileSourceElement);
	}

	@Override
	public FileTargetContainer initTargetContainerByXML(LNElement fileTargetElement)
	{
		return new FileSystemFileTargetContainer(fileTargetElement);
	}

	@Override
	public FileTargetConnector createFileTargetConnector(PipelineEntryElement domPEE, @Nullable ScriptExecutionContext context) throws ScriptExecutionException
	{
		// The target connector gets both the resolved config and the deleteExisting flag; the
		// source connector below gets only the config.
		return new FileSystemFileTargetConnector(getConnectionConfig(domPEE, context), getDeleteExisting());
	}

	@Override
	public FileSourceConnector createFileSourceConnector(PipelineEntryElement domPEE, @Nullable ScriptExecutionContext context) throws ScriptExecutionException
	{
		return new FileSystemFileSourceConnector(getConnectionConfig(domPEE, context));
	}

	@Override
	public Connection createConnection(Map<String, Object> parameterMap, @NotNull FileSystemConnectionConfig connectionConfig) throws InvalidConnectionConfigException
	{
		try
		{
			// The path string of the file URI is used directly as the local file name.
			final String fileName = connectionConfig.getFileURI().getPath().stringValue();
			
			// An empty path is rejected before any File is built, with the config inserted into
			// the message at %1.
			if (fileName.isEmpty()) {
				throw new InvalidConnectionConfigException(UIText.textDE("Die Verbindungsinformation '%1' ist ungültig!").param("%1", connectionConfig).build());
			}
			else {
				// Only wraps the File; nothing is read until open() is called on the connection.
				return new FileConnection(new File(fileName));
			}
		}
		catch (InvalidConnectionConfigException e) {
			// Rethrows the same exception unchanged, because passThrough just returns its
			// argument.
			throw passThrough(e);
		}
	}
	
	private static final InvalidConnectionConfigException passThrough(InvalidConnectionConfigException iccex) {
		return iccex;
	}

	@Override
	public DOMEditController getEditController()
	{
		// Builds the controller on the first call only, so later calls share its registered
		// operations.
		if (this.editController == null)
		{
			this.editController = new FileSystemEditController(this);
		}
		return this.editController;
	}

	@Override
	protected void doFillXMLElement(LNElement element)
	{
		// The superclass writes its attributes first, then the delete flag is added as a string.
		super.doFillXMLElement(element);
		element.setAttribute(DELETE_EXISTING_FILE, XMLUtil.toString(deleteExisting));
	}

	@Override
	public @NotNull Data getTypeName()
	{
		return UIText.DE("Verbindung (Dateisystem)");
	}

	@Override
	public @NotNull Symbol getSymbol()
	{
		return Symbol.DATABASE_WHITE;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context,
										   DOMDPSectionModel model,
										   boolean tabbed,
										   DOMGUIController.Mode mode,
										   DOMGUIController.Options... opts)
	{
		return new FileSystemDPSection(context, model, mode, HelpID.create("ScriptDesigner.FileSystemConnection"));
	}

	/**
	 * Private, but still reachable from the nested edit controller, which reads the flag through
	 * it.
	 */
	private boolean getDeleteExisting()
	{
		return deleteExisting;
	}

	/**
	 * sets whether an existing file should be deleted or created anew before writing data to it
	 *  
	 * @param deleteExisting
	 * @return the property name (marked as changed)
	 */
	private List<String> setDeleteExisting(DOMExecutionContext context, boolean deleteExisting)
	{
		// Only a real change marks the node changed and reports the property name; setting the
		// same value returns an empty list and sends no notification.
		if (this.deleteExisting != deleteExisting)
		{
			this.deleteExisting = deleteExisting;
			nodeChanged(context);
			return Arrays.asList(DELETE_EXISTING_FILE);
		}
		return Collections.emptyList();
	}

	/**
	 * The special edit controller for file system connections.
	 */
	public static final class FileSystemEditController
			extends AbstractFileBasedEditController<FileSystemConnectionElement>
	{
		/**
		 * Creates a new {@link FileSystemEditController}.
		 * 
		 * @param fileSystemConnectionElement
		 *            the connection element to edit
		 */
		public FileSystemEditController(final FileSystemConnectionElement fileSystemConnectionElement)
		{
			super(fileSystemConnectionElement);

                        // Registers the connectionElement property: setting delegates to the
                        // element and always reports that one name as changed.
                        registerEditControllerOperation("connectionElement",
                                                        new AbstractDOMEditController.AbstractEditControllerOperation<FileSystemConnectionElement, FieldValueElement>()
             {
             @Override
             protected List<String> setValue(DOMUIContext context,
                                             FileSystemConnectionElement element,
                                             FieldValueElement value)
             {
             element.setConnectionElement(context, value);
             return Collections.singletonList("connectionElement");
             }

                     @Override
                     protected FieldValueElement getValue(DOMUIContext context,
                                                          FileSystemConnectionElement node)
                     {
                     return node.getConnectionElement();
                     }
             });
			
								
			// Registers the delete flag; setValue unboxes the Boolean, so a null value would throw
			// a NullPointerException.
			registerEditControllerOperation(DELETE_EXISTING_FILE,
											new AbstractDOMEditController.AbstractEditControllerOperation<FileSystemConnectionElement, Boolean>()
											{

												@Override
												protected List<String> setValue(DOMUIContext context,
																				FileSystemConnectionElement node,
																				Boolean value)
												{
													// Passes on setDeleteExisting's list, which is empty
													// when the value did not change.
													return node.setDeleteExisting(context, value.booleanValue());
												}

												@Override
												protected Boolean getValue(DOMUIContext context, FileSystemConnectionElement node)
												{
													return node.getDeleteExisting();
												}
											});		
	
		}
	}
	
	/**
	 * Connection to a file
	 */
	public final static class FileConnection implements Connection
	{
		/**
		 * The local file this connection reads; fixed at construction.
		 */
		private final File file;
	
		/**
		 * Built on the first getConnectionInfo call after opening and reused after that.
		 */
		private ConnectionInfo connectionInfo;
	
		/**
		 * stream for reading, null until the connection is opened.
		 */
		private InputStream aIS = null;
	
		public FileConnection(final File file)
		{
			this.file = file;
		}
	
		@Override
		public ConnectionInfo getConnectionInfo() throws IOException
		{
			// Connection info is only available once open() has created the stream.
			if (!isOpened())
				throw new IOException("connection not opened!");
			
			if (connectionInfo == null)
			{
				// Only the last field carries data, the file path; the four others are empty
				// strings.
				connectionInfo = new ConnectionInfo("","","","",file.getPath());
			}
			return connectionInfo;
		}
	
		@Override
		public void open() throws IOException
		{
			// A second open() call is a no-op; FileInputStream throws an IOException if the file
			// cannot be opened for reading.
			if (aIS == null)
			{
				aIS = new BufferedInputStream(new FileInputStream(this.file));
			}
		}
	
		@Override
		public void close()
		{
			if (isOpened())
			{
				try
				{
					// close() declares no checked exception, so a failure here is rethrown as
					// IllegalStateException.
					aIS.close();
				} catch (IOException e)
				{
					throw new IllegalStateException(e);
				}
			}
		}
	
		@Override
		public void abort()
		{
			// Aborting does the same work as a normal close.
			this.close();
		}
	
		@Override
		public boolean isOpened()
		{
			// The connection counts as opened exactly when the input stream field is non-null.
			return aIS != null;
		}
	}
}
