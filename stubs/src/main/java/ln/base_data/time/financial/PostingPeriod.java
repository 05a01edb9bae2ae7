package ln.base_data.time.financial;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ln.base_data.AbstractDataType;
import ln.base_data.DataType;
import ln.base_data.InvalidDataException;
import ln.base_data.NaturalOrderedData;
import ln.base_data.ParameterCategory;

/**
 * Stands in for the framework type {@code ln.base_data.time.financial.PostingPeriod}: a posting period of a fiscal year
 * (period 1 to 12 and up to four closing periods, 13 to 16), written {@code yyyy/pp}.
 */
public final class PostingPeriod extends NaturalOrderedData<PostingPeriod> {

	private static final long serialVersionUID = 1L;

	private static final Pattern FORM = Pattern.compile("(\\d{1,4})/(\\d{1,2})");

	public static final PostingPeriod NIL = new PostingPeriod(0, 0);

	public static final DataType<PostingPeriod> TYPE = new AbstractDataType<>(531, "PostingPeriod", "Buchungsperiode",
			ParameterCategory.TIME, PostingPeriod.class, () -> NIL, PostingPeriod::parse);

	private final int year;
	private final int period;

	private PostingPeriod(int year, int period) {
		this.year = year;
		this.period = period;
	}

	/**
	 * The period of the fiscal year.
	 *
	 * @throws InvalidDataException if the period is not 1 to 16
	 */
	public static PostingPeriod valueOf(int year, int period) {
		if (period < 1 || period > 16) {
			throw new InvalidDataException("Ungültige Buchungsperiode: " + period);
		}
		return new PostingPeriod(year, period);
	}

	private static PostingPeriod parse(String s) {
		Matcher m = FORM.matcher(s.trim());
		if (!m.matches()) {
			throw new InvalidDataException("Ungültige Buchungsperiode: '" + s + "'");
		}
		return valueOf(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)));
	}

	public int getYear() {
		return year;
	}

	public int getPeriod() {
		return period;
	}

	@Override
	protected Object value() {
		return period == 0 ? null : year * 100 + period;
	}

	@Override
	public String encode() {
		return period == 0 ? "" : String.format("%04d/%02d", year, period);
	}

	@Override
	protected int compareValue(PostingPeriod other) {
		return Integer.compare(year * 100 + period, other.year * 100 + other.period);
	}

	@Override
	public DataType<PostingPeriod> getDataType() {
		return TYPE;
	}
}
