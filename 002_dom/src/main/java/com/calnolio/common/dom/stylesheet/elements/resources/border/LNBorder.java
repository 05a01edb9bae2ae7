package com.calnolio.common.dom.stylesheet.elements.resources.border;

import com.calnolio.lisa.border.LNShapedBorder;
import com.calnolio.lisa.widgets.PaintBuilder;
import com.calnolio.ui_scaling.dto.UIScaleContext;
import com.calnolio.ui_util.border.ScaleContextAwareBorder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

import org.jetbrains.annotations.Nullable;

/**
 * Border implementation.
 */
public final class LNBorder implements LNShapedBorder, ScaleContextAwareBorder {

    // extra horizontal padding (in pixel) added to the left and right insets
    private static final int PADDING = 2;

    private final LNBorderConfig config;

    private final BorderGeometry geometry = new BorderGeometry();

    private UIScaleContext scaleContext;

    /**
     * Creates a new border based on the given configuration.
     */
    public LNBorder(LNBorderConfig config) {
        this.config = config;
    }

    /**
     * Paints an edge of the given type by drawing one or more lines from
     * <code>(xStart, yStart)</code> to <code>(xEnd, yEnd)</code>.
     */
    public static void paintEdge(Graphics2D g2d, EdgeConfigElement.EdgeType edgeType,
                                 PaintBuilder paintBuilder,
                                 int xStart, int yStart, int xEnd, int yEnd) {

        if (edgeType.getPixel() > 0) {
            setEdgeStroke(g2d, edgeType, paintBuilder.getPaint(0, 0, xEnd - xStart, yEnd - yStart));
            if (edgeType.getLineNumber() == 1) {
                g2d.drawLine(xStart, yStart, xEnd, yEnd);
            } else {
                int lineNumber = edgeType.getLineNumber();
                for (int i = 0; i < lineNumber; i++) {
                    // Offsets are centred on the path and step by 2, e.g. 3 lines give -2, 0, 2; 2
                    // lines give -1, 1.
                    int offset = i * 2 - (lineNumber - 1);
                    // A horizontal edge (equal y) shifts its copies vertically; any other edge
                    // shifts them horizontally.
                    if (yStart == yEnd) {
                        g2d.drawLine(xStart, yStart + offset, xEnd, yEnd + offset);
                    } else {
                        g2d.drawLine(xStart + offset, yStart, xEnd + offset, yEnd);
                    }
                }
            }
        }
    }

    /**
     * Paints the edge for the given border part based on the part's config by drawing lines from
     * <code>(xStart, yStart)</code> to <code>(xEnd, yEnd)</code>. Returns the start and end colors of the edge.
     */
    public Color[] paintEdge(Graphics2D g2d, @Nullable BorderPart part,
                             int xStart, int yStart, int xEnd, int yEnd) {

        // The cast assumes every part maps to an edge config.
        EdgeConfigElement edgeConfig = (EdgeConfigElement) this.config.getPartConfig(part);
        EdgeConfigElement.EdgeType edgeType = edgeConfig.getEdgeType();
        int width = xEnd - xStart;
        int height = yEnd - yStart;

        PaintBuilder paintBuilder = edgeConfig.getPaintBuilder();
        // The colors are taken even when the edge has no pixels, since a rounded corner next to it
        // still blends into them.
        Color[] corners = new Color[2];
        corners[0] = paintBuilder.getStartColor(xStart, yStart, width, height);
        corners[1] = paintBuilder.getEndColor(xStart, yStart, width, height);
        if (edgeType.getPixel() > 0) {
            setEdgeStroke(g2d, edgeType, paintBuilder.getPaint(xStart, yStart, width, height));
            if (edgeType.getLineNumber() == 1) {
                g2d.drawLine(xStart, yStart, xEnd, yEnd);
            } else {
                // Multi-line edges go through paintPart so line ends can reach into square corners
                // next to multi-line edges.
                paintPart(g2d, part, xStart, yStart, xEnd, yEnd);
            }
        }
        return corners;
    }

