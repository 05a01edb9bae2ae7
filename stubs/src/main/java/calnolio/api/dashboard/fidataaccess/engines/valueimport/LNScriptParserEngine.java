package calnolio.api.dashboard.fidataaccess.engines.valueimport;

/** Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.engines.valueimport.LNScriptParserEngine}. */
public class LNScriptParserEngine {
}
