package calnolio.api.dashboard.builder;

import java.awt.Font;

import javax.swing.JLabel;

import calnolio.api.dashboard.DashboardComponent;
import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.DashboardUtil;
import calnolio.api.dashboard.configuration.TextConfiguration;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.context.DashboardContext;

import ln.ui_visual.VisualUtil;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.TextBuilder}: shows a text element as a Swing label (a headline in bold and larger). */
public class TextBuilder implements DashboardBuilder<TextConfiguration> {
	@Override
	public DashboardComponent createComponent(DashboardContext context, DashboardElement<TextConfiguration> element, TextConfiguration configuration) {
		JLabel label = new JLabel();
		Runnable update = () -> label.setText(VisualUtil.text(DashboardUtil.getText(context, configuration.getTextConfiguration(), context.getDataProvider(), element)));
		update.run();
		if (configuration.getSelectedLookAndFeelType() == TextConfiguration.TextLookAndFeelType.HEADLINE) {
			label.setFont(label.getFont().deriveFont(Font.BOLD, label.getFont().getSize2D() * 1.4f));
		}
		if (configuration.getTextConfiguration() != null && configuration.getTextConfiguration().getSelectedTextType() == TextType.REFERENCE) {
			SwingComponents.follow(context, configuration.getTextConfiguration().getTextReferenceKey(), update);
		}
		return SwingComponents.wrap(context, element, label);
	}
}
