package com.calnolio.common.ide.nodes.java;

/**
 * interface defining additional methods for a {@link IDESourceCodeFiller} to support source code cursors
 *
 */
public interface CursorCodeFiller extends IDESourceCodeFiller {
	/**
	 * returns the {@link CursorCodeFiller} holding the code written for the finished cursor with the given key.
	 * @param cursorKey identifier of the cursor
	 * @return the {@link CursorCodeFiller} of this cursor, or null if no such cursor was finished
	 */
	public CursorCodeFiller getNextCursor(String cursorKey);
}