    public Shape getClipShape(Component component) {
        int width = component.getWidth();
        int height = component.getHeight();
        // Shares the geometry cache with painting, so clipping and painting use the same values
        // for the same size and config.
        geometry.update(width, height);
        return geometry.shape;
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        // this is the total paintable area - i.e. the whole area from 0,0 to w,h
        geometry.update(width, height);
        // The copy takes the stroke, paint and hint changes below, so the caller's Graphics keeps
        // its state after dispose.
        Graphics2D g2d = (Graphics2D) g.create(); // work on a copy (that way we can call dispose)

        // Edges are painted first because the corners need the start and end colors each edge
        // returns.
        Color[] topCorners = paintEdge(g2d, BorderPart.TOP,geometry.topLeftRadius, geometry.topInset,
                geometry.topRightEdgeEndX, geometry.topInset);
        Color[] leftCorners = paintEdge(g2d, BorderPart.LEFT,geometry.leftInset, geometry.topLeftRadius,
                geometry.leftInset, geometry.bottomLeftEdgeEndY);
        Color[] rightCorners = paintEdge(g2d, BorderPart.RIGHT,geometry.rightEdgeX, geometry.topRightRadius,
                geometry.rightEdgeX, geometry.bottomRightEdgeEndY);
        Color[] bottomCorners = paintEdge(g2d, BorderPart.BOTTOM,geometry.bottomLeftRadius, geometry.bottomEdgeY,
                geometry.bottomRightEdgeEndX, geometry.bottomEdgeY);

        // Antialiasing is on only for the arcs; straight edges stay aliased so their lines stay
        // crisp.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // corners use the colors of the adjacent edges for their gradient
        paintCorner(config.getCornerTopLeft(), g2d, geometry.topLeftOffset, geometry.topLeftOffset,
                CornerPosition.TOP_LEFT, leftCorners[0], topCorners[0]);
        paintCorner(config.getCornerTopRight(), g2d, geometry.topRightCornerX, geometry.topRightOffset,
                CornerPosition.TOP_RIGHT, rightCorners[0], topCorners[1]);
        paintCorner(config.getCornerBottomLeft(), g2d, geometry.bottomLeftOffset, geometry.bottomLeftCornerY,
                CornerPosition.BOTTOM_LEFT, leftCorners[1], bottomCorners[0]);
        paintCorner(config.getCornerBottomRight(), g2d, geometry.bottomRightCornerX, geometry.bottomRightCornerY,
                CornerPosition.BOTTOM_RIGHT, rightCorners[1], bottomCorners[1]);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2d.dispose();
    }

    @Override
    public Insets getBorderInsets(Component component) {
        // A border with no edge width and four standard corners takes no space at all.
        if (isPlainRectangle()) {
            // border not visible - no insets in that case
            return new Insets(0, 0, 0, 0);
        }

        Insets insets = calculateEdgeInsets();
        // Half the corner radius plus one reserves room for the arc, e.g. radius 6 gives 4, and
        // wins over a thinner edge inset.
        int topLeft = config.getCornerTopLeft().getCornerType().getRadius() / 2 + 1;
        int topRight = config.getCornerTopRight().getCornerType().getRadius() / 2 + 1;
        int bottomLeft = config.getCornerBottomLeft().getCornerType().getRadius() / 2 + 1;
        int bottomRight = config.getCornerBottomRight().getCornerType().getRadius() / 2 + 1;
        int top = Math.max(insets.top, Math.max(topLeft, topRight));
        int bottom = Math.max(insets.bottom, Math.max(bottomLeft, bottomRight));
        int left = Math.max(insets.left, Math.max(topLeft, bottomLeft));
        int right = Math.max(insets.right, Math.max(topRight, bottomRight));

        // add 2px horizontally
        return new Insets(top, left + PADDING, bottom, right + PADDING);
    }

    @Override
    public boolean isBorderOpaque() {
        // Reports opaque even where the border paints with gaps or dashes.
        return true;
    }

    /**
     * Tests if this border has no visible edges and only standard corners
     */
    private boolean isPlainRectangle() {
        Insets insets = calculateEdgeInsets();
        boolean hb = insets.right > 0 || insets.left > 0;
        boolean vb = insets.bottom > 0 || insets.top > 0;
        return (!hb && !vb)
                && config.getCornerTopLeft().getCornerType().equals(CornerConfigElement.CornerType.STANDARD)
                && config.getCornerBottomLeft().getCornerType().equals(CornerConfigElement.CornerType.STANDARD)
                && config.getCornerTopRight().getCornerType().equals(CornerConfigElement.CornerType.STANDARD)
                && config.getCornerBottomRight().getCornerType().equals(CornerConfigElement.CornerType.STANDARD);
    }

