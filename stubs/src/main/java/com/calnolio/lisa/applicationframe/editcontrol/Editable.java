package com.calnolio.lisa.applicationframe.editcontrol;

import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.editcontrol.Editable}.
 * <p>
 * Something the user edits that must be finished (or abandoned) before its window or the application closes.
 */
public interface Editable {

	/** @return whether there are edits not yet finished */
	boolean isEditing();

	/** Finishes the edits (e.g. after asking the user); throws when the user wants to keep editing. */
	void stopEditing() throws KeepsEditingException;

	/** Drops the unfinished edits. */
	void abortChanges();

	/** @return whether this belongs to {@code component} (e.g. is shown in its window) */
	boolean isOwnedBy(XComponent component);
}
