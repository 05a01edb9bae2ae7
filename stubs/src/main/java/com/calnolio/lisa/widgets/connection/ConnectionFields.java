package com.calnolio.lisa.widgets.connection;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;

/** Helper of the connection panels (no framework type): a form of captioned fields. */
final class ConnectionFields extends InnerFormPanel {

	private static final long serialVersionUID = 1L;

	private final FormLayout layout = FormLayout.createDefault(this);
	private int row;

	ConnectionFields() {
		layout.addColumnToFillIfSpaceAvailable(1);
	}

	JTextField text(String caption, String value) {
		return addField(caption, new JTextField(value, 25));
	}

	JPasswordField password(String caption, String value) {
		return addField(caption, new JPasswordField(value, 25));
	}

	JCheckBox check(String caption, boolean value) {
		JCheckBox box = new JCheckBox(caption, value);
		box.setOpaque(false);
		layout.add(1, row++, box, FormAlignment.WEST);
		return box;
	}

	private <C extends Component> C addField(String caption, C field) {
		layout.add(0, row, LNLabel.createCaption(UIText.DE(caption)), FormAlignment.LABEL_WEST);
		layout.add(1, row++, field, FormAlignment.HORIZONTAL_FILL);
		return field;
	}
}
