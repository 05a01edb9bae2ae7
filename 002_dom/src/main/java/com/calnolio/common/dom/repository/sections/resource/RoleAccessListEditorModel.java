/*
 * Backs a five-column table of role access entries: column 0 holds the role and columns 1–4 hold
 * the create, read, update and delete flags. Each getCellFormat call recomputes which flag columns
 * are visible from the DOMOperation list stored in the panel model under "operationsListKey". It
 * resets all four flags, sets one for each operation type present, then clears the hidden
 * permissions on every entry. getValue reads those flags, so it shows the visibility from the most
 * recent format request. The role column edits through a tree selection field that accepts only
 * RoleElement nodes.
 */
package com.calnolio.common.dom.repository.sections.resource;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.repository.elements.RoleElement;
import com.calnolio.common.dom.repository.elements.resource.DOMOperation;
import com.calnolio.common.dom.repository.elements.resource.RoleAccessEntry;
import com.calnolio.common.dom.repository.elements.root.RepositoryRESTRootFolder;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.listeditor.AbstractPanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;

/**
 * Model for the permissions list editor.
 */

class RoleAccessListEditorModel extends AbstractPanelModelListEditorModel<RoleAccessEntry> {

	/**
	 * One checkbox format instance is shared by all four permission columns of every model
	 * instance.
	 */
	private static final LNCellFormat checkboxFormat =
			LNCellFormatFactory.FORMAT_CHECKBOX_CENTER.cloneFormat();
	private static final LNTableCellType roleCellType = new LNTableCellType("roleCellType");
	/**
	 * Prefix of the exception message thrown for any column index outside 0–4.
	 */
	private static final String invalidColumnMessage = "snh: invalid-column-index: ";

	/** The panel model of the edited resource element. */
	private final PanelModel panelModel;

	// The visibility of the create/read/update/delete columns is determined on the fly from the
	// DOMOperations currently available in the panel model. Each of these columns depends on one
	// of the following flags (the role column is always visible).

	boolean createColumnVisible = false;
	boolean readColumnVisible = false;
	boolean updateColumnVisible = false;
	boolean deleteColumnVisible = false;

	/**
	 * Kept per instance rather than static because configureCellEditor attaches an editor built
	 * from this instance's UI context.
	 */
	private final LNCellFormat traversableCellFormat =
			LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();

    /**
     * Constructor.
	 *
	 * @param uiContext The ui context.
	 * @param panelModel The panel model.
     * @param masterProperty The master property.
	 */
	RoleAccessListEditorModel(final DOMUIContext uiContext, final PanelModel panelModel,
			final String masterProperty) {
        // The 5 matches the five column indexes (0–4) handled by getValue, setValue, getCellFormat
        // and getColumnLabel.
        super(panelModel, 0, 5, roleCellType, masterProperty);
		this.panelModel = panelModel;
		// The editor is attached only after super and field initialisation, because
		// traversableCellFormat must already exist.
		configureCellEditor(uiContext);
    }

	/**
	 * {@inheritDoc}
	 */
	public void insertRow(final int rowIndex, final Object value) {
		// Any value that is not a RoleElement fails this cast with a ClassCastException.
		RoleElement roleElement = (RoleElement) value;
		// check if the role is already on the list
		for (RoleAccessEntry entry : getList()) {
			// A role already in the list makes the insert a silent no-op, and no model event is
			// fired.
			if (Util.equals(roleElement, entry.getRoleElement())) {
				return;
			}
		}

		RoleAccessEntry roleAccessEntry = new RoleAccessEntry(roleElement);
		// Rows after rowIndex shift down by one; the new entry's flags are whatever
		// RoleAccessEntry sets by default.
		getList().add(rowIndex, roleAccessEntry);
		fireModelChanged();
	}

