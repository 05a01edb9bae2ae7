/*
 * Wraps another filler and writes everything to it, while also capturing, for each key, the text
 * written between startCursor and endCursor in a separate helper buffer. Cursors nest: startCursor
 * pushes a helper whose parent is the previous one, and endCursor must name the innermost key.
 * Closing a cursor pops it, appends its text to the parent's buffer, and files it under its key
 * both among the parent's children and in this filler's finished map, where getNextCursor finds
 * it. Position queries, the string buffer and getSourceCode always answer from the delegate, so
 * they describe the whole output rather than any cursor.
 */
package com.calnolio.common.ide.nodes.java;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * a {@link CursorCodeFiller} implementation. This filler provides also a possibility to create child cursors.
 *
 */
public class DefaultCursorCodeFiller implements CursorCodeFiller {

	/**
	 * Holds every finished cursor, nested or not, in the order it was finished; finishing the same
	 * key again replaces the earlier entry.
	 */
	private final Map<String, CursorCodeFiller> finishedCursors = new LinkedHashMap<>();
	/**
	 * The innermost open cursor, or null when none is open, in which case writes reach only the
	 * delegate.
	 */
	private @Nullable CursorCodeFillerHelper currentHelper;
	private @NotNull IDESourceCodeFiller delegate;

	public DefaultCursorCodeFiller(@NotNull IDESourceCodeFiller delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public void startCursor(@NotNull String cursorKey) {
		// Only the innermost key is checked: start("a") then start("a") throws, but start("a"),
		// start("b"), start("a") is accepted.
		if (currentHelper != null && currentHelper.cursorKey.equals(cursorKey)) {
			throw new IllegalStateException("current key is used: " + cursorKey);
		}

		CursorCodeFillerHelper oldCurrentHelper = currentHelper;
		// The helper copies the delegate's data and external-editor flags, and collects its own
		// text apart from the delegate.
		currentHelper = new CursorCodeFillerHelper(delegate.isUseData(), delegate.isForExternalEditor());
		currentHelper.cursorKey = cursorKey;
		currentHelper.parentHelper = oldCurrentHelper;
	}
	
	@Override
	public void endCursor(@NotNull String cursorKey) {
		if (currentHelper == null) {
			throw new IllegalStateException("cursor not started yet");
		}
		// Cursors must close innermost first; start("a"), start("b"), end("a") throws.
		if (!currentHelper.cursorKey.equals(cursorKey)) {
			throw new IllegalStateException("cursor not finished from key: " + cursorKey);
		}
		
		CursorCodeFillerHelper oldCurrentHelper = currentHelper;
		currentHelper = oldCurrentHelper.parentHelper;
		
		if (currentHelper != null) {
			// While a child is open, writes reach only the child, so this append is how the
			// parent's captured text comes to include the child's.
			currentHelper.getStringBuffer().append(oldCurrentHelper.getStringBuffer());
			currentHelper.finishedChildCursors.put(cursorKey, oldCurrentHelper);
		}
		this.finishedCursors.put(cursorKey, oldCurrentHelper);
	}
	
	@Override
	public CursorCodeFiller getNextCursor(String cursorKey) {
		return this.finishedCursors.get(cursorKey);
	}

	@Override
	public IDESourceCodeFiller append(String pString) {
		// Only the innermost helper and the delegate receive the text; outer cursors get it later,
		// when the inner one ends.
		if (currentHelper != null) {
			currentHelper.append(pString);
		}
		delegate.append(pString);
		return this;
	}

	@Override
	public boolean isUseData() {
		return delegate.isUseData();
	}

	@Override
	public void newLine() {
		delegate.newLine();
		if (currentHelper != null) {
			currentHelper.newLine();
		}
	}

	@Override
	public IDESourceCodeFiller appendLine(String pString) {
		delegate.appendLine(pString);
		if (currentHelper != null) {
			currentHelper.appendLine(pString);
		}
		return this;
	}

	@Override
	public StringBuffer getStringBuffer() {
		return delegate.getStringBuffer();
	}

	@Override
	public int getCurrentRowIndex() {
		return delegate.getCurrentRowIndex();
	}

	@Override
	public int getCurrentColumnIndex() {
		return delegate.getCurrentColumnIndex();
	}

	@Override
	public int getCurrentPosition() {
		return delegate.getCurrentPosition();
	}

	/**
	 * Indentation is applied to whichever helper is innermost at the moment of the call, so an
	 * increase made inside a cursor and a decrease made after it closes land on different helpers.
	 */
	@Override
	public void incIndent() {
		delegate.incIndent();
		if (currentHelper != null) {
			currentHelper.incIndent();
		}
	}

	@Override
	public void decIndent() {
		delegate.decIndent();
		if (currentHelper != null) {
			currentHelper.decIndent();
		}
	}

	@Override
	public String getSourceCode() {
		return delegate.getSourceCode();
	}

	@Override
	public boolean isForExternalEditor() {
		return delegate.isForExternalEditor();
	}
	
	/**
	 * A plain filler that also carries a key, a parent and the children finished while it was
	 * open. getNextCursor looks only among those children, and starting or ending cursors is left
	 * to the outer filler.
	 */
	public static class CursorCodeFillerHelper extends SimpleIDESourceCodeFiller implements CursorCodeFiller {

		private final Map<String, CursorCodeFiller> finishedChildCursors = new LinkedHashMap<>();
		private CursorCodeFillerHelper parentHelper;
		private String cursorKey;

		CursorCodeFillerHelper(boolean pUseData, boolean pForExternalEditor) {
			super(pUseData, pForExternalEditor);
		}
		
		@Override
		public CursorCodeFiller getNextCursor(String cursorKey) {
			return this.finishedChildCursors.get(cursorKey);
		}

		@Override
		public void startCursor(String cursorKey) {
			throw new UnsupportedOperationException("not supported for this filler");
		}

		@Override
		public void endCursor(String cursorKey) {
			throw new UnsupportedOperationException("not supported for this filler");
		}
		
	}
}
