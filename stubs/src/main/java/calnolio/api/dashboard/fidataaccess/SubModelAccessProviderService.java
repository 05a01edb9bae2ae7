package calnolio.api.dashboard.fidataaccess;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.SubModelAccessProviderService}: the
 * accesses to parts of the FI data model (instance documents ...) by key. Without the FI data model server none are
 * registered.
 */
public final class SubModelAccessProviderService {
	/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.SubModelAccessProviderService.FIDataSubModelAccess}: the access to a part of the model. */
	public interface FIDataSubModelAccess {
	}

	private static final Map<String, FIDataSubModelAccess> ACCESSES = new ConcurrentHashMap<>();

	private SubModelAccessProviderService() {
	}

	/** Registers the access under the key. */
	public static void register(String key, FIDataSubModelAccess access) {
		ACCESSES.put(key, access);
	}

	/** The access under the key; {@code null} for none. */
	public static FIDataSubModelAccess get(String key) {
		return ACCESSES.get(key);
	}
}
