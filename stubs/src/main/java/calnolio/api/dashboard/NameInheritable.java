package calnolio.api.dashboard;

/** Stands in for the framework type {@code calnolio.api.dashboard.NameInheritable}: an element whose children may take over its name as their text. */
public interface NameInheritable {
}
