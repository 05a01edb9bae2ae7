package com.calnolio.lisa.useraction;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

import com.calnolio.lisa.widgets.LNKeyStroke;

import ln.base_data.Data;
import ln.base_data.other.Symbol;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.useraction.UserActionList}.
 * <p>
 * The ordered content of a menu: user actions, nested lists (sub menus, with a name, symbol and accelerator),
 * separators and labels. {@link #createPopupMenu()} and {@link #fillMenu(JComponent)} turn it into Swing menus.
 */
public class UserActionList {

	/** An empty list; adding to it fails. */
	public static final UserActionList EMPTY_USER_ACTION_LIST = new UserActionList(true);

	/** The separator line between entries. */
	public static final Object SEPARATOR = new Object() {
		@Override
		public String toString() {
			return "SEPARATOR";
		}
	};

	/** A text line between entries, e.g. a group heading. */
	public static final class Label {
		private final Data text;
		private final boolean enabled;
		private final Font font;

		Label(Data text, boolean enabled, Font font) {
			this.text = text;
			this.enabled = enabled;
			this.font = font;
		}

		public Data getText() {
			return text;
		}

		public boolean isEnabled() {
			return enabled;
		}

		/** @return the font, or null for the menu's */
		public Font getFont() {
			return font;
		}
	}

	private final List<Object> entries = new ArrayList<>();
	private final boolean fixed;
	private Data name;
	private Symbol symbol;
	private LNKeyStroke accelerator;

	private UserActionList(boolean fixed) {
		this.fixed = fixed;
	}

	public UserActionList() {
		this(false);
	}

	/** A list shown as sub menu {@code name}. */
	public UserActionList(Data name) {
		this(false);
		this.name = name;
	}

	public UserActionList(Data name, Symbol symbol) {
		this(name);
		this.symbol = symbol;
	}

	public UserActionList(Data name, LNKeyStroke accelerator) {
		this(name);
		this.accelerator = accelerator;
	}

	public Data getName() {
		return name;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
	}

	public LNKeyStroke getAccelerator() {
		return accelerator;
	}

	/** Appends an action. */
	public void add(UserAction action) {
		insert(entries.size(), action);
	}

	/** Appends the entries of {@code list} (not the list as sub menu). */
	public void addAll(UserActionList list) {
		if (list != null) {
			for (Object entry : list.entries) {
				insert(entries.size(), entry);
			}
		}
	}

	/** Appends {@code list} as sub menu. */
	public void addChildren(UserActionList list) {
		insert(entries.size(), list);
	}

	public void addSeparator() {
		insert(entries.size(), SEPARATOR);
	}

	/** Inserts a separator at {@code index}. */
	public void addSeparator(int index) {
		insert(index, SEPARATOR);
	}

	public void addLabel(Data text) {
		addLabel(text, true, null);
	}

	public void addLabel(Data text, boolean enabled, Font font) {
		insert(entries.size(), new Label(text, enabled, font));
	}

	/** Inserts a label at {@code index}. */
	public void addLabel(int index, Data text, boolean enabled, Font font) {
		insert(index, new Label(text, enabled, font));
	}

	private void insert(int index, Object entry) {
		if (fixed) {
			throw new UnsupportedOperationException("EMPTY_USER_ACTION_LIST can't be changed");
		}
		entries.add(index, entry);
	}

	public boolean isEmpty() {
		return entries.isEmpty();
	}

	/** @return the entries in order: {@link UserAction}, {@link UserActionList}, {@link #SEPARATOR}, {@link Label} */
	public List<Object> getEntries() {
		return Collections.unmodifiableList(entries);
	}

	/** @return the actions of this list and its sub lists, e.g. to bind their accelerators */
	public List<UserAction> getAllUserActions() {
		List<UserAction> result = new ArrayList<>();
		for (Object entry : entries) {
			if (entry instanceof UserAction) {
				result.add((UserAction) entry);
			} else if (entry instanceof UserActionList) {
				result.addAll(((UserActionList) entry).getAllUserActions());
			}
		}
		return result;
	}

	/** @return a popup menu with the entries */
	public JPopupMenu createPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		fillMenu(menu);
		return menu;
	}

	/** @return a menu named like this list with the entries */
	public JMenu createMenu() {
		JMenu menu = new JMenu(AbstractUserAction.text(name));
		fillMenu(menu);
		return menu;
	}

	/**
	 * Adds the entries to {@code menu} (a {@link JPopupMenu} or {@link JMenu}): actions as menu items, sub lists as sub
	 * menus, separators and labels. Separators at the start, at the end or doubled are left out; invisible actions and
	 * empty sub lists too.
	 */
	public void fillMenu(JComponent menu) {
		boolean separatorPending = false;
		boolean anything = false;
		for (Object entry : entries) {
			JComponent item;
			if (entry == SEPARATOR) {
				separatorPending = anything;
				continue;
			} else if (entry instanceof UserAction) {
				UserAction action = (UserAction) entry;
				if (!action.isVisible()) {
					continue;
				}
				item = action.createMenuItem();
			} else if (entry instanceof UserActionList) {
				UserActionList list = (UserActionList) entry;
				if (list.isEmpty()) {
					continue;
				}
				item = list.createMenu();
			} else {
				Label label = (Label) entry;
				JLabel component = new JLabel(AbstractUserAction.text(label.getText()));
				component.setEnabled(label.isEnabled());
				if (label.getFont() != null) {
					component.setFont(label.getFont());
				}
				item = component;
			}
			if (separatorPending) {
				menu.add(new JPopupMenu.Separator());
				separatorPending = false;
			}
			menu.add(item);
			anything = true;
		}
	}
}
