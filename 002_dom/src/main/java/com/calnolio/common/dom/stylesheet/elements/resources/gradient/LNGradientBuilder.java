/*
 * Turns a gradient's direction and segment list into Java2D paints for a given rectangle, caching
 * each paint by origin and size. To build a paint, a copy of the segments is rescaled to the
 * length along the direction, turning absolute lengths and percentages into fractions between 0
 * and 1. A LinearGradientPaint is then built with two stops per segment. Empty segment lists and
 * negative sizes fall back to a two-stop default paint. getStartColor and getEndColor read colors
 * from a cached paint when one exists for the same rectangle; otherwise they work them out from
 * the scaled segments without filling the cache.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.gradient;

import com.calnolio.common.dom.stylesheet.elements.resources.color.LNColorBuilder;
import com.calnolio.common.dom.stylesheet.elements.resources.color.StandardColor;
import com.calnolio.lisa.widgets.PaintBuilder;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LNGradientBuilder implements PaintBuilder {
    /**
     * Smallest fraction that an absolute segment, or any segment after the first, is scaled to, so
     * a short segment never shrinks to zero width.
     */
    private static final float MIN_PROPORTION = 0.001F;
    private final LNGradientConfig.GradientDirection direction;
    private final List<GradientBuilderElement> elements;
    /**
     * Gains one entry per distinct rectangle and is never cleared in this class; LNGradientConfig
     * drops the whole builder when its state changes.
     */
    private final Map<PaintCacheKey, MultipleGradientPaint> paintCache = new HashMap<PaintCacheKey, MultipleGradientPaint>();
    /**
     * These record the size of the last paint built; getCachedPaint reads them back to choose the
     * scaling length.
     */
    private int lastWidth = -1;
    private int lastHeight = -1;

    public LNGradientBuilder(LNGradientConfig.GradientDirection direction, List<GradientBuilderElement> elements) {
        this.direction = direction;
        // Copies the list into a new ArrayList, so later changes to the caller's list do not reach
        // this builder.
        this.elements = new ArrayList(elements);
    }

    public LNGradientBuilder(LNGradientConfig config) {
        this.direction = config.getDirection();
        // toBuilderElements leaves out any segment whose proportion is zero or less.
        this.elements = toBuilderElements(config.getGradientElements());
    }

    public List<GradientBuilderElement> getElements() {
        return this.elements;
    }

    public Paint getPaint(int x, int y, int width, int height) {
        return this.getOrCreatePaint(x, y, width, height);
    }

    /**
     * With width and height 0, and at least one segment, the paint is built for a gradient length
     * of 1 along a line from (0,0) to (1,0), or from (0,0) to (0,1) for top to bottom.
     */
    public Paint getPaint() {
        return this.getPaint(0, 0, 0, 0);
    }

    public Color getStartColor(int x, int y, int width, int height) {
        // When the size along the direction is 0 or less, the color is the first segment's start
        // color, or white if there are no segments.
        if (this.direction.gradientDirectionIsValid(width, height)) {
            int gradientLength = direction.calculateGradientLength(width, height);
            PaintCacheKey key = new PaintCacheKey(x, y, width, height);
            // Without a cached paint for this rectangle, the scaled segments supply the color. A
            // length over 1 uses the first segment's start color and a length of 1 uses its end
            // color; for example, a width of 1 from left to right picks the end color.
            if (!this.isCached(key)) {
                List<GradientBuilderElement> elements = this.scaledElements(direction.calculateGradientLength(width, height));
                return !elements.isEmpty() ?
                        gradientLength > 1 ?
                                (Color) elements.get(0).getStartColor().getPaint(x, y, width, height)
                                : (Color) elements.get(0).getEndColor().getPaint(x, y, width, height)
                                : defaultStartColor();
            }
            // A cached paint has two stops per segment, so index 0 is the first start color and
            // index 1 the first end color.
            return paintCache.get(key).getColors()[gradientLength > 1 ? 0 : 1];
        } else {
            return defaultStartColor();
        }
    }

    public Color getEndColor(int x, int y, int width, int height) {
        if (direction.gradientDirectionIsValid(width, height)) {
            PaintCacheKey key = new PaintCacheKey(x, y, width, height);
            if (!this.isCached(key)) {
                List<GradientBuilderElement> elements = this.scaledElements(direction.calculateGradientLength(width, height));
                // Uses the end color of the last scaled segment, or the last stored segment's end
                // color when none survive scaling.
                return !elements.isEmpty() ? (Color) elements.get(elements.size() - 1).getEndColor().getPaint(x, y, width, height) : this.defaultEndColor();
            }
            // The last stop of the cached paint is the end color of the last segment it was built
            // from.
            return paintCache.get(key).getColors()[paintCache.get(key).getColors().length-1];
        } else {
            return defaultStartColor();
        }
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            LNGradientBuilder that = (LNGradientBuilder) o;
            // The direction is compared by identity, which is enough for enum constants.
            if (this.direction != that.direction) {
                return false;
            } else {
                // GradientBuilderElement does not override equals, so the lists are equal only
                // when they hold the same element objects in the same order.
                return this.elements != null ? this.elements.equals(that.elements) : that.elements == null;
            }
        } else {
            return false;
        }
    }

    public int hashCode() {
        int result = this.direction != null ? this.direction.hashCode() : 0;
        result = 31 * result + (this.elements != null ? this.elements.hashCode() : 0);
        return result;
    }

    private Color defaultStartColor() {
        // Fallback color when no size-based paint applies: the first stored segment's start color,
        // or white when there are no segments.
        if (!this.elements.isEmpty()) {
            return (Color) this.elements.get(0).getStartColor().getPaint();
        } else {
            return Color.WHITE;
        }
    }

    private Color defaultEndColor() {
        if (!this.elements.isEmpty()) {
            return (Color) this.elements.get(this.elements.size() - 1).getEndColor().getPaint();
        } else {
            return Color.WHITE;
        }
    }

    private MultipleGradientPaint getOrCreatePaint(int x, int y, int width, int height) {
        // A negative width or height skips scaling and caches a two-stop default paint for that
        // rectangle.
        if (width >= 0 && height >= 0) {
            return this.getCachedPaint(x, y, width, height);
        } else {
            this.lastHeight = height;
            this.lastWidth = width;
            MultipleGradientPaint p = this.createDefaultPaint(x, y, width, height);
            this.paintCache.put(new PaintCacheKey(x, y, width, height), p);
            return p;
        }
    }

    private boolean hasElements() {
        return !this.elements.isEmpty();
    }

    /**
     * Looks up or builds the paint for one rectangle. A builder without segments builds a new
     * default paint and replaces the cached one on every call instead of reusing it.
     */
    private MultipleGradientPaint getCachedPaint(int x, int y, int width, int height) {
        PaintCacheKey key = new PaintCacheKey(x, y, width, height);
        if (!this.hasElements()) {
            this.lastWidth = width;
            this.lastHeight = height;
            this.paintCache.put(key, this.createDefaultPaint(x, y, width, height));
        } else if (!this.paintCache.containsKey(key)) {
            this.lastWidth = width;
            this.lastHeight = height;
            int paintWidth;
            int paintHeight;
            List grandientElements;
            // Left to right scales to the width and runs from (x, y) to (x + width, y); top to
            // bottom scales to the height and runs from (x, y) to (x, y + height). Both the length
            // and the end coordinate are at least 1, so the scaling never divides by zero.
            if (this.direction == LNGradientConfig.GradientDirection.LEFT_TO_RIGHT) {
                grandientElements = this.scaledElements(Math.max(1, this.lastWidth));
                paintWidth = Math.max(1, x + width);
                paintHeight = y;
            } else {
                grandientElements = this.scaledElements(Math.max(1, this.lastHeight));
                paintWidth = x;
                paintHeight = Math.max(1, y + height);
            }

            // When no segment is left after scaling, the default paint is used instead.
            if (!grandientElements.isEmpty()) {
                this.paintCache.put(key, createLinearPaint(x, y, paintWidth, paintHeight, grandientElements));
            } else {
                this.paintCache.put(key, this.createDefaultPaint(x, y, paintWidth, paintHeight));
            }
        }

        return this.paintCache.get(key);
    }

    private boolean isCached(PaintCacheKey key) {
        return this.paintCache.containsKey(key);
    }

    /**
     * Works on copies so the stored proportions keep their original values. Example for length 100
     * with segments absolute 20, percent 50, percent 50: the absolute one becomes 0.2 and leaves
     * 80, so remainingRatio is 0.8 and each percent segment becomes 0.8 * 50 / 100 = 0.4, giving
     * 0.2, 0.4 and 0.4.
     */
    private List<GradientBuilderElement> scaledElements(int newMaxLength) {
        List<GradientBuilderElement> copy = this.copyValidElements();
        if (!this.hasElements()) {
            return copy;
        } else {
            float maxLength = (float) newMaxLength;
            float remainingLength = (float) newMaxLength;
            Iterator iterator = copy.iterator();

            // absolute proportions are converted to ratios of the total length first
            while (iterator.hasNext()) {
                GradientBuilderElement copyElement = (GradientBuilderElement) iterator.next();
                if (copyElement.getProportion().isAbsolute()) {
                    float fieldPropotionRatio = Math.max(MIN_PROPORTION, copyElement.getProportion().getProportionValue() / maxLength);
                    // An absolute segment that reaches or passes the end is cut to what is left;
                    // for example, 150 at length 100 with nothing used becomes 1.0. Once nothing
                    // is left, any further absolute segments are removed.
                    if (remainingLength - copyElement.getProportion().getProportionValue() > 0.0F) {
                        copyElement.getProportion().setProportionValue(fieldPropotionRatio);
                        // Subtracts the stored ratio times the length, so a segment raised to
                        // MIN_PROPORTION uses up that raised length.
                        remainingLength -= fieldPropotionRatio * maxLength;
                    } else {
                        if (remainingLength > 0.0F) {
                            copyElement.getProportion().setProportionValue(remainingLength / maxLength);
                            remainingLength = 0.0F;
                        } else {
                            iterator.remove();
                        }
                    }
                }
            }

            // relative proportions (percent) share the remaining length
            float remainingRatio = remainingLength / maxLength;
            iterator = copy.iterator();

            while (iterator.hasNext()) {
                GradientBuilderElement copyElement = (GradientBuilderElement) iterator.next();
                if (!copyElement.getProportion().isAbsolute()) {
                    if (remainingLength > 0.0F) {
                        copyElement.getProportion().setProportionValue(remainingRatio * copyElement.getProportion().getProportionValue() / 100.0F);
                    } else {
                        // Percent segments are dropped when the absolute segments have used the
                        // whole length.
                        iterator.remove();
                    }
                }
            }

            return copy;
        }
    }

    private static LinearGradientPaint createLinearPaint(int x, int y, int xEnd, int yEnd, List<GradientBuilderElement> elements) {
        // Two stops per segment, its start and end fraction. Each later segment starts 0.001 after
        // the previous end, capped at 0.999, and ends after its own share (at least 0.001), capped
        // at 1.0. For 0.2, 0.4, 0.4 this gives 0, 0.2, 0.201, 0.601, 0.602, 1.0; the gap keeps the
        // fractions strictly increasing, as LinearGradientPaint requires.
        float boundaries[] = new float[elements.size() * 2];
        boundaries[0] = 0.0F;
        boundaries[1] = elements.get(0).getProportion().getProportionValue();

        for (int i = 1; i < elements.size(); ++i) {
            int startindex = i * 2;
            boundaries[startindex] = Math.min(boundaries[startindex - 1] + 0.001F, 0.999F);
            boundaries[startindex + 1] = Math.min(boundaries[startindex] + Math.max(MIN_PROPORTION,elements.get(i).getProportion().getProportionValue()), 1.0F);
        }

        Color[] colors = new Color[elements.size() * 2];
        int index = 0;

        // Colors follow the same order as the stops: the start color, then the end color, of each
        // segment.
        for (GradientBuilderElement element : elements) {
            colors[index] = (Color) element.getStartColor().getPaint();
            colors[index + 1] = (Color) element.getEndColor().getPaint();
            index += 2;
        }

        return createLinearPaint(x, y, xEnd, yEnd, boundaries, colors);
    }

    private static LinearGradientPaint createLinearPaint(int x, int y, int xEnd, int yEnd, float[] boundaries, Color[] colors) {
        // LinearGradientPaint rejects equal start and end points, so a zero-length line is
        // stretched by one pixel along the diagonal.
        if (x == xEnd && y == yEnd) {
            xEnd = x + 1;
            yEnd = y + 1;
        }

        return new LinearGradientPaint((float) x, (float) y, (float) xEnd, (float) yEnd, boundaries, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
    }

    /**
     * Builds a two-stop paint along the rectangle's diagonal. With segments, it runs from the
     * start color of the first absolute segment to the end color of the last one, or from the
     * first segment to the last when none is absolute; with no segments it is white to white.
     */
    private MultipleGradientPaint createDefaultPaint(int x, int y, int width, int height) {
        float[] boundaries = new float[]{0.0F, 1.0F};
        Color[] colors = new Color[2];
        if (elements.isEmpty()) {
            colors[0] = StandardColor.WHITE.getColor();
            colors[1] = StandardColor.WHITE.getColor();
        } else {
            int startindex = -1;
            int endindex = -1;

            for (int i = 0; i < elements.size(); ++i) {
                if (elements.get(i).getProportion().isAbsolute()) {
                    if (startindex == -1) {
                        startindex = i;
                    }
                    endindex = i;
                }
            }

            if (startindex != -1) {
                colors[0] = (Color) elements.get(startindex).getStartColor().getPaint();
                colors[1] = (Color) elements.get(endindex).getEndColor().getPaint();
            } else {
                colors[0] = (Color) elements.get(0).getStartColor().getPaint();
                colors[1] = (Color) elements.get(elements.size() - 1).getEndColor().getPaint();
            }
        }

        return createLinearPaint(x, y, x + width, y + height, boundaries, colors);
    }

    private List<GradientBuilderElement> copyValidElements() {
        List<GradientBuilderElement> copies = new ArrayList(this.elements.size());
        Iterator iterator = this.elements.iterator();

        while(iterator.hasNext()) {
            GradientBuilderElement currentElement = (GradientBuilderElement)iterator.next();
            // Keeps only segments with a positive proportion and gives each copy its own
            // LNGradientProportion, because scaledElements overwrites proportion values in place.
            if (currentElement.getProportion().getProportionValue() > 0.0F) {
                GradientBuilderElement copy = new GradientBuilderElement(currentElement.getStartColor(), currentElement.getEndColor(), new LNGradientProportion(currentElement.getProportion().getProportionValue(), currentElement.getProportion().isAbsolute()));
                copies.add(copy);
            }
        }

        return copies;
    }

    private static List<GradientBuilderElement> toBuilderElements(List<GradientConfigContainer> containers) {
        List<GradientBuilderElement> copies = new ArrayList(containers.size());
        Iterator iterator = containers.iterator();

        while(iterator.hasNext()) {
            GradientConfigContainer currentElement = (GradientConfigContainer)iterator.next();
            if (currentElement.getProportion().getProportionValue() > 0.0F) {
                // Config segments get the same filter; the casts require every color's paint
                // builder to be an LNColorBuilder.
                GradientBuilderElement copy = new GradientBuilderElement((LNColorBuilder)currentElement.getStartColor().getPaintBuilder(), (LNColorBuilder)currentElement.getEndColor().getPaintBuilder(), new LNGradientProportion(currentElement.getProportion().getProportionValue(), currentElement.getProportion().isAbsolute()));
                copies.add(copy);
            }
        }

        return copies;
    }

    /**
     * One segment in builder form. Its colors are read through getPaint, and copyValidElements
     * gives it a new proportion object for each scaling run.
     */
    public static class GradientBuilderElement {
        private final LNColorBuilder startColor;
        private final LNColorBuilder endColor;
        private final LNGradientProportion proportion;

        public GradientBuilderElement(LNColorBuilder startColor, LNColorBuilder endColor, LNGradientProportion proportion) {
            this.startColor = startColor;
            this.endColor = endColor;
            this.proportion = proportion;
        }

        public LNColorBuilder getStartColor() { return startColor; }

        public LNColorBuilder getEndColor() { return endColor; }

        public LNGradientProportion getProportion() { return proportion; }
    }

    /**
     * Cache key for one rectangle. equals and hashCode cover all four fields, so the same size at
     * another origin gets its own paint.
     */
    private static class PaintCacheKey {
        final int originX;
        final int originY;
        final int width;
        final int height;

        private PaintCacheKey(int originX, int originY, int width, int height) {
            this.originX = originX;
            this.originY = originY;
            this.width = width;
            this.height = height;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                PaintCacheKey that = (PaintCacheKey)o;
                if (this.height != that.height) {
                    return false;
                } else if (this.originX != that.originX) {
                    return false;
                } else if (this.originY != that.originY) {
                    return false;
                } else {
                    return this.width == that.width;
                }
            } else {
                return false;
            }
        }

        public int hashCode() {
            int result = this.originX;
            result = 31 * result + this.originY;
            result = 31 * result + this.width;
            result = 31 * result + this.height;
            return result;
        }
    }
}
