/*
 * Builds the detail-panel tab that limits which instance documents may use an element. It shows a
 * caption, an "all" checkbox bound to the model, and a list editor of instance document and folder
 * OIDs stored under a model key. A listener on the checkbox key hides the list while "all" is set,
 * and kill removes that listener. The list model reads names and selection editors from the FI
 * data sub-model access, and falls back to raw OIDs and no editor when that access is missing.
 */
package com.calnolio.common.dom.taxonomy.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.taxonomy.elements.InstanceDocumentConfiguration;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.SelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.text.Text;

import calnolio.api.dashboard.fidataaccess.ExternalAccessManager;
import calnolio.api.dashboard.fidataaccess.FICategory;

import org.jetbrains.annotations.Nullable;

/**
 * Tab choosing the instance documents (reporting units) an element may be used by: either all of
 * them, or the listed instance documents and folders of instance documents.
 */
public class InstanceDocumentTab extends DOMDPSectionTab {

	private static final long serialVersionUID = -2790779575599617136L;

	private final DOMDPSectionModel model;
	private final PropertyChangeListener allListener;

	public InstanceDocumentTab(DOMUIContext uiContext, DOMDPSectionModel model, UIText caption) {
		// Passes 0 as the schema ID when none is given.
		this(uiContext, model, caption, 0L);
	}

	/**
	 * @param schemaId the schema the instance documents and folders are chosen from
	 */
	public InstanceDocumentTab(DOMUIContext uiContext, DOMDPSectionModel model, UIText caption, long schemaId) {
		super();
		this.model = model;
		PanelCheckBox allCheckBox = new PanelCheckBox(UIText.DE("Alle Berichtseinheiten"), model, InstanceDocumentConfiguration.ALL_INSTANCE_DOCUMENTS);
		ListEditor listEditor = new ListEditor(new InstanceDocumentListModel(uiContext, model, schemaId));
		getFormLayout().add(0, 0, LNLabel.createCaption(caption), FormAlignment.WEST);
		getFormLayout().add(0, 1, allCheckBox, FormAlignment.WEST);
		getFormLayout().add(0, 2, listEditor, FormAlignment.BOTH_FILL);
		getFormLayout().addColumnToFillIfSpaceAvailable(0);
		// Only the list editor's row grows vertically; the caption and checkbox keep their height.
		getFormLayout().addRowToFillIfSpaceAvailable(2);
		// the list only matters when not all instance documents are allowed
		allListener = evt -> listEditor.setVisible(!Boolean.TRUE.equals(model.get(InstanceDocumentConfiguration.ALL_INSTANCE_DOCUMENTS)));
		// The listener is kept in a field so that kill can remove the same instance.
		model.getPropertyChangeFacade().addPropertyChangeListener(InstanceDocumentConfiguration.ALL_INSTANCE_DOCUMENTS, allListener);
		// Sets the first visibility by hand, because the listener only reacts to later changes; a
		// value that is null or anything but TRUE counts as "not all".
		listEditor.setVisible(!Boolean.TRUE.equals(model.get(InstanceDocumentConfiguration.ALL_INSTANCE_DOCUMENTS)));
	}

	@Override
	public Data getTabName() {
		return UIText.DE("Berichtseinheiten");
	}

	@Override
	protected Data getTooltip() {
		return Text.NIL;
	}

	@Override
	protected void kill() {
		model.getPropertyChangeFacade().removePropertyChangeListener(InstanceDocumentConfiguration.ALL_INSTANCE_DOCUMENTS, allListener);
	}

	/**
	 * The access to the instance documents of the FI data model, null when there is none.
	 */
	@Nullable
	static GroupReportFIDataSubModelAccess getSubModelAccess() {
		// Looks up the sub-model access under a fixed key from the access of the instance-document
		// identifier type.
		Object access = ExternalAccessManager.getInstance().getFIDataModelAccess(FICategory.InstanceDocument.getIdentifierFieldDataType())
			.getSubModelAccess("instanceDocumentSubModelAccessKey");
		// Any result that is not a GroupReportFIDataSubModelAccess, including null, is given back
		// as null, and callers then fall back.
		return access instanceof GroupReportFIDataSubModelAccess ? (GroupReportFIDataSubModelAccess) access : null;
	}

	/**
	 * The listed instance documents and folders, shown by their names in the FI data model.
	 */
	private static final class InstanceDocumentListModel extends AbstractPanelModelListEditorModel<OID> {

		private final DOMUIContext uiContext;
		private final long schemaId;

		private InstanceDocumentListModel(DOMUIContext uiContext, DOMDPSectionModel model, long schemaId) {
			super(model, 0, InstanceDocumentConfiguration.INSTANCE_DOCUMENTS_AND_FOLDERS_LIST_EDITOR_LIST);
			this.uiContext = uiContext;
			this.schemaId = schemaId;
		}

		@Override
		public Object getValue(int row, int column) {
			// Without an access, the cell shows the bare OID instead of a display name.
			OID oid = getList().get(row);
			GroupReportFIDataSubModelAccess access = getSubModelAccess();
			return access == null ? oid : access.toDisplayInstanceDocumentOrFolder(uiContext, oid);
		}

		@Override
		public void setValue(int row, int column, Object value) {
			if (value instanceof OID) {
				// Edits a copy and passes it to setList, so the model receives a new list instead
				// of a change made in place.
				List<OID> list = new ArrayList<>(getList());
				list.set(row, (OID) value);
				// Values that are not OIDs are ignored without notice.
				setList(list);
			}
		}

		@Override
		public void insertRow(int row, Object value) {
			// An OID already in the list is not added again. The position is clamped to the list
			// size, e.g. row 7 in a three-entry list inserts at index 3, the end.
			if (value instanceof OID && !getList().contains(value)) {
				List<OID> list = new ArrayList<>(getList());
				list.add(Math.min(row, list.size()), (OID) value);
				setList(list);
			}
		}

		@Override
		public LNCellFormat getCellFormat(int row, int column) {
			LNCellFormat format = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
			GroupReportFIDataSubModelAccess access = getSubModelAccess();
			// The selection field is given the current list; without an access the cell format
			// gets a null editor.
			SelectionField editor = access == null ? null : access.createSelectionFieldForInstanceDocumentsAndFolders(uiContext, schemaId, getList());
			format.setCellEditor(editor);
			return format;
		}

		@Override
		public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
			// Row -1 is passed for the empty row; getCellFormat does not read the row, so it gets
			// the same format and editor as the other rows.
			return getCellFormat(-1, 0);
		}

		@Override
		public Data getColumnLabel(int column, int labelRow) {
			return UIText.DE("Berichtseinheit / Ordner");
		}
	}
}
