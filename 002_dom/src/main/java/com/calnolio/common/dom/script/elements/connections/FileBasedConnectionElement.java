/*
 * Acts as an abstract base for connections backed by files, typed by their connection config
 * class. Subclasses build the source and target panel rows and create empty or XML-restored source
 * and target containers. They also create the connectors for a pipeline entry and supply its
 * title. The base works out the config used at execution time and keeps a read-only flag. That
 * flag is stored as the XML attribute "isReadOnly" and is changed through an edit-controller
 * operation named "readOnly".
 */
package com.calnolio.common.dom.script.elements.connections;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.properties.FieldValueElement;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceConnector;
import com.calnolio.common.dom.script.elements.providers.text.filesource.FileSourceContainer;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetConnector;
import com.calnolio.common.dom.script.elements.transformers.csv.FileTargetContainer;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.connection.AbstractConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FileBasedConnectionElement<T extends AbstractConnectionConfig> extends ConnectionElement<T> {

	/**
	 * False is the default both for newly created nodes and for XML that lacks the attribute.
	 */
	private boolean readOnly = false;

	protected FileBasedConnectionElement() {
		// empty constructor
	}

	protected FileBasedConnectionElement(DOMImportExportHandler handler, LNElement xmlElement) {
		super(handler, xmlElement);
		// An absent attribute reads as false; doFillXMLElement writes the flag back under the same
		// attribute name, so a save-and-load round trip keeps it.
		readOnly = XMLUtil.getBoolean(xmlElement, "isReadOnly", false);
	}

	public abstract int fillSourcePanel(FormLayout fl, int rowIdx, DOMDPSectionModel sectionModel);

	public abstract int fillTargetPanel(FormLayout fl, int rowIdx, DOMDPSectionModel sectionModel);

	public abstract FileSourceContainer createEmptySourceContainer() ;

	public abstract FileTargetContainer createEmptyTargetContainer();


	public abstract FileSourceContainer initSourceContainerByXML(DOMImportExportHandler handler, LNElement fileSourceContainerElement) ;;

	public abstract FileTargetContainer initTargetContainerByXML(LNElement fileSourceContainerElement);;

	public abstract FileSourceConnector createFileSourceConnector(final PipelineEntryElement pipelineEntry, @Nullable final ScriptExecutionContext context) throws ScriptExecutionException;;

	public abstract FileTargetConnector createFileTargetConnector(final PipelineEntryElement pipelineEntry, @Nullable final ScriptExecutionContext context) throws ScriptExecutionException;

	@NotNull
	public abstract Data getTitle(final PipelineEntryElement pipelineEntry, final Map<String, Object> additionalData2Source) throws ScriptExecutionException;;

	@SuppressWarnings("unchecked")
	public final T getConnectionConfig(final PipelineEntryElement pipelineEntry, final @Nullable ScriptExecutionContext context) throws ScriptExecutionException {
		T connectionConfig = null;

		FieldValueElement connectionElement = getConnectionElement();
		if (isConnectionElementNecessary()) {
			// This throws if the field is missing or if its value's data type differs from the one
			// required, for example a field holding another connection type's config.
			if (connectionElement == null || !connectionElement.getValue().getDataType().equals(getNecessaryDataType())) {
				throw new ScriptExecutionException(UIText.DE("Die Verbindungsinformation ist ung\u00fcltig!"));
			}
			// The unchecked cast rests on the data-type check just above. Because getValue() was
			// already dereferenced there, the config here is non-null, though it may be NIL.
			connectionConfig = (T) connectionElement.getValue();
			if (context != null && (connectionConfig == null || connectionConfig.isNIL())) {
				// fall back to the value supplied by the execution context, if it has one
				T contextConfig = (T) context.getDataProvider().getValue(connectionElement.getUUID());
				// A context value that is itself null or NIL is ignored, so the field's own NIL
				// value is kept instead of being replaced.
				if (contextConfig != null && !contextConfig.isNIL()) {
					connectionConfig = contextConfig;
				}
			}
			// Replace receives a non-null config that can still be NIL when neither the field nor
			// the context supplied a real value, so implementations must accept NIL input.
			connectionConfig = replace(pipelineEntry, context, connectionConfig);
		}
		return connectionConfig;
	}
	
	protected abstract T replace(final PipelineEntryElement pipelineEntry, final @Nullable ScriptExecutionContext context, T connectionConfig);
	
	public boolean isReadOnly() {
		return readOnly;
	}

	@Override
	protected void doFillXMLElement(LNElement xmlElement) {
		super.doFillXMLElement(xmlElement);
		xmlElement.setAttribute("isReadOnly", XMLUtil.toString(readOnly));
	}

	/**
	 * The method returns the names of the changed properties: ["readOnly"] after storing a new
	 * value and calling nodeChanged, or an empty list when the value is unchanged, so no change
	 * notification is sent for a no-op.
	 */
	private List<String> setReadOnly(DOMExecutionContext executionContext, boolean readOnly) {
		if (this.readOnly != readOnly) {
			this.readOnly = readOnly;
			nodeChanged(executionContext);
			return Arrays.asList("readOnly");
		} else {
			return Collections.emptyList();
		}
	}
	
	/**
	 * The controller registers the "readOnly" operation. As a nested class it can reach the outer
	 * class's private setReadOnly, which gives the UI its only shown way to change the flag.
	 */
	protected static abstract class AbstractFileBasedEditController<E extends FileBasedConnectionElement> extends AbstractDOMLeafEditController<E> {

		protected AbstractFileBasedEditController(E node) {
			super(node);

			registerEditControllerOperation("readOnly", new AbstractDOMEditController.AbstractEditControllerOperation<FileBasedConnectionElement<?>, Boolean>() {

				@Override
				protected List<String> setValue(DOMUIContext uiContext, FileBasedConnectionElement<?> node, Boolean value) {
					return node.setReadOnly(uiContext, value.booleanValue());
				}

				@Override
				protected Boolean getValue(DOMUIContext uiContext, FileBasedConnectionElement node) {
					return node.isReadOnly();
				}
			});
		}
	}
}
