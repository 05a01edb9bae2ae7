package ln.xml;

/** Stands in for the framework type {@code ln.xml.XMLReader}. */
public class XMLReader {
}
