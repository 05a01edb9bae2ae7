/*
 * Analysis Services data model node that holds one reference to a JDBC data model. The reference
 * is written as the jdbcDataModelID attribute and restored on import through a reference setter.
 * As a DOMNodeListener it registers that JDBC model as a subject, and when that node is killed it
 * clears the reference. Validation then reports the missing choice. The nested edit controller
 * exposes the reference and the script's data model root to the UI, writes user choices back
 * through the change-notifying setter, and builds the context menu for creating and managing
 * dimensions, cubes and folders.
 */
package com.calnolio.common.dom.script.elements.datamodel.olap;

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
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.elements.datamodel.jdbc.JDBCDataModelElement;
import com.calnolio.common.dom.script.elements.datamodel.olap.cube.AnalysisServicesCubeElement;
import com.calnolio.common.dom.script.elements.datamodel.olap.dimension.AnalysisServicesDimensionElement;
import com.calnolio.common.dom.script.sections.datamodel.AnalysisServicesDataModelElementDPSection;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Script element of an Analysis Services data model, referencing the JDBC data model it is based on.
 */
public class AnalysisServicesDataModelElement extends ScriptElement implements DOMNodeListener {

	/**
	 * Null until the user picks a model or the import handler resolves a stored ID; cleared again
	 * when the referenced node is killed.
	 */
	private JDBCDataModelElement jdbcDataModelElement;

	/**
	 * Created on the first getEditController call and reused afterwards.
	 */
	private DOMEditController editController;
	// --------------------------------------------------------------------------------------------------//

	// 1. CONSTRUCTORS / INITIALIZERS

	// --------------------------------------------------------------------------------------------------//

	public AnalysisServicesDataModelElement() {
		// nop
	}

	public AnalysisServicesDataModelElement(final DOMImportExportHandler importExportHandler, final LNElement xml) {
		super(importExportHandler, xml);
		// Only registers a reference setter, so the field stays null until the import handler
		// resolves the stored ID.
		this.readJDBCDataModelReference(importExportHandler, xml);
	}

	// --------------------------------------------------------------------------------------------------//

	// 2. ABSTRACT SCRIPT ELEMENT

	// --------------------------------------------------------------------------------------------------//

	@Override
	@NotNull
	public Data getTypeName() {
		return UIText.DE("Analysis Services-Datenmodell");
	}

	@Override
	@NotNull
	public Symbol getSymbol() {
		return Symbol.OLAP_DATAMODEL;
	}

	@Override
	public int getRowFormatID() {
		return Resources.FORMAT_CONTENT_BLUE;
	}

	// --------------------------------------------------------------------------------------------------//

	// 4. OPTIONS

	// --------------------------------------------------------------------------------------------------//

	public JDBCDataModelElement getJDBCDataModelElement() {
		return this.jdbcDataModelElement;
	}

	// --------------------------------------------------------------------------------------------------//

	// 5. NODE VALIDATION
	@Override
	public void validateNode(final List<Data> result) {
		// An unset reference is the only problem this validation reports.
		if (this.getJDBCDataModelElement() == null) {
			result.add(UIText.DE("Bitte wählen Sie ein JDBC-Datenmodell!"));
		}
	}

	// --------------------------------------------------------------------------------------------------//

	// 6. GUI INTERFACE

	// --------------------------------------------------------------------------------------------------//

