/*
 * Holds the layout settings of a menu node. Its label text lives in a TextConfiguration that
 * chooses between the element name, an individual text and a reference to a field node. Each
 * lifecycle call runs the base class first and then forwards to that text configuration: saving to
 * the property map, node removal, key change, validation, and translation export and import. This
 * keeps the text settings in step with the rest of the node. Three property change operations,
 * registered with IDENodeEditController when the class is initialised, read and write the three
 * text settings under the keys the text configuration uses in the map.
 */
package com.calnolio.common.ide.nodes.ui.layoutconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.ui.elements.AbstractLayoutableIDENode;
import com.calnolio.common.ide.nodes.ui.elements.IDEMenuNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.configuration.MenuConfiguration;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.configuration.TextTypeConfiguration;

import org.jetbrains.annotations.NotNull;

public class MenuNodeLayoutConfiguration extends DefaultIDENodeLayoutConfiguration<
        MenuConfiguration.MenuLookAndFeelType, IDEMenuNode> implements MenuConfiguration {

    /**
     * Each key names both an editable property and an entry in the property map, so changing a key
     * affects both.
     */
    public static final String MENU_TEXT_TYPE = "keyMenuTextType";
    public static final String MENU_INDIVIDUAL_TEXT = "keyMenuIndividualText";
    public static final String MENU_TEXT_REFERENCE = "keyMenuTextReference";

    static {
        IDENodeEditController.registerPropertyChangeOperation(new TextTypeOperation(),
                new IndividualTextOperation(), new TextReferenceOperation());
    }

    /**
     * Reads and writes which kind of text the menu shows.
     */
    private static class TextTypeOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode<MenuNodeLayoutConfiguration, MenuConfiguration.MenuLookAndFeelType, IDEMenuNode>, TextType> {

        @Override
        public String getPropertyName() {
            return MENU_TEXT_TYPE;
        }

        @Override
        public TextType getValue(IDEContext context, AbstractLayoutableIDENode<MenuNodeLayoutConfiguration, MenuLookAndFeelType, IDEMenuNode> node) {
            return node.getLayoutConfiguration().textConfiguration.getSelectedTextType();
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractLayoutableIDENode<MenuNodeLayoutConfiguration, MenuLookAndFeelType, IDEMenuNode> node, TextType oldValue, TextType newValue) {
            // The text configuration decides whether anything changed; it also receives the
            // context and the owning node.
            return node.getLayoutConfiguration().textConfiguration.setSelectedTextType(context, node.getLayoutConfiguration().getOwner(), newValue);
        }
    }

    private static class IndividualTextOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode<MenuNodeLayoutConfiguration, MenuConfiguration.MenuLookAndFeelType, IDEMenuNode>, UIText> {

        @Override
        public String getPropertyName() {
            return MENU_INDIVIDUAL_TEXT;
        }

        @Override
        public UIText getValue(IDEContext context, AbstractLayoutableIDENode<MenuNodeLayoutConfiguration, MenuLookAndFeelType, IDEMenuNode> node) {
            return node.getLayoutConfiguration().textConfiguration.getIndividualText();
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractLayoutableIDENode<MenuNodeLayoutConfiguration, MenuLookAndFeelType, IDEMenuNode> node, UIText oldValue, UIText newValue) {
            node.getLayoutConfiguration().textConfiguration.setIndividualText(newValue);
            // The text is set before the comparison, and the result tells the controller whether
            // anything changed.
            return !oldValue.equals(newValue);
        }
    }

    private static class TextReferenceOperation extends AbstractPropertyChangeOperation<AbstractLayoutableIDENode<MenuNodeLayoutConfiguration, MenuConfiguration.MenuLookAndFeelType, IDEMenuNode>, IDEFieldNode> {

        @Override
        public String getPropertyName() {
            return MENU_TEXT_REFERENCE;
        }

        @Override
        public IDEFieldNode getValue(IDEContext context, AbstractLayoutableIDENode<MenuNodeLayoutConfiguration, MenuLookAndFeelType, IDEMenuNode> node) {
            // On each read, the field node is looked up through the node resolver of the context's
            // external access manager.
            return node.getLayoutConfiguration().textConfiguration.getTextReference(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(IDEContext context, AbstractLayoutableIDENode<MenuNodeLayoutConfiguration, MenuLookAndFeelType, IDEMenuNode> node, IDEFieldNode oldValue, IDEFieldNode newValue) {
            // Setting passes along the same resolver and the edited node; the change test compares
            // the two field nodes with Util.equals.
            node.getLayoutConfiguration().textConfiguration.setTextReference(newValue, context.getExternalAccessManager().getNodeResolver(), node);
            return !Util.equals(oldValue, newValue);
        }
    }

    /**
     * Built in each constructor: with fresh defaults in the first, and with values read from the
     * map in the second, using the same three keys.
     */
    private final TextConfiguration textConfiguration;

    public MenuNodeLayoutConfiguration(@NotNull IDEMenuNode owner) {
        super(owner, MenuLookAndFeelType.BUTTON, TextType.ELEMENT_NAME, VerticalAlignment.FILL, HorizontalAlignment.FILL);
        // The default text type ELEMENT_NAME matches the one passed to the base class.
        textConfiguration = new TextConfiguration(owner, TranslationTextType.TEXT, TextType.ELEMENT_NAME, MENU_TEXT_TYPE,
                MENU_INDIVIDUAL_TEXT, MENU_TEXT_REFERENCE);
    }

    public MenuNodeLayoutConfiguration(@NotNull IDEMenuNode owner, ImportHandler handler, Map<String, Data> properties) {
        super(owner, handler, properties, MenuLookAndFeelType.class);
        textConfiguration = new TextConfiguration(owner, TranslationTextType.TEXT, handler, properties, MENU_TEXT_TYPE,
                MENU_INDIVIDUAL_TEXT, MENU_TEXT_REFERENCE);
    }

    @Override
    public TextTypeConfiguration getTextConfiguration() {
        return textConfiguration;
    }

    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> properties) {
        super.fillPropertyMap(properties);
        textConfiguration.fillPropertiesMap(properties);
    }

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        super.nodeKilled(context, killContext);
        textConfiguration.nodeKilled(context, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        super.nodeKeyChanged(context, keyChangeContext);
        textConfiguration.nodeKeyChanged(context, keyChangeContext);
    }

    @Override
    public void validate(@NotNull ValidationResult vr, @NotNull NodeResolver resolver) {
        super.validate(vr, resolver);
        textConfiguration.validate(UIText.DE("Text:"), vr);
    }

    @Override
    public void fillTranslationExportObject(TranslatableIDENode node, IDETranslationExportObject obj) {
        super.fillTranslationExportObject(node, obj);
        // Export and import both forward to the text configuration after the base class, so the
        // two sides cover the same texts.
        textConfiguration.fillTranslationExportObject(node, obj);
    }

    @Override
    public void updateTranslations(TranslatableIDENode node, IDETranslationImportObject obj) {
        super.updateTranslations(node, obj);
        textConfiguration.updateTranslations(node, obj);
    }
}
