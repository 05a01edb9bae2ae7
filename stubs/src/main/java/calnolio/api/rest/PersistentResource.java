package calnolio.api.rest;

/** Stands in for the framework type {@code calnolio.api.rest.PersistentResource}: a resource whose objects are kept persistently by the runtime; its class locates the runtime library. */
public interface PersistentResource {
}
