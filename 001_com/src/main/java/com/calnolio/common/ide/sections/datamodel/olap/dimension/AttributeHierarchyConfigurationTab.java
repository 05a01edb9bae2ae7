/*
 * Builds the configuration tab for an analysis services attribute hierarchy node: a field bound to
 * the section model's "MemberName" key, and a list editor of AttributeContainer rows that define
 * the hierarchy's levels. The nested list editor model pairs a read-only row-number column with an
 * attribute column. New rows are created from the attribute picked in that master column. The
 * picker is a tree selection field rooted at the hierarchy's parent dimension and limited to
 * ATTRIBUTE nodes. The section model's current node must be an AttributeHierarchyNode whose parent
 * is an AnalysisServicesDimensionNode, because several methods cast to these types. Attribute
 * references are resolved through the IDE context's node resolver whenever they are read.
 */
package com.calnolio.common.ide.sections.datamodel.olap.dimension;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NodeLocation;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.AnalysisServicesDimensionNode;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.AttributeHierarchyNode;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.AttributeHierarchyNode.AttributeContainer;
import com.calnolio.common.ide.nodes.datamodel.olap.dimension.AttributeNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.common.ide.widgets.IDETreeSelectionField;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Collections;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;

/**
 * This is the detail panel tab to configure the levels of an analysis services attribute hierarchy
 */
public class AttributeHierarchyConfigurationTab extends AbstractIDEDetailPanelTab {
	/**
	 * The constructor reference fits TabMetaInfo, so the tab can be built from just an IDE context
	 * and a section model.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = AttributeHierarchyConfigurationTab::new;

	/**
	 * Rows appear in the order they are added: the root element name field first, then the level
	 * list.
	 */
	public AttributeHierarchyConfigurationTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		super(ideContext, dpSectionModel,UIText.DE("Konfiguration"));

		final PanelDataField rootElementNameField;

		rootElementNameField = new PanelDataField(ideContext);
		// Edits in this field are read from and written to the section model under the
		// "MemberName" key.
		rootElementNameField.setModelAndKey(dpSectionModel, "MemberName");


		addRow(UIText.DE("Name des Wurzelelements:"), rootElementNameField, FormAlignment.NORTHWEST);

