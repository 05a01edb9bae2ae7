package ln.base_data;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the framework type {@code ln.base_data.LegacyClassMapper}: renames framework classes that compiled user
 * code refers to, when it is brought to a newer target version. The table holds the renames the project itself knows
 * (the move of the time types into {@code ln.base_data.time.point/period/financial/interval} with version 18.01, as in
 * the script import converter of that version); names without an entry stay as they are.
 */
public final class LegacyClassMapper {

	private static final Map<TargetVersion, Map<String, String>> CLASSES = new HashMap<>();

	static {
		Map<String, String> v1801 = new HashMap<>();
		v1801.put("ln.base_data.time.PostingPeriod", "ln.base_data.time.financial.PostingPeriod");
		v1801.put("ln.base_data.time.Date", "ln.base_data.time.point.Date");
		v1801.put("ln.base_data.time.DateRange", "ln.base_data.time.interval.DateInterval");
		v1801.put("ln.base_data.time.DateTime", "ln.base_data.time.point.DateTime");
		v1801.put("ln.base_data.time.TimeOfDay", "ln.base_data.time.point.TimeOfDay");
		v1801.put("ln.base_data.time.TimeOfDayMS", "ln.base_data.time.point.TimeOfDayMS");
		v1801.put("ln.base_data.time.UTC", "ln.base_data.time.point.UTC");
		v1801.put("ln.base_data.time.UTC_MS", "ln.base_data.time.point.UTC");
		v1801.put("ln.base_data.time.Time", "ln.base_data.time.period.Time");
		v1801.put("ln.base_data.time.TimeMS", "ln.base_data.time.period.TimeMS");
		CLASSES.put(TargetVersion.V1801, v1801);
	}

	private LegacyClassMapper() {
	}

	/**
	 * The current name of a class for the target version.
	 *
	 * @param name      the class name, its parts separated by {@code separator}
	 * @param separator '.' for binary names, '/' for internal (byte code) names
	 */
	public static String mapLegacyClassName(TargetVersion version, String name, char separator) {
		if (name == null) {
			return null;
		}
		String dotted = name.replace(separator, '.');
		String mapped = CLASSES.getOrDefault(version, Map.of()).get(dotted);
		return mapped == null ? name : mapped.replace('.', separator);
	}

	/** The method to call instead of {@code owner.name} (owner as internal name) for the target version. */
	public static Method mapLegacyMethodName(TargetVersion version, String owner, String name) {
		return new Method(mapLegacyClassName(version, owner, '/'), name);
	}

	/** Stands in for the framework type {@code ln.base_data.LegacyClassMapper.Method}: a mapped method reference. */
	public static final class Method {

		private final String owner;
		private final String name;

		Method(String owner, String name) {
			this.owner = owner;
			this.name = name;
		}

		/** The owner class (internal name). */
		public String getOwner() {
			return owner;
		}

		public String getName() {
			return name;
		}

		/** Whether the owner is an interface, given whether the legacy owner was one (renames keep the kind). */
		public boolean getInterfRef(boolean legacyInterfRef) {
			return legacyInterfRef;
		}
	}

	/** Stands in for the framework type {@code ln.base_data.LegacyClassMapper.TargetVersion}: the target versions. */
	public enum TargetVersion {
		V112, V1801, V1811;
	}
}
