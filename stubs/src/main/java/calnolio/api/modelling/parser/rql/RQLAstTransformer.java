package calnolio.api.modelling.parser.rql;

/** Stands in for the framework type {@code calnolio.api.modelling.parser.rql.RQLAstTransformer}. */
public class RQLAstTransformer {

	/** Stands in for the framework type {@code calnolio.api.modelling.parser.rql.RQLAstTransformer.ColumnResult}. */
	public static class ColumnResult {
	}
}
