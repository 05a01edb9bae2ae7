/*
 * Draws a gradient element as a rectangle filling the panel, optionally transformed by a
 * GradientAdaption first. The setters swap the gradient or the adaption and then validate and
 * repaint, so callers such as the config panel only have to hand in the new element.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.gradient;

import com.calnolio.common.dom.stylesheet.elements.resources.gradient.GradientConfigElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.GradientAdaption;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.PaintBuilder;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.border.LineBorder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GradientPreviewPanel extends InnerFormPanel {

    private GradientConfigElement gradient;
    private GradientAdaption adaption;


    public GradientPreviewPanel(GradientConfigElement gradient) {
        this(gradient, null);
    }

    public GradientPreviewPanel(@NotNull GradientConfigElement gradient, @Nullable GradientAdaption adaption) {
        setBorder(LineBorder.createBlackLineBorder());
        this.gradient = gradient;
        this.adaption = adaption;
        setPreferredSize(new Dimension(200, 200));
    }

    public void setGradient(GradientConfigElement gradient) {
        this.gradient = gradient;
        LNSwingUtilities.validateAndRepaint(this);
    }

    public void setAdaption(GradientAdaption adaption) {
        this.adaption = adaption;
        LNSwingUtilities.validateAndRepaint(this);
    }

    @Override
    public void paintComponent(Graphics graphics) {
        // A one-pixel margin keeps the white background visible around the gradient, inside the
        // line border.
        final int inset = 1;
        Graphics2D g = (Graphics2D) graphics;
        g.setPaint(Color.WHITE);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        Object prevRHint = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        // Antialiasing is turned on only for this fill and the previous hint is restored
        // afterwards, so later painting with the same Graphics is unaffected.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        PaintBuilder builder = gradient.getPaintBuilder();
        if (adaption != null) builder = adaption.getAdaptedValue(builder);
        // The paint is sized to the full panel, so on a 200 by 200 panel the gradient spans all
        // 200 pixels in each direction.
        g.setPaint(builder.getPaint(0, 0, getWidth(), getHeight()));
        g.fillRect(inset, inset, getWidth() - inset * 2, getHeight() - inset * 2);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, prevRHint);
        super.paintComponent(graphics);
    }
}
