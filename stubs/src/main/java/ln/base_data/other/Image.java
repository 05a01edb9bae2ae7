package ln.base_data.other;

/** Stands in for the framework type {@code ln.base_data.other.Image}. */
public class Image {
}
