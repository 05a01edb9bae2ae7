package ln.base_data;

/** Stands in for the framework type {@code ln.base_data.LegacyClassMapper}. */
public class LegacyClassMapper {

	/** Stands in for the framework type {@code ln.base_data.LegacyClassMapper.Method}. */
	public static class Method {
	}

	/** Stands in for the framework type {@code ln.base_data.LegacyClassMapper.TargetVersion}. */
	public enum TargetVersion {
		V112, V1801, V1811;
	}
}
