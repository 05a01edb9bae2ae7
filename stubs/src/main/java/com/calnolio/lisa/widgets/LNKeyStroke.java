package com.calnolio.lisa.widgets;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.LNKeyStroke}: a key with modifiers, as shortcut of
 * an action. The constants are the application's standard shortcuts. Equal keys with equal modifiers are equal.
 */
public final class LNKeyStroke {

	private static final int CTRL = InputEvent.CTRL_DOWN_MASK;
	private static final int SHIFT = InputEvent.SHIFT_DOWN_MASK;
	private static final int ALT = InputEvent.ALT_DOWN_MASK;

	public static final LNKeyStroke ENTER = create(KeyEvent.VK_ENTER, 0);
	public static final LNKeyStroke ESCAPE = create(KeyEvent.VK_ESCAPE, 0);
	public static final LNKeyStroke SPACE = create(KeyEvent.VK_SPACE, 0);
	public static final LNKeyStroke INSERT = create(KeyEvent.VK_INSERT, 0);
	public static final LNKeyStroke DELETE_SELECTION = create(KeyEvent.VK_DELETE, 0);
	public static final LNKeyStroke ACTIVATE = create(KeyEvent.VK_F2, 0);
	public static final LNKeyStroke RENAME = create(KeyEvent.VK_F2, SHIFT);
	public static final LNKeyStroke PROPERTIES = create(KeyEvent.VK_ENTER, ALT);
	public static final LNKeyStroke TOGGLE_EXPANSION = create(KeyEvent.VK_SPACE, CTRL);
	public static final LNKeyStroke CTRL_SHIFT_SPACE = create(KeyEvent.VK_SPACE, CTRL | SHIFT);

	public static final LNKeyStroke NEW = create(KeyEvent.VK_N, CTRL);
	public static final LNKeyStroke NEW_DOCUMENT = create(KeyEvent.VK_N, CTRL | SHIFT);
	public static final LNKeyStroke OPEN_DOCUMENT = create(KeyEvent.VK_O, CTRL);
	public static final LNKeyStroke SAVE = create(KeyEvent.VK_S, CTRL);
	public static final LNKeyStroke SAVE_AS = create(KeyEvent.VK_S, CTRL | SHIFT);
	public static final LNKeyStroke PRINT = create(KeyEvent.VK_P, CTRL);
	public static final LNKeyStroke COPY = create(KeyEvent.VK_C, CTRL);
	public static final LNKeyStroke CUT = create(KeyEvent.VK_X, CTRL);
	public static final LNKeyStroke PASTE = create(KeyEvent.VK_V, CTRL);
	public static final LNKeyStroke PASTE_AS_REFERENCE = create(KeyEvent.VK_V, CTRL | SHIFT);
	public static final LNKeyStroke SELECT_ALL = create(KeyEvent.VK_A, CTRL);
	public static final LNKeyStroke UNDO_2 = create(KeyEvent.VK_BACK_SPACE, ALT);
	public static final LNKeyStroke REDO = create(KeyEvent.VK_Y, CTRL);
	public static final LNKeyStroke FIND = create(KeyEvent.VK_F, CTRL);
	public static final LNKeyStroke SEARCH_IN_MEDIA_DOCUMENT = create(KeyEvent.VK_F, CTRL | SHIFT);
	public static final LNKeyStroke SEARCH_NEXT_IN_MEDIA_DOCUMENT = create(KeyEvent.VK_F3, 0);
	public static final LNKeyStroke SORT = create(KeyEvent.VK_S, CTRL | ALT);
	public static final LNKeyStroke DELETE_LINE = create(KeyEvent.VK_D, CTRL);

	public static final LNKeyStroke EXECUTE = create(KeyEvent.VK_F5, 0);
	public static final LNKeyStroke EXECUTE_TASK = create(KeyEvent.VK_F5, CTRL);
	public static final LNKeyStroke RUN_TASK = create(KeyEvent.VK_F6, 0);
	public static final LNKeyStroke DEBUG_TASK = create(KeyEvent.VK_F6, SHIFT);
	public static final LNKeyStroke DEBUGMODE = create(KeyEvent.VK_F9, CTRL);
	public static final LNKeyStroke COMPILE_PROJECT = create(KeyEvent.VK_B, CTRL);
	public static final LNKeyStroke SHOW_USAGE_ACCELERATOR = create(KeyEvent.VK_G, CTRL | SHIFT);
	public static final LNKeyStroke OPEN_GLOBAL_HELP = create(KeyEvent.VK_F1, 0);
	public static final LNKeyStroke OPEN_HELP_PERSPECTIVE = create(KeyEvent.VK_F1, SHIFT);
	public static final LNKeyStroke MAIN_MENU = create(KeyEvent.VK_0, CTRL);

