/*
 * Holds the layout settings of an action node: look-and-feel type, text type and alignment
 * defaults, plus an embedded TextConfiguration that decides which text the action shows. Every
 * persistence, reference, validation and translation hook first runs the inherited handling and
 * then forwards to the text configuration, so both parts see the same events. The static
 * initializer registers the shared text property operations when the class is loaded. getAction
 * builds the Swing action from the owner's action type and node configuration. The nested
 * operations reach the text configuration through an owner's layout configuration and its private
 * field.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.ui.elements.AbstractLayoutableIDENode;
import com.calnolio.common.ide.nodes.ui.elements.IDEActionNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import javax.swing.Action;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.SwingDashboardComponent;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.configuration.ActionConfiguration;
import calnolio.api.dashboard.configuration.ActionConfiguration.ActionLookAndFeelType;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.context.DashboardContext;

import org.jetbrains.annotations.NotNull;

public class ActionNodeLayoutConfiguration extends
    DefaultIDENodeLayoutConfiguration<ActionLookAndFeelType, IDEActionNode> implements ActionConfiguration {

    /**
     * Set in both constructors and never replaced; it carries text type, individual text and text
     * reference under the three ActionTextConfigurationHolder keys.
     */
    private final TextConfiguration textConfiguration;

    static {
        // Runs once when the class is loaded, so the holder's three text operations are registered
        // with IDENodeEditController before any instance is built.
        ActionTextConfigurationHolder.registerActionTextOperations();
    }

    /**
     * Creates a new layout table and initializes it with default values.
     * 
     * @param owner
     *            the action node instance this configuration is created for
     */
    public ActionNodeLayoutConfiguration(@NotNull IDEActionNode owner) {
        // A new action starts as a hyperlink that shows the element name and fills its cell both
        // vertically and horizontally.
        super(owner, ActionLookAndFeelType.HYPERLINK, TextType.ELEMENT_NAME, VerticalAlignment.FILL,
            HorizontalAlignment.FILL);

        // The text configuration gets the same ELEMENT_NAME default and the holder keys, so its
        // property names match those the registered edit operations use.
        textConfiguration = new TextConfiguration(owner, TranslationTextType.TEXT, TextType.ELEMENT_NAME,
            ActionTextConfigurationHolder.ACTION_TEXT_TYPE, ActionTextConfigurationHolder.ACTION_INDIVIDUAL_TEXT,
            ActionTextConfigurationHolder.ACTION_TEXT_REFERENCE);
    }

    /**
     * Creates a new layout table and fills it from the given property map.
     * 
     * @param owner
     *            the action node instance this configuration is created for
     * @param importHandler
     *            the handler which deserializes IDE nodes
     * @param propMap
     *            the property map to evaluate
     */
    public ActionNodeLayoutConfiguration(@NotNull IDEActionNode owner, ImportHandler importHandler,
        Map<String, Data> propMap) {
        // Passing the enum class tells the superclass which type the stored look-and-feel value is
        // read back as.
        super(owner, importHandler, propMap, ActionLookAndFeelType.class);

        // The text settings are read from the same map that fillPropertyMap fills through
        // textConfiguration, using the same three keys.
        textConfiguration =
            new TextConfiguration(owner, TranslationTextType.TEXT, importHandler, propMap,
                ActionTextConfigurationHolder.ACTION_TEXT_TYPE, ActionTextConfigurationHolder.ACTION_INDIVIDUAL_TEXT,
                ActionTextConfigurationHolder.ACTION_TEXT_REFERENCE);
    }

    /** Creates the action of the owner's action type. */
    public Action getAction(DashboardContext dashboardContext, SwingDashboardComponent component) {
        // Nothing is cached here; each call asks the owner's action type to create an action from
        // the dashboard context, the owner's node configuration and the target component.
        return getOwner().getActionType().createAction(dashboardContext, getOwner().getNodeConfiguration(), component);
    }

    @Override
    public TextConfiguration getTextConfiguration() {
        return textConfiguration;
    }

    @Override
    public final void fillPropertyMap(@NotNull Map<String, Data> props) {
        // Final so no subclass can leave out the text entries; inherited properties are written
        // first, then the text settings are added to the same map.
        super.fillPropertyMap(props);
        textConfiguration.fillPropertiesMap(props);
    }

    @Override
    public void nodeKilled(IDEContext ideContext, IDENodeKillContext killContext) {
        super.nodeKilled(ideContext, killContext);
        // Forwarded so the text configuration, which can hold a field reference, is also told when
        // nodes are removed.
        textConfiguration.nodeKilled(ideContext, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext ideContext, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(ideContext, keyChangeContext);
        // Forwarded so the text configuration is also told when a node key changes, keeping its
        // field reference in line with the inherited handling.
        textConfiguration.nodeKeyChanged(ideContext, keyChangeContext);
    }

    @Override
    public void validate(@NotNull ValidationResult result, @NotNull NodeResolver resolver) {
        super.validate(result, resolver);
        // Problems with the text are added to the same result, labelled with the caption passed
        // here.
        textConfiguration.validate(DE("Text:"), result);
    }

    @Override
    public void fillTranslationExportObject(TranslatableIDENode translatable, IDETranslationExportObject exportObject) {
        super.fillTranslationExportObject(translatable, exportObject);
        // The text configuration adds its texts to the same export object after the inherited
        // ones.
        textConfiguration.fillTranslationExportObject(translatable, exportObject);
    }

    @Override
    public void updateTranslations(TranslatableIDENode translatable, IDETranslationImportObject importObject) {
        super.updateTranslations(translatable, importObject);
        // Imported translations are applied first to the inherited parts, then to the text
        // configuration.
        textConfiguration.updateTranslations(translatable, importObject);
    }

    /**
     * See {@link AbstractPropertyChangeOperation}
     */
    private static class SelectedTextTypeOperation
        extends
        AbstractPropertyChangeOperation<AbstractLayoutableIDENode<ActionNodeLayoutConfiguration, ActionLookAndFeelType, IDEActionNode>, TextType> {
        /** {@link AbstractPropertyChangeOperation#getPropertyName()} */
        @Override
        public String getPropertyName() {
            // Uses the same key as ActionTextTypeOperation in the holder interface, so both name
            // the same property.
            return ActionTextConfigurationHolder.ACTION_TEXT_TYPE;
        }

        /** {@link AbstractPropertyChangeOperation#getValue(IDEContext, IDENode)} */
        @Override
        public TextType getValue(IDEContext ideContext,
            AbstractLayoutableIDENode<ActionNodeLayoutConfiguration, ActionLookAndFeelType, IDEActionNode> owner) {
            // Reads the private textConfiguration field directly, which Java allows because this
            // nested class belongs to ActionNodeLayoutConfiguration.
            return owner.getLayoutConfiguration().textConfiguration.getSelectedTextType();
        }

        /** {@link AbstractPropertyChangeOperation#doSetValue(IDEContext, IDENode, Object, Object)} */
        @Override
        protected boolean doSetValue(
            IDEContext ideContext,
            AbstractLayoutableIDENode<ActionNodeLayoutConfiguration, ActionLookAndFeelType, IDEActionNode> owner,
            TextType oldValue, TextType newValue) {
            // The result of setSelectedTextType is returned as is, so the text configuration
            // decides whether a change happened; it receives the action node from getOwner.
            return owner.getLayoutConfiguration().textConfiguration
                .setSelectedTextType(ideContext, owner.getLayoutConfiguration().getOwner(), newValue);
        }
    }

    /**
     * See {@link AbstractPropertyChangeOperation}
     */
    private static class IndividualTextOperation
        extends
        AbstractPropertyChangeOperation<AbstractLayoutableIDENode<ActionNodeLayoutConfiguration, ActionLookAndFeelType, IDEActionNode>, UIText> {
        /** {@link AbstractPropertyChangeOperation#getPropertyName()} */
        @Override
        public String getPropertyName() {
            return ActionTextConfigurationHolder.ACTION_INDIVIDUAL_TEXT;
        }

        /** {@link AbstractPropertyChangeOperation#getValue(IDEContext, IDENode)} */
        @Override
        public UIText getValue(IDEContext ideContext,
            AbstractLayoutableIDENode<ActionNodeLayoutConfiguration, ActionLookAndFeelType, IDEActionNode> owner) {
            return owner.getLayoutConfiguration().textConfiguration.getIndividualText();
        }

        /** {@link AbstractPropertyChangeOperation#doSetValue(IDEContext, IDENode, Object, Object)} */
        @Override
        protected boolean doSetValue(
            IDEContext ideContext,
            AbstractLayoutableIDENode<ActionNodeLayoutConfiguration, ActionLookAndFeelType, IDEActionNode> owner,
            UIText oldValue, UIText newValue) {

            // The text is stored unconditionally; the return then reports whether it differs from
            // the old one by equals on the old value.
            owner.getLayoutConfiguration().textConfiguration.setIndividualText(newValue);
            return !oldValue.equals(newValue);
        }
    }

    /**
     * See {@link AbstractPropertyChangeOperation}
     */
    private static class TextReferenceOperation
        extends
        AbstractPropertyChangeOperation<AbstractLayoutableIDENode<ActionNodeLayoutConfiguration, ActionLookAndFeelType, IDEActionNode>, IDEFieldNode> {
        /** {@link AbstractPropertyChangeOperation#getPropertyName()} */
        @Override
        public String getPropertyName() {
            return ActionTextConfigurationHolder.ACTION_TEXT_REFERENCE;
        }

        /** {@link AbstractPropertyChangeOperation#getValue(IDEContext, IDENode)} */
        @Override
        public IDEFieldNode getValue(
            IDEContext ideContext,
            AbstractLayoutableIDENode<ActionNodeLayoutConfiguration, ActionLookAndFeelType, IDEActionNode> owner) {
            // The field node is resolved on each read through the node resolver of the context's
            // external access manager.
            return owner.getLayoutConfiguration().textConfiguration.getTextReference(ideContext
                .getExternalAccessManager().getNodeResolver());
        }

        /** {@link AbstractPropertyChangeOperation#doSetValue(IDEContext, IDENode, Object, Object)} */
        @Override
        protected boolean doSetValue(
            IDEContext ideContext,
            AbstractLayoutableIDENode<ActionNodeLayoutConfiguration, ActionLookAndFeelType, IDEActionNode> owner,
            IDEFieldNode oldValue, IDEFieldNode newValue) {

            // The resolver and the layoutable owner are passed along; the return reports whether
            // old and new differ by Util.equals.
            owner.getLayoutConfiguration().textConfiguration.setTextReference(newValue, ideContext
                .getExternalAccessManager().getNodeResolver(), owner);
            return !Util.equals(oldValue, newValue);
        }

    }
}
