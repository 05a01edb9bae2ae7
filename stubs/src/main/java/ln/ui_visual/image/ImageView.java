package ln.ui_visual.image;

/** Stands in for the framework type {@code ln.ui_visual.image.ImageView}. */
public class ImageView {
}
