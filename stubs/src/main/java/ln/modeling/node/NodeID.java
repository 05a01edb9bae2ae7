package ln.modeling.node;

import java.util.Objects;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Stands in for the framework type {@code ln.modeling.node.NodeID}: identifies a node type by the service that defines it
 * and the number the service gives it. The encoded form is {@code <service>:<number>}.
 */
public class NodeID {

	private final String serviceIdentifier;
	private final int serviceLocalID;

	private NodeID(String serviceIdentifier, int serviceLocalID) {
		this.serviceIdentifier = serviceIdentifier;
		this.serviceLocalID = serviceLocalID;
	}

	public static NodeID valueOf(String serviceIdentifier, int serviceLocalID) {
		return new NodeID(Objects.requireNonNull(serviceIdentifier), serviceLocalID);
	}

	/** The number the service gives this node type. */
	public int getServiceLocalID() {
		return serviceLocalID;
	}

	public String encode() {
		return serviceIdentifier + ":" + serviceLocalID;
	}

	/** An element {@code <name serviceID=".." localID=".."/>}, read back by {@link #initByLNElement}. */
	public LNElement createLNElement(String name) {
		LNElement element = new LNElement(name);
		element.setAttribute("serviceID", serviceIdentifier);
		element.setAttribute("localID", XMLUtil.toString(serviceLocalID));
		return element;
	}

	public static NodeID initByLNElement(LNElement element) {
		String service = XMLUtil.getString(element, "serviceID");
		if (service == null) {
			throw new IllegalArgumentException("attribute 'serviceID' missing in <" + element.getName() + ">");
		}
		return valueOf(service, XMLUtil.getInteger(element, "localID"));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NodeID && ((NodeID) obj).serviceLocalID == serviceLocalID
				&& ((NodeID) obj).serviceIdentifier.equals(serviceIdentifier);
	}

	@Override
	public int hashCode() {
		return serviceIdentifier.hashCode() * 31 + serviceLocalID;
	}

	@Override
	public String toString() {
		return encode();
	}
}
