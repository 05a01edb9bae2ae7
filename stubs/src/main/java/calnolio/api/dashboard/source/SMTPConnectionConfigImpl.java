package calnolio.api.dashboard.source;

/** Stands in for the framework type {@code calnolio.api.dashboard.source.SMTPConnectionConfigImpl}. */
public class SMTPConnectionConfigImpl extends ln.source.api.SMTPConnectionConfig {
}
