package ln.xml;

/** Stands in for the framework type {@code ln.xml.XMLCollectionSupport}. */
public class XMLCollectionSupport {
}
