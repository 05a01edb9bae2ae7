package com.calnolio.lisa.widgets.table;

import com.calnolio.lisa.ui.DefaultUIContext;
import com.calnolio.lisa.ui.UIContext;

import java.awt.Component;
import java.awt.Container;

import ln.ui_x.XWindow;

/**
 * The UI context of a table-like component that was given none: the nearest enclosing component that
 * is a UI context, else a context over the window the component is shown in.
 */
public final class ComponentUIContext {

	private ComponentUIContext() {
	}

	public static UIContext of(Component component) {
		for (Container c = component instanceof Container ? (Container) component : component.getParent(); c != null; c = c.getParent()) {
			if (c instanceof UIContext) {
				return (UIContext) c;
			}
		}
		return new DefaultUIContext(XWindow.forComponentOrNull(component), null) {
		};
	}
}
