package calnolio.api.rest;

/** Stands in for the framework type {@code calnolio.api.rest.PersistentResource}. */
public class PersistentResource {
}
