package calnolio.api.rest.exceptions;

/** Stands in for the framework type {@code calnolio.api.rest.exceptions.ResourceException}. */
public class ResourceException extends java.lang.RuntimeException {
}
