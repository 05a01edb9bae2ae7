package com.calnolio.lisa.widgets;

import java.awt.LayoutManager;

import javax.swing.JPanel;

import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.ui_scaling.api.UIScaleContextAware;
import com.calnolio.ui_scaling.dto.UIScaleContext;
import com.calnolio.ui_scaling.service.UIScalingManagerService;

import ln.ui_x.XComponent;
import ln.ui_x.XWindow;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.LNPanel}: the base panel, which knows its window and UI scale. */
public class LNPanel extends JPanel implements UIScaleContextAware, XComponent {

	/** The UI scale the panel is shown at. */
	protected UIScaleContext uiScaleContext = UIScalingManagerService.getDefaultUIScaleContext();

	public LNPanel() {
		super();
	}

	public LNPanel(LayoutManager layout) {
		super(layout);
	}

	public LNPanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
	}

	@Override
	public UIScaleContext getUIScaleContext() {
		// null only while the Swing constructor runs, before the field is set
		return uiScaleContext != null ? uiScaleContext : UIScalingManagerService.getDefaultUIScaleContext();
	}

	/** Takes a new UI scale and lays the panel out again. */
	@Override
	public void uiScaleContextChanged(UIScaleContext uiScaleContext) {
		this.uiScaleContext = uiScaleContext == null ? UIScalingManagerService.getDefaultUIScaleContext() : uiScaleContext;
		LNSwingUtilities.validateAndRepaint(this);
	}

	/** The window holding this panel, or {@code null} while it is in none. */
	@Override
	public XWindow getXWindowOrNull() {
		return LNSwingUtilities.getXWindowOrNull(this);
	}

	/** The window holding this panel; fails while it is in none. */
	@Override
	public XWindow getXWindow() {
		XWindow window = getXWindowOrNull();
		if (window == null) {
			throw new IllegalStateException("The panel is not shown in a window");
		}
		return window;
	}
}