		addRow(UIText.DE("Ebenen:"), createAttributeListPanel(ideContext, dpSectionModel), FormAlignment.NORTHWEST);
	}

	@Override
	public void activate() {
	}

	@Override
	public void deactivate() {
	}

	/**
	 * Wraps the list editor in an embedded form panel so the editor can be placed as a single row
	 * of the tab.
	 */
	private InnerFormPanel createAttributeListPanel(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		// Throws ClassCastException if the tab is opened on any node other than an
		// AttributeHierarchyNode.
		final AttributeHierarchyNode attributeHierarchyNode = (AttributeHierarchyNode) dpSectionModel.getCurrentNode();

		AttributeContainerListEditorModel listEditorModel =
			new AttributeContainerListEditorModel(attributeHierarchyNode, ideContext, dpSectionModel, "attributeList");

		ListEditor listEditor = new ListEditor(listEditorModel);

		InnerFormPanel panel = new InnerFormPanel();
		FormLayout layout = FormLayout.createEmbeddedDefault(panel);
		layout.add(0, 0, listEditor, FormAlignment.HORIZONTAL_FILL);
		// Lets the list editor's column take extra horizontal space when the panel is wider than
		// needed.
		layout.addColumnToFillIfSpaceAvailable(listEditor);

		return panel;
	}

	/**
	 * The {@link com.calnolio.lisa.widgets.listeditor.ListEditorModel} to edit a list of attributes defined by an {@link AttributeHierarchyNode}.
	 */
	private static class AttributeContainerListEditorModel extends AbstractIDEListEditorModel<AttributeHierarchyNode.AttributeContainer> {

		/**
		 * Read by the duplicate check and passed as the owner of every new container.
		 */
		private final AttributeHierarchyNode hierarchyNode;
		private final IDEContext context;

		private AttributeContainerListEditorModel(AttributeHierarchyNode node, IDEContext context, IDEDPSectionModel dpSectionModel, String modelKey) {
			// The row-number column comes first and the attribute column second.
			super(context, dpSectionModel, modelKey, 1,
				new RowNumberColumn(context),
				new AttributeColumn(context, dpSectionModel));

			hierarchyNode = node;
			this.context = context;
		}

		@Override
		protected AttributeHierarchyNode.AttributeContainer createNewRowObject(int row, Object masterObject) {
			// masterObject is the value chosen in the master column for the new row, and it is
			// cast to AttributeNode.
			return new AttributeContainer(hierarchyNode, getIDEContext().getExternalAccessManager().getNodeResolver(), (AttributeNode) masterObject);
		}

		/**
		 * Creates a copy of an {@link AttributeContainer}.
		 * @param container The {@link AttributeContainer} to copy.
		 * @return A new {@link AttributeContainer}.
		 */
		@Override
		protected AttributeHierarchyNode.AttributeContainer createCopy(AttributeHierarchyNode.AttributeContainer container) {
			return AttributeContainer.copy(container, getIDEContext().getExternalAccessManager().getNodeResolver());
		}

		/**
		 * Scans every container of the hierarchy in turn. Containers whose reference does not
		 * resolve (null) are skipped, so they never block an insert. For example, with levels A
		 * and B present, inserting B returns false and inserting C returns true.
		 */
		@Override
		public boolean isMasterColumnValueInsertable(Object nodeObject) {
			// An attribute may occur only once in a hierarchy
			for (AttributeContainer container: hierarchyNode.getAttributesList()) {
				AttributeNode attribute = container.getAttributeNode(context.getExternalAccessManager().getNodeResolver());
				if (attribute != null && attribute.equals(nodeObject))
					return false;
			}
			return true;
		}

		/**
		 * Gives the empty insert row the same attribute tree picker that filled rows use, so new
		 * and existing rows offer the same choices.
		 */
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return createMasterCellFormat(getIDEContext(), getDPSectionModel());
		}

		/**
		 * Builds a new format on every call. The cell editor is set on the clone, so the
		 * FORMAT_TRAVERSABLE_LEFT template is not changed.
		 */
		private static LNCellFormat createMasterCellFormat(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
			// Allow the user to select only dimension-attribute nodes
			LNCellFormat lnCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			IDETreeSelectionField ideTreeSelectionField;

			// The selection tree is rooted at the dimension that owns this hierarchy, so only that
			// dimension's attributes are offered.
			AnalysisServicesDimensionNode dimensionNode = (AnalysisServicesDimensionNode) ((AttributeHierarchyNode) dpSectionModel.getCurrentNode()).getParent();

			// A single allowed type means only ATTRIBUTE nodes count as a valid selection; for
			// other nodes the message below is shown.
			Set<NodeClassType> validNodeTypes = Collections.singleton(NodeClassType.ATTRIBUTE);

			ideTreeSelectionField = new IDETreeSelectionField(
				dimensionNode,
				validNodeTypes,
				UIText.DE("Bitte w\u00e4hlen Sie ein g\u00fcltiges Attribut!"),
				IDEPredicates.filterNode(dimensionNode),
				NodeLocation.STRUCTURE);

			lnCellFormat.setCellEditor(ideTreeSelectionField);
			return lnCellFormat;
		}

		/**
		 * The column which displays the row number.
		 */
		private static class RowNumberColumn implements Column<AttributeHierarchyNode.AttributeContainer> {
			protected RowNumberColumn(IDEContext context) {
			}

			@Override
			public Object getValue(AttributeContainer rowObject, int rowNr) {
				// rowNr is zero-based, so the first row shows level 1 and the fifth shows level 5.
				return rowNr+1;
			}

			@Override
			public boolean updateRowObject(AttributeContainer rowObject, Object value, int row) {
				// The column is read-only: any edited value is ignored and the row object is left
				// unchanged.
				return false;
			}

			@Override
			public LNCellFormat getCellFormat(AttributeContainer rowObject) {
				return LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			}

			@Override
			public Data getColumnLabel(int column) {
				return UIText.DE("Ebene");
			}

			@Override
			public LNTableCellType getCellType(AttributeContainer rowObject) {
				// Matches getValue, which returns a boxed int.
				return LNTableCellType.INTEGER_CELL_TYPE;
			}
		}

		/**
		 * The column which contains the {@link AttributeNode attribute}s referenced by this {@link AttributeContainer}.
		 */
		private static class AttributeColumn implements Column<AttributeHierarchyNode.AttributeContainer> {
			/**
			 * Each column instance gets its own unique cell type, so its cells are kept apart from
			 * other columns' cell types.
			 */
			private final LNTableCellType cellType = LNTableCellType.createUnique();
			private final IDEContext context;
			private final IDEDPSectionModel dpSectionModel;

			protected AttributeColumn(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
				this.context = ideContext;
				this.dpSectionModel = dpSectionModel;
			}

			@Override
			public Object getValue(AttributeContainer rowObject, int rowNr) {
				// Resolved on every read, so the cell shows whatever node the stored reference
				// points to at that moment.
				return rowObject.getAttributeNode(context.getExternalAccessManager().getNodeResolver());
			}

			@Override
			public boolean updateRowObject(AttributeContainer rowObject, Object value, int row) {
				// Accepts an AttributeNode, or null to clear the reference. Any other value
				// returns false without touching the row.
				if (value instanceof AttributeNode || value == null) {
					AttributeNode attribute = (AttributeNode) value;

					AttributeHierarchyNode node = (AttributeHierarchyNode) dpSectionModel.getCurrentNode();

					// The third argument is the hierarchy's current attribute count wrapped in
					// Int32; with three containers it is Int32 3.
					return rowObject.setAttributNodeReference(attribute, context.getExternalAccessManager().getNodeResolver(), Int32.valueOf(node.getAttributesList().size()));
				}
				return false;
			}

			/**
			 * Uses the same tree picker as the empty insert row.
			 */
			@Override
			public LNCellFormat getCellFormat(AttributeContainer rowObject) {
				// Allow the user to select only dimension-attribute nodes
				return createMasterCellFormat(context, dpSectionModel);
			}

			@Override
			public Data getColumnLabel(int column) {
				return UIText.DE("Attribute");
			}

			@Override
			public LNTableCellType getCellType(AttributeContainer rowObject) {
				return cellType;
			}
		}
	}
}
