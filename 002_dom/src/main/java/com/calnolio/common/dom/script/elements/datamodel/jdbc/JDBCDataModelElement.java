/*
 * Models a relational data model in a script, whose children are table definitions, 1:n relations
 * and folders. The element writes no XML content of its own and reports no validation results.
 * Editing goes through a lazily built controller. That controller exposes the script's connection
 * root and the element itself under string keys, and it ignores every set request. addTable
 * creates a table child, labels it in the currently selected language and generates its columns
 * from row metadata.
 */
package com.calnolio.common.dom.script.elements.datamodel.jdbc;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.common.dom.script.sections.datamodel.JDBCDataModelDPSection;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.Util;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class JDBCDataModelElement extends ScriptElement
{
	/**
	 * Created on the first getEditController call and then reused for the lifetime of this
	 * element.
	 */
	private DOMEditController editController;

	public JDBCDataModelElement()
	{
	}

	public JDBCDataModelElement(DOMImportExportHandler domImpExpHandler, LNElement xmlElem)
	{
		super(domImpExpHandler, xmlElem);
	}

	@NotNull
	@Override
	public Data getTypeName()
	{
		return UIText.DE("Relationales Datenmodell");
	}

	@NotNull
	@Override
	public Symbol getSymbol()
	{
		return Symbol.BUSINESSEVENT_FORM;
	}

	/**
	 * Empty implementation.
	 */
	@Override
	protected void doFillXMLElement(LNElement xmlElemNode)
	{
	}

	@Override
	public void validateNode(List<Data> results)
	{
		// nothing to validate
	}

	@Override
	public int getRowFormatID()
	{
		return Resources.FORMAT_CONTENT_BLUE;
	}

	@Override
	public DOMEditController getEditController()
	{
		// The controller is built only when first asked for; later calls return the same instance.
		if (editController == null)
		{
			editController = new JDBCDataModelEditController(this);
		}

		return editController;
	}

	/**
	 * @see ScriptElement#createDOMDPSection(DOMUIContext, DOMDPSectionModel, boolean, DOMGUIController.Mode, DOMGUIController.Options...)
	 */
	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode type, DOMGUIController.Options... options)
	{
		// The tabbed flag and options are not passed on, so the panel is the same whichever values
		// the caller supplies.
		return new JDBCDataModelDPSection(context, model, type);
	}

	/**
	 * Add a new node to this dataModelElement with the given label and
	 * using the metaData of the given datarow to genereat the columns.
	 *
	 * @param context the current {@link DOMUIContext}
	 * @param label   the label for the node
	 * @param metaData the {@link DataRowMetaData} to be used to generate the columns
	 * @return the created node
	 */
	public JDBCDataModelTableElement addTable(DOMUIContext context, String label, DataRowMetaData metaData)
	{
		JDBCDataModelTableElement node = new JDBCDataModelTableElement();
		// The label is stored as a map entry keyed by the ID of the language selected in the
		// active section's DOM root, so only that language gets a label. The context must
		// therefore have a current DOM section with a root.
		node.addAttributeMapValue(context, "label", context.getCurrentDOMSection().getCurrentDOMRoot().getSelectedLanguage().getID(), label);
		addChild(context, node);
		// Columns are generated only after the table has been attached as a child, so they are
		// built on a node that is already part of this model.
		node.updateColumns(context, metaData);
		return node;
	}

	@Override
	protected DOMVersion getLeastAvailableElementVersion()
	{
		// Marks V8_0 as the lowest DOMVersion in which this element type is available.
		return DOMVersion.V8_0;
	}

	/**
	 * special {@link DOMEditController} , that provides values needed for configuring datamodels
	 */
	public static class JDBCDataModelEditController extends AbstractDOMEditController<JDBCDataModelElement>
	{
		/**
		 * key used for accessing the connection root
		 */
		public static final String CONNECTION_ROOT = "connectionRoot";

		/**
		 * key used for accessing the xml element (data model element)
		 */
		public static final String DATA_MODEL_ELEMENT = "dataModelElement";

		/**
		 * Create a new instance of this controller.
		 */
		private JDBCDataModelEditController(JDBCDataModelElement jdbcDataModelElement)
		{
			super(jdbcDataModelElement);
		}

		@Override
		protected Object doGetValue(DOMUIContext context, JDBCDataModelElement dataModelElement, String key)
		{
			// Keys are matched against the two constants, and any other key falls through to null.
			if (Util.equals(key, CONNECTION_ROOT))
			{
				// The cast requires the element's DOM root to be a Script; under any other root
				// type it throws ClassCastException.
				return ((Script)dataModelElement.getDOMRootNode()).getConnectionRoot();
			}
			else if (Util.equals(key, DATA_MODEL_ELEMENT))
			{
				return dataModelElement;
			}

			return null;
		}

		@Override
		protected List<String> doSetValue(DOMUIContext context, JDBCDataModelElement dataModelElement, String key, Object value)
		{
			// Setting values is not supported. Every key and value is ignored and an empty list
			// comes back, leaving the element unchanged.
			return Collections.emptyList();
		}

		@Override
		protected UserActionList doGetUserActionList(JDBCDataModelElement dataModelElement, DOMExplorerDetailSection section)
		{
			UserActionList list = new UserActionList();

			// The create submenu offers the same three types as JDBCDataModelFolderElement.
			// Tables, relations and folders can therefore be added either directly to the model or
			// to a nested folder.
			list.addChildren(new DOMUserActions.NewNodeUserActionList(section, dataModelElement,
				new DOMUserActions.NewNodeConfiguration[] {
					new DOMUserActions.NewNodeConfiguration<>(JDBCDataModelTableElement.class,
						UIText.DE("Tabellendefinition"),
						Symbol.TABLE_16),
					new DOMUserActions.NewNodeConfiguration<>(JDBCTableRelationElement.class,
						UIText.DE("1:n-Beziehung"),
						Symbol.ONE_TO_N_RELATION),
					// Separator
					DOMUserActions.NewNodeConfiguration.SEPARATOR,
					new DOMUserActions.NewNodeConfiguration<>(JDBCDataModelFolderElement.class,
						UIText.DE("Ordner"),
						Symbol.FOLDER_16)
				}));

			list.addSeparator();

			list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, dataModelElement, true));
			list.add(new DOMUserActions.CutOrCopyNodeUserAction(section, dataModelElement, false));
			// The paste classes match the three creatable child types, so anything cut or copied
			// from this model can be pasted back into it.
			list.add(new DOMUserActions.PasteUserAction(section, dataModelElement,
				JDBCDataModelTableElement.class, JDBCTableRelationElement.class, JDBCDataModelFolderElement.class));
			list.add(new DOMUserActions.SortChildrenUserAction(section, dataModelElement));
			list.add(new DOMUserActions.DeleteNodeUserAction(section, dataModelElement));

			list.addSeparator();

			list.add(new DOMUserActions.RenameUserAction(section, dataModelElement));

			return list;
		}
	}
}
