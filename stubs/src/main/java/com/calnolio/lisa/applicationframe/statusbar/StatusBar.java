package com.calnolio.lisa.applicationframe.statusbar;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import com.calnolio.lisa.panelwidgets.PanelUserActionListButton;
import com.calnolio.lisa.ui.UIContext;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.applicationframe.statusbar.StatusBar}.
 * <p>
 * The status bar at the bottom of the application window, laid out in columns by {@link #layout}: column 0 the status
 * message, 1 the button of the model locale, 2 the memory monitor (heap used of the maximum, updated every two
 * seconds while shown); subclasses add their components from column 3 on.
 */
public abstract class StatusBar extends JPanel {

	private static final long serialVersionUID = 1L;

	/** Milliseconds between updates of the memory monitor. */
	private static final int MEMORY_UPDATE_MILLIS = 2000;

	protected final transient FormLayout layout;
	protected final PanelUserActionListButton modelLocaleStatusBarButton;
	private final transient UIContext uiContext;
	private final JLabel message = new JLabel();
	private final JProgressBar memoryMonitor = new JProgressBar();
	private final Timer memoryTimer = new Timer(MEMORY_UPDATE_MILLIS, this::updateMemory);

	protected StatusBar(UIContext uiContext) {
		this.uiContext = uiContext;
		setOpaque(false);
		layout = FormLayout.createNoGap(this);
		modelLocaleStatusBarButton = new PanelUserActionListButton(UIText.NIL);
		memoryMonitor.setStringPainted(true);
		memoryMonitor.setPreferredSize(new Dimension(120, memoryMonitor.getPreferredSize().height));
		memoryMonitor.setVisible(false);
		layout.add(0, 0, message);
		layout.add(1, 0, modelLocaleStatusBarButton);
		layout.add(2, 0, memoryMonitor);
		layout.addColumnToFillIfSpaceAvailable(0);
	}

	public UIContext getUIContext() {
		return uiContext;
	}

	/** Shows {@code text} as status message (null clears it). */
	public void setMessage(Data text) {
		message.setText(text == null || text.isNIL() ? "" : text.toString());
	}

	/** Shows or hides the memory monitor. */
	public void setMemoryMonitorVisible(boolean visible) {
		memoryMonitor.setVisible(visible);
		if (visible) {
			updateMemory(null);
			memoryTimer.start();
		} else {
			memoryTimer.stop();
		}
	}

	private void updateMemory(ActionEvent e) {
		Runtime runtime = Runtime.getRuntime();
		long usedMB = (runtime.totalMemory() - runtime.freeMemory()) >> 20;
		long maxMB = runtime.maxMemory() >> 20;
		memoryMonitor.setMaximum((int) maxMB);
		memoryMonitor.setValue((int) usedMB);
		memoryMonitor.setString(usedMB + " / " + maxMB + " MB");
	}

	@Override
	public void removeNotify() {
		memoryTimer.stop();
		super.removeNotify();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		if (memoryMonitor.isVisible()) {
			memoryTimer.start();
		}
	}
}
