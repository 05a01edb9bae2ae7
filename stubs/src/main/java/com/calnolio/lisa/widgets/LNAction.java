package com.calnolio.lisa.widgets;

import javax.swing.AbstractAction;

import com.calnolio.lisa.widgets.util.SwingData;

import ln.base_data.Data;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNAction}: a Swing action named by a text. */
public abstract class LNAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	protected LNAction() {
		super();
	}

	protected LNAction(String name) {
		super(name);
	}

	protected LNAction(Data<?> name) {
		super(SwingData.text(name));
	}

	/** The name of the action (its {@link #NAME} value). */
	public String getName() {
		Object name = getValue(NAME);
		return name == null ? null : name.toString();
	}
}
