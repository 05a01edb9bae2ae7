/*
 * Base for dashboard DOM nodes. Each element owns a layout configuration and a style holder, and
 * writes both as named child XML elements. Listener callbacks and style setters forward to these
 * two parts and call nodeChanged when the parts report a change. The edit controller is created
 * lazily through a subclass hook; the nested AbstractDashboardEditController registers the
 * look-and-feel, component-state, style and layout operations for an element. A static helper
 * builds the context menu from the element's new-node configurations.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.base.style.StylableElementImpl;
import com.calnolio.common.dom.base.style.StyleClassValueCondition;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.dashboard.widgets.DashboardUtil;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.properties.ValueSourceCapable;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

/**
 * Superklasse aller Dashboard-Elemente.
 *
 */
public abstract class AbstractDashboardElement extends AbstractDOMNode implements DOMGUIController, DashboardComponentElement, DOMNodeListener,
    DefaultUIComponentLayoutConfigurationEditControllerOperations.DefaultUIComponentLayoutConfigurationHolder {

  /**
   *  For serialization.
   */
  private static final long serialVersionUID = 7370304747750266623L;

  /**
   * Stays null until the first getEditController call, which fills it through
   * createEditController.
   */
  private DOMEditController editController;

  /**
   * Final and built in both constructors from the overridable default getters, so subclasses
   * choose the initial look-and-feel, caption, state and alignments.
   */
  private final DefaultUIComponentLayoutConfiguration layoutConfiguration;

  private final StylableElementImpl stylableElement;

  /**
   * Hilfsmethode zum Aufbauen der UserActionList für DashboardComponentElements.
   *
   * @param 	includeRootActions  Wenn true werden "Als Wurzelelement darstellen" und "Ordner hoch"
   * 							dazugefügt.
   *
   * @param 	showProperties		Wenn true erhält der Benutzer die "Eigenschaften..." UserAction,
   * 							Wenn false  erhält der Benutzer die "Umbenennen..." UserAction.
   */
  public static UserActionList createUserActionList(final AbstractDashboardElement component, final DOMExplorerDetailSection explorerDetailSection,
      final boolean includeRootActions, final boolean showProperties) {

    // This array may contain SEPARATOR entries. The default implementation returns an empty array,
    // in which case no new-node submenu is added.
    final DOMUserActions.NewNodeConfiguration[] configurations = component.getNewNodeConfigurations(explorerDetailSection);

    final UserActionList userActionList = new UserActionList();

    if (includeRootActions) {
      userActionList.add(new DOMUserActions.AsRootUserAction(explorerDetailSection, component, false));
      userActionList.add(new DOMUserActions.OneFolderUpUserAction(explorerDetailSection,
          false));

      userActionList.addSeparator();
    }

    // The new-node submenu and its trailing separator appear only when at least one configuration
    // exists.
    if (configurations.length > 0) {
      userActionList.addChildren(new DOMUserActions.NewNodeUserActionList(explorerDetailSection,
          component, configurations));

      userActionList.addSeparator();
    }

    // Collects the node classes the paste action accepts, skipping separators. For example,
    // [SEPARATOR, A, B] yields [A, B], and an empty configuration array yields no classes.
    final List<Class<? extends AbstractDOMNode>> classList = new ArrayList<Class<? extends AbstractDOMNode>>();
    for (final DOMUserActions.NewNodeConfiguration configuration : configurations) {
      if (configuration != DOMUserActions.NewNodeConfiguration.SEPARATOR) {
        classList.add(configuration.getNodeClass());
      }
    }

    final Class<?>[] nodeClasses = classList.toArray(new Class<?>[classList.size()]);

    // The paste action gets both the accepted classes and the component's own paste validators.
    final DOMUserActions.PasteUserAction pasteUserAction =
        new DOMUserActions.PasteUserAction(explorerDetailSection, component.getPasteValidators(), component, nodeClasses);

    // Added once with true and once with false, giving two entries of the same action class.
    userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailSection, component, true));
    userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(explorerDetailSection, component, false));
    userActionList.add(pasteUserAction);
    userActionList.add(new DOMUserActions.SortChildrenUserAction(explorerDetailSection, component));

    userActionList.add(new DOMUserActions.DeleteNodeUserAction(explorerDetailSection, component));

    userActionList.addSeparator();
    // Exactly one of the two entries is added: properties when showProperties is true, rename
    // otherwise.
    if (showProperties) {
      userActionList.add(new DOMUserActions.ShowPropertiesUserAction(explorerDetailSection, component, true));
    } else {
      userActionList.add(new DOMUserActions.RenameUserAction(explorerDetailSection, component));
    }

    return userActionList;
  }

  protected AbstractDashboardElement() {
    // These overridable getters run during superclass construction, before any subclass fields are
    // initialised. Overrides must therefore return values that do not depend on subclass instance
    // state.
    layoutConfiguration = new DefaultUIComponentLayoutConfiguration(getDefaultLookAndFeelType(), getDefaultCaptionType(), getDefaultComponentStateType(),
        getDefaultVerticalAlignment(), getDefaultHorizontalAlignment());
    stylableElement = new StylableElementImpl();
  }

  protected AbstractDashboardElement(final DOMImportExportHandler dei, final LNElement xmlElement) {
    super(dei, xmlElement);

    // Older files store the layout attributes directly on the element
    LNElement linkSubElement = xmlElement.getChild("LayoutConfiguration");
    // When no LayoutConfiguration child exists, the layout attributes are read from the element
    // itself.
    if (linkSubElement == null)
      linkSubElement = xmlElement;
    layoutConfiguration =
        new DefaultUIComponentLayoutConfiguration(dei, linkSubElement, getDefaultLookAndFeelType(), getDefaultComponentStateType(), getDefaultCaptionType(),
            getDefaultVerticalAlignment(), getDefaultHorizontalAlignment());

    // The child name matches the one written in doFillXMLElement, so a saved element restores its
    // style settings on load.
    stylableElement = new StylableElementImpl(dei, xmlElement.getChild("StylableElement"));
  }

  @Override
  public void nodeKilled(final DOMExecutionContext domec, final AbstractDOMNode domn, final AbstractDOMNode domn1) {

    // Both calls are evaluated before the result is combined, so each part gets to drop its
    // references to the killed node. Writing layoutConfiguration.nodeKilled(domn) ||
    // stylableElement.nodeKilled(domn) inline would skip the second call after a true result.
    final boolean layoutChanged = layoutConfiguration.nodeKilled(domn);
    final boolean stylableChanged = stylableElement.nodeKilled(domn);
    if (stylableChanged || layoutChanged) {
      nodeChanged(domec);
    }
  }

  @Override
  public void subjectChanged(final DOMExecutionContext domec, final DOMNodeListener.Subject subject) {

    // Only the layout configuration is asked about subject changes here; nodeChanged fires only if
    // it reports a change.
    final boolean layoutConfigSubjectChanged = layoutConfiguration.subjectChanged(subject);
    if (layoutConfigSubjectChanged) {
      nodeChanged(domec);
    }

  }

  @Override
  public void register(final Set<DOMNodeListener.Subject> registeredSubjects) {
    stylableElement.register(registeredSubjects);
    if (layoutConfiguration != null) {
      layoutConfiguration.register(registeredSubjects);
    }
  }

  /**
   * Gibt den Standard Titeltext dieses Elementes zurück.
   */
  @Override
  public UIElement.TitleType getDefaultCaptionType() {
    // The no-argument constructor passes this default into the new layout configuration.
    return UIElement.TitleType.NoTitle;
  }

  @Override
  public Object getDataItem(final DOMUIContext domuiContext, final int col) {
    // Returns the element itself for every column and leaves rendering to the caller.
    return this;

  }

  @Override
  public final DOMEditController getEditController() {
    // Lazy creation; later calls return the same controller instance.
    if (editController == null) {
      editController = createEditController();
    }
    return editController;
  }

  @Override
  public final DOMGUIController getGUIController() {
    // The element acts as its own GUI controller.
    return this;
  }

  @Override
  public int getRowFormatID() {
    return Resources.FORMAT_CONTENT_BLUE;
  }

  protected abstract DOMEditController createEditController();

  protected abstract UIConfigurationTab createConfigurationTab(DOMUIContext domuiContext, DOMDPSectionModel model, DOMGUIController.Mode mode);

  protected abstract AbstractDashboardBuilder createDashboardBuilder();

  @Override
  public Iterator<DashboardComponentElement> getChildComponents() {
    return DashboardUtil.unwrapChildComponents(this);
  }

  @Override
  public AbstractDashboardBuilder getDashboardBuilder() {
    // Builds a new builder on each call; nothing is cached.
    return createDashboardBuilder();
  }

  @Override
  public DashboardComponentElement getParentComponent() {
    return DashboardUtil.getParentComponent(this);
  }

  /**
   * Gibt ein Array von NewNodeConfigurations, welche der Benutzer verwenden kann, um ein neuen AbstractDOMNode mittels eines UserActions
   * in der ExplorerDetailSection anzuhängen. Die Subklassen können die Standardimplementation überschreiben.
   *
   * Die Standardimplementation wird ein leeres Array zurückgeben.
   *
   * @return
   * Array von NewNodeConfiguration. Niemals null, jedoch kann es ein leeres Array sein.
   */
  public DOMUserActions.NewNodeConfiguration[] getNewNodeConfigurations(final DOMExplorerDetailSection explorerDetailSection) {

    // Returns a fresh empty array, so createUserActionList adds no new-node submenu unless a
    // subclass overrides this.
    return new DOMUserActions.NewNodeConfiguration[0];

  }

  @Override
  public DefaultUIComponentLayoutConfiguration getLayoutConfiguration() {
    return layoutConfiguration;
  }

  @Override
  public void layoutChanged(final DOMUIContext domuiContext) {
    // A layout edit is reported like any other node change.
    nodeChanged(domuiContext);
  }

  public UIElement.LookAndFeelType getLookAndFeelType() {
    return layoutConfiguration.getSelectedLookAndFeelType();
  }

  @Override
  public Set<ValueSourceCapable.ValueSource> getAvailableValueSourceTypes() {
    // The default offers five value sources; subclasses override this to change the set.
    return EnumSet.of(
        ValueSourceCapable.ValueSource.Input,
        ValueSourceCapable.ValueSource.Reference,
        ValueSourceCapable.ValueSource.ScriptTable,
        ValueSourceCapable.ValueSource.FI_DataModel,
        ValueSourceCapable.ValueSource.Systemvariable);
  }

  @Override
  public UIComponentLayoutConfiguration.ComponentStateType getDefaultComponentStateType() {
    return UIComponentLayoutConfiguration.ComponentStateType.Usable;
  }

  @Override
  public UIComponentLayoutConfiguration.VerticalAlignment getDefaultVerticalAlignment() {
    return UIComponentLayoutConfiguration.VerticalAlignment.FILL;
  }

  @Override
  public UIComponentLayoutConfiguration.HorizontalAlignment getDefaultHorizontalAlignment() {
    return UIComponentLayoutConfiguration.HorizontalAlignment.FILL;
  }

  @Override
  public void validateNode(final List<Data> problemMessages) {
    // Only the layout configuration is validated here; any problems are appended to the caller's
    // list.
    layoutConfiguration.validateConfiguration(problemMessages);
  }

  /**
   * Gibt zurück, ob für das Objekt die Stylesheet Styleclasses berücksichtigt werden
   * (soll).
   *
   * @return <code>true</code>, falls es berücksichtigt werden soll.
   */
  @Override
  public boolean isUseUserDefinedStyleClasses() {
    return stylableElement.isUseUserDefinedStyleClasses();
  }

  /**
   * Setzt ein, ob/nicht die Stylesheet Styleclasses berücksichtigt werden sollen.
   *
   * @param domuiContext
   * @param useUserDefinedStyleClasses <code>true</code>, falls sie berücksichtigt werden sollen.
   */
  @Override
  public List<String> setUseUserDefinedStyleClasses(final DOMUIContext domuiContext, final boolean useUserDefinedStyleClasses) {
    // Each style setter delegates, marks the node changed, and returns the XML ID reference list
    // produced by the style holder.
    final List<String> XMLIDRefNodeList = stylableElement.setUseUserDefinedStyleClasses(domuiContext, useUserDefinedStyleClasses);
    nodeChanged(domuiContext);
    return XMLIDRefNodeList;
  }

  /**
   * Liefert die Liste der verwendeten Stylesheet Styleclasses.
   *
   * @return Liste aller benötigten Styleclasses.
   */
  @Override
  @NotNull
  public List<AbstractStyleClassElement> getStyleClassElements() {
    return stylableElement.getStyleClassElements();
  }

  /**
   * Setzt die Liste der verwendeten Stylesheet Styleclasses.
   *
   * @param styleClasses Liste der Styleclasses.
   */
  @Override
  public List<String> setStyleClassList(final DOMUIContext domuiContext, final List<AbstractStyleClassElement> styleClasses) {
    final List<String> XMLIDRefNodeList = stylableElement.setStyleClassList(domuiContext, styleClasses);
    nodeChanged(domuiContext);
    return XMLIDRefNodeList;
  }

  /**
   * Liefert die ID der im Stylesheet definierten DefaultStyleClass.
   */
  @Override
  @NotNull
  public UUID getDefaultStyleClassID() {
    return stylableElement.getDefaultStyleClassID();
  }

  /**
   * Liefert die Liste von elementspezifischen Werten, mappt PropertyType auf StyleProperty.
   *
   * @return Gemappte Eigenschaftswerte.
   */
  @Override
  @NotNull
  public Map<PropertyType, StyleProperty> getLocalPropertyValues() {
    return stylableElement.getLocalPropertyValues();
  }

  /**
   * Setzt gemappte Eigenschaftswerte, mappt PropertyType auf StyleProperty.
   *
   * @param propertyValues liste der lokalen Eigenschaftswerte.
   */
  @Override
  public List<String> setLocalPropertyValues(final DOMUIContext domuiContext, final Map<PropertyType, StyleProperty> propertyValues) {
    final List<String> XMLIDRefNodeList = stylableElement.setLocalPropertyValues(domuiContext, propertyValues);
    nodeChanged(domuiContext);
    return XMLIDRefNodeList;
  }

  /**
   * Gibt eine Map zurück, welche die Bedingungen enthält, die zu den einzelnen StyleClasses gehören.
   */
  @Override
  public Map<AbstractStyleClassElement, StyleClassValueCondition> getValueConditionMap() {
    return stylableElement.getValueConditionMap();
  }

  @Override
  protected void doFillXMLElement(final LNElement xmlElement) {
    // Both parts are written as named children. These names are the ones the XML constructor
    // reads, which keeps saving and loading symmetric.
    xmlElement.addChild(layoutConfiguration.getXMLElement("LayoutConfiguration"));
    xmlElement.addChild(stylableElement.getXMLElement("StylableElement"));
  }

  @Override
  protected DOMVersion doGetLeastAvailableVersion() {
    // Picks the version by priority. Any style class gives V2013_2; otherwise a root that is not a
    // Script gives V9_1; otherwise V8_0. For example, an element under a Script root with no style
    // classes gets V8_0.
    if (!stylableElement.getStyleClassElements().isEmpty()) {
      return DOMVersion.V2013_2;
    }
    if (!(getDOMRootNode() instanceof Script)) {
      return DOMVersion.V9_1;
    }
    return DOMVersion.V8_0;
  }

  /**
   * Base edit controller for dashboard elements. It registers the shared look-and-feel,
   * component-state, style and layout operations under their keys for the given element.
   */
  public static class AbstractDashboardEditController<T extends AbstractDashboardElement> extends AbstractDOMEditController<T> {

    /**
     *  For serialization.
     */
    private static final long serialVersionUID = -8958521533805601468L;

    protected AbstractDashboardEditController(final T domElement) {
      super(domElement);

      // The UI looks up operations by these key strings, so a changed key would no longer match
      // its registration.
      registerEditControllerOperation("keyAvailableLookAndFeelTypes",
          AvailableLookAndFeelTypesEditControllerOperation.INSTANCE);
      registerEditControllerOperation(
          "keyAvailableComponentStateTypes",
          AvailableComponentStatesEditControllerOperation.INSTANCE);
      StylableElementImpl.registerEditControllerOperations(domElement, this);
      DefaultUIComponentLayoutConfiguration.registerEditControllerOperations(domElement, this);
    }

    @Override
    protected final UserActionList doGetUserActionList(final T component, final DOMExplorerDetailSection explorerDetailSection) {
      // Root navigation actions are included, and the last entry is rename rather than properties.
      return createUserActionList(component, explorerDetailSection, true, false);
    }

    @Override
    public boolean isDetailPerspectiveSupported(final String perspectiveKey) {
      // Adds the UI configuration perspective and defers every other key to the superclass.
      return "Key_UIConfigurationPerspective".equals(perspectiveKey) || super.isDetailPerspectiveSupported(perspectiveKey);
    }
  }
}
