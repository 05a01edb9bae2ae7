package ln.modeling.node;

import java.util.Map;

import ln.base_data.AbstractDataType;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.ParameterCategory;
import ln.base_data.num.Int32;
import ln.base_data.text.Text;
import ln.base_encode.DecodingException;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Stands in for the framework type {@code ln.modeling.node.NodeID}: identifies a node type by the service that defines it
 * and the number the service gives it. The encoded form is {@code <service>:<number>}.
 */
public final class NodeID extends Data<NodeID> {

	private static final long serialVersionUID = 1L;

	public static final NodeID NIL = new NodeID(null, 0);

	public static final DataType<NodeID> TYPE = new AbstractDataType<>(1000, "NodeID", "Knotentyp", ParameterCategory.OTHER,
			NodeID.class, () -> NIL, NodeID::decode);

	private final String serviceIdentifier;
	private final int serviceLocalID;

	private NodeID(String serviceIdentifier, int serviceLocalID) {
		this.serviceIdentifier = serviceIdentifier;
		this.serviceLocalID = serviceLocalID;
	}

	public static NodeID valueOf(String serviceIdentifier, int serviceLocalID) {
		if (serviceIdentifier == null) {
			throw new IllegalArgumentException("service identifier missing");
		}
		return new NodeID(serviceIdentifier, serviceLocalID);
	}

	private static NodeID decode(String encoded) {
		int colon = encoded.lastIndexOf(':');
		try {
			return valueOf(encoded.substring(0, colon), Integer.parseInt(encoded.substring(colon + 1)));
		} catch (RuntimeException e) {
			throw new DecodingException("no node ID: '" + encoded + "'", e);
		}
	}

	/** The number the service gives this node type. */
	public int getServiceLocalID() {
		return serviceLocalID;
	}

	/**
	 * Puts this ID into {@code properties} as the entries {@code <key>.serviceID} (text) and {@code <key>.localID}
	 * (number); the entry {@code <key>} itself is left to the number of a legacy file.
	 */
	public void fillPropertiesMap(Map<String, ? super Data<?>> properties, String key) {
		properties.put(key + ".serviceID", Text.valueOf(serviceIdentifier));
		properties.put(key + ".localID", Int32.valueOf(serviceLocalID));
	}

	/** An element {@code <name serviceID=".." localID=".."/>}, read back by {@link #initByLNElement}. */
	public LNElement createLNElement(String name) {
		LNElement element = new LNElement(name);
		element.setAttribute("serviceID", serviceIdentifier);
		element.setAttribute("localID", XMLUtil.toString(serviceLocalID));
		return element;
	}

	public static NodeID initByLNElement(LNElement element) {
		String service = XMLUtil.getStringOrNull(element, "serviceID");
		if (service == null) {
			throw new IllegalArgumentException("attribute 'serviceID' missing in <" + element.getName() + ">");
		}
		return valueOf(service, XMLUtil.getInteger(element, "localID"));
	}

	@Override
	protected Object value() {
		return serviceIdentifier == null ? null : serviceIdentifier + ":" + serviceLocalID;
	}

	@Override
	public DataType<?> getDataType() {
		return TYPE;
	}
}
