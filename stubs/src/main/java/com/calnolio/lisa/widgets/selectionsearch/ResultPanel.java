package com.calnolio.lisa.widgets.selectionsearch;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import ln.base_data.locale.DisplayDataFormatContextManager;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.selectionsearch.ResultPanel}: one hit in a
 * list of search results: its label; a selected hit has the selection background, the marked one (under
 * the mouse or the keyboard cursor) a lighter one. Panels after the first are separated by a line.
 *
 * @param <S> the type of the hit
 */
public class ResultPanel<S extends SearchResult> extends JPanel {

	private static final long serialVersionUID = 1L;

	private final transient S result;
	private boolean selected;
	private boolean marked;

	public ResultPanel(boolean first, S result) {
		super(new BorderLayout());
		this.result = result;
		JLabel label = new JLabel(result == null ? "" : DisplayDataFormatContextManager.toDisplayString(result.getIdentifierLabel()));
		label.setBorder(BorderFactory.createEmptyBorder(3, 4, 3, 4));
		add(label, BorderLayout.CENTER);
		setBorder(first ? BorderFactory.createEmptyBorder(1, 0, 0, 0) : BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(0xE0, 0xE0, 0xE0)));
		setOpaque(true);
		refreshBackground(false, false);
	}

	public S getResult() {
		return result;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		refreshBackground(selected, marked);
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
		refreshBackground(selected, marked);
	}

	/**
	 * Paints the background for the state.
	 */
	public void refreshBackground(boolean selected, boolean marked) {
		Color selection = UIManager.getColor("List.selectionBackground");
		Color background = UIManager.getColor("List.background");
		if (selection == null) {
			selection = new Color(0xB8, 0xCF, 0xE5);
		}
		if (background == null) {
			background = Color.WHITE;
		}
		if (selected) {
			setBackground(selection);
		} else if (marked) {
			setBackground(new Color((selection.getRed() + 2 * background.getRed()) / 3, (selection.getGreen() + 2 * background.getGreen()) / 3,
					(selection.getBlue() + 2 * background.getBlue()) / 3));
		} else {
			setBackground(background);
		}
		repaint();
	}
}
