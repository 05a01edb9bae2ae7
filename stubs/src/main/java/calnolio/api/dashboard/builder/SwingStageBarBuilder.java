package calnolio.api.dashboard.builder;

/** Stands in for the framework type {@code calnolio.api.dashboard.builder.SwingStageBarBuilder}. */
public class SwingStageBarBuilder {
}
