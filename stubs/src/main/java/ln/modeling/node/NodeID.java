package ln.modeling.node;

/** Stands in for the framework type {@code ln.modeling.node.NodeID}. */
public class NodeID {
}