    /**
     * Calculates and returns the insets of the edges
     */
    private Insets calculateEdgeInsets() {
        EdgeConfigElement.EdgeType topEdge = config.getEdgeTop().getEdgeType();
        EdgeConfigElement.EdgeType leftEdge = config.getEdgeLeft().getEdgeType();
        EdgeConfigElement.EdgeType rightEdge = config.getEdgeRight().getEdgeType();
        EdgeConfigElement.EdgeType bottomEdge = config.getEdgeBottom().getEdgeType();

        // An edge of n lines of p pixels spans (2n-1)*p: lines plus equal gaps, e.g. 2 lines of
        // 1px give an inset of 3.
        int top = (2 * topEdge.getLineNumber() - 1) * topEdge.getPixel();
        int bottom = (2 * bottomEdge.getLineNumber() - 1) * bottomEdge.getPixel();
        int left = (2 * leftEdge.getLineNumber() - 1) * leftEdge.getPixel();
        int right = (2 * rightEdge.getLineNumber() - 1) * rightEdge.getPixel();

        return new Insets(top, left, bottom, right);
    }

    /**
     * Paints each line of a multi-line edge for the given part of the border. A line end reaches into the
     * corner when that corner has no radius and its neighbouring edge has more than one line.
     *
     * @param g2d the graphics context
     * @param part the part of the border to paint
     * @param xStart start x
     * @param yStart start y
     * @param xEnd end x
     * @param yEnd end y
     */
    private void paintPart(Graphics2D g2d, BorderPart part, int xStart, int yStart, int xEnd, int yEnd) {
        EdgeConfigElement.EdgeType edgeType = ((EdgeConfigElement) this.config.getPartConfig(part)).getEdgeType();
        CornerConfigElement.CornerType cornerType = part.getStartCornerType(this.config);
        EdgeConfigElement.EdgeType neighbourEdgeType = part.getStartEdgeType(this.config);
        CornerConfigElement.CornerType endCornerType = part.getEndCornerType(this.config);
        EdgeConfigElement.EdgeType endEdgeType = part.getEndEdgeType(this.config);
        // The line end extends only when the corner is square and the neighbouring edge also has
        // several lines, so the two line sets meet.
        boolean startIsFullWidth = cornerType.getRadius() == 0 && neighbourEdgeType.getLineNumber() > 1;
        boolean endIsFullWidth = endCornerType.getRadius() == 0 && endEdgeType.getLineNumber() > 1;

        for (int i = 0, numberLines = edgeType.getLineNumber(); i < numberLines; i++) {
            part.drawEdge(g2d, i, numberLines, startIsFullWidth, endIsFullWidth, xStart, yStart, xEnd, yEnd);
        }
    }

