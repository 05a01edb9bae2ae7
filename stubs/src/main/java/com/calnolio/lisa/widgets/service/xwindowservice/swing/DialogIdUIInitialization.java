package com.calnolio.lisa.widgets.service.xwindowservice.swing;

import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import javax.swing.JDialog;

import com.calnolio.lisa.application.viewconfig.DialogBoundsConfig;

import ln.ui_x.dialog.XDialog;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.widgets.service.xwindowservice.swing.DialogIdUIInitialization}:
 * gives a dialog the place and size that the last dialog of the same kind had (for the session), and remembers its
 * bounds when it is moved, resized or closed.
 */
public class DialogIdUIInitialization implements Consumer<XDialog> {

	private static final Map<DialogBoundsConfig.Type, Rectangle> BOUNDS = new ConcurrentHashMap<>();

	private final DialogBoundsConfig.Type type;

	public DialogIdUIInitialization(DialogBoundsConfig.Type type) {
		this.type = type;
	}

	@Override
	public void accept(XDialog dialog) {
		JDialog delegate = dialog.getDelegate();
		Rectangle bounds = type == null ? null : BOUNDS.get(type);
		if (bounds != null) {
			delegate.setBounds(bounds);
		}
		if (type != null) {
			delegate.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentMoved(ComponentEvent e) {
					BOUNDS.put(type, delegate.getBounds());
				}

				@Override
				public void componentResized(ComponentEvent e) {
					BOUNDS.put(type, delegate.getBounds());
				}

				@Override
				public void componentHidden(ComponentEvent e) {
					BOUNDS.put(type, delegate.getBounds());
				}
			});
		}
	}
}
