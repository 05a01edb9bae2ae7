package ln.base_encode;

/** Stands in for the framework type {@code ln.base_encode.HexEncodings}. */
public class HexEncodings {
}
