/*
 * Holds the image settings of an image node: the raw image bytes, which are saved to and read from
 * the node's property map, and the image derived from them on demand. getImage decodes the bytes
 * through the AWT toolkit and scales them to the fixed preferred size when one is set. For the
 * REFLECTION look and feel it also adds a faded mirror below the image. When the class is
 * initialised, two property change operations are registered with IDENodeEditController: one reads
 * and writes the bytes, the other only reads the derived image. Validation reports an error while
 * no bytes are set.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.ui.elements.IDEImageNode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.Map;

import javax.swing.ImageIcon;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Binary;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.configuration.ImageConfiguration;
import calnolio.api.dashboard.configuration.TextType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ImageNodeLayoutConfiguration extends DefaultIDENodeLayoutConfiguration<ImageConfiguration.ImageLookAndFeelType, IDEImageNode> implements ImageConfiguration {

    public static final String PROPERTY_IMAGE_DATA = "keyImageData";
    public static final String PROPERTY_IMAGE = "keyImage";

    static {
        // Runs once, when the class is first initialised, so both operations are known to the edit
        // controller from then on.
        IDENodeEditController.registerPropertyChangeOperation(new ImageDataOperation(), new ImageOperation());
    }

    /**
     * Edits the raw bytes; the shown image follows because getImage recomputes it from them.
     */
    private static class ImageDataOperation extends AbstractPropertyChangeOperation<IDEImageNode, Binary> {

        @Override
        public String getPropertyName() {
            return PROPERTY_IMAGE_DATA;
        }

        @Override
        public Binary getValue(IDEContext context, IDEImageNode node) {
            return node.getLayoutConfiguration().imageData;
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEImageNode node, Binary oldValue, Binary newValue) {
            node.getLayoutConfiguration().imageData = newValue;
            // The field is written before the comparison, and the result tells whether the value
            // actually changed.
            return !oldValue.equals(newValue);
        }
    }

    /**
     * Exposes the derived image as a read-only property.
     */
    private static class ImageOperation extends AbstractPropertyChangeOperation<IDEImageNode, Image> {

        @Override
        public String getPropertyName() {
            return PROPERTY_IMAGE;
        }

        @Override
        public Image getValue(IDEContext context, IDEImageNode node) {
            return node.getLayoutConfiguration().getImage();
        }

        @Override
        protected boolean doSetValue(IDEContext context, IDEImageNode node, Image oldValue, Image newValue) {
            // The image is always derived from imageData, so changes must go through the image
            // data property instead.
            throw new UnsupportedOperationException("The image can only be changed by changig the image data!");
        }
    }

    /**
     * Binary.NIL marks that no file is chosen; in that state getImage returns null and validate
     * reports an error.
     */
    private Binary imageData = Binary.NIL;

    public ImageNodeLayoutConfiguration(@NotNull IDEImageNode owner) {
        super(owner, ImageLookAndFeelType.STANDARD, TextType.NO_TEXT, VerticalAlignment.FILL, HorizontalAlignment.FILL);
    }

    public ImageNodeLayoutConfiguration(@NotNull IDEImageNode owner, ImportHandler handler, Map<String, Data> properties) {
        super(owner, handler, properties, ImageLookAndFeelType.class);
        // Takes whatever is stored under PROPERTY_IMAGE_DATA; a missing key leaves the field at
        // Binary.NIL.
        this.imageData = (Binary) properties.getOrDefault(PROPERTY_IMAGE_DATA, Binary.NIL);
    }

    @Nullable
    public Image getImage() {
        if(imageData.isNIL()) {
            return null;
        }
        // The image is decoded afresh on every call; this class keeps no decoded result.
        Image image = decodeImage(imageData);
        if(image == null) {
            return null;
        }
        return getSelectedLookAndFeelType() == ImageLookAndFeelType.REFLECTION ? createReflection(image) : image;
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> properties) {
        super.fillPropertyMap(properties);
        // Written under the same key the import constructor reads, so a saved node gets its image
        // back on import.
        properties.put(PROPERTY_IMAGE_DATA, imageData);
    }

    @Override
    public void validate(@NotNull ValidationResult vr, @NotNull NodeResolver resolver) {
        super.validate(vr, resolver);
        if(imageData.isNIL()) {
            vr.error(UIText.DE("Bitte geben Sie eine Datei an!"));
        }
    }

    private Image decodeImage(Binary data) {
        // Both flags are narrowed below to sizes that are actually positive.
        boolean isWidthSet = isFixedPreferredWidthSet().isTrue();
        boolean isHeightSet = isFixedPreferredHeightSet().isTrue();


        Image image = Toolkit.getDefaultToolkit().createImage(data.getBytes());

        if(image == null) {
            //The graphic is somehow invalid - return null
            return null;
        }

        // shortValue narrows the stored sizes to the short range before they are used.
        int newWidth = getFixedPreferredWidth().shortValue();
        int newHeight = getFixedPreferredHeight().shortValue();
        if(getSelectedLookAndFeelType() == ImageLookAndFeelType.REFLECTION) {
            // Keeps two thirds of the height for the image, because createReflection makes the
            // result half again as tall: a fixed height of 300 scales the image to 200, and the
            // reflection brings it back to 300.
            newHeight -= newHeight / 3; //take into account the reflection
        }

        // Scaling is skipped when no fixed size is set or no set size is positive, so the native
        // image size is kept. A set size that is not positive counts as not set.
        isWidthSet = isWidthSet && newWidth > 0;
        isHeightSet = isHeightSet && newHeight > 0;
        if(isWidthSet || isHeightSet) {
            // Width and height are only known once the image is loaded; an AWT image that is not
            // yet loaded reports -1.
            loadImage(image);
            int iw = image.getWidth(null);
            int ih = image.getHeight(null);
            if(isWidthSet && !isHeightSet) {
                // Keeps the aspect ratio: a 400x200 image at width 100 gives height 50. The result
                // is at least one pixel.
                newHeight = Math.max(1, (int) ((long) ih * newWidth / iw));
            } else if(!isWidthSet) {
                // Only the height is set; with both set, both fixed sizes are used as they are.
                newWidth = Math.max(1, (int) ((long) iw * newHeight / ih));
            }
            // SCALE_SMOOTH favours quality over speed.
            image = image.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
        }
        return image;
    }

    private Image createReflection(Image image) {
        loadImage(image);
        int height = image.getHeight(null);
        int width = image.getWidth(null);

        // The canvas is half again as tall as the image, and the lower third takes the mirrored
        // copy; an image 200 pixels high gives a canvas of 300.
        BufferedImage b = new BufferedImage(width, height * 3 / 2, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = b.createGraphics();

        // draw original
        g.drawImage(image, 0, 0, null);

        // With the y axis flipped, drawing at -2*height puts the image upside down between height
        // and 2*height. Only its first half fits on the canvas, so the bottom of the image appears
        // mirrored just below it.
        g.scale(1, -1);
        g.drawImage(image, 0, -height - height, null);
        // Undoes the flip and moves the origin to the top of the mirrored band, so the gradient
        // below starts there.
        g.scale(1, -1);
        g.translate(0, height);

        // draw mirror with gradient transparency
        g.setPaint(new GradientPaint(0, 0, new Color(1f, 1f, 1f, 0.5f), 0, height / 2f, new Color(1f, 1f, 1f, 0f)));
        // DstIn keeps the pixels already drawn and multiplies their alpha by the paint's alpha.
        // The band starts at half opacity and is fully transparent at height/2, the bottom of the
        // canvas.
        g.setComposite(AlphaComposite.DstIn);
        g.fillRect(0, 0, width, height);
        g.dispose();

        return b;
    }

    // creating an ImageIcon waits until the image is fully loaded
    private static void loadImage(Image image) {
        new ImageIcon(image);
    }
}
