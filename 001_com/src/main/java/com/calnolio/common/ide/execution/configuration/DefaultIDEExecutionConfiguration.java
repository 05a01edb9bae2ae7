/*
 * Models a VM-type execution configuration: the main class to run, its VM options, compile and
 * write flags, settings for system variables, system tables and system modules, and the dialog
 * window layout. State moves between three forms. A persisted data map is read by the map
 * constructor and written by loadAdditionalProperties. A PanelModel used for editing is filled by
 * addAdditionalPropertiesToPanel and read back by readFromPanel or updateValues. The file header
 * is written through the dialog configuration. Node callbacks keep the main class reference
 * current, and a lazily built map from module alias to module ID is dropped whenever the module
 * list property changes.
 */
package com.calnolio.common.ide.execution.configuration;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.base.collection.map.ILinkedMapBuilder;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.execution.configuration.systemsetting.SystemModuleSetting;
import com.calnolio.common.ide.execution.configuration.systemsetting.SystemTableSetting;
import com.calnolio.common.ide.execution.configuration.systemsetting.SystemVariableSetting;
import com.calnolio.common.ide.io.IDEFileHeader;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.mainclasses.AbstractMainClass;
import com.calnolio.common.ide.nodes.mainclasses.IDEExecutable;
import com.calnolio.common.ide.nodes.mainclasses.IDEMainClass;
import com.calnolio.common.ide.nodes.mainclasses.IMDBModuleNodesHolderMainClass;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil;
import com.calnolio.lisa.panelwidgets.PanelModel;

