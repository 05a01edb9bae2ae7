package calnolio.api.dashboard.fidataaccess.engines.externalbooking;

import ln.base_data.Data;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingBuilderColumnUtil}: the kinds of columns of booked rows. */
public final class BookingBuilderColumnUtil {
	private BookingBuilderColumnUtil() {
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingBuilderColumnUtil.Column}: a column of booked rows, by its display name. */
	public abstract static class Column {
		private final Data name;

		protected Column(Data name) {
			this.name = name;
		}

		public Data getName() {
			return name;
		}

		@Override
		public String toString() {
			return String.valueOf(name);
		}
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingBuilderColumnUtil.DayColumn}: a column of days. */
	public static class DayColumn extends Column {
		public DayColumn(Data name) {
			super(name);
		}
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingBuilderColumnUtil.NumberValueColumn}: a column of numbers (with their decimal places). */
	public static class NumberValueColumn extends Column {
		public NumberValueColumn(Data name) {
			super(name);
		}
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingBuilderColumnUtil.StringColumn}: a column of texts. */
	public static class StringColumn extends Column {
		private final byte textKind;

		/**
		 * @param textKind how the server keeps the texts (a code of the server)
		 */
		public StringColumn(Data name, byte textKind) {
			super(name);
			this.textKind = textKind;
		}
	}
}
