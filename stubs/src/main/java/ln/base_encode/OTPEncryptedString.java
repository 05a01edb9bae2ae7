package ln.base_encode;

/** Stands in for the framework type {@code ln.base_encode.OTPEncryptedString}. */
public class OTPEncryptedString {
}
