/*
 * Configures a task that deploys a selected JDBC data model to a connection, optionally with a
 * delete-if-exists flag, and creates a JdbcSchemaDeployTask from those settings. The element
 * registers the model and all of its table elements as subjects, so a change in any of them marks
 * this node as changed, and it drops the reference when the model is removed. The flag and the
 * model's element ID are stored as XML attributes. On load, the model reference is resolved
 * through the import handler's reference setter rather than being looked up at once. Edits from
 * the UI go through two controller operations that call the setters, and these notify only on real
 * changes.
 */
package com.calnolio.common.dom.script.elements.tasks.jdbc;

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
import com.calnolio.common.dom.base.node.DefaultDOMNodeValidationManager;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.connections.JDBCConnectionElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelTableElement;
import com.calnolio.common.dom.script.elements.tasks.AbstractConnectionTaskElement;
import com.calnolio.common.dom.script.elements.tasks.Task;
import com.calnolio.common.dom.script.sections.tasks.jdbc.JDBCCreateDataModelElementDPSection;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JDBCCreateDataModelElement extends AbstractConnectionTaskElement {

	private DOMEditController editController;
	private JDBCDataModelElement dataModelElement;
	/**
	 * Defaults to false both for a new element and when the XML attribute is absent.
	 */
	private boolean deleteIfExists;
	/**
	 * XML attribute names; the controller declares its own DELETE_IF_EXISTS key with the same
	 * text, which is used for edit operations rather than for XML.
	 */
	private static final String DATA_MODEL_ID = "dataModelID";
	private static final String DELETE_IF_EXISTS = "deleteIfExists";

	public JDBCCreateDataModelElement() {
	}

	public JDBCCreateDataModelElement(DOMImportExportHandler importExportHandler, final LNElement element) {
		super(importExportHandler, element);
		readXML(importExportHandler, element);
	}

	@Override
	public DOMEditController getEditController() {
		if (editController == null) {
			editController = new JDBCCreateDataModelEditController(this);
		}
		return editController;
	}

	@Override
	public @NotNull
	Data getTypeName() {
		return UIText.DE("SQL-Datenmodell erzeugen");
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, final DOMDPSectionModel sectionModel, final boolean tabbed, final DOMGUIController.Mode dpMode, final DOMGUIController.Options... options) {
		return new JDBCCreateDataModelElementDPSection(uiContext, sectionModel, dpMode, HelpID.create("JDBCCreateDataModel"), options);
	}

	/**
	 * Uses Util.equals, so setting the same model again, or null while already null, fires no
	 * change notification.
	 */
	public void setDataModelElement(DOMExecutionContext context, @Nullable JDBCDataModelElement dataModelElement) {
		if (!Util.equals(this.dataModelElement, dataModelElement)) {
			this.dataModelElement = dataModelElement;
			nodeChanged(context);
		}
	}

	public JDBCDataModelElement getDataModelElement() {
		return dataModelElement;
	}

	@Override
	public void validateNode(List<Data> errors) {
		super.validateNode(errors);
		// At most one error is added: a missing model is reported first, and the structure check
		// runs only when a model is set.
		if (getDataModelElement() == null) {
			errors.add(UIText.DE("Bitte w\u00e4hlen Sie ein Datenmodell!"));
		} else if (!DefaultDOMNodeValidationManager.isStructureValid(getDataModelElement())) {
			errors.add(UIText.DE("Bitte w\u00e4hlen Sie ein valides relationales Datenmodell!"));
		}
	}

	@Override
	public void subjectChanged(DOMExecutionContext executionContext, DOMNodeListener.Subject subject) {
		super.subjectChanged(executionContext, subject);

		// Any table element subject counts as well, because register subscribes this node to every
		// table in the model; a table change can affect what would be deployed.
		if (subject == getDataModelElement() || subject instanceof JDBCDataModelTableElement) {
			nodeChanged(executionContext);
		}
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> refSet) {
		super.register(refSet);

		// The model itself is added, and when one is set, every JDBCDataModelTableElement found by
		// a walk of its tree is added too. Tables added to the model later are picked up only when
		// register runs again.
		refSet.add(getDataModelElement());
		if (getDataModelElement() != null) {
			List<JDBCDataModelTableElement> tableElements = IteratorUtil.buildList(new IteratorUtil.ClassFilterIterator<AbstractDOMNode, JDBCDataModelTableElement>(
					getDataModelElement().getTreeIterator(),
					JDBCDataModelTableElement.class));
			refSet.addAll(tableElements);
		}
	}

	@Override
	public void nodeKilled(DOMExecutionContext executionContext, AbstractDOMNode killedNode, AbstractDOMNode parent) {
		// When the referenced model is removed, the reference is dropped and the node
		// is marked changed. The super call runs afterwards.
		if (Util.equals(killedNode, getDataModelElement())) {
			dataModelElement = null;
			nodeChanged(executionContext);
		}
		super.nodeKilled(executionContext, killedNode, parent);
	}

	@Override
	public JDBCConnectionElement getConnectionElement() {
		// Narrows the inherited connection to the JDBC type; a connection element of any other
		// type here would raise a ClassCastException.
		return (JDBCConnectionElement) super.getConnectionElement();
	}

	@Override
	protected Task doCreateTask(ProcessLogger processLogger, ClassLoader classLoader) throws ScriptExecutionException {
		// The model, connection, display name and flag are read once, at the point where the task
		// is created, and passed into the deploy task.
		return new JdbcSchemaDeployTask(processLogger, getDataModelElement(), getConnectionElement(), toString(), isDeleteIfExists());
	}

	@Override
	protected Symbol doGetSymbol() {
		return Symbol.createCascadingSymbol(Symbol.FORM_YELLOW, Symbol.SMALL_NEW_16);
	}

	@Override
	protected DOMVersion doGetLeastAvailableElementVersion() {
		return DOMVersion.V2013_2;
	}

	private boolean isDeleteIfExists() {
		return deleteIfExists;
	}

	/**
	 * Private, so it is only reached through DeleteIfExistsOperation; it notifies only when the
	 * value actually flips.
	 */
	private void setDeleteIfExists(final DOMExecutionContext context, final boolean deleteIfExists) {
		if (this.deleteIfExists != deleteIfExists) {
			this.deleteIfExists = deleteIfExists;
			nodeChanged(context);
		}
	}

	@Override
	protected void doFillXMLElement(LNElement xml) {
		super.doFillXMLElement(xml);
		xml.setAttribute(DELETE_IF_EXISTS, XMLUtil.toString(deleteIfExists));
		// The model ID is written only when a model is set; readXML treats a missing ID as no
		// model.
		if (getDataModelElement() != null) {
			xml.setAttribute(DATA_MODEL_ID, XMLUtil.toString(getDataModelElement().getElementID()));
		}
	}

	private void readXML(DOMImportExportHandler importExportHandler, LNElement element) {
		deleteIfExists = XMLUtil.getBoolean(element, DELETE_IF_EXISTS, false);

		// A missing or empty ID attribute leaves dataModelElement null.
		UUID dataModelElementID = XMLUtil.getUUIDOrNull(element, DATA_MODEL_ID);
		if (dataModelElementID != null) {
			// The model may not exist yet while importing, so the handler calls this setter later
			// with the resolved node. The setter writes the field directly, so no change
			// notification is raised during loading.
			importExportHandler.addReferenceSetter(dataModelElementID, new DOMImportExportHandler.DefaultReferenceSetter() {
				@Override
				public void setReference(DOMNode reference) {
					JDBCCreateDataModelElement.this.dataModelElement = ((JDBCDataModelElement) reference);
				}
			});
		}
	}

	private static class DataModelOperation extends AbstractDOMEditController.AbstractEditControllerOperation<JDBCCreateDataModelElement, JDBCDataModelElement> {

		@Override
		protected List<String> setValue(DOMUIContext context, JDBCCreateDataModelElement node, JDBCDataModelElement value) {
			node.setDataModelElement(context, value);
			return Collections.singletonList(JDBCCreateDataModelEditController.DATA_MODEL);
		}

		@Override
		protected JDBCDataModelElement getValue(DOMUIContext context, JDBCCreateDataModelElement node) {
			return node.getDataModelElement();
		}
	}

	private static class DeleteIfExistsOperation extends AbstractDOMEditController.AbstractEditControllerOperation<JDBCCreateDataModelElement, Boolean> {

		@Override
		protected List<String> setValue(DOMUIContext context, final JDBCCreateDataModelElement node, final Boolean value) {
			// The Boolean is unboxed when passed to the setter, so it must be non-null.
			node.setDeleteIfExists(context, value);
			return Collections.singletonList(JDBCCreateDataModelEditController.DELETE_IF_EXISTS);
		}

		@Override
		protected Boolean getValue(DOMUIContext context, JDBCCreateDataModelElement node) {
			return node.isDeleteIfExists();
		}
	}

	public static class JDBCCreateDataModelEditController extends AbstractConnectionTaskElementEditController<JDBCCreateDataModelElement> {

		/**
		 * Property keys under which the two operations are registered and which setValue reports
		 * back as changed.
		 */
		public static final String DATA_MODEL = "datamodel";
		public static final String DELETE_IF_EXISTS = "deleteIfExists";

		private JDBCCreateDataModelEditController(JDBCCreateDataModelElement node) {
			super(node);
			registerEditControllerOperation(DATA_MODEL, new DataModelOperation());
			registerEditControllerOperation(DELETE_IF_EXISTS, new DeleteIfExistsOperation());
		}
	}
}
