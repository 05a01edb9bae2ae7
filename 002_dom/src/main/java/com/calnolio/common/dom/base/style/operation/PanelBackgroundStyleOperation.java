package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.style.StyleOperation;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.lisa.widgets.LNPaintableComponent;
import com.calnolio.lisa.widgets.LNPaintableUtil;
import com.calnolio.lisa.widgets.PaintBuilder;

import java.awt.Color;
import java.awt.Paint;

import javax.swing.JComponent;

/**
 * Sets the background paint of a pure container like JPanel. Reason is that the "normal"
 * ComponentBackgroundStyleOperation would set the background, but it would fill the
 * background of each element within the container as well, thus making every animated
 * paint uniformly colored independent of the paint setting.
 */
public class PanelBackgroundStyleOperation implements StyleOperation<JComponent, PaintConfigElement> {

	private PanelBackgroundStyleOperation() {
	}

	public static final StyleOperation INSTANCE = new PanelBackgroundStyleOperation();

	@Override
	public PropertyType getPropertyType() {
		return PropertyType.BACKGROUND_COLOR;
	}

	@Override
	public void executeOperation(final DashboardUIContext context, final JComponent component, final PaintConfigElement newValue) {
		// The panel is made non-opaque before the null check, so even without a paint the panel
		// stops filling its own area.
		component.setOpaque(false);
		if (newValue != null) {//newValue would be null if there is no default background paint
			final PaintBuilder paintBuilder = newValue.getPaintBuilder();
			if (component instanceof LNPaintableComponent) {
				((LNPaintableComponent) component).setBackgroundPainter(new LNPaintableUtil.DefaultBackgroundPainter(paintBuilder));
			} else if (paintBuilder != null) {
				// plain Swing components only take plain colors; other paints are ignored
				final Paint paint = paintBuilder.getPaint();
				if (paint instanceof Color) {
					component.setBackground((Color) paint);
				}
			}
		}
	}
}
