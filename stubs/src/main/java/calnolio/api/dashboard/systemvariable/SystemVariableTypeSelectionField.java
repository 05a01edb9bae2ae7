package calnolio.api.dashboard.systemvariable;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import com.calnolio.lisa.panelwidgets.PanelModel;

import ln.ui_node.Activatable;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.systemvariable.SystemVariableTypeSelectionField}: a combo
 * box to choose a {@link SystemVariableType}, bound to a property of a panel model (the property holds the enum
 * constant). While active it shows the model's value and writes the user's choice back.
 */
public class SystemVariableTypeSelectionField extends JComboBox<SystemVariableType> implements Activatable {
	private final PropertyChangeListener modelListener = evt -> showModelValue();
	private PanelModel model;
	private String key;
	private boolean active;
	private boolean updating;

	protected SystemVariableTypeSelectionField(Predicate<SystemVariableType> offered) {
		super(new DefaultComboBoxModel<>(Arrays.stream(SystemVariableType.values()).filter(offered).toArray(SystemVariableType[]::new)));
		setRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				return super.getListCellRendererComponent(list, value == null ? "" : ((SystemVariableType) value).name(), index, isSelected, cellHasFocus);
			}
		});
		addActionListener(e -> writeModelValue());
	}

	/** The field of the IDE: all system variables. */
	public static SystemVariableTypeSelectionField createInstanceForIDE() {
		return new SystemVariableTypeSelectionField(type -> true);
	}

	/** The field of the script designer: all system variables except the module ID, whose module only the IDE lets choose. */
	public static SystemVariableTypeSelectionField createInstanceForScriptDesigner() {
		return new SystemVariableTypeSelectionField(type -> type != SystemVariableType.MODULE_ID);
	}

	/** Binds the field to the property {@code key} of the model. */
	public void initSelectionField(PanelModel model, String key) {
		boolean wasActive = active;
		if (wasActive) {
			deactivate();
		}
		this.model = model;
		this.key = key;
		if (wasActive) {
			activate();
		}
	}

	@Override
	public void activate() {
		if (active || model == null) {
			return;
		}
		active = true;
		model.getPropertyChangeFacade().addPropertyChangeListener(key, modelListener);
		showModelValue();
	}

	@Override
	public void deactivate() {
		if (!active) {
			return;
		}
		active = false;
		model.getPropertyChangeFacade().removePropertyChangeListener(key, modelListener);
	}

	private void showModelValue() {
		updating = true;
		try {
			Object value = model.get(key);
			setSelectedItem(value instanceof SystemVariableType ? value : null);
		} finally {
			updating = false;
		}
	}

	private void writeModelValue() {
		if (updating || !active) {
			return;
		}
		Object selected = getSelectedItem();
		if (selected != null && selected != model.get(key)) {
			model.set(key, selected);
		}
	}
}
