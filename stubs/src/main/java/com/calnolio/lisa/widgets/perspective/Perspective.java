package com.calnolio.lisa.widgets.perspective;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;

import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.Perspective}.
 * <p>
 * A view that a {@link PerspectivePane} shows at one of its locations, with a title bar.
 */
public interface Perspective {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.Perspective.HidePerspectiveAction}. */
	public static class HidePerspectiveAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		private final PerspectivePane pane;
		private final Perspective perspective;

		/** Hides {@code perspective} in {@code pane}. */
		public HidePerspectiveAction(PerspectivePane pane, Perspective perspective) {
			super("Ausblenden");
			this.pane = pane;
			this.perspective = perspective;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			pane.hide(perspective);
		}
	}

	/** @return what the perspective shows */
	JComponent getComponent();

	/** @return the title shown above the perspective (and on its tab) */
	Data getPerspectiveTitle();

	/** @return where the perspective goes when it is made visible while hidden; null: where it was last shown */
	default PerspectivePaneModel.Location getDefaultLocation() {
		return null;
	}

	/** @return the action of the close button in the title bar */
	default Action createCloseAction(PerspectivePane pane) {
		return new HidePerspectiveAction(pane, this);
	}

	/** @return actions shown as buttons in the title bar */
	default List<AbstractUserAction> getAdditionalTitleUserActions() {
		return Collections.emptyList();
	}

	/** @return actions added to the title bar's popup menu */
	default UserActionList getAdditionalPopupUserActions() {
		return UserActionList.EMPTY_USER_ACTION_LIST;
	}

	/** Writes the perspective's view settings into {@code properties}; a perspective without settings writes none. */
	default void storeViewConfigurationProperties(Map<String, Object> properties) {
		// no settings of its own
	}

	/** Reads back what {@link #storeViewConfigurationProperties(Map)} wrote. */
	default void loadViewConfigurationProperties(Map<String, Object> properties) {
		// no settings of its own
	}

	/** Told when the data shown may have changed; a perspective that shows no shared data ignores it. */
	default void dataChanged() {
		// nothing to refresh
	}

	/** Told when the structure shown may have changed; a perspective that shows no shared structure ignores it. */
	default void structureChanged() {
		// nothing to refresh
	}
}
