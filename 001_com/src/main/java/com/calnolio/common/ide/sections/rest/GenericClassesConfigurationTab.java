/*
 * Provides the "Generische Klassen" detail tab: a list editor over "propertyJavaClassList", each
 * row a NodeReferenceComplexProperty pointing at a GenericJavaClassNode. One cell format carries
 * an IDENodeReferenceCellEditor restricted to GENERIC_JAVA_CLASS nodes. The same format is used by
 * the single column and for an empty master-row cell. Rows are created and copied with the current
 * node as owner, and node values are always read and written through the context's NodeResolver.
 * activate and deactivate do nothing, so the tab registers no listeners of its own.
 */
package com.calnolio.common.ide.sections.rest;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.GenericJavaClassNode;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeReferenceComplexProperty;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.widgets.IDENodeReferenceCellEditor;
import com.calnolio.common.ide.widgets.listeditormodel.AbstractIDEListEditorModel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.Column;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.Collections;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class GenericClassesConfigurationTab extends AbstractIDEDetailPanelTab {

	/**
	 * Tab factory: the constructor reference builds a new tab from a context and section model.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = GenericClassesConfigurationTab::new;

	private static final String PROP_JAVA_CLASS_LIST = "propertyJavaClassList";

	public GenericClassesConfigurationTab(IDEContext context, IDEDPSectionModel model) {
		super(context, model, UIText.DE("Generische Klassen"), false);

		// The editor is set on a clone returned by cloneFormat rather than on
		// FORMAT_TRAVERSABLE_LEFT itself.
		LNCellFormat cellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
		// The editor lets the user choose only GENERIC_JAVA_CLASS nodes and is given the current
		// node.
		cellFormat.setCellEditor(
				new IDENodeReferenceCellEditor(context, Collections.singletonList(NodeClassType.GENERIC_JAVA_CLASS),
						model.getCurrentNode()));

		// The same cellFormat instance reaches both the model and its column, so existing and
		// empty rows use the same editor.
		ListEditor listEditor = new ListEditor(new GenericClassListEditorModel(context, model, cellFormat));

		addRow(UIText.DE("Generische Klassen:"), listEditor, FormAlignment.BOTH_FILL);
	}

	@Override
	public void activate() {
		// currently no functionality needed
	}

	@Override
	public void deactivate() {
		// currently no functionality needed
	}

	/**
	 * Unchecked cast: at run time only the erasure, AbstractIDENode, is checked, not the
	 * IDENodeListener bound.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends AbstractIDENode & IDENodeListener> T castCurrentNode(IDEDPSectionModel model) {
		return (T) model.getCurrentNode();
	}

	private static class GenericClassListEditorModel extends
			AbstractIDEListEditorModel<NodeReferenceComplexProperty<GenericJavaClassNode>> {

		private LNCellFormat cellFormat;

		private GenericClassListEditorModel(IDEContext context, IDEDPSectionModel model, LNCellFormat cellFormat) {
			// The list is stored under PROP_JAVA_CLASS_LIST and shown through a single
			// GenericClassColumn.
			super(context, model, PROP_JAVA_CLASS_LIST, 0, new GenericClassColumn(context, cellFormat));

			this.cellFormat = cellFormat;
		}

		@Override
		protected NodeReferenceComplexProperty<GenericJavaClassNode> createNewRowObject(int row, Object obj) {
			return new NodeReferenceComplexProperty<>(castCurrentNode(getDPSectionModel()),
					(GenericJavaClassNode) obj, getIDEContext().getExternalAccessManager().getNodeResolver());
		}

		@Override
		protected NodeReferenceComplexProperty<GenericJavaClassNode> createCopy(
				NodeReferenceComplexProperty<GenericJavaClassNode> complexProperty) {
			// The copy resolves the original's node and builds a new property object with the
			// current node as owner, instead of reusing the original object.
			NodeResolver nodeResolver = getIDEContext().getExternalAccessManager().getNodeResolver();
			return new NodeReferenceComplexProperty<>(castCurrentNode(getDPSectionModel()),
					complexProperty.getNode(nodeResolver), nodeResolver);
		}

		/**
		 * Returns the column's format, so an empty master row is edited with the same node
		 * reference editor.
		 */
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			return cellFormat;
		}

		private static class GenericClassColumn implements Column<NodeReferenceComplexProperty<GenericJavaClassNode>> {

			private final IDEContext context;
			private final LNCellFormat cellFormat;

			private GenericClassColumn(IDEContext context, LNCellFormat cellFormat) {
				this.context = context;
				this.cellFormat = cellFormat;
			}

			@Override
			public Object getValue(NodeReferenceComplexProperty<GenericJavaClassNode> complexProperty,
					int desiredValueClass) {
				// desiredValueClass is ignored; the cell value is always the node resolved through
				// the context's resolver.
				return complexProperty.getNode(context.getExternalAccessManager().getNodeResolver());
			}

			@Override
			public boolean updateRowObject(NodeReferenceComplexProperty<GenericJavaClassNode> complexProperty,
					Object value, int overwriteValue) {
				// overwriteValue is ignored; the boolean from setNewNode is passed back to the
				// caller unchanged.
				return complexProperty.setNewNode((GenericJavaClassNode) value,
						context.getExternalAccessManager().getNodeResolver());
			}

			@Override
			public LNCellFormat getCellFormat(NodeReferenceComplexProperty<GenericJavaClassNode> complexProperty) {
				return cellFormat;
			}

			@Override
			public Data getColumnLabel(int column) {
				return UIText.DE("Generische Klasse");
			}

			@Override
			public LNTableCellType getCellType(NodeReferenceComplexProperty<GenericJavaClassNode> complexProperty) {
				// Every row reports NO_COPY_PASTE_SUPPORTED.
				return LNTableCellType.NO_COPY_PASTE_SUPPORTED;
			}

		}
	}

}
