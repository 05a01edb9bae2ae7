package ln.base_data.num;

import java.math.BigDecimal;

/** Stands in for the framework type {@code ln.base_data.num.URIPort}: the port of a URI, 0 to 65535. */
public class URIPort extends IntData<URIPort> {

	private static final long serialVersionUID = 1L;

	public static final URIPort NIL = new URIPort(null);

	public static final NumericDataType<URIPort> TYPE = new NumericDataType<>(132, "URIPort", "Port", URIPort.class,
			() -> NIL, URIPort::fromBigDecimal);

	private URIPort(Long value) {
		super(value);
	}

	/**
	 * The port.
	 *
	 * @throws ln.base_data.InvalidDataException if it is not 0 to 65535
	 */
	public static URIPort valueOf(int port) {
		return new URIPort(toLong(BigDecimal.valueOf(port), 0, 65535, "URIPort"));
	}

	private static URIPort fromBigDecimal(BigDecimal d) {
		return d == null ? NIL : new URIPort(toLong(d, 0, 65535, "URIPort"));
	}

	@Override
	protected URIPort fromDecimal(BigDecimal d) {
		return fromBigDecimal(d);
	}

	@Override
	public NumericDataType<URIPort> getDataType() {
		return TYPE;
	}
}
