package com.calnolio.lisa.widgets.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.table.LNCellContentFormatter;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;
import ln.ui_x.dialog.result.ResultMap;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.SortingDialogCreator}: lets the user put
 * elements in order (up, down, to top, to bottom, alphabetically). The result map holds the new order under
 * {@value #SORTED_CHILDREN}.
 */
public class SortingDialogCreator {

	/** The result key of the sorted list. */
	public static final String SORTED_CHILDREN = "sortedChildren";

	private SortingDialogCreator() {
	}

	/** Stands in for the framework type {@code com.calnolio.lisa.widgets.dialogs.SortingDialogCreator.Builder}. */
	public static class Builder {

		private UIContext uiContext;
		private Component owner;
		private boolean alphabeticalSortingAvailable = true;
		private LNCellContentFormatter<Object> formatter;
		private Data<?> title;
		private List<?> elements = new ArrayList<>();

		public Builder() {
		}

		public Builder setUiContext(UIContext uiContext) {
			this.uiContext = uiContext;
			return this;
		}

		Builder setOwner(Component owner) {
			this.owner = owner;
			return this;
		}

		/** Whether the button that sorts the elements alphabetically is offered. */
		public Builder setAlwaysAlphabeticallySortingAvailable(boolean available) {
			this.alphabeticalSortingAvailable = available;
			return this;
		}

		/** How an element is shown; {@code null} shows its {@code toString()}. */
		@SuppressWarnings("unchecked")
		public Builder setFormatter(LNCellContentFormatter<?> formatter) {
			this.formatter = (LNCellContentFormatter<Object>) formatter;
			return this;
		}

		public Builder setTitle(Data<?> title) {
			this.title = title;
			return this;
		}

		public Builder setElements(List<?> elements) {
			this.elements = elements;
			return this;
		}

		private String text(Object element) {
			return formatter != null ? formatter.toString(element) : String.valueOf(element);
		}

		/** Shows the dialog modally; the result holds the new order unless cancelled. */
		public ResultMap<String> show() {
			DefaultListModel<Object> model = new DefaultListModel<>();
			elements.forEach(model::addElement);
			JList<Object> list = new JList<>(model);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.setCellRenderer(new DefaultListCellRenderer() {
				private static final long serialVersionUID = 1L;

				@Override
				public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
					super.getListCellRendererComponent(l, text(value), index, selected, focus);
					if (formatter != null) {
						setIcon(SwingData.icon(formatter.getSymbol(value)));
					}
					return this;
				}
			});
			JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 4));
			buttons.add(moveButton("Nach oben", list, model, -1));
			buttons.add(moveButton("Nach unten", list, model, 1));
			buttons.add(moveButton("Ganz nach oben", list, model, Integer.MIN_VALUE));
			buttons.add(moveButton("Ganz nach unten", list, model, Integer.MAX_VALUE));
			if (alphabeticalSortingAvailable) {
				JButton alphabetical = new JButton("Alphabetisch");
				alphabetical.addActionListener(e -> {
					List<Object> sorted = new ArrayList<>();
					for (int i = 0; i < model.size(); i++) {
						sorted.add(model.get(i));
					}
					sorted.sort(Comparator.comparing(this::text, String.CASE_INSENSITIVE_ORDER));
					model.clear();
					sorted.forEach(model::addElement);
				});
				buttons.add(alphabetical);
			}
			JPanel east = new JPanel(new BorderLayout());
			east.add(buttons, BorderLayout.NORTH);
			JPanel content = new JPanel(new BorderLayout(8, 0));
			JScrollPane scroll = new JScrollPane(list);
			scroll.setPreferredSize(new Dimension(300, 300));
			content.add(scroll, BorderLayout.CENTER);
			content.add(east, BorderLayout.EAST);
			Component dialogOwner = owner != null ? owner : LNSwingUtilities.getDialogOwner(uiContext);
			String titleText = SwingData.text(title);
			boolean ok = DialogSupport.showOKCancel(dialogOwner, titleText.isEmpty() ? "Sortieren" : titleText, content, null, list);
			ResultMap<String> result = new ResultMap<>(!ok);
			if (ok) {
				List<Object> sorted = new ArrayList<>();
				for (int i = 0; i < model.size(); i++) {
					sorted.add(model.get(i));
				}
				result.set(SORTED_CHILDREN, sorted);
			}
			return result;
		}

		private static JButton moveButton(String text, JList<Object> list, DefaultListModel<Object> model, int step) {
			JButton button = new JButton(text);
			button.addActionListener(e -> {
				int index = list.getSelectedIndex();
				if (index < 0) {
					return;
				}
				int target = step == Integer.MIN_VALUE ? 0 : step == Integer.MAX_VALUE ? model.size() - 1 : index + step;
				if (target < 0 || target >= model.size() || target == index) {
					return;
				}
				Object element = model.remove(index);
				model.add(target, element);
				list.setSelectedIndex(target);
				list.ensureIndexIsVisible(target);
			});
			return button;
		}
	}
}
