/*
 * An embedded form panel that takes rows from row builders through IDERowPanel, placing each label
 * in column 0 and its component in column 1 of the next grid row, and passes activate and
 * deactivate on to every component added.
 */
package com.calnolio.common.ide.sections.visuals.tabs;

import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.ArrayList;
import java.util.List;

import ln.ui_node.Activatable;

public class LayoutRowPanel extends InnerFormPanel implements IDERowPanel, Activatable {

	private final List<RowMainComponent> rowComponents = new ArrayList<>();

	private final FormLayout layout;

	/**
	 * Next free grid row, starting at 0 and advanced once per addRow call.
	 */
	private int rowIndex;

	public LayoutRowPanel() {
		super();
		// The layout is kept in a field because addRow places cells through it rather than through
		// the panel.
		layout = FormLayout.createEmbeddedDefault(this);
		rowIndex = 0;
		setLayout(layout);
	}

	@Override
	public void addRow(LNLabel label, RowMainComponent component, FormAlignment alignment) {
		if(label != null) {
			layout.add(0, rowIndex, label, FormAlignment.LABEL_WEST);
		}
		rowComponents.add(component);
		layout.add(1, rowIndex++, component.getComponent(), alignment);
	}

	@Override
	public void registerUsabilityCallback(Usable.Callback callback) {
	}

	@Override
	public void activate() {
		rowComponents.forEach(RowMainComponent::activate);
	}

	@Override
	public void deactivate() {
		rowComponents.forEach(RowMainComponent::deactivate);
	}
}
