package calnolio.api.dashboard.fidataaccess.ficategorypanels;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import calnolio.api.dashboard.fidataaccess.FICategory;
import calnolio.api.dashboard.fidataaccess.FICategoryElement;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.ficategorypanels.FICategoryElementsPanel}:
 * chooses the kinds of elements ({@link FICategoryElement}) of the FI category that may be chosen; the model's
 * elements property holds the list of chosen kinds (an empty list allows all). The panel follows the model and
 * writes the user's choice back.
 */
public class FICategoryElementsPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final PanelModel model;
	private final String categoryKey;
	private final String elementsKey;
	private final JList<FICategoryElement> list;
	private final JLabel label = new JLabel("Elementarten:");
	private boolean updating;

	public FICategoryElementsPanel(PanelModel model, String categoryKey, String elementsKey, FormLayout.ColumnWidthController columnWidthController) {
		this.model = model;
		this.categoryKey = categoryKey;
		this.elementsKey = elementsKey;
		FICategoryElement[] kinds = FICategoryElement.values().clone();
		Arrays.sort(kinds, Comparator.comparing(Enum::name));
		list = new JList<>(kinds);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.setVisibleRowCount(6);
		list.setToolTipText("Ohne Auswahl sind alle Elementarten erlaubt.");
		FormLayout layout = FormLayout.createDefault(this);
		if (columnWidthController != null) {
			layout.setColumnWidthController(0, columnWidthController);
		}
		layout.add(0, 0, label, FormAlignment.NORTHWEST);
		layout.add(1, 0, new JScrollPane(list), FormAlignment.BOTH_FILL);
		list.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting() && !updating) {
				model.set(elementsKey, new ArrayList<>(list.getSelectedValuesList()));
			}
		});
		PropertyChangeListener refresh = evt -> showModel();
		model.getPropertyChangeFacade().addPropertyChangeListener(elementsKey, refresh);
		model.getPropertyChangeFacade().addPropertyChangeListener(categoryKey, refresh);
		showModel();
	}

	private void showModel() {
		updating = true;
		try {
			Object category = model.get(categoryKey);
			label.setText(category instanceof FICategory c ? "Elementarten (" + c.getName() + "):" : "Elementarten:");
			list.clearSelection();
			if (model.get(elementsKey) instanceof List<?> chosen) {
				for (int i = 0; i < list.getModel().getSize(); i++) {
					if (chosen.contains(list.getModel().getElementAt(i))) {
						list.addSelectionInterval(i, i);
					}
				}
			}
		} finally {
			updating = false;
		}
	}
}
