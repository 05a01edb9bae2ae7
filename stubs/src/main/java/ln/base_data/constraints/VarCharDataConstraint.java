package ln.base_data.constraints;

/**
 * Stands in for the framework type {@code ln.base_data.constraints.VarCharDataConstraint}: texts of at most a given
 * length (longer ones are cut), optionally filled up with blanks to that length (like a SQL CHAR column).
 */
public class VarCharDataConstraint extends TextLengthDataConstraint<Object> {

	private static final long serialVersionUID = 1L;

	private final boolean fillWithBlanks;

	public VarCharDataConstraint(int length, boolean fillWithBlanks) {
		super(length);
		this.fillWithBlanks = fillWithBlanks;
	}

	/** Whether shorter texts are filled up with blanks. */
	public boolean shouldFillWithBlanks() {
		return fillWithBlanks;
	}

	@Override
	protected String adjust(String s) {
		String cut = super.adjust(s);
		if (fillWithBlanks && cut.length() < getLength()) {
			return cut + " ".repeat(getLength() - cut.length());
		}
		return cut;
	}

	@Override
	protected Object[] parameters() {
		return new Object[] { getLength(), fillWithBlanks };
	}
}
