package com.calnolio.common.ide.editor.text;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.IDEActionListener;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.shortcuts.IDEAcceleratorManager;
import com.calnolio.common.ide.shortcuts.KeyStrokeConfiguration;
import com.calnolio.lisa.widgets.Commitable;

import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Comparator;

import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.ReadOnlyIntegerWrapper;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import ln.base_data.Data;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.RTextAreaUI;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The syntax highlighting text area of the IDE: its own document and UI (with the IDE's highlighter and key
 * bindings), a theme, the IDE's editor actions in the popup menu, a commit when the focus leaves, an observable line
 * count and a caret that may keep its position when the text is set anew.
 */
public abstract class IDESyntaxTextArea extends RSyntaxTextArea {

	private final ReadOnlyIntegerWrapper lineCount = new ReadOnlyIntegerWrapper(this, "lineCount");
	/**
	 * A single listener instance, so it can be moved from an old document to a new one when the
	 * document is replaced.
	 */
	private final DocumentListener lineCountUpdater = new DocumentListener() {
		@Override
		public void insertUpdate(DocumentEvent e) {
			updateLineCount();
			// Text insertions and removals are reported as undoable modifications, with the
			// document event as the new value.
			firePropertyChange("propertyUndoableDocumentModification", null, e);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			updateLineCount();
			firePropertyChange("propertyUndoableDocumentModification", null, e);
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			// Attribute changes alter no text, so they only update the line count and report no
			// modification.
			updateLineCount();
		}
	};

	@Nullable
	private Commitable commitCallback;
	@Nullable
	private ThemeStyle themeStyle;
	private boolean remainCaretPosition = true;

	protected IDESyntaxTextArea() {
		// The document created during construction is already in place; documents set later are
		// handled by the listener on the document property.
		getDocument().addDocumentListener(lineCountUpdater);
		// Moves the line count listener to the new document and recounts, so the count always
		// follows the current document.
		addPropertyChangeListener("document", e -> {
			if (e.getOldValue() instanceof Document) {
				((Document) e.getOldValue()).removeDocumentListener(lineCountUpdater);
			}
			if (e.getNewValue() instanceof Document) {
				((Document) e.getNewValue()).addDocumentListener(lineCountUpdater);
			}
			updateLineCount();
		});
		updateLineCount();
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A temporary focus loss, such as one caused by a popup or by switching windows,
				// does not commit.
				if (commitCallback != null && !e.isTemporary()) {
					commitCallback.commitEditing();
				}
			}
		});
	}

	@Override
	protected Document createDefaultModel() {
		// New documents start without a syntax style.
		return new IDESyntaxDocument(SYNTAX_STYLE_NONE);
	}

	@Override
	protected RTextAreaUI createRTextAreaUI() {
		return new IDETextAreaUI(this);
	}

	/**
	 * Sets who takes the text over when the focus leaves the text area.
	 */
	public void setCommitCallback(@Nullable Commitable commitCallback) {
		this.commitCallback = commitCallback;
	}

	/**
	 * Shows the text area in the theme.
	 */
	public void setThemeStyle(@NotNull ThemeStyle themeStyle) {
		this.themeStyle = themeStyle;
		// The theme is applied at once and kept, so refreshThemeStyle can apply it again.
		themeStyle.apply(this);
	}

	/**
	 * Applies the theme again, for example after the UI's font size changed.
	 */
	public void refreshThemeStyle() {
		if (themeStyle != null) {
			themeStyle.apply(this);
		}
	}

	/**
	 * Adds the IDE's editor actions, with their key strokes, to the popup menu of the text area.
	 */
	protected void triggerPopupActions(@NotNull IDEContext context, @NotNull IDEAcceleratorManager acceleratorManager) {
		JPopupMenu popupMenu = getPopupMenu();
		// Without a popup menu there is nothing to add to.
		if (popupMenu == null) {
			return;
		}
		boolean separated = false;
		// Only editor actions that have a listener are shown, sorted by the display text of their
		// short description. That description must be Data, or the cast throws.
		for (KeyStrokeConfiguration configuration : acceleratorManager.getAcceleratorMap().values().stream()
				.filter(c -> c.getActionListener() != null && c.getActionListener().getAcceleratorCategory() == AcceleratorCategory.EDITOR)
				.sorted(Comparator.comparing(c -> DisplayDataFormatContextManager.toDisplayString((Data) c.getActionListener().getShortDescription())))
				.toArray(KeyStrokeConfiguration[]::new)) {
			// A single separator, added only before the first action, so a menu without editor
			// actions gets none.
			if (!separated) {
				popupMenu.addSeparator();
				separated = true;
			}
			IDEActionListener actionListener = configuration.getActionListener();
			popupMenu.add(actionListener.createMenuItem(configuration));
		}
	}

	/**
	 * @return the number of lines of the text.
	 */
	@NotNull
	public ReadOnlyIntegerProperty lineCountProperty() {
		return lineCount.getReadOnlyProperty();
	}

	/**
	 * Sets whether the caret keeps its position when the text is set anew (else it goes where the document puts it).
	 */
	public void remainCaretPosition(boolean remainCaretPosition) {
		this.remainCaretPosition = remainCaretPosition;
	}

	@Override
	public void setText(String text) {
		int caretPosition = getCaretPosition();
		// setText moves the caret, so the old position is taken beforehand.
		super.setText(text);
		if (remainCaretPosition) {
			// Clamped to the new length. For example, a caret at 120 with new text of 80
			// characters ends at 80.
			setCaretPosition(Math.min(caretPosition, getDocument().getLength()));
		}
	}

	/**
	 * Moves the caret to the position and scrolls it into view.
	 */
	public void updateCaretPosition(int position) {
		// Clamped at both ends. For example, -5 becomes 0, and 500 in a text of 300 characters
		// becomes 300.
		setCaretPosition(Math.max(0, Math.min(position, getDocument().getLength())));
		Rectangle caret = caretRectangle();
		if (caret != null) {
			scrollRectToVisible(caret);
		}
	}

	/**
	 * Scrolls the container the text area is shown in so that the caret is visible.
	 */
	public void adjustCaretVisibility(@NotNull JComponent container) {
		Rectangle caret = caretRectangle();
		// Scrolls only when the container is an ancestor, because the rectangle is converted into
		// the container's coordinates.
		if (caret != null && SwingUtilities.isDescendingFrom(this, container)) {
			container.scrollRectToVisible(SwingUtilities.convertRectangle(this, caret, container));
		}
	}

	@Nullable
	private Rectangle caretRectangle() {
		try {
			// modelToView can give null, for example before the text area has a size, and then
			// nothing is scrolled.
			Rectangle caret = modelToView(getCaretPosition());
			if (caret != null) {
				// one line's height around the caret, so the line is seen whole
				caret.height = Math.max(caret.height, getLineHeight());
			}
			return caret;
		} catch (BadLocationException e) {
			// A caret position outside the document gives no rectangle, and callers then skip
			// scrolling.
			return null;
		}
	}

	private void updateLineCount() {
		lineCount.set(getLineCount());
	}
}
