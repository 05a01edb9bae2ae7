/*
 * When run, the task opens the connection named by its connection element and asks it, as an XMLA
 * connection, to process the whole database, reporting progress under a labelled log step. The
 * element keeps no settings of its own. Its XML constructor only passes the XML to the
 * connection-task base class, and its edit controller adds no operations to the base one.
 * getEditController builds that controller on the first call and hands back the same instance
 * after that.
 */
package com.calnolio.common.dom.script.elements.tasks.analysisservices;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.AbstractJDBCConnectionElement;
import com.calnolio.common.dom.script.elements.tasks.AbstractConnectionTaskElement;
import com.calnolio.common.dom.script.elements.tasks.Task;
import com.calnolio.common.dom.script.sections.tasks.analysisservices.AnalysisServicesProcessDataModelElementDPSection;
import com.calnolio.lisa.connections.jdbc.impl.XMLAConnection;
import com.calnolio.lisa.olap.OLAPAPIException;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link Task}Element that processes a OLAPDatamodel
 */
public class AnalysisServicesProcessDataModelElement extends AbstractConnectionTaskElement {
	
	/** Edit-Controller. */
	private static class ProcessDataModelEditController extends AbstractConnectionTaskElementEditController<AnalysisServicesProcessDataModelElement> {
		
		/**
		 * Creates a new instance of this controller for the given document node object.
		 * 
		 * @param node the document node object
		 */
		private ProcessDataModelEditController(AnalysisServicesProcessDataModelElement node) {
			super(node);
		}
		
	}
	
	/**
	 * Stays null until getEditController first runs and is then reused, so all callers share one
	 * controller per element.
	 */
	private DOMEditController editController;
	/**
	 * Creates a new instance of this class without no JDBCConnection referenced (e.g. new instance).
	 */
	public AnalysisServicesProcessDataModelElement() {
		super();
	}
	
	/**
	 * Creates a new instance of this class.
	 * 
	 * @param exportHandler the export handler
	 * @param xml the xml representation of this element
	 */
	public AnalysisServicesProcessDataModelElement(DOMImportExportHandler exportHandler, LNElement xml) {
		// No attributes are read here, and doFillXMLElement is not overridden, so this element
		// stores nothing beyond what the base class reads and writes.
		super(exportHandler, xml);
	}

	@Override
	public DOMEditController getEditController() {
		if (editController == null) {
			editController = new ProcessDataModelEditController(this);
		}
		return editController;
	}
	
	@Override
	public @NotNull Data getTypeName() {
		return UIText.DE("MS Analysis Services-Datenmodell verarbeiten");
	}
	
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext ctx, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return new AnalysisServicesProcessDataModelElementDPSection(ctx, model, mode, options);
	}
	
	@Override
	protected Task doCreateTask(final ProcessLogger logger, final ClassLoader classLoader) throws ScriptExecutionException {
		return new Task(logger, toString()) {
			
			@Override
			public void doExecute(ScriptExecutionContext ctx) throws ScriptExecutionException {
				// The connection element is looked up when the task runs, not when it is created,
				// so it reflects the element's setting at execution time.
				AbstractJDBCConnectionElement connectionElement = (AbstractJDBCConnectionElement) getConnectionElement();
				
				try {
					// The opened connection is cast to XMLAConnection. Any other connection type
					// raises a ClassCastException, which the catch below does not wrap.
					XMLAConnection conn = (XMLAConnection) ctx.openConnection(this, connectionElement.getElementID());
					// One call processes the entire database, with its progress going to the log
					// step that logProcess returns for this label.
					conn.processDatabase(logProcess(UIText.DE("Datenmodell verarbeiten")));
				} catch (IOException | UserAbortedException | OLAPAPIException e) {
					// A user abort is wrapped here in a plain ScriptExecutionException, unlike the
					// create and delete tasks, which raise ScriptExecutionAbortedException for it.
					throw new ScriptExecutionException(e);
				}
			}
		};
	}
	
	@Override
	protected Symbol doGetSymbol() { 
		// The data-model icon with a small gear overlay.
		return Symbol.createCascadingSymbol(Symbol.OLAP_DATAMODEL, Symbol.SMALL_GEAR_16);
	} 
	
	@Override
	protected DOMVersion doGetLeastAvailableElementVersion() {
		// This element needs document version 9.0, later than the 8.1 of the create and delete
		// elements.
		return DOMVersion.V9_0;
	}
} // end class AnalysisServicesProcessDataModelElement
