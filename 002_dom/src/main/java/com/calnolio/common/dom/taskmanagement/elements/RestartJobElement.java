/*
 * Models a job step that restarts the server. Its options cover database reorganization, software
 * updates within or across release trains, non-LTS targets and the choice of update server. Each
 * option is read and written through a ValueOperation registered in the edit controller. Every
 * setter returns the property names it changed, including any options it changed in turn, so the
 * caller learns of dependent changes. The options are written to XML attributes and to the
 * execution parameter map. On load, the stored software version is compared with the running one
 * so the next-train flags are cleared once a major upgrade has happened. Validation rejects
 * startup or shutdown job maps, following jobs and a missing custom server name.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.spi.VersionService;
import com.calnolio.lisa.util.SoftwareVersion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.TextBlock;
import ln.base_util.StringUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class RestartJobElement extends AbstractJobElement {

  public static final String DATABASE_REORGANIZATION = "restartWithDatabaseReorganization";
  /**
   * The XML attribute for this field is "applyUpdates", not this value. The edit controller and
   * the execution parameters use this value.
   */
  public static final String SOFTWARE_UPDATE_WITHIN_RELEASE_TRAIN = "restartWithUpdate";
  public static final String SOFTWARE_UPDATE_TO_NEXT_RELEASE_TRAIN = "softwareUpdateToNextReleaseTrain";
  public static final String SOFTWARE_UPDATE_TO_NON_LTS = "softwareUpdateToNonLTS";
  /**
   * The XML attribute for this field is "useDefaultUpdateServer", not this value.
   */
  public static final String DEFAULT_UPDATE_SERVER_SELECTED = "defaultUpdateServerSelected";
  public static final String INDIVIDUAL_UPDATE_SERVER_NAME = "otherUpdateServerName";

  private static final Data typeName = UIText.DE("Server neu starten");

  static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(RestartJobElement.class,
                                                                             UIText.DE("Server neu starten"),
                                                                             TASK_ELEMENT_SYMBOL);

  @SuppressWarnings("FieldCanBeLocal")
  private final RestartEditController editController = new RestartEditController(this);

  private boolean databaseReorganization;
  private boolean softwareUpdateWithinReleaseTrain;
  private boolean updateToNextReleaseTrain;
  private boolean updateToNonLTS;
  private boolean useDefaultUpdateServer;
  private String otherUpdateServerName;
  /**
   * Holds the version from creation or the last load. refreshSoftwareVersion compares it with the
   * running version and then overwrites it.
   */
  private SoftwareVersion softwareVersion;

  /**
   * A new node starts with reorganization and in-train updates switched on, cross-train updates
   * off and the default update server selected.
   */
  public RestartJobElement() {
    databaseReorganization = true;
    softwareUpdateWithinReleaseTrain = true;
    updateToNextReleaseTrain = false;
    updateToNonLTS = false;
    useDefaultUpdateServer = true;
    softwareVersion = VersionService.getSoftwareVersion();
  }

  public RestartJobElement(DOMImportExportHandler importer, LNElement element) {
    super(importer, element);
    loadFields(element);
    // loadFields must run first, so the stored version exists before it is compared with the
    // running one.
    refreshSoftwareVersion();
  }

  @Override
  public Map<String, Object> getExecutionParameters() {
    Map<String, Object> params = new HashMap<>();
    params.put(DATABASE_REORGANIZATION, databaseReorganization);
    params.put(SOFTWARE_UPDATE_WITHIN_RELEASE_TRAIN, softwareUpdateWithinReleaseTrain);
    params.put(SOFTWARE_UPDATE_TO_NEXT_RELEASE_TRAIN, updateToNextReleaseTrain);
    params.put(SOFTWARE_UPDATE_TO_NON_LTS, updateToNonLTS);
    params.put(DEFAULT_UPDATE_SERVER_SELECTED, useDefaultUpdateServer);
    // The server name key is present only when the default server is not used, so readers must not
    // expect it otherwise.
    if (!useDefaultUpdateServer) {
      params.put(INDIVIDUAL_UPDATE_SERVER_NAME, otherUpdateServerName);
    }
    return params;
  }

  @Override
  public DOMEditController getEditController() {
    return editController;
  }

  @Override
  public Object getDataItem(DOMUIContext context, int index) {
    return this;
  }

  @NotNull
  @Override
  public Data getDebugDetails() {
    // The conditions match doFillXMLElement. The non-LTS line appears only with a next-train
    // update, and server lines appear only when an update is on.
    StringBuilder builder = new StringBuilder();
    builder.append("database reorganization: ").append(databaseReorganization).append("\n");
    builder.append("software update within current release train: ").append(softwareUpdateWithinReleaseTrain).append("\n");
    builder.append("software update to next release train: ").append(updateToNextReleaseTrain).append("\n");
    if (updateToNextReleaseTrain) {
      builder.append("software update to non LTS release: ").append(updateToNonLTS).append("\n");
    }
    if (softwareUpdateWithinReleaseTrain || updateToNextReleaseTrain) {
      builder.append("use default update server: ").append(useDefaultUpdateServer).append("\n");
      if (!useDefaultUpdateServer) {
        builder.append("individual update server name: ").append(otherUpdateServerName).append("\n");
      }
    }
    builder.append("software version: ").append(softwareVersion);

    return TextBlock.safeValueOf(builder.toString());
  }

  @SuppressWarnings("WeakerAccess") //needed for value setter/getter operations
  boolean isDatabaseReorganization() {
    return databaseReorganization;
  }

  @SuppressWarnings("WeakerAccess")
  List<String> setDatabaseReorganization(DOMUIContext context, boolean databaseReorganization) {
    // An unchanged value returns an empty list and skips nodeChanged. This also keeps the
    // cascading setters from reporting the same property twice.
    if (this.databaseReorganization == databaseReorganization) {
      return Collections.emptyList();
    }
    this.databaseReorganization = databaseReorganization;
    nodeChanged(context);
    return Collections.singletonList(DATABASE_REORGANIZATION);
  }

  @SuppressWarnings("WeakerAccess")
  boolean isSoftwareUpdateWithinReleaseTrain() {
    return softwareUpdateWithinReleaseTrain;
  }

  public List<String> setSoftwareUpdateWithinReleaseTrain(DOMUIContext context, boolean updates) {
    if (this.softwareUpdateWithinReleaseTrain == updates) {
      return Collections.emptyList();
    }
    this.softwareUpdateWithinReleaseTrain = updates;
    nodeChanged(context);

    List<String> updatedProperties = new ArrayList<>();
    updatedProperties.add(SOFTWARE_UPDATE_WITHIN_RELEASE_TRAIN);

    // Turning in-train updates on forces reorganization on. Turning them off with no cross-train
    // update left resets to the default server. For example, with in-train true, next-train false
    // and a custom server, setting false returns [restartWithUpdate, defaultUpdateServerSelected].
    if (softwareUpdateWithinReleaseTrain) {
      // update database as well
      updatedProperties.addAll(setDatabaseReorganization(context, true));
    } else if (!updateToNextReleaseTrain) {
      // set default update server again (if not already set)
      updatedProperties.addAll(setUseDefaultUpdateServer(context, true));
    }
    return updatedProperties;
  }

  public boolean isSoftwareUpdateToNextReleaseTrain() {
    return updateToNextReleaseTrain;
  }

  public List<String> setSoftwareUpdateToNextReleaseTrain(DOMUIContext context, boolean value) {
    if (this.updateToNextReleaseTrain == value) {
      return Collections.emptyList();
    }
    this.updateToNextReleaseTrain = value;
    nodeChanged(context);

    List<String> updatedProperties = new ArrayList<>();

    updatedProperties.add(SOFTWARE_UPDATE_TO_NEXT_RELEASE_TRAIN);

    // Turning a next-train update on forces reorganization on, while turning it off also clears
    // the non-LTS choice, since that option only applies with a next-train update.
    if (updateToNextReleaseTrain) {
      // update database as well
      updatedProperties.addAll(setDatabaseReorganization(context, true));
    } else {
      // reset possible update to non LTS
      updatedProperties.addAll(setSoftwareUpdateToNonLTS(context, false));
    }
    // This check runs after the branch above. When neither kind of update remains on, the server
    // choice returns to default, and setUseDefaultUpdateServer adds its key only if the value
    // actually changed.
    if (!updateToNextReleaseTrain && !softwareUpdateWithinReleaseTrain) {
      updatedProperties.addAll(setUseDefaultUpdateServer(context, true));
    }
    return updatedProperties;
  }

  public boolean isSoftwareUpdateToNonLTS() {
    return updateToNonLTS;
  }

  @NotNull
  public List<String> setSoftwareUpdateToNonLTS(DOMUIContext context, boolean value) {
    if (this.updateToNonLTS == value) {
      return Collections.emptyList();
    }
    this.updateToNonLTS = value;
    nodeChanged(context);
    return Collections.singletonList(SOFTWARE_UPDATE_TO_NON_LTS);
  }

  boolean isUseDefaultUpdateServer() {
    return useDefaultUpdateServer;
  }

  List<String> setUseDefaultUpdateServer(DOMUIContext context, boolean value) {
    if (this.useDefaultUpdateServer == value) {
      return Collections.emptyList();
    }
    this.useDefaultUpdateServer = value;
    nodeChanged(context);
    return Collections.singletonList(DEFAULT_UPDATE_SERVER_SELECTED);
  }

  String getOtherUpdateServerName() {
    return otherUpdateServerName;
  }

  List<String> setOtherUpdateServerName(DOMUIContext context, String value) {
    // Util.equals compares the names, so setting the same name again reports no change and skips
    // nodeChanged.
    if (Util.equals(this.otherUpdateServerName, value)) {
      return Collections.emptyList();
    }
    this.otherUpdateServerName = value;
    nodeChanged(context);
    return Collections.singletonList(INDIVIDUAL_UPDATE_SERVER_NAME);
  }

  @Override
  protected void doValidateNode(List<Data> errorDetailsCollector) {
    // The trigger comes from the enclosing job map. Startup and shutdown maps may not contain a
    // restart job.
    JobExecutionTrigger trigger = getJobMapElementParent(this).getTrigger();
    if (trigger == JobExecutionTrigger.SERVER_STARTUP || trigger == JobExecutionTrigger.SERVER_SHUTDOWN) {
      errorDetailsCollector
          .add(UIText.DE("Die Konfiguration ist fehlerhaft. Eine Job-Mappe vom Typ 'nach Start des Servers' oder 'vor "
                  + "Beenden des Servers' darf keinen Job vom Typ 'Server neu starten' enthalten!"));
    }

    // Any job placed after this one in the map adds a message.
    if (getFollowingJobs().hasNext()) {
      errorDetailsCollector.add(UIText.DE("Jobs nach diesem Job werden nicht mehr ausgef\u00fchrt. Bitte entfernen Sie alle "
                                       + "nachfolgenden Jobs!"));
    }

    // A server name is required only when some update is on and the default server is off. An
    // empty name counts as missing.
    if ((softwareUpdateWithinReleaseTrain || updateToNextReleaseTrain) && !useDefaultUpdateServer && StringUtil
        .isEmpty(otherUpdateServerName)) {
      errorDetailsCollector.add(UIText.DE("Bitte geben Sie einen Update-Server an."));
    }
  }

  @NotNull
  @Override
  protected Data doGetTypeName() {
    return typeName;
  }

  @Override
  protected void doFillXMLElement(LNElement element) {
    super.doFillXMLElement(element);
    element.setAttribute(DATABASE_REORGANIZATION, XMLUtil.toString(databaseReorganization));
    // The attribute names "applyUpdates" and "useDefaultUpdateServer" differ from the property
    // constants, and loadFields reads the same literal names.
    element.setAttribute("applyUpdates", XMLUtil.toString(softwareUpdateWithinReleaseTrain));
    element.setAttribute(SOFTWARE_UPDATE_TO_NEXT_RELEASE_TRAIN, XMLUtil.toString(updateToNextReleaseTrain));
    // The conditional attributes are left out when not relevant and load back as defaults: non-LTS
    // false, default server true, name null. So a custom server kept while updates are off is lost
    // on reload.
    if (updateToNextReleaseTrain) {
      element.setAttribute(SOFTWARE_UPDATE_TO_NON_LTS, XMLUtil.toString(updateToNonLTS));
    }
    if (softwareUpdateWithinReleaseTrain || updateToNextReleaseTrain) {
      element.setAttribute("useDefaultUpdateServer", XMLUtil.toString(useDefaultUpdateServer));
      if (!useDefaultUpdateServer) {
        element.setAttribute("otherUpdateServerName", otherUpdateServerName);
      }
    }
    // The version is always written in persistent form, and loadFields reads it back with
    // fromPersistent.
    element.setAttribute("softwareVersion", softwareVersion.toPersistent());
  }


  @Override
  protected DOMVersion doGetLeastAvailableVersion() {
    return DOMVersion.V1808;
  }

  @NotNull
  @Override
  protected JobPriority getJobPriority() {
    return JobPriority.SHUTS_DOWN_SERVER;
  }

  private void loadFields(LNElement element) {
    // The defaults for missing attributes differ from the constructor's. Reorganization and
    // in-train updates load as false here, while the default server loads as true.
    databaseReorganization = XMLUtil.getBoolean(element, DATABASE_REORGANIZATION, false);
    softwareUpdateWithinReleaseTrain = XMLUtil.getBoolean(element, "applyUpdates", false);
    updateToNextReleaseTrain = XMLUtil.getBoolean(element, SOFTWARE_UPDATE_TO_NEXT_RELEASE_TRAIN, false);
    updateToNonLTS = XMLUtil.getBoolean(element, SOFTWARE_UPDATE_TO_NON_LTS, false);
    useDefaultUpdateServer = XMLUtil.getBoolean(element, "useDefaultUpdateServer", true);
    otherUpdateServerName = XMLUtil.getString(element, "otherUpdateServerName", null);
    String softwareVersionValue = XMLUtil.getString(element, "softwareVersion", null);
    // XML without a stored version takes the running version. refreshSoftwareVersion then sees no
    // newer major release and keeps the flags.
    if (softwareVersionValue == null) {
      softwareVersion = VersionService.getSoftwareVersion();
    } else {
      softwareVersion = SoftwareVersion.fromPersistent(softwareVersionValue);
    }
  }

  /**
   * Automatically reset update to next release train flag and update to non LTS, when
   * update release train has been completed.
   */
  private void refreshSoftwareVersion() {
    SoftwareVersion currentVersion = VersionService.getSoftwareVersion();

    // The flags are cleared only when the stored version was an LTS release and the running
    // version is a newer major release. A stored non-LTS version keeps them.
    if (softwareVersion.isLTSRelease() && currentVersion.isNewerMajorRelease(softwareVersion)) {
      this.updateToNextReleaseTrain = false;
      this.updateToNonLTS = false;
    }

    // The running version is stored in every case, so a later save and load compares against this
    // version rather than the older one.
    this.softwareVersion = currentVersion;
  }

  /**
   * Registers one typed ValueOperation per property key, so each edit of a key goes through the
   * matching accessor pair on the node.
   */
  private static class RestartEditController extends JobElementEditController<RestartJobElement> {

    RestartEditController(RestartJobElement node) {
      super(node);

      registerEditControllerOperation(DATABASE_REORGANIZATION, new ValueOperation<>(RestartJobElement::setDatabaseReorganization,
                                                                                    RestartJobElement::isDatabaseReorganization));
      registerEditControllerOperation(SOFTWARE_UPDATE_WITHIN_RELEASE_TRAIN, new ValueOperation<>(RestartJobElement::setSoftwareUpdateWithinReleaseTrain,
                                                                                                 RestartJobElement::isSoftwareUpdateWithinReleaseTrain));
      registerEditControllerOperation(SOFTWARE_UPDATE_TO_NEXT_RELEASE_TRAIN, new ValueOperation<>(RestartJobElement::setSoftwareUpdateToNextReleaseTrain,
                                                                                                 RestartJobElement::isSoftwareUpdateToNextReleaseTrain));
      registerEditControllerOperation(SOFTWARE_UPDATE_TO_NON_LTS, new ValueOperation<>(RestartJobElement::setSoftwareUpdateToNonLTS,
                                                                                       RestartJobElement::isSoftwareUpdateToNonLTS));
      registerEditControllerOperation(DEFAULT_UPDATE_SERVER_SELECTED, new ValueOperation<>(RestartJobElement::setUseDefaultUpdateServer,
                                                                                           RestartJobElement::isUseDefaultUpdateServer));
      registerEditControllerOperation(INDIVIDUAL_UPDATE_SERVER_NAME, new ValueOperation<>(RestartJobElement::setOtherUpdateServerName,
                                                                                          RestartJobElement::getOtherUpdateServerName));
    }
  }

  /**
   * Declared because each setter needs three inputs (node, context and value), which
   * java.util.function offers no standard interface for.
   */
  @FunctionalInterface
  private interface TriFunction<first, second, third, R> {
      R apply(first a, second b, third c);
  }

  /**
   * Adapts one setter and getter pair to the base operation type. The setter's result is the list
   * of changed property names, including options it changed in turn.
   */
  private static class ValueOperation<E> extends
                                         AbstractDOMEditController.AbstractEditControllerOperation<RestartJobElement,
                                                                                                      E> {

    private final TriFunction<RestartJobElement, DOMUIContext, E, List<String>> setter;
    private final Function<RestartJobElement, E>                          getter;

    ValueOperation(TriFunction<RestartJobElement, DOMUIContext, E, List<String>> setter,
                          Function<RestartJobElement, E> getter) {
      this.setter = setter;
      this.getter = getter;
    }

    @Override
    protected List<String> setValue(DOMUIContext context, RestartJobElement target, E value) {
      // The target comes first because the method references use it as the receiver. The context
      // and the value become the setter's arguments.
      return setter.apply(target, context, value);
    }

    @Override
    protected E getValue(DOMUIContext context, RestartJobElement target) {
      return getter.apply(target);
    }
  }
}
