package com.calnolio.common.ide.execution.configuration;

import com.calnolio.base.collection.map.ILinkedMapBuilder;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.lisa.panelwidgets.MapPanelModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.LNOptionPane;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract implementation for {@link IDEExecutionConfiguration IDEExecutionConfigurations}
 * that provides implementations for {@link #getName() getName()} and {@link #getID() getID()}.
 */
public abstract class AbstractIDEExecutionConfiguration
    implements IDEExecutionConfiguration
{

  /**
   * Fixed for the lifetime of the instance; it is written as the "propType" entry into both the
   * panel model and the persisted map.
   */
  private final IDEExecutionConfigurationType type;
  private Name name = Name.NIL;
  protected final UUID id;


  /**
   * Creates a new {@code AbstractIDEExecutionConfiguration} with the given type and a randomly generated id.
   * The name is the {@code NIL} value by default.
   *
   * @param type the type of this execution configuration
   */
  public AbstractIDEExecutionConfiguration(IDEExecutionConfigurationType type) {
    this.type = type;
    // Each new configuration gets a fresh random id, so two configurations created with the same
    // type and name still differ by id.
    this.id = generateId();
  }

  /**
   * Creates a new {@code AbstractIDEExecutionConfiguration} with the given type and a randomly generated id.
   * The given name is used.
   *
   * @param type the type of this execution configuration
   * @param name the name for this execution configuration
   */
  public AbstractIDEExecutionConfiguration(IDEExecutionConfigurationType type, Name name) {
    this(type);
    this.name = name;
  }

  /**
   * Creates a new {@code AbstractIDEExecutionConfiguration} from the given {@link PanelModel}
   * with the given type.
   * The name and the id are taken from the model; a random id is generated if the model has none.
   *
   * @param type the type of this execution configuration
   * @param model the model from which the name and id are taken
   * @param regenerateNodeIDs if {@code true} the id will be generated automatically, else the id of the model will
   *                          be used
   */
  public AbstractIDEExecutionConfiguration(IDEExecutionConfigurationType type, PanelModel model, boolean regenerateNodeIDs)
  {
    this.type = type;
    // No null check here, unlike the data-map constructor, so a model without "propName" leaves
    // the name null rather than NIL.
    this.name = (Name) model.getValue("propName");
    UUID nodeID = (UUID) model.getValue("propID");
    // A new id is drawn when regeneration is requested or the model carries no id; a NIL id in the
    // model is kept as it is.
    this.id = regenerateNodeIDs || nodeID == null ? generateId() : nodeID;
  }

  /**
   * Creates a new {@code AbstractIDEExecutionConfiguration} from the given persisted data map
   * with the given type.
   * The name and the id are taken from the persisted data map; a random id is generated if the map has none.
   *
   * @param type the type of this execution configuration
   * @param data the map from which the name and id are taken
   */
  public AbstractIDEExecutionConfiguration(IDEExecutionConfigurationType type, ReadableDataMap<Text, Data> data) {
    this.type = type;
    // A missing "propName" falls back to NIL so that getName never returns null for persisted
    // data.
    this.name = data.get(Text.valueOf("propName")) != null ? (Name) data.get(Text.valueOf("propName"))
        : Name.NIL;
    UUID nodeID = (UUID) data.getIfPresent(Text.valueOf("propID"));
    // Both a missing and a NIL id lead to a fresh id, so a loaded configuration always has a
    // non-NIL id.
    this.id = (nodeID == null || nodeID.isNIL() ? generateId() : nodeID);
  }

  @Override
  @NotNull
  public final PanelModel createPanelModel(@NotNull NodeResolver nodeResolver) {
    PanelModel model = new MapPanelModel();
    model.set("propType", type);
    model.set("propName", name);
    model.set("propID", id);
    // The base keys are set first, so a subclass writing the same key here overrides them.
    addAdditionalPropertiesToPanel(model, nodeResolver);
    return model;
  }

  @Override
  public ReadableDataMap<Text, Data> loadPropertyMap() {
    ILinkedMapBuilder<Text, Data> map = ILinkedMapBuilder.of();
    // The type is stored by its enum name as text, not as the type object the panel model gets.
    map.inject(Text.valueOf("propType"), Text.valueOf(type.name()));
    map.inject(Text.valueOf("propName"), name);
    map.inject(Text.valueOf("propID"), id);
    loadAdditionalProperties(map);
    return ReadableDataMap.valueOf(map.build());
  }

  @Override
  public Name getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = Name.valueOf(name);
  }

  @Override
  public UUID getID()
  {
    return id;
  }

  @Override
  public boolean commitChanges(PanelModel model, IDEContext context) {
    Name name = (Name) model.getValue("propName");
    // A NIL name is rejected with a message and leaves the stored name unchanged; subclasses rely
    // on the false result to skip their own update.
    if (name.isNIL()) {
      LNOptionPane.showErrorMessage(context.getXWindow(), TextBlock.safeValueOf(getType().toString()),
          UIText.DE("Bitte geben Sie einen Namen an!"));
      return false;
    }
    this.name = name;
    return true;
  }

  void updateValues(PanelModel model) {
    this.name = (Name) model.getValue("propName");
  }

  /**
   * This method may be overridden in subclasses to load the execution configurations properties that aren't
   * defined until there
   */
  protected void loadAdditionalProperties(ILinkedMapBuilder<Text, Data> mapBuilder) {

  }

  /**
   * This method may be overridden in subclasses to add the execution configurations properties that aren't
   * defined until there
   */
  protected void addAdditionalPropertiesToPanel(PanelModel model, NodeResolver nodeResolver) {

  }

  @NotNull
  private UUID generateId()
  {
    // Bridges the JDK random UUID to the data-layer UUID through its string form.
    return UUID.fromString(java.util.UUID.randomUUID().toString());
  }
}
