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
import com.calnolio.common.dom.script.sections.tasks.analysisservices.AnalysisServicesDeleteDatabaseElementDPSection;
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
 * This Element deletes a MS Analysis Services-Database
 */
public class AnalysisServicesDeleteDatabaseElement extends AbstractConnectionTaskElement {
	
	/**
	 * Defaults to false, matching the value used when XML lacks the attribute.
	 */
	private boolean ignoreErrorIfNotExists;
	private DOMEditController editController;
	public static class AnalysisServicesDeleteDatabaseEditController extends AbstractConnectionTaskElementEditController<AnalysisServicesDeleteDatabaseElement> {
		
		public static final String IGNORE_ERROR = "ignoreError";
		
		/**
		 * Creates a new instance of this controller for the given document node object.
		 * 
		 * @param node the document node object
		 */
		public AnalysisServicesDeleteDatabaseEditController(AnalysisServicesDeleteDatabaseElement node) {
			super(node);
			registerEditControllerOperation(IGNORE_ERROR, new IgnoreErrorOperation());
		}
	}
	/**
	 * Edit-Operation for the flag whether to ignore a missing database.
	 */
	private static class IgnoreErrorOperation extends AbstractDOMEditController.AbstractEditControllerOperation<AnalysisServicesDeleteDatabaseElement, Boolean> {
		
		@Override
		protected List<String> setValue(DOMUIContext ctx, AnalysisServicesDeleteDatabaseElement node, Boolean value) {
			node.setIgnoreErrorIfNotExists(ctx, value);
			return Collections.singletonList(AnalysisServicesDeleteDatabaseEditController.IGNORE_ERROR);
		}
		
		@Override
		protected Boolean getValue(DOMUIContext ctx, AnalysisServicesDeleteDatabaseElement node) {
			return node.getIgnoreErrorIfNotExists(); 
		}
	}
	
	/**
	 * Creates a new instance of this class without no JDBCConnection referenced (e.g. new instance).
	 */
	public AnalysisServicesDeleteDatabaseElement() {
		super();
	}
	
	/**
	 * Creates a new instance of this class.
	 * 
	 * @param exportHandler the export handler
	 * @param xml the xml representation of this element
	 */
	public AnalysisServicesDeleteDatabaseElement(DOMImportExportHandler exportHandler, LNElement xml) {
		super(exportHandler, xml);
		// The superclass reads the common settings first; this adds only the flag.
		loadFromXML(xml);
	}

	@Override
	public @NotNull Data getTypeName() {
		return UIText.DE("MS Analysis Services-Datenbank löschen");
	}
	
	@Override
	public void validateNode(@NotNull List<Data> errors) {
		super.validateNode(errors);
		
		// The instanceof test also covers a null connection, so an unset connection adds no
		// read-only error here.
		if (getConnectionElement() instanceof AbstractJDBCConnectionElement && ((AbstractJDBCConnectionElement) getConnectionElement()).isReadOnly()) {
			errors.add(UIText.DE("Die Verbindung erlaubt nur Leseoperationen!"));
		}
	}
	
	@Override
	public DOMEditController getEditController() {
		if (editController == null) {
			editController = new AnalysisServicesDeleteDatabaseEditController(this);
		}
		return editController;
	}
	
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext ctx, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return new AnalysisServicesDeleteDatabaseElementDPSection(ctx, model, mode, options);
	}
	
	@Override
	protected DOMVersion doGetLeastAvailableElementVersion() {
		return DOMVersion.V8_1;
	}
	
	@Override
	protected Symbol doGetSymbol() {
		return Symbol.createCascadingSymbol(Symbol.DATABASE_BLUE, Symbol.SMALL_DELETE_16);
	}
	
	@Override
	protected com.calnolio.common.dom.script.elements.tasks.Task doCreateTask(final ProcessLogger logger, final ClassLoader classLoader) throws ScriptExecutionException {
		return new com.calnolio.common.dom.script.elements.tasks.Task(logger, toString()) {
			@Override
			public void doExecute(ScriptExecutionContext ctx) throws ScriptExecutionException {
				try {
					// The cast assumes an OLAP connection; a null connection element throws here
					// before any server call.
					OLAPConnection conn = (OLAPConnection) ctx.openConnection(this, getConnectionElement().getElementID());
					
					// With the flag off, delete is always attempted and a missing database
					// surfaces as an error. With it on, the extra existence check makes a missing
					// database a silent no-op.
					if (!ignoreErrorIfNotExists || conn.databaseExists()) {
						conn.deleteDatabase(this);
					}
					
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
		// The attribute name differs from the edit key "ignoreError"; only this name and the one
		// in loadFromXML must agree.
		xml.setAttribute("ignoreErrorIfNotExists", XMLUtil.toString(ignoreErrorIfNotExists));
	}
	
	/**
	 * Loads the settings of this object from a given xml.
	 * @param xml the xml element to load from.
	 */
	private void loadFromXML(LNElement xml) {
		// Defaults to false when the attribute is absent, so a missing database is reported as an
		// error.
		ignoreErrorIfNotExists = XMLUtil.getBoolean(xml, "ignoreErrorIfNotExists", false);
	} // end loadFromXML
	
	private boolean getIgnoreErrorIfNotExists() {
		return ignoreErrorIfNotExists;
	}
	
	/**
	 * Specifies whether to ignore errors if the database doesn't exist.
	 * @param ctx context needed to notify the node about the changes
	 * @param ignoreErrorIfNotExists whether a missing database is ignored
	 */
	private void setIgnoreErrorIfNotExists(DOMUIContext ctx, boolean ignoreErrorIfNotExists) {
		// An unchanged value returns early so no change notification is sent.
		if (this.ignoreErrorIfNotExists == ignoreErrorIfNotExists) {
			return;
		}
		
		this.ignoreErrorIfNotExists = ignoreErrorIfNotExists;
		nodeChanged(ctx);
	}
	
} // end class AnalysisServicesDeleteDatabaseElement
