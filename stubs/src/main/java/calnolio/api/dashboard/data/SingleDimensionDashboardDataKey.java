package calnolio.api.dashboard.data;

import java.util.Objects;

import ln.base_data.other.UUID;

/** Stands in for the framework type {@code calnolio.api.dashboard.data.SingleDimensionDashboardDataKey}: a key of module and element UUID. */
public class SingleDimensionDashboardDataKey extends DashboardDataKey {
	/** The key that addresses nothing. */
	public static final SingleDimensionDashboardDataKey EMPTY = new SingleDimensionDashboardDataKey(UUID.NIL, UUID.NIL);

	private final UUID moduleUUID;
	private final UUID nodeUUID;

	public SingleDimensionDashboardDataKey(UUID moduleUUID, UUID nodeUUID) {
		this.moduleUUID = moduleUUID == null ? UUID.NIL : moduleUUID;
		this.nodeUUID = Objects.requireNonNull(nodeUUID);
	}

	@Override
	public UUID getModuleUUID() {
		return moduleUUID;
	}

	@Override
	public UUID getNodeUUID() {
		return nodeUUID;
	}
}
