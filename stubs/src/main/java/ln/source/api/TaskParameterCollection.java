package ln.source.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ln.base_data.text.Name;

/** Stands in for the framework type {@code ln.source.api.TaskParameterCollection}: the parameters handed to or returned from a task, by name. */
public final class TaskParameterCollection {
	private final Map<Name, Object> values = new LinkedHashMap<>();

	private TaskParameterCollection() {
	}

	public static TaskParameterCollection createParameter() {
		return new TaskParameterCollection();
	}

	/** Adds (or replaces) a parameter; returns this collection. */
	public TaskParameterCollection parameter(Name name, Object value) {
		values.put(name, value);
		return this;
	}

	/** The parameter's value; {@code null} when it isn't set. */
	public Object getValue(Name name) {
		return values.get(name);
	}

	public Set<Name> getAllParameterNames() {
		return values.keySet();
	}
}
