package com.calnolio.common.ide.nodes.valuesource;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.valuesource.fi.FIValueKey;
import com.calnolio.lisa.panelwidgets.PanelModel;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Changes properties in either the node or (if it is assigned) the PanelModel. Can also change the PanelModel with no
 * node assigned.
 */
public final class IDEPropertyChanger {

  private final PanelModel panelModel;
  private final Mode mode;
  private final IDENode node;
  private final IDEContext context;
  private final FIValueSourceConfiguration configuration;

  @NotNull
  public static IDEPropertyChanger createForNode(@NotNull IDENode node, @NotNull IDEContext context, @NotNull
      FIValueSourceConfiguration configuration) {
    return new IDEPropertyChanger(Mode.NODE, node, context, null, configuration);
  }

  @NotNull
  public static IDEPropertyChanger createForPanelModel(@NotNull IDENode node, @NotNull IDEContext context, @NotNull
      PanelModel panelModel, @NotNull FIValueSourceConfiguration configuration) {
    return new IDEPropertyChanger(Mode.PANEL_MODEL, node, context, panelModel, configuration);
  }

  @NotNull
  public static IDEPropertyChanger createDeactivated() {
    // All references are null, so the getters for node, configuration and node resolver must not
    // be relied on for this instance.
    return new IDEPropertyChanger(Mode.NOTHING, null, null, null, null);
  }

  private IDEPropertyChanger(@NotNull Mode mode, IDENode node, IDEContext context, @Nullable PanelModel panelModel,
      FIValueSourceConfiguration configuration) {
    this.mode = mode;
    this.node = node;
    this.context = context;
    this.panelModel = panelModel;
    this.configuration = configuration;
  }

  /**
   * Sets property
   *
   * @param property
   *     The value source property
   * @param value
   *     The value that is to be set
   */
  public void set(@NotNull String property, @Nullable Object value) {
    // The key lookup may yield null for names that are not FI value keys, which only matters in
    // panel model mode.
    applyChange(property, FIValueKey.getFIValueKey(property), null, value);
  }

  /**
   * Set property based on predicate
   *
   * @param property
   *     The value source property
   * @param predicate
   *     The predicate
   * @param value
   *     The value
   */
  public void set(@NotNull String property, @NotNull Predicate<FIValueSourceConfiguration> predicate, @Nullable Object
      value) {
    applyChange(property, FIValueKey.getFIValueKey(property), predicate, value);
  }

  /**
   * Set property
   *
   * @param key
   *     The key of the property
   * @param value
   *     The value
   */
  public void set(@NotNull FIValueKey key, @Nullable Object value) {
    applyChange(key.getPropertyKey(), key, null, value);
  }

  /**
   * @param key
   *     The key of the property
   * @param predicate
   *     The predicate
   * @param value
   *     The value
   */
  public void set(@NotNull FIValueKey key, @NotNull Predicate<FIValueSourceConfiguration> predicate, @Nullable Object
      value) {
    applyChange(key.getPropertyKey(), key, predicate, value);
  }

  /**
   * @return The current value source configuration
   */
  @NotNull
  public FIValueSourceConfiguration getFiValueSourceConfiguration() {
    return configuration;
  }

  /**
   * @return The node from which this object was created.
   */
  @Nullable
  public IDENode getNode() {
    return node;
  }

  public NodeResolver getNodeResolver() {
    return context.getExternalAccessManager().getNodeResolver();
  }

  public PanelModel getPanelModel() {
    return panelModel;
  }

  @Override
  public String toString() {
    return "PropertyChanger has arrived. Mode is " + mode.name() + ". Prepare to paint.";
  }

  /**
   * Sets the value of the property directly in the working model or executes an undoable property change depending on
   * current mode
   *
   * @param propertyKey
   *     The key of the property
   * @param fiSourceKey
   *     The FI value source key
   * @param predicate
   *     The predicate to check before setting the value
   * @param value
   *     The value to be set
   */
  private void applyChange(@NotNull String propertyKey, @Nullable FIValueKey fiSourceKey,
      @Nullable Predicate<FIValueSourceConfiguration> predicate, @Nullable Object value) {
    // A deactivated changer ignores every change; the predicate is tested against the
    // configuration held by this changer, before the change.
    if (mode != Mode.NOTHING && (predicate == null || predicate.test(configuration))) {
      if (mode == Mode.NODE) {
        // In node mode the change becomes an undoable action that runs after the current action
        // completes, rather than being set immediately.
        context.getActionHandler().executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, node,
            propertyKey, value));
      } else if (mode == Mode.PANEL_MODEL) {
        // Panel model changes need a known FI value key; plain property names without one are
        // silently dropped in this mode.
        if (fiSourceKey != null) {
          fiSourceKey.setValue(value, this);
          if (panelModel != null) {
            panelModel.firePropertyChange(propertyKey);
          }
        }
      }
    }
  }

  private enum Mode {
    NODE, PANEL_MODEL, NOTHING
  }
}
