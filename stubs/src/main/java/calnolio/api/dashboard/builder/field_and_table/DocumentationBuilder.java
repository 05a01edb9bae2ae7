package calnolio.api.dashboard.builder.field_and_table;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.builder.DashboardBuilder;
import calnolio.api.dashboard.builder.SwingComponents;
import calnolio.api.dashboard.configuration.DocumentationConfiguration;
import calnolio.api.dashboard.context.DashboardContext;

import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.field_and_table.DocumentationBuilder}: shows the documentation text of an element. */
public class DocumentationBuilder implements DashboardBuilder<DocumentationConfiguration> {
	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<DocumentationConfiguration> element, DocumentationConfiguration configuration) {
		JTextArea text = new JTextArea(VisualUtil.text(context.getDataProvider().getValue(element.createDashboardDataKey())), 6, 40);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		return SwingComponents.wrap(context, element, new JScrollPane(text));
	}
}