	public static final LNKeyStroke MARK_AS_LINE_COMMENT = create(KeyEvent.VK_SLASH, CTRL);
	public static final LNKeyStroke MARK_AS_BLOCK_COMMENT = create(KeyEvent.VK_SLASH, CTRL | SHIFT);
	public static final LNKeyStroke MARK_AS_SINGLE_QUOTES = create(KeyEvent.VK_QUOTE, CTRL);
	public static final LNKeyStroke MARK_AS_DOUBLE_QUOTES = create(KeyEvent.VK_QUOTE, CTRL | SHIFT);
	public static final LNKeyStroke CONVERT_TO_UNORDERED_LIST = create(KeyEvent.VK_L, CTRL | SHIFT);

	public static final LNKeyStroke FOCUS_PERIOD_CHOOSER = create(KeyEvent.VK_P, CTRL | ALT);
	public static final LNKeyStroke FOCUS_VALUATIONLEVEL = create(KeyEvent.VK_B, CTRL | ALT);
	public static final LNKeyStroke FOCUS_FINANCIAL_VIEW_CONFIG = create(KeyEvent.VK_F, CTRL | ALT);
	public static final LNKeyStroke FOCUS_EXTENT_COLUMN_CONFIG = create(KeyEvent.VK_C, CTRL | ALT);
	public static final LNKeyStroke FOCUS_EXTENT_GROUP_CONFIG = create(KeyEvent.VK_G, CTRL | ALT);

	public static final LNKeyStroke TRAVERSE_UP = create(KeyEvent.VK_UP, 0);
	public static final LNKeyStroke TRAVERSE_DOWN = create(KeyEvent.VK_DOWN, 0);
	public static final LNKeyStroke TRAVERSE_LEFT = create(KeyEvent.VK_LEFT, 0);
	public static final LNKeyStroke TRAVERSE_RIGHT = create(KeyEvent.VK_RIGHT, 0);
	public static final LNKeyStroke TRAVERSE_NEXT_CELL = create(KeyEvent.VK_TAB, 0);
	public static final LNKeyStroke TRAVERSE_UP_WITH_CTRL_DOWN = create(KeyEvent.VK_UP, CTRL);
	public static final LNKeyStroke TRAVERSE_DOWN_WITH_CTRL_DOWN = create(KeyEvent.VK_DOWN, CTRL);
	public static final LNKeyStroke SELECT_UP_WITH_CTRL_DOWN = create(KeyEvent.VK_UP, CTRL | SHIFT);
	public static final LNKeyStroke SELECT_DOWN_WITH_CTRL_DOWN = create(KeyEvent.VK_DOWN, CTRL | SHIFT);

	public static final LNKeyStroke EXPAND_ALL = create(KeyEvent.VK_PLUS, CTRL);
	public static final LNKeyStroke EXPAND_ALL_SHIFT = create(KeyEvent.VK_PLUS, CTRL | SHIFT);
	public static final LNKeyStroke EXPAND_ALL_NUM = create(KeyEvent.VK_ADD, CTRL);
	public static final LNKeyStroke EXPAND_ALL_NUM_SHIFT = create(KeyEvent.VK_ADD, CTRL | SHIFT);
	public static final LNKeyStroke COLLAPSE_ALL = create(KeyEvent.VK_MINUS, CTRL);
	public static final LNKeyStroke COLLAPSE_ALL_SHIFT = create(KeyEvent.VK_MINUS, CTRL | SHIFT);
	public static final LNKeyStroke COLLAPSE_ALL_NUM = create(KeyEvent.VK_SUBTRACT, CTRL);
	public static final LNKeyStroke COLLAPSE_ALL_NUM_SHIFT = create(KeyEvent.VK_SUBTRACT, CTRL | SHIFT);

