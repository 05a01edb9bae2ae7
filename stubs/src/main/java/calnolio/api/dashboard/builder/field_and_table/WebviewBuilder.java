package calnolio.api.dashboard.builder.field_and_table;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.SwingComponents;
import calnolio.api.dashboard.configuration.WebviewConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.field_and_table.WebviewBuilder}: shows the page whose address the field of the element holds. */
public class WebviewBuilder implements DashboardBuilder<WebviewConfiguration> {
	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<WebviewConfiguration> element, WebviewConfiguration configuration) {
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		Runnable update = () -> {
			String url = VisualUtil.text(context.getDataProvider().getValue(element.createDashboardDataKey()));
			try {
				if (!url.isEmpty()) {
					pane.setPage(url);
				}
			} catch (java.io.IOException e) {
				pane.setText(url + ": " + e.getMessage());
			}
		};
		update.run();
		SwingComponents.follow(context, element.createDashboardDataKey(), update);
		return SwingComponents.wrap(context, element, new JScrollPane(pane));
	}
}