	public Object getValue(final int rowIndex, final int columnIndex) {
		RoleAccessEntry entry = getList().get(rowIndex);
		Object result = null;
		switch (columnIndex) {
			case 0:
				result = entry.getRoleElement();
				break;
			// Hidden columns yield null instead of the stored flag. For example, with only READ
			// and UPDATE operations present, columns 1 and 4 return null.
			case 1: result = createColumnVisible ? entry.isCreateAllowed() : null;
				break;
			case 2: result = readColumnVisible ? entry.isReadAllowed() : null;
				break;
			case 3: result = updateColumnVisible ? entry.isUpdateAllowed() : null;
				break;
			case 4: result = deleteColumnVisible ? entry.isDeleteAllowed() : null;
				break;
			default: throw new IllegalStateException(invalidColumnMessage + columnIndex);
		}
		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setValue(final int rowIndex, final int columnIndex, final Object value) {
		RoleAccessEntry entry = getList().get(rowIndex);
		switch (columnIndex) {
			case 0:
				// This allows the ability to change the role of a (existing) permission entry.
				entry.setRoleElement((RoleElement) value);
				break;
			case 1:
				// Non-Boolean values fail the cast; each valid column edit ends in
				// fireModelChanged.
				entry.setCreateAllowed((Boolean) value);
				break;
			case 2:
				entry.setReadAllowed((Boolean) value);
				break;
			case 3:
				entry.setUpdateAllowed((Boolean) value);
				break;
			case 4:
				entry.setDeleteAllowed((Boolean) value);
				break;
			default:
				throw new IllegalArgumentException(invalidColumnMessage + columnIndex);
		}

		fireModelChanged();
	}

	public LNCellFormat getCellFormat(final int rowIndex, final int columnIndex) {
		// Recomputing here makes column visibility follow changes to the operations list, and it
		// also clears permissions on entries as a side effect.
		resetOperationFlags();
		switch (columnIndex) {
			case 0: return traversableCellFormat;
			// A null format is returned for a column whose operation is absent.
			case 1: return createColumnVisible ? checkboxFormat : null;
			case 2: return readColumnVisible ? checkboxFormat : null;
			case 3: return updateColumnVisible ? checkboxFormat : null;
			case 4: return deleteColumnVisible ? checkboxFormat : null;
		}
		throw new IllegalArgumentException(invalidColumnMessage + columnIndex);
	}

	/**
	 * Empty rows get the role format so that the role editor is also offered there.
	 */
	public LNCellFormat getCellFormatForMasterColumnInEmptyRow() {
		return traversableCellFormat;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@NotNull public Data getColumnLabel(final int columnIndex, final int modelColumnIndex) {
		switch (columnIndex) {
			case 0: return UIText.DE("Rolle");
			case 1: return Text.valueOf("C");
			case 2: return Text.valueOf("R");
			case 3: return Text.valueOf("U");
			case 4: return Text.valueOf("D");
		}
		throw new IllegalArgumentException(invalidColumnMessage + columnIndex);
	}

	private void resetOperationFlags() {
		@SuppressWarnings({"unchecked"})
		List<DOMOperation> elementOperations =
				(List<DOMOperation>) panelModel.get("operationsListKey");

		// All flags are reset first, so an operation removed since the last call hides its column.
		createColumnVisible = false;
		readColumnVisible = false;
		updateColumnVisible = false;
		deleteColumnVisible = false;

		// Flags must be applied before clearing, because clearDisallowedPermissions reads the
		// freshly computed flags.
		applyOperationFlags(elementOperations);
		clearDisallowedPermissions();
	}

	private void clearDisallowedPermissions() {
		// Every entry loses the permission of each hidden column. For example, if no DELETE
		// operation is present, every entry's delete permission becomes false. No model event is
		// fired here.
		for (RoleAccessEntry entry : getList()) {
			if (!createColumnVisible) {
				entry.setCreateAllowed(false);
			}
			if (!readColumnVisible) {
				entry.setReadAllowed(false);
			}
			if (!updateColumnVisible) {
				entry.setUpdateAllowed(false);
			}
			if (!deleteColumnVisible) {
				entry.setDeleteAllowed(false);
			}
		}
	}

	private void applyOperationFlags(final List<DOMOperation> elementOperations) {
		for (DOMOperation operation : elementOperations) {
			// Repeated operation types just set the same flag again; a type other than the four
			// listed throws.
			switch (operation.getOperationType()) {
				case CREATE: createColumnVisible = true; break;
				case READ: readColumnVisible = true; break;
				case UPDATE: updateColumnVisible = true; break;
				case DELETE: deleteColumnVisible = true; break;
				default: throw new IllegalArgumentException(
						"snh: invalid operation: " + operation.getOperationType());
			}
		}
	}

	private void configureCellEditor(final DOMUIContext uiContext) {
		// cell editor (with filtered tree)
		DOMTreeSelectionField cellEditor = DOMTreeSelectionField.createCellEditor(
				uiContext.getCurrentDOMSection().getCurrentDOMRoot().getChildByClassType(
						RepositoryRESTRootFolder.class),
				new DOMTreeSelectionField.Validator() {
					@Override
					public void validateSelection(final TreeSelectionFieldTreePath selection)
							throws SelectionException {
						// The last path component is the chosen node; anything other than a
						// RoleElement is rejected with a message.
						final Object selectedObject = selection.getTreePath().getLastPathComponent();
						if (!(selectedObject instanceof RoleElement)) {
							throw new SelectionException(UIText.DE("Bitte w\u00e4hlen Sie eine Rolle!"));
						}
					}
					@Override
					public boolean isEmptySelectionAllowed() {
						// A cleared selection passes validation.
						return true;
					}
				});
		traversableCellFormat.setCellEditor(cellEditor);
	}

	/**
	 * {@inheritDoc}
	 */
	public RoleElement getNavigationTargetNode(final int rowIndex) {
		RoleElement resultNode = null;
		// A negative row index, such as -1, returns null without touching the list.
		if (rowIndex >= 0) {
			RoleElement roleElement = getList().get(rowIndex).getRoleElement();
			if (roleElement != null) {
				resultNode = roleElement;
			}
		}
		return resultNode;

	}

}
