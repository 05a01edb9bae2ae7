package com.calnolio.lisa.widgets.listeditor;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.table.ComponentUIContext;
import com.calnolio.lisa.widgets.table.LNTableContext;

import java.awt.event.ActionEvent;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorUserAction}.
 * <p>
 * An action of a {@link ListEditor} on its selection: shown in the list editor's toolbar, its popup
 * menu or both ({@link #getLocation()}), usable while the list editor is usable and (unless the action
 * works without one) rows are selected.
 */
public abstract class ListEditorUserAction extends AbstractUserAction {

	private static final long serialVersionUID = 1L;

	private final transient ListEditor listEditor;
	private final boolean selectionIndependent;

	protected ListEditorUserAction(ListEditor listEditor, Data name, Symbol symbol, LNKeyStroke accelerator) {
		this(listEditor, name, symbol, accelerator, false);
	}

	/**
	 * @param accelerator the key that triggers the action while the list editor has the focus, or null
	 * @param selectionIndependent whether the action is usable without selected rows
	 */
	protected ListEditorUserAction(ListEditor listEditor, Data name, Symbol symbol, LNKeyStroke accelerator, boolean selectionIndependent) {
		super(null, name, symbol);
		this.listEditor = listEditor;
		this.selectionIndependent = selectionIndependent;
		if (accelerator != null) {
			setAccelerator(accelerator);
		}
	}

	public ListEditor getListEditor() {
		return listEditor;
	}

	/**
	 * @return the UI context of the window the list editor is in
	 */
	@Override
	public UIContext getUIContext() {
		UIContext context = super.getUIContext();
		return context != null ? context : ComponentUIContext.of(listEditor);
	}

	/**
	 * Runs the action on the list editor's selection.
	 */
	protected abstract void execute(ListEditorSelection selection);

	@Override
	protected void execute(ActionEvent e) {
		ListEditorSelection selection = listEditor.getListEditorSelection();
		if (isUsable(selection)) {
			listEditor.getLNTable().stopEditing();
			execute(selection);
		}
	}

	/**
	 * @return whether the action can run on the selection
	 */
	protected boolean isUsable(ListEditorSelection selection) {
		return listEditor.isUsable() && (selectionIndependent || !selection.isEmpty());
	}

	/**
	 * @return where the action is offered
	 */
	public Location getLocation() {
		return Location.TOOLBAR;
	}

	/**
	 * @return where a separator goes next to the action in the popup menu
	 */
	protected SeparatorPosition getSeparatorPosition() {
		return SeparatorPosition.NONE;
	}

	/**
	 * @return whether the action is shown, given whether the list editor is usable
	 */
	protected boolean isVisible(boolean isListEditorEnabled) {
		return isVisible();
	}

	/**
	 * Adds the action (with its separator) to the popup menu of the cell the user clicked.
	 */
	protected void fillPopupMenu(UserActionList actionList, LNTableContext context) {
		if (getSeparatorPosition() == SeparatorPosition.BEFORE && !actionList.isEmpty()) {
			actionList.addSeparator();
		}
		actionList.add(this);
		if (getSeparatorPosition() == SeparatorPosition.AFTER) {
			actionList.addSeparator();
		}
	}

	/**
	 * Follows the list editor's state: enabled while usable on the selection.
	 */
	void updateState() {
		setEnabled(isUsable(listEditor.getListEditorSelection()));
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorUserAction.Location}.
	 */
	public enum Location {
		TOOLBAR, POPUP, TOOLBAR_AND_POPUP
	}

	/**
	 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.ListEditorUserAction.SeparatorPosition}.
	 */
	public enum SeparatorPosition {
		NONE, BEFORE, AFTER
	}
}