	public static final LNKeyStroke NUMERIC_ACCELERATOR_1 = create(KeyEvent.VK_1, CTRL);
	public static final LNKeyStroke NUMERIC_ACCELERATOR_2 = create(KeyEvent.VK_2, CTRL);
	public static final LNKeyStroke NUMERIC_ACCELERATOR_3 = create(KeyEvent.VK_3, CTRL);
	public static final LNKeyStroke NUMERIC_ACCELERATOR_4 = create(KeyEvent.VK_4, CTRL);
	public static final LNKeyStroke NUMERIC_ACCELERATOR_5 = create(KeyEvent.VK_5, CTRL);
	public static final LNKeyStroke NUMERIC_ACCELERATOR_6 = create(KeyEvent.VK_6, CTRL);
	public static final LNKeyStroke NUMERIC_ACCELERATOR_7 = create(KeyEvent.VK_7, CTRL);
	public static final LNKeyStroke NUMERIC_ACCELERATOR_8 = create(KeyEvent.VK_8, CTRL);
	public static final LNKeyStroke NUMERIC_ACCELERATOR_9 = create(KeyEvent.VK_9, CTRL);
	public static final LNKeyStroke NUMERIC_SHIFT_ACCELERATOR_0 = create(KeyEvent.VK_0, CTRL | SHIFT);
	public static final LNKeyStroke NUMERIC_SHIFT_ACCELERATOR_1 = create(KeyEvent.VK_1, CTRL | SHIFT);
	public static final LNKeyStroke NUMERIC_SHIFT_ACCELERATOR_2 = create(KeyEvent.VK_2, CTRL | SHIFT);
	public static final LNKeyStroke NUMERIC_SHIFT_ACCELERATOR_3 = create(KeyEvent.VK_3, CTRL | SHIFT);
	public static final LNKeyStroke NUMERIC_SHIFT_ACCELERATOR_4 = create(KeyEvent.VK_4, CTRL | SHIFT);
	public static final LNKeyStroke NUMERIC_SHIFT_ACCELERATOR_5 = create(KeyEvent.VK_5, CTRL | SHIFT);
	public static final LNKeyStroke NUMERIC_SHIFT_ACCELERATOR_6 = create(KeyEvent.VK_6, CTRL | SHIFT);
	public static final LNKeyStroke NUMERIC_SHIFT_ACCELERATOR_7 = create(KeyEvent.VK_7, CTRL | SHIFT);
	public static final LNKeyStroke NUMERIC_SHIFT_ACCELERATOR_8 = create(KeyEvent.VK_8, CTRL | SHIFT);
	public static final LNKeyStroke NUMERIC_SHIFT_ACCELERATOR_9 = create(KeyEvent.VK_9, CTRL | SHIFT);

	private final KeyStroke keyStroke;

	private LNKeyStroke(KeyStroke keyStroke) {
		this.keyStroke = keyStroke;
	}

	/**
	 * @param keyCode a {@link KeyEvent} key code
	 * @param modifiers {@link InputEvent} modifiers (old or extended masks)
	 */
	public static LNKeyStroke create(int keyCode, int modifiers) {
		return new LNKeyStroke(KeyStroke.getKeyStroke(keyCode, modifiers));
	}

	/** The key stroke of a pressed key. */
	public static LNKeyStroke create(KeyEvent event) {
		return new LNKeyStroke(KeyStroke.getKeyStroke(event.getKeyCode(), event.getModifiersEx()));
	}

	public KeyStroke getKeyStroke() {
		return keyStroke;
	}

	public int getKeyCode() {
		return keyStroke.getKeyCode();
	}

	/** The modifiers as extended {@link InputEvent} masks. */
	public int getKeyModifiers() {
		return keyStroke.getModifiers() & (CTRL | SHIFT | ALT | InputEvent.META_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK);
	}

	/** The text of the shortcut as shown in menus, e.g. "Strg+Umschalt+S". */
	public String getText() {
		StringBuilder text = new StringBuilder();
		int modifiers = getKeyModifiers();
		if ((modifiers & CTRL) != 0) {
			text.append("Strg+");
		}
		if ((modifiers & ALT) != 0) {
			text.append("Alt+");
		}
		if ((modifiers & InputEvent.ALT_GRAPH_DOWN_MASK) != 0) {
			text.append("Alt Gr+");
		}
		if ((modifiers & SHIFT) != 0) {
			text.append("Umschalt+");
		}
		if ((modifiers & InputEvent.META_DOWN_MASK) != 0) {
			text.append("Meta+");
		}
		return text.append(KeyEvent.getKeyText(getKeyCode())).toString();
	}

	/** The text of the shortcut as a data value. */
	public Data<?> getUIText() {
		return SwingData.data(getText());
	}

	/** The text of the shortcut in brackets, for appending to a name: "(Strg+S)". */
	public Data<?> getTextInBrackets() {
		return SwingData.data("(" + getText() + ")");
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof LNKeyStroke && ((LNKeyStroke) obj).keyStroke.equals(keyStroke);
	}

	@Override
	public int hashCode() {
		return keyStroke.hashCode();
	}

	@Override
	public String toString() {
		return getText();
	}
}
