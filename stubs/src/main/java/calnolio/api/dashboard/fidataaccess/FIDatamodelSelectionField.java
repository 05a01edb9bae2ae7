package calnolio.api.dashboard.fidataaccess;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.combobox.SimpleTreeSelectionField;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.FIDatamodelSelectionField}: chooses an FI
 * category of the given identifier kind (URI path or OID). The chosen {@link FICategory} goes to the key of the panel
 * model; while the field is active it follows the key. Its tree nodes are {@link FIDataModelSelectionFieldNode}s.
 */
public class FIDatamodelSelectionField extends SimpleTreeSelectionField<FIDataModelSelectionFieldNode> {
	private static final long serialVersionUID = 1L;

	private final transient PanelModel model;
	private final String key;
	private final transient PropertyChangeListener modelListener = evt -> showModelValue();
	private boolean updating;
	private boolean listening;

	public FIDatamodelSelectionField(PanelModel model, String key, IdentifierFieldDataType identifierFieldDataType) {
		super(null, "", false);
		this.model = model;
		this.key = key;
		List<FIDataModelSelectionFieldNode> nodes = new ArrayList<>();
		for (FICategory category : FICategory.values()) {
			if (identifierFieldDataType == null || category.getIdentifierFieldDataType() == identifierFieldDataType) {
				nodes.add(FIDataModelSelectionFieldNode.createNode(category.getName(), category));
			}
		}
		initSelectionField(nodes);
		addActionListener(e -> writeModelValue());
	}

	@Override
	public void activate() {
		super.activate();
		if (!listening && model != null) {
			listening = true;
			model.getPropertyChangeFacade().addPropertyChangeListener(key, modelListener);
			showModelValue();
		}
	}

	@Override
	public void deactivate() {
		if (listening) {
			listening = false;
			model.getPropertyChangeFacade().removePropertyChangeListener(key, modelListener);
		}
		super.deactivate();
	}

	private void showModelValue() {
		if (updating) {
			return;
		}
		updating = true;
		try {
			Object value = model.get(key);
			setSelectedItem(value instanceof FICategory category ? FIDataModelSelectionFieldNode.createNode(category.getName(), category) : null);
		} finally {
			updating = false;
		}
	}

	private void writeModelValue() {
		if (updating || model == null) {
			return;
		}
		Object selected = getTreeSelectionFieldModel().toObject(getTreeSelectionFieldModel().getSelection());
		FICategory category = selected instanceof FIDataModelSelectionFieldNode node ? node.getFICategory() : null;
		if (category != model.get(key)) {
			updating = true;
			try {
				model.set(key, category);
			} finally {
				updating = false;
			}
		}
	}
}