	@Override
	public DOMEditController getEditController() {
		// Lazy creation: the first call builds the controller bound to this node, and later calls
		// return the same instance.
		return this.editController == null ? this.editController = new AnalysisServicesDataModelEditController(this) : this.editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(final DOMUIContext context, final DOMDPSectionModel model,
		final boolean tabbed, final DOMGUIController.Mode mode, final DOMGUIController.Options... options) {
		return new AnalysisServicesDataModelElementDPSection(context, model, mode);
	}

	// --------------------------------------------------------------------------------------------------//

	// 7. OTHERS
	@Override
	public void nodeKilled(final DOMExecutionContext executionContext, final AbstractDOMNode killedNode, final AbstractDOMNode parent) {
		// Clears the reference only when the killed node equals it. Going through the setter makes
		// the change also raise nodeChanged.
		if (Util.equals(killedNode, this.jdbcDataModelElement)) {
			this.setJDBCDataModelElement(executionContext, null);
		}
	}

	@Override
	public void subjectChanged(DOMExecutionContext executionContext, Subject subject) {
		// nop
	}

	@Override
	public void register(Set<Subject> subjects) {
		// Adds the current reference to the listener's subjects; nodeKilled compares against the
		// same field.
		subjects.add(this.jdbcDataModelElement);
	}

	// --------------------------------------------------------------------------------------------------//

	// 8. XML

	// --------------------------------------------------------------------------------------------------//
	@Override
	protected void doFillXMLElement(final LNElement xml) {
		// Without a reference the attribute is omitted, so on reading getUUIDOrNull yields null
		// and no setter is registered.
		if (this.jdbcDataModelElement != null) {
			xml.setAttribute("jdbcDataModelID", XMLUtil.toString(this.jdbcDataModelElement.getElementID()));
		}
	}

	private void readJDBCDataModelReference(final DOMImportExportHandler importExportHandler, final LNElement xml) {
		final UUID jdbcDataModelID = XMLUtil.getUUIDOrNull(xml, "jdbcDataModelID");
		if (jdbcDataModelID != null) {
			// The setter assigns the field directly with a cast, bypassing
			// setJDBCDataModelElement. Resolving a reference during import therefore sends no
			// nodeChanged.
			importExportHandler.addReferenceSetter(jdbcDataModelID, new DOMImportExportHandler.DefaultReferenceSetter() {
				@Override
				public void setReference(final DOMNode reference) {
					AnalysisServicesDataModelElement.this.jdbcDataModelElement = (JDBCDataModelElement) reference;
				}
			});
		}
	}

	// --------------------------------------------------------------------------------------------------//

	// 9. VERSIONING

	// --------------------------------------------------------------------------------------------------//

	@Override
	protected DOMVersion getLeastAvailableElementVersion() {
		return DOMVersion.V8_1;
	}

	private void setJDBCDataModelElement(final DOMExecutionContext executionContext,
		@Nullable final JDBCDataModelElement jdbcDataModelElement) {
		// Setting the value it already holds, for example choosing the same model again or
		// clearing an empty reference, changes nothing and sends no notification.
		if (!Util.equals(this.jdbcDataModelElement, jdbcDataModelElement)) {
			this.jdbcDataModelElement = jdbcDataModelElement;
			nodeChanged(executionContext);
		}
	}

	/**
	 * Maps two property keys onto the node: the chosen JDBC data model, which can be read and
	 * written, and the script's data model root, which can only be read.
	 */
	public static class AnalysisServicesDataModelEditController extends AbstractDOMEditController<AnalysisServicesDataModelElement> {

		public static final String JDBC_DATA_MODEL_ELEMENT = "jdbcDataModelElement";
		public static final String JDBC_DATA_MODEL_ROOT = "jdbcDataModelRoot";

		private AnalysisServicesDataModelEditController(final AnalysisServicesDataModelElement domNode) {
			super(domNode);
		}

		@Override
		protected Object doGetValue(final DOMUIContext context, final AnalysisServicesDataModelElement domNode,
			final String propertyKey) {
			if (Util.equals(propertyKey, JDBC_DATA_MODEL_ELEMENT)) {
				return domNode.getJDBCDataModelElement();
			}
			else if (Util.equals(propertyKey, JDBC_DATA_MODEL_ROOT)) {
				// The root comes from the script, not from this node, so it can serve as the
				// starting point for choosing a JDBC model.
				return domNode.getScript().getDataModelRoot();
			}
			// Unknown keys read as null.
			return null;
		}

		@Override
		protected List<String> doSetValue(final DOMUIContext context, final AnalysisServicesDataModelElement domNode,
				final String propertyKey, final Object newValue) {
			if (Util.equals(propertyKey, JDBC_DATA_MODEL_ELEMENT)) {
				// A null value clears the reference. Any other key is ignored, yet its name is
				// still returned in the list of changed properties.
				domNode.setJDBCDataModelElement(context, (JDBCDataModelElement) newValue);
			}
			return Arrays.asList(propertyKey);
		}

		@Override
		protected UserActionList doGetUserActionList(final AnalysisServicesDataModelElement node,
				final DOMExplorerDetailSection section) {
			final UserActionList list = new UserActionList();

			// The new-node submenu offers a dimension, a cube, a separator and a nested folder.
			list.addChildren(new DOMUserActions.NewNodeUserActionList(section, node,
					new AnalysisServicesDimensionElement.NewAnalysisServicesDimensionElementNodeConfiguration(section.getUIContext()),
					new DOMUserActions.NewNodeConfiguration<AnalysisServicesCubeElement>(AnalysisServicesCubeElement.class,
							(Data) UIText.DE("Cube"), Symbol.BII_CUBES_BLUE),
					DOMUserActions.NewNodeConfiguration.SEPARATOR,
					new DOMUserActions.NewNodeConfiguration<AnalysisServicesDataModelFolderElement>(AnalysisServicesDataModelFolderElement.class,
							(Data) UIText.DE("Ordner"), Symbol.FOLDER_16)));

			list.addSeparator();
			list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, true));
			list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, node, false));
			// Paste accepts only folders, dimensions and cubes below the model.
			list.add(new DOMUserActions.PasteUserAction(section, node, AnalysisServicesDataModelFolderElement.class,
					AnalysisServicesDimensionElement.class,
					AnalysisServicesCubeElement.class));
			// The menu order runs as new, separator, cut/copy/paste, sort, delete, separator,
			// rename; the folder menu uses the same order.
			list.add(new DOMUserActions.SortChildrenUserAction(section, node));
			list.add(new DOMUserActions.DeleteNodeUserAction(section, node));
			list.addSeparator();
			list.add(new DOMUserActions.RenameUserAction(section, node));
			return list;
		}
	}
}
