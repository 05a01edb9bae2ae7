package com.calnolio.lisa.widgets.perspective;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.PerspectivePaneModel}.
 * <p>
 * The perspectives of a {@link PerspectivePane}, by index, each with the {@link Location} where it is shown.
 */
public interface PerspectivePaneModel {

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.perspective.PerspectivePaneModel.Location}. */
	public enum Location {
		/** Upper part of the left column. */
		TOP_LEFT("Links oben"),
		/** Left column. */
		LEFT("Links"),
		/** The middle. */
		CENTER("Mitte"),
		/** Upper part of the right column. */
		TOP_RIGHT("Rechts oben"),
		/** Right column. */
		RIGHT("Rechts"),
		/** Below the middle. */
		BOTTOM("Unten"),
		/** A window of its own. */
		DIALOG("Eigenes Fenster"),
		/** Not shown. */
		HIDDEN("Ausgeblendet");

		private final String text;

		Location(String text) {
			this.text = text;
		}

		/** @return the German name the user sees */
		public String getText() {
			return text;
		}
	}

	int getPerspectiveCount();

	Perspective getPerspective(int index);

	/** @return the index of {@code perspective}, or -1 */
	int indexOf(Perspective perspective);

	Location getLocation(int index);

	void setLocation(int index, Location location);

	void addPerspectivePaneModelListener(PerspectivePaneModelListener listener);

	void removePerspectivePaneModelListener(PerspectivePaneModelListener listener);
}
