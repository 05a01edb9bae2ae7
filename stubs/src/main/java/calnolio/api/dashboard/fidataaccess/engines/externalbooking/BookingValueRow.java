package calnolio.api.dashboard.fidataaccess.engines.externalbooking;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.externalbooking.BookingValueRow}. */
public class BookingValueRow {
}
