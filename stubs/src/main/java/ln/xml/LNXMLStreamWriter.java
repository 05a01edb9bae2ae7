package ln.xml;

/** Stands in for the framework type {@code ln.xml.LNXMLStreamWriter}. */
public class LNXMLStreamWriter {

	/** Stands in for the framework type {@code ln.xml.LNXMLStreamWriter.RowSeparator}: the line ends of written XML. */
	public enum RowSeparator {
		CR_LF, CR, LF
	}
}
