package ln.xml;

/** Stands in for the framework type {@code ln.xml.LNElement}. */
public class LNElement {
}