    /**
     * Starting a corner paint
     */
    private static void paintCorner(CornerConfigElement cornerConfig, Graphics2D g2d, int x, int y,
                                    CornerPosition position, Color cornerStartColor, Color cornerEndColor) {

        // A corner with zero stroke width is not painted.
        if (cornerConfig.getPixel() == 0) {
            // corner not painted
            return;
        }

        if (cornerConfig.isDashed()) {
            g2d.setStroke(new BasicStroke(cornerConfig.getPixel(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1,
                    new float[] { 1 }, 0)); // cap, join, dashed
        } else {
            g2d.setStroke(new BasicStroke(cornerConfig.getPixel(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
        }
        int number = cornerConfig.getNumber(); // needed for double
        int radius = cornerConfig.getCornerType().getRadius();
        // Each extra line is inset 2px and its diameter shrinks by 4px, e.g. radius 6 gives
        // diameters 12 then 8.
        for (int i = 0; i < number; i++) {
            int offset = 2 * i;
            int diameter = 2 * (cornerConfig.getCornerType().getRadius() - offset);
            Arc2D arc = new Arc2D.Float(x + offset, y + offset, diameter, diameter, position.getStartRadius(), 90, Arc2D.OPEN);
            // A radius of 0 draws nothing; the stroke is still set and left on the Graphics copy.
            if (radius > 0) { // only draw corners that have a radius
                g2d.setPaint(createCornerGradient(x + offset, y + offset, position, cornerStartColor, cornerEndColor, radius));
                g2d.draw(arc);
            }
        }
    }

    /**
     * Sets the paint and the stroke to use for the given edge type
     */
    private static void setEdgeStroke(Graphics2D g2d, EdgeConfigElement.EdgeType edgeType, Paint paint) {
        g2d.setPaint(paint);
        if (edgeType.isDashed()) {
            // Edges dash 2 on, 2 off; corners dash 1 on, 1 off.
            g2d.setStroke(new BasicStroke(edgeType.getPixel(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1, new float[] { 2 }, 0)); // cap, join, dashed
        } else {
            g2d.setStroke(new BasicStroke(edgeType.getPixel(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
        }
    }


    /**
     * Creates a gradient with the start being in the corner
     */
    private static LinearGradientPaint createCornerGradient(int x, int y, CornerPosition position,
                                                            Color start, Color end, int radius) {
        float[] stops = new float[] { 0, 1 };
        int diameter = 2 * radius;
        Color[] colors;
        LinearGradientPaint paint;
        switch (position) {
        case TOP_LEFT:
            colors = new Color[] { start, end };
            // Each gradient runs across its quarter circle from the vertical edge side to the
            // horizontal edge side; NO_CYCLE holds the end colors beyond the line.
            paint = new LinearGradientPaint(x, y + radius, x + radius, y, stops, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
            break;
        case TOP_RIGHT:
            // Top right gets swapped colors so the gradient start lies where the top edge meets
            // the arc.
            colors = new Color[] { end, start }; // swap colors for top right
            paint = new LinearGradientPaint(x + radius, y, x + diameter, y + radius, stops, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
            break;
        case BOTTOM_LEFT:
            colors = new Color[] { start, end };
            paint = new LinearGradientPaint(x, y + radius, x + radius, y + diameter, stops, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
            break;
        case BOTTOM_RIGHT:
            colors = new Color[] { start, end };
            paint = new LinearGradientPaint(x + diameter, y + radius, x + radius, y + diameter, stops, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
            break;
        default:
            throw new IllegalStateException("snh - unknown CornerPosition" + position.toString());
        }
        return paint;
    }

    /** Corner position in the border */
    private enum CornerPosition {
        /**
         * Start angles are in degrees counter-clockwise from the positive x axis, as Arc2D
         * expects; each corner spans 90 degrees.
         */
        TOP_LEFT(90), TOP_RIGHT(0), BOTTOM_LEFT(180), BOTTOM_RIGHT(270);

        int startRadius;

        CornerPosition(int startRadius) {
            this.startRadius = startRadius;
        }

        // returns the startRadius - which is the degrees where the corner starts (from the horizontal)
        public int getStartRadius() {
            return startRadius;
        }
    }

    public void uiScaleContextChanged(UIScaleContext scaleContext) {
        this.scaleContext = scaleContext;
    }

    public UIScaleContext getUIScaleContext() {
        return scaleContext;
    }

    // a cache for all the calculated values for a given geometry that is used in painting the background
    private class BorderGeometry {
        // cache geometry if the width and height is the same
        private int cachedWidth = Integer.MIN_VALUE;
        private int cachedHeight = Integer.MIN_VALUE;
        private int cachedHash = 0;

        private int topLeftRadius;
        private int topRightRadius;
        private int bottomLeftRadius;
        private int bottomRightRadius;

        private int topInset;
        private int leftInset;
        private int rightInset;
        private int bottomInset;
        private int topLeftOffset;
        private int topRightOffset;
        private int bottomLeftOffset;
        private int bottomRightOffset;
        private int topRightRemainder;
        private int bottomLeftRemainder;
        private int bottomRightRemainder;

        private int rightEdgeX;
        private int bottomEdgeY;
        private int topRightCornerX;
        private int topRightEdgeEndX;
        private int bottomRightCornerX;
        private int bottomRightEdgeEndX;
        private int bottomLeftCornerY;
        private int bottomLeftEdgeEndY;
        private int bottomRightCornerY;
        private int bottomRightEdgeEndY;

        private Area shape;

        private void update(int width, int height) {
            // The config hash is part of the cache key, so a config change with the same size
            // still rebuilds the geometry.
            int hash = config.hashCode();

            // Fields are recomputed only on a cache miss; shape is null until the first build, so
            // the first call always builds.
            if (!isCached(width, height, hash)) {
                // In order to stay inside the component bounds, we have to reduce the paint bounds to inset.
                Insets insets = calculateEdgeInsets();
                topLeftRadius = config.getCornerTopLeft().getCornerType().getRadius();
                topRightRadius = config.getCornerTopRight().getCornerType().getRadius();
                bottomLeftRadius = config.getCornerBottomLeft().getCornerType().getRadius();
                bottomRightRadius = config.getCornerBottomRight().getCornerType().getRadius();

                // edges
                // the bottom and right insets are rounded up
                topInset = insets.top / 2;
                leftInset = insets.left / 2;
                // Right and bottom round up while top and left round down, so an odd inset of 3
                // gives top 1 and bottom 2 and the stroke stays inside the component.
                rightInset = (insets.right + 1) / 2;
                bottomInset = (insets.bottom + 1) / 2;
                topLeftOffset = config.getCornerTopLeft().getPixel() / 2;
                topRightOffset = config.getCornerTopRight().getPixel() / 2;
                bottomLeftOffset = config.getCornerBottomLeft().getPixel() / 2;
                bottomRightOffset = config.getCornerBottomRight().getPixel() / 2;
                topRightRemainder = config.getCornerTopRight().getPixel() % 2;
                bottomLeftRemainder = config.getCornerBottomLeft().getPixel() % 2;
                bottomRightRemainder = config.getCornerBottomRight().getPixel() % 2;

                // edges
                rightEdgeX = width - rightInset;
                bottomEdgeY = height - bottomInset;

                // right / bottom corner edge length
                topRightCornerX = width - topRightRadius * 2 - topRightOffset - topRightRemainder;
                topRightEdgeEndX = width - topRightRadius;
                bottomRightCornerX = width - bottomRightRadius * 2 - bottomRightOffset - bottomRightRemainder;
                bottomRightEdgeEndX = width - bottomRightRadius;
                bottomLeftCornerY = height - bottomLeftRadius * 2 - bottomLeftOffset - bottomLeftRemainder;
                bottomLeftEdgeEndY = height - bottomLeftRadius;
                bottomRightCornerY = height - bottomRightRadius * 2 - bottomRightOffset - bottomRightRemainder;
                bottomRightEdgeEndY = height - bottomRightRadius;

                buildShape();
            }
            // The key is stored after every call, hit or miss; on a hit these values are
            // unchanged.
            this.cachedWidth = width;
            this.cachedHeight = height;
            this.cachedHash = hash;
        }

        private void buildShape() {
            GeneralPath innerPath = new GeneralPath();

            // outline along the edges, going clockwise starting at the top edge
            innerPath.moveTo(geometry.topLeftRadius, geometry.topInset);
            innerPath.lineTo(geometry.topRightEdgeEndX, geometry.topInset);
            // The right and bottom sides are pushed out by one pixel so the clip covers the last
            // pixel column and row of the stroke.
            innerPath.lineTo(geometry.rightEdgeX + 1, geometry.topRightRadius);
            innerPath.lineTo(geometry.rightEdgeX + 1, geometry.bottomRightEdgeEndY + 1);
            innerPath.lineTo(geometry.bottomRightEdgeEndX, geometry.bottomEdgeY + 1);
            innerPath.lineTo(geometry.bottomLeftRadius, geometry.bottomEdgeY + 1);
            innerPath.lineTo(geometry.leftInset, geometry.bottomLeftEdgeEndY);
            innerPath.lineTo(geometry.leftInset, geometry.topLeftRadius);
            innerPath.lineTo(geometry.topLeftRadius, geometry.topInset);
            innerPath.closePath();
            shape = new Area(innerPath);

            // add the rounded corners as pie segments
            shape.add(new Area(new Arc2D.Double(geometry.topLeftOffset, geometry.topLeftOffset, geometry.topLeftRadius * 2, geometry.topLeftRadius * 2, 90, 90, Arc2D.PIE)));
            shape.add(new Area(new Arc2D.Double(geometry.topRightCornerX + 1, geometry.topRightOffset, geometry.topRightRadius * 2, geometry.topRightRadius * 2, 0, 90, Arc2D.PIE)));
            shape.add(new Area(new Arc2D.Double(geometry.bottomLeftOffset, geometry.bottomLeftCornerY + 1, geometry.bottomLeftRadius * 2, geometry.bottomLeftRadius * 2, 180, 90, Arc2D.PIE)));
            shape.add(new Area(new Arc2D.Double(geometry.bottomRightCornerX + 1, geometry.bottomRightCornerY + 1, geometry.bottomRightRadius * 2, geometry.bottomRightRadius * 2, 270, 90, Arc2D.PIE)));
        }

        private boolean isCached(int width, int height, int hash) {
            return shape != null
                && cachedWidth == width
                && cachedHeight == height
                && cachedHash == hash;
        }
    }
}
