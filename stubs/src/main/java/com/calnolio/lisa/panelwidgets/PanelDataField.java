package com.calnolio.lisa.panelwidgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.other.Bool;
import ln.ui_x.XComponent;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.panelwidgets.PanelDataField}.
 * <p>
 * Shows and edits one {@link Data} value of a given data type: a {@link Bool} as check box (labelled by its
 * {@link BoolCheckBoxRenderingHint}), other types as text field holding the value's encoded form. Bound to a key of a
 * {@link PanelModel} it shows the key's value and writes the user's changes back (after the optional validator agreed).
 * Fires property {@value #DATA_PROPERTY} when its value changes.
 */
public class PanelDataField extends JPanel implements Usable, Usable.Callback, XComponent {

	private static final long serialVersionUID = 1L;

	/** The property fired when the value changes. */
	public static final String DATA_PROPERTY = "data";

	private final transient UIContext uiContext;
	private final List<BoolCheckBoxRenderingHint> renderingHints = new ArrayList<>();
	private DataType<?> dataType;
	private Data data;
	private JCheckBox checkBox;
	private JTextField textField;
	private transient PanelModel model;
	private String key;
	private final transient PropertyChangeListener modelListener = e -> showModelValue();
	private transient Predicate<Data> dataValidator;
	private boolean usable = true;
	private boolean updating;

	/** A field whose data type is set later by {@link #initDataType(DataType)} or is the one of the value it is bound to. */
	public PanelDataField(UIContext uiContext) {
		this(uiContext, null);
	}

	public PanelDataField(UIContext uiContext, DataType<?> dataType) {
		super(new BorderLayout());
		setOpaque(false);
		this.uiContext = uiContext;
		initDataType(dataType);
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	/** Sets the data type and makes the editor for it; the shown value is converted to the type. */
	public void initDataType(DataType<?> dataType) {
		this.dataType = dataType;
		removeAll();
		checkBox = null;
		textField = null;
		JComponent editor;
		if (isBool()) {
			checkBox = new JCheckBox();
			checkBox.setOpaque(false);
			checkBox.addActionListener(e -> {
				if (!updating) {
					changeData(Bool.valueOf(checkBox.isSelected()));
				}
			});
			editor = checkBox;
		} else {
			textField = new JTextField(12);
			textField.addActionListener(e -> commitEditing());
			textField.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					commitEditing();
				}
			});
			editor = textField;
		}
		add(editor, BorderLayout.CENTER);
		applyRenderingHints();
		if (data != null && dataType != null) {
			data = dataType.convert(data);
		}
		show(data);
		setUsable(usable);
		revalidate();
	}

	public DataType<?> getDataType() {
		return dataType;
	}

	private boolean isBool() {
		return dataType != null && Bool.TYPE.equals(dataType.getBaseDataType());
	}

	/** Adds a hint how to show the value (e.g. the label of a check box). */
	public void addRenderingHint(BoolCheckBoxRenderingHint hint) {
		renderingHints.add(hint);
		applyRenderingHints();
	}

	/** Gives the check box the label of the last hint. */
	private void applyRenderingHints() {
		if (checkBox != null && !renderingHints.isEmpty()) {
			Data label = renderingHints.get(renderingHints.size() - 1).getLabelText();
			checkBox.setText(label == null || label.isNIL() ? "" : label.toString());
		}
	}

	/** Binds the field to {@code key} of {@code model} (null unbinds): it shows the key's value and writes changes there. */
	public void setModelAndKey(PanelModel model, String key) {
		if (this.model != null) {
			this.model.getPropertyChangeFacade().removePropertyChangeListener(this.key, modelListener);
		}
		this.model = model;
		this.key = key;
		if (model != null) {
			model.getPropertyChangeFacade().addPropertyChangeListener(key, modelListener);
			showModelValue();
		}
	}

	private void showModelValue() {
		Object value = model.get(key);
		if (dataType == null && value instanceof Data) {
			initDataType(((Data) value).getDataType());
		}
		setData(value instanceof Data ? (Data) value : null);
	}

	/** Values the validator rejects are not taken: the field shows its previous value again. */
	public void setDataValidator(Predicate<Data> dataValidator) {
		this.dataValidator = dataValidator;
	}

	/** @return the value (pending text input taken first) */
	public Data getData() {
		commitEditing();
		return data;
	}

	/** Shows {@code data} (without writing it to the model). */
	public void setData(Data data) {
		Data old = this.data;
		this.data = data;
		show(data);
		firePropertyChange(DATA_PROPERTY, old, data);
	}

	/** Takes the text typed so far as the value. */
	public void commitEditing() {
		if (textField == null || updating || dataType == null) {
			return;
		}
		String text = textField.getText();
		if (Objects.equals(text, textOf(data))) {
			return;
		}
		Data parsed;
		try {
			parsed = dataType.decode(text.trim());
		} catch (RuntimeException e) {
			show(data);
			return;
		}
		changeData(parsed);
	}

	private void changeData(Data newData) {
		if (dataValidator != null && !dataValidator.test(newData)) {
			show(data);
			return;
		}
		setData(newData);
		if (model != null) {
			model.set(key, newData);
		}
	}

	private void show(Data value) {
		updating = true;
		try {
			if (checkBox != null) {
				checkBox.setSelected(value instanceof Bool && ((Bool) value).isTrue());
			} else if (textField != null) {
				textField.setText(textOf(value));
			}
		} finally {
			updating = false;
		}
	}

	private static String textOf(Data value) {
		return value == null || value.isNIL() ? "" : value.encode();
	}

	@Override
	public void setUsable(boolean usable) {
		this.usable = usable;
		if (checkBox != null) {
			checkBox.setEnabled(usable);
		}
		if (textField != null) {
			textField.setEditable(usable);
		}
	}

	@Override
	public boolean isUsable() {
		return usable;
	}

	/** A field passes the state its panel gives on. */
	@Override
	public boolean shouldSetUsable(Usable component, boolean shouldBeUsable) {
		return shouldBeUsable;
	}

	/** Makes the field at least as high as {@code other}. */
	public void setMinimumHeightLike(Component other) {
		Dimension min = getMinimumSize();
		setMinimumSize(new Dimension(min.width, other.getPreferredSize().height));
	}
}
