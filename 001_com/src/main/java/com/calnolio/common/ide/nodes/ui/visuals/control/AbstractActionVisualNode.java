/*
 * Holds the shared state of IDE visual nodes that run an action when activated: the selected
 * action type, its action configuration, placeholder support and a text configuration. There are
 * two ways to construct one. A new node gets the default action type and a configuration built by
 * that type's builder. An imported node reads the action type from the property map and lets that
 * type's restorer rebuild the configuration from the same map. fillInAdditionalProperties writes
 * these pieces back under the keys the import constructor reads, so export and import must stay in
 * step. Kill, key-change and validation calls go to the superclass first and then to the
 * placeholder support.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.ActionNode;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.ActionType;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.IDEActionConfiguration;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.URLDataContainer;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.ActionTextConfigurationHolder;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.TextConfiguration;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractLayoutableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.AbstractStylableVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.DefaultCreationContext;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.actionconfiguration.ActionVisualNode;
import com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration.AbstractLayoutConfiguration;
import com.calnolio.common.ide.nodes.util.PlaceholderSupport;
import com.calnolio.common.ide.nodes.util.PlaceholderSupporter;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import calnolio.api.dashboard.configuration.TextType;

import org.jetbrains.annotations.NotNull;

/**
 * Abstract class for nodes that can execute actions when activated (e.g. pressing a button)
 */
public abstract class AbstractActionVisualNode<L extends AbstractLayoutConfiguration> extends AbstractStylableVisualNode<L, DefaultCreationContext> implements ActionVisualNode<L, DefaultCreationContext>, PlaceholderSupporter, ActionNode {

    /**
     * Property-map key under which the action type's enum name is stored on export and read back
     * on import.
     */
    public static final String SELECTED_ACTION_TYPE = "keySelectedActionTypeVisual";

    /**
     * Default action type for newly created nodes; the import constructor overwrites it from the
     * property map before the configuration is restored.
     */
    private ActionType actionType = ActionType.EXECUTE_TASK;
    /**
     * Configuration belonging to actionType; setActionType does not rebuild it, so a caller that
     * changes the type must also set a matching configuration.
     */
    private IDEActionConfiguration actionConfiguration;
    private final PlaceholderSupport placeholderSupport;
    /**
     * The three key strings passed in the constructors name the properties this configuration
     * reads and writes; they match the keys given to TextRowBuilder in the subclasses.
     */
    private TextConfiguration textConfiguration;

    AbstractActionVisualNode(@NotNull IDEContext context,
                             @NotNull NewNodeConfigurationContainer configurationContainer,
                             AbstractLayoutableVisualNode.LayoutConfigurationCreator<L> configCreator) {
        super(context, configurationContainer, configCreator);
        // Depends on actionType already holding EXECUTE_TASK, which holds because field
        // initializers run before this constructor body; the builder receives this node as its
        // owner.
        this.actionConfiguration = actionType.getConfigurationBuilder().build(this);
        this.placeholderSupport = new PlaceholderSupport(this);
        // Passes TextType.ELEMENT_NAME here, where the import constructor passes the import
        // context and property map instead.
        this.textConfiguration = new TextConfiguration(this, TranslationTextType.TEXT, TextType.ELEMENT_NAME, "keyActionTextType", "keyActionIndividualText", "keyActiontextReference");
   }

    AbstractActionVisualNode(@NotNull ImportHandler context,
                             @NotNull Map<String, Data> properties,
                             @NotNull AbstractLayoutableVisualNode.LayoutConfigurationImporter<L> configCreator) {
        super(context, properties, configCreator);
        // The cast expects the stored value to be a Text, which is what fillInAdditionalProperties
        // writes under this key.
        this.actionType = ActionType.readValue((Text) properties.get(SELECTED_ACTION_TYPE));
        // Must follow the line above, because the restorer comes from the action type just read
        // from the map.
        this.actionConfiguration = actionType.getConfigurationRestorer().restore(this, context, properties);
        this.placeholderSupport = new PlaceholderSupport(context, this, properties);
        this.textConfiguration = new TextConfiguration(this,
                TranslationTextType.TEXT, context, properties, "keyActionTextType",
                "keyActionIndividualText", "keyActiontextReference");
    }

    /**
     * Registers edit-controller operations for the stylable base, action nodes, action text and
     * URL data containers; subclasses call this before registering their own tabs.
     */
    public static void initEditControllerProperties() {
        AbstractStylableVisualNode.initEditControllerProperties();
        ActionNode.registerActionNodeOperations();
        ActionTextConfigurationHolder.registerActionTextOperations();
        URLDataContainer.registerPropertyChangeOperation();
    }

    @Override
    public IDEActionConfiguration getNodeConfiguration() {
        return actionConfiguration;
    }

    @Override
    public TextConfiguration getTextConfiguration() {
        return textConfiguration;
    }

    @Override
    public PlaceholderSupport getPlaceholderSupport() {
        return placeholderSupport;
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // The superclass reacts to the killed node first; the placeholder support is then told as
        // well.
        super.nodeKilled(context, killContext);

        placeholderSupport.nodeKilled(context, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        // Same order as nodeKilled: superclass first, then the placeholder support.
        super.nodeKeyChanged(context, keyChangeContext);

        placeholderSupport.nodeKeyChanged(context, keyChangeContext);
    }

    /**
     * Returns the same object as getNodeConfiguration.
     */
    @Override
    public IDEActionConfiguration getActionConfiguration() {
        return actionConfiguration;
    }

    @Override
    public void setActionConfiguration(IDEActionConfiguration configuration) {
        this.actionConfiguration = configuration;
    }

    @Override
    public final ActionType getActionType() {
        return actionType;
    }

    @Override
    public void setActionType(ActionType actionType) {
        this.actionType = actionType;
    }

    /**
     * Adds no kill steps of its own; placeholder cleanup for other nodes runs in nodeKilled.
     */
    @Override
    protected void doKill(IDEContext context) {
    }

    @Override
    protected void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager) {
        super.doValidate(result, externalAccessManager);
        // The action configuration is checked with the node resolver from the external access
        // manager, while the placeholder support receives null as its second argument.
        getNodeConfiguration().validate(result, externalAccessManager.getNodeResolver());
        placeholderSupport.validate(result, null);
        
        //Validate the text configuration
        textConfiguration.validate(UIText.DE("Text:"), result);
    }

    @Override
    protected void fillInAdditionalProperties(@NotNull Map<String, Data> properties) {
        super.fillInAdditionalProperties(properties);
        // Stored as the enum name so the import constructor can turn it back into an ActionType
        // before restoring the configuration.
        properties.put(SELECTED_ACTION_TYPE, Text.valueOf(actionType.name()));
        actionConfiguration.fillPropertyMap(properties);
        placeholderSupport.fillProperties(properties);
        textConfiguration.fillPropertiesMap(properties);
    }

}
