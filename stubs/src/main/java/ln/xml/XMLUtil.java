package ln.xml;

/** Stands in for the framework type {@code ln.xml.XMLUtil}. */
public class XMLUtil {
}
