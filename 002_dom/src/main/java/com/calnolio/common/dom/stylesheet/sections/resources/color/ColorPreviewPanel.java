/*
 * Fixed 150×100 box with a black line border and a centred caption that shows a color sample.
 * Painting fills white, then lets the current painter cover the whole area, then paints the
 * children so the caption stays on top. The painter starts as plain white until
 * setBackgroundPainter replaces it and forces a repaint.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.color;

import com.calnolio.common.dom.stylesheet.elements.resources.color.LNColorBuilder;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.LNPaintableUtil;
import com.calnolio.lisa.widgets.Painter;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

import ln.base_data.i18n.UIText;

public class ColorPreviewPanel extends InnerFormPanel {

    private Painter backgroundPainter =
        new LNPaintableUtil.DefaultBackgroundPainter(new LNColorBuilder(Color.WHITE));

    public ColorPreviewPanel() {
        // Preferred and maximum size are both set, so layouts do not stretch the box beyond
        // 150×100.
        Dimension size = new Dimension(150, 100);
        setPreferredSize(size);
        setMaximumSize(size);

        setBorder(LineBorder.createBlackLineBorder());

        FormLayout layout = FormLayout.createEmbeddedDefault(this);
        layout.add(0, 0, new LNLabel(UIText.DE("Vorschau")), FormAlignment.CENTER);
        layout.addColumnToFillIfSpaceAvailable(0);
        layout.addRowToFillIfSpaceAvailable(0);
    }

    @Override
    public void setBackgroundPainter(Painter painter) {
        // Only the field is replaced; validateAndRepaint makes the new color visible without
        // waiting for another repaint cause.
        this.backgroundPainter = painter;
        LNSwingUtilities.validateAndRepaint(this);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The white fill is drawn first, so a painter that leaves areas uncovered shows white
        // there rather than stale pixels.
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());
        backgroundPainter.paint(g, this, 0, 0, getWidth(), getHeight());
        super.paintComponent(g);
    }
}
