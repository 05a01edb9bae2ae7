package com.calnolio.lisa.widgets.listeditor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.listeditor.MultiListEditorsPanel}:
 * several list editors one below the other, as one list; with shared column labels only the first shows
 * its labels.
 */
public class MultiListEditorsPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final boolean sharedColumnLabels;
	private final List<ListEditor> listEditors = new ArrayList<>();

	/**
	 * @param sharedColumnLabels whether only the first list editor shows column labels
	 */
	public MultiListEditorsPanel(boolean sharedColumnLabels) {
		this.sharedColumnLabels = sharedColumnLabels;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
	}

	/**
	 * Shows the given list editors.
	 */
	public void setListEditorList(List<ListEditor> listEditors) {
		this.listEditors.clear();
		this.listEditors.addAll(listEditors);
		removeAll();
		for (ListEditor editor : listEditors) {
			add(editor);
		}
		refreshColumnLabels();
	}

	/**
	 * Shows or hides the column labels of the list editors after the shared labels setting.
	 */
	public void refreshColumnLabels() {
		for (int i = 0; i < listEditors.size(); i++) {
			ListEditor editor = listEditors.get(i);
			JScrollPane scroll = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, editor.getLNTable());
			if (scroll != null) {
				scroll.setColumnHeaderView(sharedColumnLabels && i > 0 ? null : editor.getLNTable().getTableHeader());
			}
		}
		revalidate();
		repaint();
	}
}
