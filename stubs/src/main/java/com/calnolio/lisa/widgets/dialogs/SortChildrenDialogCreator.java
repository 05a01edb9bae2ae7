package com.calnolio.lisa.widgets.dialogs;

import java.util.List;

import com.calnolio.lisa.ui.UIContext;

import ln.ui_x.XWindow;
import ln.ui_x.dialog.result.ResultMap;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.SortChildrenDialogCreator}: lets the user put child elements in order. */
public class SortChildrenDialogCreator {

	private SortChildrenDialogCreator() {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.SortChildrenDialogCreator.SortChildrenDialogResult}. */
	public static class SortChildrenDialogResult<T> {
		private final boolean canceled;
		private final List<T> childrenList;

		SortChildrenDialogResult(boolean canceled, List<T> childrenList) {
			this.canceled = canceled;
			this.childrenList = childrenList;
		}

		public boolean wasDialogCanceled() {
			return canceled;
		}

		/** The children in the new order (the given order after cancel). */
		public List<T> getChildrenList() {
			return childrenList;
		}
	}

	/** Shows the children in a sorting dialog owned by the window. */
	@SuppressWarnings("unchecked")
	public static <T> SortChildrenDialogResult<T> showDialog(XWindow parent, UIContext uiContext, List<T> children) {
		ResultMap<String> result = new SortingDialogCreator.Builder().setUiContext(uiContext).setOwner(DialogSupport.owner(parent, uiContext))
				.setElements(children).show();
		return result.wasDialogCanceled() ? new SortChildrenDialogResult<>(true, children)
				: new SortChildrenDialogResult<>(false, (List<T>) result.get(SortingDialogCreator.SORTED_CHILDREN));
	}
}
