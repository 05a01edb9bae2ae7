package calnolio.api.dashboard.builder.field_and_table;

import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardUtil;
import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.SwingComponents;
import calnolio.api.dashboard.configuration.FieldConfiguration;
import calnolio.api.dashboard.context.DashboardContext;
import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.field_and_table.FieldBuilder}: shows a field element: a text field, a check box or two radio buttons, showing and editing the value of the field. */
public class FieldBuilder implements DashboardBuilder<FieldConfiguration> {
	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<FieldConfiguration> element, FieldConfiguration configuration) {
		DataProvider provider = context.getDataProvider();
		DashboardDataKey key = configuration.getFieldNodeKey();
		FieldConfiguration.FieldLookAndFeelType look = configuration.getSelectedLookAndFeelType();
		JComponent component;
		Runnable update;
		if (look == FieldConfiguration.FieldLookAndFeelType.CHECKBOX) {
			JCheckBox box = new JCheckBox(VisualUtil.text(DashboardUtil.getText(context, configuration.getBoolCheckBoxTextConfiguration(), provider, element)));
			box.addActionListener(e -> provider.setValue(key, Bool.valueOf(box.isSelected())));
			update = () -> box.setSelected(provider.getValue(key) instanceof Bool b && b.isTrue());
			component = box;
		} else if (look == FieldConfiguration.FieldLookAndFeelType.RADIO_BUTTON_HORIZONTAL || look == FieldConfiguration.FieldLookAndFeelType.RADIO_BUTTON_VERTICAL) {
			JRadioButton yes = new JRadioButton(VisualUtil.text(DashboardUtil.getText(context, configuration.getBoolTrueRadioButtonTextConfiguration(), provider, element)));
			JRadioButton no = new JRadioButton(VisualUtil.text(DashboardUtil.getText(context, configuration.getBoolFalseRadioButtonTextConfiguration(), provider, element)));
			ButtonGroup group = new ButtonGroup();
			group.add(yes);
			group.add(no);
			yes.addActionListener(e -> provider.setValue(key, Bool.TRUE));
			no.addActionListener(e -> provider.setValue(key, Bool.FALSE));
			JPanel panel = new JPanel();
			panel.setLayout(look == FieldConfiguration.FieldLookAndFeelType.RADIO_BUTTON_VERTICAL
					? new javax.swing.BoxLayout(panel, javax.swing.BoxLayout.Y_AXIS) : new FlowLayout(FlowLayout.LEFT));
			panel.add(yes);
			panel.add(no);
			update = () -> {
				Data v = provider.getValue(key);
				yes.setSelected(v instanceof Bool b && b.isTrue());
				no.setSelected(v instanceof Bool b && b.isFalse());
			};
			component = panel;
		} else {
			JTextField field = new JTextField(15);
			Runnable commit = () -> {
				try {
					provider.setValue(key, VisualUtil.parse(configuration.getDataType(context), field.getText()));
					field.setToolTipText(null);
				} catch (RuntimeException e) {
					field.setToolTipText(e.getMessage());
				}
			};
			field.addActionListener(e -> commit.run());
			field.addFocusListener(new java.awt.event.FocusAdapter() {
				@Override
				public void focusLost(java.awt.event.FocusEvent e) {
					commit.run();
				}
			});
			update = () -> field.setText(VisualUtil.text(provider.getValue(key)));
			component = field;
		}
		update.run();
		SwingComponents.follow(context, key, update);
		return SwingComponents.wrap(context, element, component);
	}
}