import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.collection.ReadableRow;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.systemvariable.SystemTableType;
import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultIDEExecutionConfiguration extends TaskBasedIDEExecutionConfiguration {

  /**
   * Persisted keys for the main class node UUID and project UUID; loadAdditionalProperties writes
   * both with force, and the map constructor reads them back under the same names.
   */
  private static final Text mainClassNodeIdKey = Text.valueOf("propMainClass.nodeID");
  private static final Text mainClassProjectIdKey = Text.valueOf("propMainClass.projectID");

  /**
   * Stays Text.NIL until a panel or stored map supplies a value; getVMOptions returns its string
   * form.
   */
  private Text vmOption = Text.NIL;
  /** System variables defined in this list are used when executing the main class */
  private List<SystemVariableSetting> systemVariableSettings = new ArrayList<>();

  /**
   * When built by default or read from a map, this holds one entry per SystemTableType value.
   */
  private List<SystemTableSetting> systemTableSettings = new ArrayList<>();

  /**
   * Starts empty and gets no defaults in the name constructor; it is filled only from a persisted
   * map or from the panel.
   */
  private List<SystemModuleSetting> systemModuleSettings = new ArrayList<>();
  /**
   * Final and created in every constructor with the root or project node as owner; isValid depends
   * only on whether it is set.
   */
  private final NodeReference<IDEMainClass> mainClassReference;

  private DialogExecutionConfiguration dialogConfiguration;

  /**
   * Returned through isCompileBeforeRun; defaults to true unless a panel or map overrides it.
   */
  private Bool compileProjectAuto = Bool.TRUE;
  private Bool writeValuesAtEnd = Bool.FALSE;

  /** map from imdb module aliases to module IDs, computed lazily */
  private transient Map<Name, Int32> moduleMap;

  /**
   * Holds the node resolved just before kill(), so getMainClass can still return it while it keeps
   * a parent after the reference is killed.
   */
  private transient IDEMainClass killedMainClass;

  /**
   * The reference starts unset, so isValid is false until a node is assigned. Variables get one
   * default setting per RELEVANT_SYSTEM_VARIABLE_TYPES entry and tables get one per
   * SystemTableType.
   */
  public DefaultIDEExecutionConfiguration(IDERootNode rootNode, @NotNull Name name) {
    super(IDEExecutionConfigurationType.VM, name);
    mainClassReference = new NodeReference<>((AbstractIDENode) rootNode);
    dialogConfiguration = new DialogExecutionConfiguration();
    systemVariableSettings = defaultVariableSettings();
    systemTableSettings = defaultTableSettings();
  }

  /**
   * Delegates to the name constructor using the main class's name, then points the reference at
   * that class.
   */
  public DefaultIDEExecutionConfiguration(
      IDERootNode rootNode,
      NodeResolver nodeResolver,
      AbstractMainClass aMC) {
    this(rootNode, aMC.getName());
    mainClassReference.setNewNode(aMC, nodeResolver, this);
  }

  /**
   * All remaining state comes from the panel through readFromPanel; the dialog configuration and
   * every settings list are taken from the panel's values.
   */
  public DefaultIDEExecutionConfiguration(
      IDERootNode rootNode,
      NodeResolver nodeResolver,
      PanelModel panelModel,
      boolean newVersion) {
    super(IDEExecutionConfigurationType.VM, panelModel, newVersion);
    mainClassReference = new NodeReference<>((AbstractIDENode) rootNode);
    readFromPanel(panelModel, nodeResolver);
  }

  @Override
  public IDEExecutionConfiguration createCopy(
      IDERootNode rootNode,
      @NotNull NodeResolver nodeResolver,
      PanelModel panelModel,
      boolean newVersion) {
    return new DefaultIDEExecutionConfiguration(rootNode, nodeResolver, panelModel, newVersion);
  }

  /**
   * The main class is restored from the two stored UUIDs, copied into a String-keyed map under
   * their persisted names and resolved with the "propMainClass" prefix. Scalars fall back to field
   * defaults, while settings lists are appended to the empty lists from the field initializers.
   */
  public DefaultIDEExecutionConfiguration(
      ImportHandler importHandler,
      ProjectNode projectNode,
      ReadableDataMap<Text, Data> map) {
    super(IDEExecutionConfigurationType.VM, map);
    mainClassReference = new NodeReference<>((AbstractIDENode) projectNode);
    Map<String, Data> dashboardKeyMap = new HashMap<>();
    dashboardKeyMap.put(mainClassNodeIdKey.stringValue(), map.get(mainClassNodeIdKey));
    dashboardKeyMap.put(mainClassProjectIdKey.stringValue(), map.get(mainClassProjectIdKey));
    mainClassReference.initByUUID(importHandler, dashboardKeyMap, "propMainClass", this);
    // Missing keys keep the defaults.
    vmOption = Objects.requireNonNullElse(map.getIfPresent(Text.valueOf("propVmOption")), vmOption);
    compileProjectAuto = Objects.requireNonNullElse(map.getIfPresent(Text.valueOf("propCompileProjectAuto")), compileProjectAuto);
    writeValuesAtEnd = Objects.requireNonNullElse(map.getIfPresent(Text.valueOf("propWriteValuesAtEnd")), writeValuesAtEnd);
    // Reads the ten dialog keys that writeToBuilder produced in loadAdditionalProperties.
    dialogConfiguration = new DialogExecutionConfiguration(map);

    // Runs last, so the module, variable and table lists (still empty from their initializers)
    // receive exactly one pass of entries.
    readFromMap(importHandler, map);
  }

  /**
   * Builds the map on the first call and reuses it until nodeChanged clears it; the result is
   * empty when the main class is not an IMDB module holder.
   */
  public Map<Name, Int32> getModuleMap(NodeResolver nodeResolver) {
    if (moduleMap == null) {
      loadModuleMap(nodeResolver);
    }
    return moduleMap;
  }

  /**
   * Fields are reread from the panel only when the superclass reports a change, so an unchanged
   * panel leaves this object as it is.
   */
  @Override
  public boolean commitChanges(PanelModel panelModel, IDEContext context) {
    boolean changed = super.commitChanges(panelModel, context);
    if (changed) {
      readFromPanel(panelModel, context.getExternalAccessManager().getNodeResolver());
    }
    return changed;
  }

  @Override
  public UUID getID() {
    return id;
  }

  @Override
  public IDEExecutionConfigurationType getType() {
    return IDEExecutionConfigurationType.VM;
  }

  public List<SystemVariableSetting> getSystemVariableSettings() {
    return systemVariableSettings;
  }

  public List<SystemTableSetting> getSystemTableSettings() {
    return systemTableSettings;
  }

  public List<SystemModuleSetting> getSystemModuleSettings() {
    return systemModuleSettings;
  }

  @Override
  public void fillFileHeaderData(IDEFileHeader header) {
    dialogConfiguration.writeToHeader(header);
  }

  @Nullable
  public IDEMainClass getMainClass(NodeResolver nodeResolver) {
    // A set reference is resolved normally. Otherwise the class remembered by kill() is returned,
    // but only while it still has a parent; in every other case the result is null.
    if (mainClassReference.isSet()) {
      return mainClassReference.getNode(nodeResolver);
    } else if (killedMainClass != null && killedMainClass.getParent() != null) {
      return killedMainClass;
    }
    return null;
  }

  @Override
  @Nullable
  public IDEExecutable getExecutable(NodeResolver nodeResolver) {
    return getMainClass(nodeResolver);
  }

  /**
   * Returns possible VM Options.
   */
  @Override
  @NotNull
  public String getVMOptions() {
    return vmOption.stringValue();
  }

  @Override
  public boolean isValid() {
    return mainClassReference.isSet();
  }

  @Override
  @NotNull
  public Symbol getSymbol() {
    // An invalid configuration, meaning no main class is set, shows the config symbol layered with
    // a small error symbol.
    return (isValid()) ?
        Symbol.WORKSPACECONFIG_16 :
        Symbol.createCascadingSymbol(Symbol.WORKSPACECONFIG_16, Symbol.SMALL_ERROR_16);
  }

  @Override
  public boolean isCompileBeforeRun() {
    return compileProjectAuto.booleanValue();
  }

  @Override
  public void kill(NodeResolver nodeResolver) {
    // The node is captured before the reference is killed so that getMainClass can fall back to it
    // afterwards.
    killedMainClass = mainClassReference.getNode(nodeResolver);
    mainClassReference.kill(nodeResolver);
  }

  @Override
  public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
    mainClassReference.clear(context.getExternalAccessManager().getNodeResolver());
  }

  @Override
  public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
    // Only key changes for the node this reference points at are applied; all others are ignored.
    if (mainClassReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
      mainClassReference
          .updateNodeKey(context.getExternalAccessManager().getNodeResolver(), keyChangeContext);
    }
  }

  @Override
  public void nodeChanged(IDEContext context, @NotNull IDENode iNode,
      PropertyChangeEvent propertyChangeEvent) {
    // Clears the cache so the next getModuleMap rebuilds it; other property changes keep the
    // cached map.
    if ("propertyIMDBModuleList".equals(propertyChangeEvent.getPropertyName())) {
      moduleMap = null;
    }
  }

  @Override
  public NodeClassSet getSupportedNodeClasses() {
    return NodeClassSet.of(IDEMainClass.class);
  }

  /**
   * This variant forwards the key change to every module setting and leaves the main class
   * reference alone.
   */
  @Override
  public void nodeKeyChanged(IDENodeKeyChangeContext keyChangeContext) {
    systemModuleSettings.forEach(s -> s.nodeKeyChanged(keyChangeContext));
  }

  /**
   * Variable and table settings go through createCopy on their way to the panel. Module settings
   * whose module no longer resolves are filtered out, so committing the panel back drops them,
   * because readFromPanel replaces the whole list with the panel's.
   */
  @Override
  protected void addAdditionalPropertiesToPanel(
      PanelModel panelModel,
      NodeResolver nodeResolver) {
    panelModel.set("propMainClass", mainClassReference.getNode(nodeResolver));
    panelModel.set("propVmOption", vmOption);
    panelModel.set("propCompileProjectAuto", compileProjectAuto);
    panelModel.set("propWriteValuesAtEnd", writeValuesAtEnd);
    panelModel.set("systemVariableSettings", systemVariableSettings.stream().map(SystemVariableSetting::createCopy)
        .collect(Collectors.<SystemVariableSetting>toList()));
    panelModel.set("systemTableSettings", systemTableSettings.stream().map(SystemTableSetting::createCopy)
        .collect(Collectors.<SystemTableSetting>toList()));
    panelModel.set("systemModuleSettings", systemModuleSettings.stream().filter(s -> s.getModule(nodeResolver) != null)
        .map(SystemModuleSetting::createCopy).collect(Collectors.<SystemModuleSetting>toList()));
    dialogConfiguration.writeToPanel(panelModel);
  }

  @Override
  protected void loadAdditionalProperties(ILinkedMapBuilder<Text, Data> map) {
    // Scalars use inject while the main class UUIDs use force, then the settings lists and the
    // dialog keys are appended.
    map.inject(Text.valueOf("propVmOption"), vmOption).inject(Text.valueOf("propCompileProjectAuto"), compileProjectAuto)
        .inject(Text.valueOf("propWriteValuesAtEnd"), writeValuesAtEnd);
    // The node UUID and module UUID from this key become the nodeID and projectID entries that the
    // map constructor reads back.
    DashboardDataKey dataKey = mainClassReference.createDashboardDataKey();
    map.force(mainClassNodeIdKey, dataKey.getNodeUUID());
    map.force(mainClassProjectIdKey, dataKey.getModuleUUID());
    writeSystemVariableSettings(map);
    writeSystemTableSettings(map);
    writeSystemModuleSettings(map);
    dialogConfiguration.writeToBuilder(map);
  }

  /**
   * Records the window bounds only for coordinates the dialog configuration flags as defined.
   */
  public void updateLocationAndSize(Rectangle windowRectangle) {
    dialogConfiguration.updateFromRectangle(windowRectangle);
  }

  /**
   * Replaces the three settings lists with the panel's objects after the superclass update. Unlike
   * readFromPanel, it leaves the main class, scalars and dialog configuration untouched.
   */
  @Override
  void updateValues(PanelModel panelModel) {
    super.updateValues(panelModel);
    this.systemVariableSettings = (List<SystemVariableSetting>) panelModel.getValue("systemVariableSettings");
    this.systemTableSettings = (List<SystemTableSetting>) panelModel.getValue("systemTableSettings");
    this.systemModuleSettings = (List<SystemModuleSetting>) panelModel.getValue("systemModuleSettings");
  }

  private static List<SystemTableSetting> defaultTableSettings() {
    List<SystemTableSetting> result = new ArrayList<>();
    // Adds one setting per enum value, in declaration order.
    for (SystemTableType type : SystemTableType.values()) {
      result.add(new SystemTableSetting(type));
    }
    return result;
  }

  private static List<SystemVariableSetting> defaultVariableSettings() {
    List<SystemVariableSetting> result = new ArrayList<>();
    // Adds one setting per entry of RELEVANT_SYSTEM_VARIABLE_TYPES, in that order.
    for (SystemVariableType relevantSystemVariableType : RELEVANT_SYSTEM_VARIABLE_TYPES) {
      result.add(new SystemVariableSetting(relevantSystemVariableType));
    }
    return result;
  }

  /**
   * For each relevant type, looks up a stored value under the enum name. For example, a stored map
   * holding only one type's key yields that setting with its value and defaults for all the rest.
   * A missing settings map gives all defaults, and stored keys for types outside the list are
   * ignored. Entries are appended, not replaced.
   */
  private void readSystemVariableSettings(ReadableDataMap<Text, Data> map) {
    ReadableDataMap<Text, Data> settings = map
        .getIfPresent(Text.valueOf("systemVariableSettings"));
    for (SystemVariableType sysVarType : RELEVANT_SYSTEM_VARIABLE_TYPES) {
      Data value = (settings == null) ? null : settings.getIfPresent(Text.valueOf(sysVarType.name()));
      if (value != null) {
        this.systemVariableSettings.add(new SystemVariableSetting(sysVarType, value));
      } else {
        this.systemVariableSettings.add(new SystemVariableSetting(sysVarType));
      }
    }
  }

  /**
   * Works like readSystemVariableSettings, except each stored value is cast to a list of rows; a
   * type with no stored list gets a default setting.
   */
  @SuppressWarnings("unchecked")
  private void readSystemTableSettings(ReadableDataMap<Text, Data> map) {
    ReadableDataMap<Text, Data> settings = map
        .getIfPresent(Text.valueOf("systemTableSettings"));
    for (SystemTableType tableType : SystemTableType.values()) {
      ReadableDataList<ReadableRow> value = (ReadableDataList<ReadableRow>) ((settings == null) ?
          null :
          settings.getIfPresent(Text.valueOf(tableType.name())));
      if (value != null) {
        this.systemTableSettings.add(new SystemTableSetting(tableType, value));
      } else {
        this.systemTableSettings.add(new SystemTableSetting(tableType));
      }
    }
  }

  /**
   * Only settings reporting isSet are written, keyed by enum name, so unset ones are omitted and
   * come back as defaults on read. Collectors.toMap throws IllegalStateException if two set
   * settings share a type.
   */
  private void writeSystemVariableSettings(ILinkedMapBuilder<Text, Data> map) {
    Map<String, Data> settings = systemVariableSettings.stream()
        .filter(SystemVariableSetting::isSet)
        .collect(
            Collectors.toMap(
                s -> s.getType().name(),
                SystemVariableSetting::getValue));
    map.inject(Text.valueOf("systemVariableSettings"), PropertyMapDataUtil.wrapPropertyMap(settings));
  }

  /**
   * Each set table setting's rows are converted with InputDataRow::toReadableRow and wrapped into
   * a ReadableDataList under the type name; duplicate types throw as in the variable case.
   */
  private void writeSystemTableSettings(ILinkedMapBuilder<Text, Data> map) {
    Map<String, ReadableDataList> settings = systemTableSettings.stream()
        .filter(SystemTableSetting::isSet)
        .collect(
            Collectors.toMap(
                s -> s.getType().name(),
                s -> s.getValue().stream().map(InputDataRow::toReadableRow).collect(Collectors.collectingAndThen(Collectors.toList(), rows -> {
                  return ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(rows)));
                }))));
    map.inject(Text.valueOf("systemTableSettings"), PropertyMapDataUtil.wrapPropertyMap(settings));
  }

  /**
   * Every module setting is written, with no filtering, as its persistent representation in list
   * order; readSystemModuleSettings restores them in that same order.
   */
  private void writeSystemModuleSettings(ILinkedMapBuilder<Text, Data> map) {
    ReadableDataList settings = systemModuleSettings.stream()
        .map(SystemModuleSetting::getPersistentRepresentation)
        .collect(
            Collectors.collectingAndThen(
                Collectors.toList(),
                maps -> ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(maps)))));

    map.inject(Text.valueOf("systemModuleSettings"), settings);
  }

  private void readFromMap(ImportHandler importHandler, ReadableDataMap<Text, Data> map) {
    readSystemModuleSettings(importHandler, map);
    readSystemVariableSettings(map);
    readSystemTableSettings(map);
  }

  /**
   * A missing or empty list leaves module settings as they are. Each entry is built with the
   * reference's owner node so the setting can resolve its module.
   */
  private void readSystemModuleSettings(ImportHandler importHandler, ReadableDataMap<Text, Data> map) {
    ReadableDataList<ReadableDataMap<Text, Data>> settingList = (ReadableDataList<ReadableDataMap<Text, Data>>) map.getIfPresent(
        Text.valueOf("systemModuleSettings"));
    if ((settingList == null) || settingList.isEmpty()) {
      return;
    }
    for (ReadableDataMap<Text, Data> entryMap : settingList) {
      systemModuleSettings.add(new SystemModuleSetting(importHandler, mainClassReference.getOwner(), entryMap));
    }
  }

  /**
   * Treats the panel as the full source: the main class, scalars and all three lists are replaced
   * by the panel's values, not merged, and the dialog configuration is rebuilt from the panel.
   */
  private void readFromPanel(PanelModel panelModel, NodeResolver nodeResolver) {
    super.updateValues(panelModel);
    mainClassReference.setNewNode((IDEMainClass) panelModel.get("propMainClass"), nodeResolver, this);
    vmOption = panelModel.getValue("propVmOption");
    compileProjectAuto = panelModel.getValue("propCompileProjectAuto");
    writeValuesAtEnd = panelModel.getValue("propWriteValuesAtEnd");
    systemModuleSettings = (List<SystemModuleSetting>) panelModel.getValue("systemModuleSettings");
    systemVariableSettings = (List<SystemVariableSetting>) panelModel.getValue("systemVariableSettings");
    systemTableSettings = (List<SystemTableSetting>) panelModel.getValue("systemTableSettings");
    dialogConfiguration = new DialogExecutionConfiguration(panelModel);
  }

  /**
   * For an IMDB holder main class, keeps module settings whose key the class contains and whose
   * module resolves, mapping alias to IMDB module ID; a repeated alias keeps the last one put. A
   * non-holder or unresolved main class gets Collections.emptyMap, which rejects modification.
   */
  private void loadModuleMap(NodeResolver nodeResolver) {
    IDEMainClass mainClass = mainClassReference.getNode(nodeResolver);
    if (mainClass instanceof IMDBModuleNodesHolderMainClass) {
      moduleMap = new HashMap<>();
      systemModuleSettings.stream()
          .filter(
              m -> ((IMDBModuleNodesHolderMainClass) mainClass).containsResourceModule(m.getModuleKey()))
          .filter(sms -> sms.getModule(nodeResolver) != null)
          .forEach(m -> moduleMap.put(m.getModule(nodeResolver).getAlias(), m.getImdbModuleID()));
    } else {
      moduleMap = Collections.emptyMap();
    }
  }
}
