package calnolio.api.dashboard.fidataaccess.engines.externalbooking;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingBuilderColumnUtil}. */
public class BookingBuilderColumnUtil {

	/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingBuilderColumnUtil.Column}. */
	public static class Column {
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingBuilderColumnUtil.DayColumn}. */
	public static class DayColumn extends calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingBuilderColumnUtil.Column {
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingBuilderColumnUtil.NumberValueColumn}. */
	public static class NumberValueColumn extends calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingBuilderColumnUtil.Column {
	}

	/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingBuilderColumnUtil.StringColumn}. */
	public static class StringColumn extends calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingBuilderColumnUtil.Column {
	}
}
