package ln.base_data.constraints;

/** Stands in for the framework type {@code ln.base_data.constraints.UnicodeConstrainable}: marks texts that can be restricted by a {@link VarCharDataConstraint} (length and filling with blanks). */
public interface UnicodeConstrainable extends TextLengthDataConstrainable {
}
