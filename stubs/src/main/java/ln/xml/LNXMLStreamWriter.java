package ln.xml;

/** Stands in for the framework type {@code ln.xml.LNXMLStreamWriter}. */
public class LNXMLStreamWriter {

	/** Stands in for the framework type {@code ln.xml.LNXMLStreamWriter.RowSeparator}. */
	public static class RowSeparator {
	}
}
