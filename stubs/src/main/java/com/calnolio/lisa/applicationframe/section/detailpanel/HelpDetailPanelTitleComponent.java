package com.calnolio.lisa.applicationframe.section.detailpanel;

import java.awt.BorderLayout;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.help.HelpIDHolder;
import com.calnolio.lisa.help.HelpManager;
import com.calnolio.lisa.help.ShowHelpTopicUserAction;
import com.calnolio.lisa.ui.UIContext;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.section.detailpanel.HelpDetailPanelTitleComponent}.
 * <p>
 * The part of a detail panel's title that offers the help of what the panel shows: a help button, shown while there is
 * a topic for the current help id holder.
 */
public class HelpDetailPanelTitleComponent {

	private final UIContext uiContext;
	private final JPanel panel = new JPanel(new BorderLayout());

	public HelpDetailPanelTitleComponent(UIContext uiContext) {
		this.uiContext = uiContext;
		panel.setOpaque(false);
		panel.setVisible(false);
	}

	public JComponent getJComponent() {
		return panel;
	}

	/** Shows the help button for {@code holder}'s help id (none when there is no such topic). */
	public void currentHelpIDHolderChanged(HelpIDHolder holder) {
		panel.removeAll();
		HelpID helpID = holder == null ? null : holder.getHelpID();
		boolean available = HelpManager.getInstance().isHelpTopicAvailable(helpID);
		if (available) {
			AbstractButton button = new ShowHelpTopicUserAction(uiContext, helpID, false).createToolbarButton();
			panel.add(button, BorderLayout.EAST);
		}
		panel.setVisible(available);
		panel.revalidate();
	}
}
