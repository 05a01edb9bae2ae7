package calnolio.api.dashboard.builder;

import javax.swing.JButton;
import javax.swing.JPopupMenu;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardUtil;
import calnolio.api.dashboard.SwingDashboardComponent;
import calnolio.api.dashboard.configuration.MenuConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.MenuBuilder}: shows a menu element as a button that opens its children (actions) as a menu. */
public class MenuBuilder implements DashboardBuilder<MenuConfiguration> {
	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<MenuConfiguration> element, MenuConfiguration configuration) {
		JButton button = new JButton(VisualUtil.text(DashboardUtil.getText(context, configuration.getTextConfiguration(), context.getDataProvider(), element)));
		JPopupMenu menu = new JPopupMenu();
		for (SwingDashboardComponent child : SwingComponents.children(context, element)) {
			if (child.getComponent() instanceof javax.swing.AbstractButton b) {
				javax.swing.JMenuItem item = new javax.swing.JMenuItem(b.getText());
				item.addActionListener(e -> b.doClick());
				menu.add(item);
			}
		}
		button.addActionListener(e -> menu.show(button, 0, button.getHeight()));
		return SwingComponents.wrap(context, element, button);
	}
}
