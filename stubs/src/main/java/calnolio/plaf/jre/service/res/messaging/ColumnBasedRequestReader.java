package calnolio.plaf.jre.service.res.messaging;

/** Stands in for the framework type {@code calnolio.plaf.jre.service.res.messaging.ColumnBasedRequestReader}. */
public class ColumnBasedRequestReader {
}
