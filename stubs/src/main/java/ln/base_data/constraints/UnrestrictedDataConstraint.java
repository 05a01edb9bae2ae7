package ln.base_data.constraints;

/** Stands in for the framework type {@code ln.base_data.constraints.UnrestrictedDataConstraint}: no restriction. */
public final class UnrestrictedDataConstraint extends DataConstraint<Object> {

	private static final long serialVersionUID = 1L;

	static final UnrestrictedDataConstraint INSTANCE = new UnrestrictedDataConstraint();

	private UnrestrictedDataConstraint() {
	}

	@Override
	public Object accept(Object value) {
		return value;
	}

	@Override
	protected Object[] parameters() {
		return new Object[0];
	}

	private Object readResolve() {
		return INSTANCE;
	}
}
