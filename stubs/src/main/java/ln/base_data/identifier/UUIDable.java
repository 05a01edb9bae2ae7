package ln.base_data.identifier;

import ln.base_data.other.UUID;

/** Stands in for the framework type {@code ln.base_data.identifier.UUIDable}: something identified by a UUID. */
public interface UUIDable {

	/** The identifying UUID. */
	UUID getUUID();
}
