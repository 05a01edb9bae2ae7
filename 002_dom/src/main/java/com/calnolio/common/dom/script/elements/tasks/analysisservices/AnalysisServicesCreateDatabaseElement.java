package com.calnolio.common.dom.script.elements.tasks.analysisservices;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.connections.AbstractJDBCConnectionElement;
import com.calnolio.common.dom.script.elements.tasks.AbstractConnectionTaskElement;
import com.calnolio.common.dom.script.elements.tasks.Task;
import com.calnolio.common.dom.script.sections.tasks.analysisservices.AnalysisServicesCreateDatabaseElementDPSection;
import com.calnolio.lisa.connections.olap.OLAPConnection;
import com.calnolio.lisa.olap.OLAPAPIException;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

/**
 * This Element creates or replaces a MS Analysis Services-Database
 */
public class AnalysisServicesCreateDatabaseElement extends AbstractConnectionTaskElement {
	
	private boolean deleteIfExists = false;
	private DOMEditController editController;
	public static class AnalysisServicesCreateDatabaseEditController extends AbstractConnectionTaskElementEditController<AnalysisServicesCreateDatabaseElement> {
		
		public static final String DELETE_IF_EXISTS = "deleteIfExists";
		
		/**
		 * Creates a new instance of this controller for the given document node object.
		 * 
		 * @param node the document node object
		 */
		public AnalysisServicesCreateDatabaseEditController(AnalysisServicesCreateDatabaseElement node) {
			super(node);
			registerEditControllerOperation(DELETE_IF_EXISTS, new DeleteIfExistsOperation());
		}
	}
	/**
	 * Edit-Operation for the flag whether to delete an existing database.
	 */
	private static class DeleteIfExistsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<AnalysisServicesCreateDatabaseElement, Boolean> {
		
		@Override
		protected List<String> setValue(DOMUIContext ctx, AnalysisServicesCreateDatabaseElement node, Boolean value) {
			node.setDeleteIfExists(ctx, value);
			// The returned key names the changed property; it matches the key the operation was
			// registered under.
			return Collections.singletonList(AnalysisServicesCreateDatabaseEditController.DELETE_IF_EXISTS);
		}
		
		@Override
		protected Boolean getValue(DOMUIContext ctx, AnalysisServicesCreateDatabaseElement node) {
			return node.getDeleteIfExists(); 
		}
	}
	
	/**
	 * Creates a new instance of this class without no JDBCConnection referenced (e.g. new instance).
	 */
	public AnalysisServicesCreateDatabaseElement() {
		super();
	}
	
	/**
	 * Creates a new instance of this class.
	 * 
	 * @param exportHandler the export handler
	 * @param xml the xml representation of this element
	 */
	public AnalysisServicesCreateDatabaseElement(DOMImportExportHandler exportHandler, LNElement xml) {
		super(exportHandler, xml);
		// Reads the flag after the superclass has loaded the shared connection settings from the
		// same element.
		loadFromXML(xml);
	}

	@Override
	public @NotNull Data getTypeName() {
		return UIText.DE("MS Analysis Services-Datenbank erzeugen");
	}
	
	/**
	 * Returns the referenced {@link AbstractJDBCConnectionElement}.
	 * @return the {@link AbstractJDBCConnectionElement} we use to execute our statement.
	 */
	@Override
	public AbstractJDBCConnectionElement getConnectionElement() {
		return (AbstractJDBCConnectionElement) super.getConnectionElement();
	}
	
	@Override
	public void validateNode(@NotNull List<Data> errors) {
		super.validateNode(errors);
		
		// The connection element is fetched twice; either check can short-circuit, so a missing
		// connection adds no read-only error here.
		if(getConnectionElement() != null && getConnectionElement().isReadOnly()) {
			errors.add(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
		}
	}
	
	@Override
	public DOMEditController getEditController() {
		// The controller is created lazily on first request and reused afterwards, so all callers
		// share one instance.
		if (editController == null) {
			editController = new AnalysisServicesCreateDatabaseEditController(this);
		}
		return editController;
	}
	
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext ctx, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return new AnalysisServicesCreateDatabaseElementDPSection(ctx, model, mode, options);
	}
	
	@Override
	protected DOMVersion doGetLeastAvailableElementVersion() {
		return DOMVersion.V8_1;
	}
	
	@Override
	protected Symbol doGetSymbol() {
		return Symbol.createCascadingSymbol(Symbol.DATABASE_BLUE, Symbol.SMALL_NEW_16);
	}
	
	@Override
	protected com.calnolio.common.dom.script.elements.tasks.Task doCreateTask(final ProcessLogger logger, final ClassLoader classLoader) throws ScriptExecutionException {
		return new com.calnolio.common.dom.script.elements.tasks.Task(logger, toString()) {
			@Override
			public void doExecute(ScriptExecutionContext ctx) throws ScriptExecutionException {
				try {
					// The cast assumes the referenced connection opens as an OLAPConnection. A
					// null connection element fails here with a NullPointerException before
					// anything on the server changes.
					OLAPConnection conn = (OLAPConnection) ctx.openConnection(this, getConnectionElement().getElementID());
					
					// Without the flag, create runs against an existing database as is, and the
					// server's reaction to a duplicate decides the outcome. With it, the existence
					// check guards the delete so a missing database is not an error.
					if (deleteIfExists) {
						if (conn.databaseExists()) {
							conn.deleteDatabase(this);
						}
					}
					
					// Runs last, after any delete, so a replaced database is created fresh on the
					// same connection within this task.
					conn.createDatabase(this);
				}
				catch(IOException | OLAPAPIException ex) {
					throw new ScriptExecutionException(ex);
				} catch(UserAbortedException ex) {
					throw new ScriptExecutionAbortedException(ex);
				}
			}
		};
	}
	
	@Override
	protected void doFillXMLElement(LNElement xml) {
		super.doFillXMLElement(xml);
		// The attribute name must match the one read in loadFromXML, or saved settings are lost on
		// reload.
		xml.setAttribute("deleteIfExists", XMLUtil.toString(deleteIfExists));
	}
	
	/**
	 * Loads the settings of this object from a given xml.
	 * @param xml the xml element to load from.
	 */
	private void loadFromXML(LNElement xml) {
		// A missing attribute reads as false, so older XML without it keeps the plain create
		// behaviour.
		deleteIfExists = XMLUtil.getBoolean(xml, "deleteIfExists", false);
	} // end loadFromXML
	
	private boolean getDeleteIfExists() {
		return deleteIfExists;
	}
	
	/**
	 * Specifies whether to delete the database when it already exists before creating it.
	 * @param ctx context needed to notify the node about the changes
	 * @param deleteIfExists whether an existing database is deleted first
	 */
	private void setDeleteIfExists(DOMUIContext ctx, boolean deleteIfExists) {
		// Setting the same value again returns early, so nodeChanged fires only on a real change.
		if (this.deleteIfExists == deleteIfExists) {
			return;
		}
		
		this.deleteIfExists = deleteIfExists;
		nodeChanged(ctx);
	}

} // end class AnalysisServicesCreateDatabaseElement
