package calnolio.api.dashboard.data;

import java.util.Objects;

import ln.base_data.other.UUID;
import ln.base_data.text.Identifier;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.data.DashboardDataKey}: addresses a value of a
 * dashboard: the element (node) that holds it and the module that element belongs to.
 */
public abstract class DashboardDataKey {
	private static final String IDENTIFIER_PREFIX = "dk_";
	private static final String IDENTIFIER_SEPARATOR = "__";

	/** The module (import) the element belongs to; NIL for the own project. */
	public abstract UUID getModuleUUID();

	/** The element that holds the value. */
	public abstract UUID getNodeUUID();

	/** {@code true} when the key addresses no element. */
	public boolean isEmpty() {
		return getNodeUUID() == null || getNodeUUID().isNIL();
	}

	/** {@code true} for a key that addresses an element. */
	public static boolean isValid(DashboardDataKey key) {
		return key != null && !key.isEmpty();
	}

	/** The key written as an identifier, for example to name the visual that shows its value. */
	public static Identifier toIdentifier(DashboardDataKey key) {
		if (!isValid(key)) {
			return Identifier.NIL;
		}
		return Identifier.valueOf(IDENTIFIER_PREFIX + part(key.getModuleUUID()) + IDENTIFIER_SEPARATOR + part(key.getNodeUUID()));
	}

	/** The key an identifier made by {@link #toIdentifier} stands for; {@link SingleDimensionDashboardDataKey#EMPTY} for others. */
	public static DashboardDataKey toDashboardDataKey(Identifier identifier) {
		if (identifier == null || identifier.isNIL()) {
			return SingleDimensionDashboardDataKey.EMPTY;
		}
		String s = identifier.stringValue();
		int sep = s.indexOf(IDENTIFIER_SEPARATOR);
		if (!s.startsWith(IDENTIFIER_PREFIX) || sep < 0) {
			return SingleDimensionDashboardDataKey.EMPTY;
		}
		return new SingleDimensionDashboardDataKey(uuid(s.substring(IDENTIFIER_PREFIX.length(), sep)),
				uuid(s.substring(sep + IDENTIFIER_SEPARATOR.length())));
	}

	private static String part(UUID uuid) {
		return uuid == null || uuid.isNIL() ? "0" : uuid.stringValue().replace('-', '_');
	}

	private static UUID uuid(String part) {
		return "0".equals(part) ? UUID.NIL : UUID.fromString(part.replace('_', '-'));
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof DashboardDataKey k && Objects.equals(getModuleUUID(), k.getModuleUUID())
				&& Objects.equals(getNodeUUID(), k.getNodeUUID());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getModuleUUID(), getNodeUUID());
	}

	@Override
	public String toString() {
		return "DashboardDataKey[" + getModuleUUID() + "/" + getNodeUUID() + "]";
	}
}
