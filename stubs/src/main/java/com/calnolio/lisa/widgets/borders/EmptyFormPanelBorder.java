package com.calnolio.lisa.widgets.borders;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.ui_scaling.api.UIScaleContextAware;
import com.calnolio.ui_scaling.dto.UIScaleContext;
import com.calnolio.ui_scaling.service.UIScalingManagerService;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.borders.EmptyFormPanelBorder}: the room a form panel border leaves around its content, without a frame. */
public class EmptyFormPanelBorder implements Border {

	private final Component component;

	/** @param component the component bordered (its UI scale sizes the border) */
	public EmptyFormPanelBorder(Component component) {
		this.component = component;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// empty: only room
	}

	@Override
	public Insets getBorderInsets(Component c) {
		UIScaleContext scale = component instanceof UIScaleContextAware && ((UIScaleContextAware) component).getUIScaleContext() != null
				? ((UIScaleContextAware) component).getUIScaleContext()
				: UIScalingManagerService.getDefaultUIScaleContext();
		int gap = FormGap.DEFAULT_GAP.getSize(scale);
		return new Insets(gap, gap, gap, gap);
	}

	@Override
	public boolean isBorderOpaque() {
		return false;
	}
}
