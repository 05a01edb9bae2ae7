package com.calnolio.lisa.widgets;

import javax.swing.AbstractAction;

import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNAction}: a Swing action named by a localised text. */
public abstract class LNAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private transient Data<?> name;

	protected LNAction() {
		super();
	}

	protected LNAction(String name) {
		super(name);
	}

	protected LNAction(Data<?> name) {
		super(SwingData.text(name));
		this.name = name;
	}

	@Override
	public void putValue(String key, Object newValue) {
		if (NAME.equals(key)) {
			name = null;
		}
		super.putValue(key, newValue);
	}

	/** The name of the action: as given, or its {@link #NAME} text as a data value. */
	public Data<?> getName() {
		if (name != null) {
			return name;
		}
		Object text = getValue(NAME);
		return SwingData.data(text == null ? null : text.toString());
	}
}
