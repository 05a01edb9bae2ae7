package com.calnolio.lisa.widgets.borders;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import com.calnolio.ui_scaling.dto.UIScaleContext;
import com.calnolio.ui_scaling.service.UIScalingManagerService;
import com.calnolio.ui_util.border.ScaleContextAwareBorder;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.borders.BorderFactory}: makes the application's borders, sized for the UI scale. */
public class BorderFactory {

	private static final BorderFactory DEFAULT = new BorderFactory(UIScalingManagerService.getDefaultUIScaleContext());

	private final UIScaleContext scale;

	private BorderFactory(UIScaleContext scale) {
		this.scale = scale;
	}

	public static BorderFactory getDefaultBorderFactory() {
		return DEFAULT;
	}

	/** A line of one pixel (scaled) all around. */
	public ScaleContextAwareBorder createLineBorder(Color color) {
		return new ScaledLineBorder(color, 1, scale);
	}

	/** A line of the given thickness (pixels at scale 1) all around. */
	public ScaleContextAwareBorder createLineBorder(Color color, int thickness) {
		return new ScaledLineBorder(color, thickness, scale);
	}

	/** A border that takes no room. */
	public Border createEmptyBorder() {
		return new EmptyBorder(0, 0, 0, 0);
	}

	public Border createEmptyBorder(int top, int left, int bottom, int right) {
		return new EmptyBorder(scale.scaleValue(top), scale.scaleValue(left), scale.scaleValue(bottom), scale.scaleValue(right));
	}

	public Border createMatteBorder(int top, int left, int bottom, int right, Color color) {
		return new MatteBorder(scale.scaleValue(top), scale.scaleValue(left), scale.scaleValue(bottom), scale.scaleValue(right), color);
	}

	public Border createCompoundBorder(Border outside, Border inside) {
		return new CompoundBorder(outside, inside);
	}

	/** The border of a text field: a grey line with a little room around the text. */
	public Border createTextBorder(JComponent textComponent) {
		return new CompoundBorder(createLineBorder(Color.GRAY), createEmptyBorder(2, 3, 2, 3));
	}

	/** A line border whose thickness follows the UI scale. */
	private static final class ScaledLineBorder implements ScaleContextAwareBorder {

		private final Color color;
		private final int thickness;
		private UIScaleContext scale;

		ScaledLineBorder(Color color, int thickness, UIScaleContext scale) {
			this.color = color;
			this.thickness = thickness;
			this.scale = scale;
		}

		@Override
		public UIScaleContext getUIScaleContext() {
			return scale;
		}

		@Override
		public void uiScaleContextChanged(UIScaleContext uiScaleContext) {
			this.scale = uiScaleContext;
		}

		private int thickness() {
			return thickness <= 0 ? 0 : Math.max(1, scale.scaleValue(thickness));
		}

		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
			Color old = g.getColor();
			g.setColor(color);
			int t = thickness();
			g.fillRect(x, y, width, t);
			g.fillRect(x, y + height - t, width, t);
			g.fillRect(x, y, t, height);
			g.fillRect(x + width - t, y, t, height);
			g.setColor(old);
		}

		@Override
		public Insets getBorderInsets(Component c) {
			int t = thickness();
			return new Insets(t, t, t, t);
		}

		@Override
		public boolean isBorderOpaque() {
			return true;
		}
	}
}
