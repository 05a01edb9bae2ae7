/*
 * Holds the caption, title and tooltip text settings of a dashboard element node, each in its own
 * TextConfiguration bound to the owning node. The public methods pass each request on to all three
 * text configurations: property-map export, validation, translation export and import, and node
 * observer events. Nested property-change operations are registered with IDENodeEditController
 * when the class loads. They read and write the selected text type, the individual text and the
 * referenced field of each setting, reaching this object through the edited node's
 * getLayoutConfiguration. Only a real change of caption type is also reported back to the owner
 * node.
 */
package com.calnolio.common.ide.nodes.ui.visuals.configuration.layoutconfiguration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.references.IDENodeObserver;
import com.calnolio.common.ide.nodes.ui.elements.IDECaptionOwnerNode;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.TextConfiguration;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.Util;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.configuration.DashboardElementConfiguration;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.configuration.TextTypeConfiguration;

import org.jetbrains.annotations.NotNull;

/**
 * T must be both an AbstractIDENode and an IDECaptionOwnerNode; the caption-owner side provides
 * textTypeChanged, which is called after a caption type change.
 */
public abstract class AbstractLayoutConfiguration<T extends AbstractIDENode & IDECaptionOwnerNode> implements DashboardElementConfiguration, IDENodeObserver {
    /**
     * These are property keys. Each TextConfiguration receives three of them (type, individual
     * text, field reference), and the nested operations return the same keys as property names, so
     * the edit operations and the text configurations use one set of names.
     */
    public static final String CAPTION_TEXT_REFERENCE = "keyCaptionTextReference";
    public static final String CAPTION_TYPE = "keyCaptionType";
    public static final String INDIVIDUAL_CAPTION = "keyIndividualCaption";
    public static final String INDIVIDUAL_TITLE = "keyIndividualTitle";
    public static final String INDIVIDUAL_TOOLTIP = "keyIndividualTooltip";
    public static final String TITLE_TEXT_REFERENCE = "keyTitleTextReference";
    public static final String TITLE_TYPE = "keyTitleType";
    public static final String TOOLTIP = "keyTooltip";
    public static final String TOOLTIP_TEXT_REFERENCE = "keyTooltipTextReference";
    /**
     * The node these settings belong to; the type operations pass it to setSelectedTextType, and
     * notifyCaptionTypeChanged calls back into it.
     */
    protected final T owner;
    /**
     * One TextConfiguration per kind of text. None is reassigned after construction, and the
     * nested operations reach them directly as private fields of the outer class.
     */
    private final TextConfiguration captionConfiguration;
    private final TextConfiguration tooltipConfiguration;
    private final TextConfiguration titleConfiguration;

    /**
     * The given type becomes the caption default, and the title falls back to ELEMENT_NAME.
     */
    protected AbstractLayoutConfiguration(@NotNull T owner, TextType defaultTextType) {
        this(owner, defaultTextType, TextType.ELEMENT_NAME);
    }

    /**
     * Builds new settings from defaults. The tooltip starts at NO_TEXT whatever the arguments are;
     * caption and title take the given defaults.
     */
    protected AbstractLayoutConfiguration(@NotNull T owner, TextType defaultCaptionTextType, TextType defaultTitleTextType) {
        this.owner = owner;
        this.captionConfiguration = new TextConfiguration(owner, TranslationTextType.CAPTION, defaultCaptionTextType, CAPTION_TYPE, INDIVIDUAL_CAPTION, CAPTION_TEXT_REFERENCE);
        this.tooltipConfiguration = new TextConfiguration(owner, TranslationTextType.TOOLTIP, TextType.NO_TEXT, TOOLTIP, INDIVIDUAL_TOOLTIP, TOOLTIP_TEXT_REFERENCE);
        this.titleConfiguration = new TextConfiguration(owner, TranslationTextType.TITLE, defaultTitleTextType, TITLE_TYPE, INDIVIDUAL_TITLE, TITLE_TEXT_REFERENCE);
    }

    /**
     * Rebuilds the three settings from stored data. Each TextConfiguration receives the data map,
     * the import handler and its own three keys, and no default text types are passed here.
     */
    protected AbstractLayoutConfiguration(@NotNull T owner, @NotNull ImportHandler importHandler, @NotNull Map<String, Data> dataMap) {
        this.owner = owner;
        this.captionConfiguration = new TextConfiguration(owner, TranslationTextType.CAPTION, importHandler, dataMap, CAPTION_TYPE, INDIVIDUAL_CAPTION, CAPTION_TEXT_REFERENCE);
        this.tooltipConfiguration = new TextConfiguration(owner, TranslationTextType.TOOLTIP, importHandler, dataMap, TOOLTIP, INDIVIDUAL_TOOLTIP, TOOLTIP_TEXT_REFERENCE);
        this.titleConfiguration = new TextConfiguration(owner, TranslationTextType.TITLE, importHandler, dataMap, TITLE_TYPE, INDIVIDUAL_TITLE, TITLE_TEXT_REFERENCE);
    }

    /**
     * Writes the state of all three text settings into one sink map. The three were given disjoint
     * key sets at construction.
     */
    public void fillPropertyMap(@NotNull Map<String, Data> sink) {
        this.captionConfiguration.fillPropertiesMap(sink);
        this.tooltipConfiguration.fillPropertiesMap(sink);
        this.titleConfiguration.fillPropertiesMap(sink);
    }

    /**
     * The getters expose the settings only through the TextTypeConfiguration interface.
     */
    @NotNull
    public TextTypeConfiguration getTitleConfiguration() {
        return this.titleConfiguration;
    }

    @NotNull
    public TextTypeConfiguration getCaptionConfiguration() {
        return this.captionConfiguration;
    }

    @NotNull
    public TextTypeConfiguration getToolTipConfiguration() {
        return this.tooltipConfiguration;
    }

    /**
     * Checks caption, title and tooltip in that order, collecting all findings into one
     * ValidationResult with a separate label for each.
     */
    public void validate(@NotNull ValidationResult validationResult, @NotNull NodeResolver nodeResolver) {
        this.captionConfiguration.validate(UIText.DE("Beschriftung:"), validationResult);
        this.titleConfiguration.validate(UIText.DE("Titel:"), validationResult);
        this.tooltipConfiguration.validate(UIText.DE("Tooltip:"), validationResult);
    }

    /**
     * The observer callbacks in this class are passed to caption, title and tooltip in turn, with
     * no handling of their own.
     */
    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        this.captionConfiguration.nodeKilled(context, killContext);
        this.titleConfiguration.nodeKilled(context, killContext);
        this.tooltipConfiguration.nodeKilled(context, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        this.captionConfiguration.nodeKeyChanged(context, keyChangeContext);
        this.titleConfiguration.nodeKeyChanged(context, keyChangeContext);
        this.tooltipConfiguration.nodeKeyChanged(context, keyChangeContext);
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
        this.captionConfiguration.nodeChanged(context, node, event);
        this.titleConfiguration.nodeChanged(context, node, event);
        this.tooltipConfiguration.nodeChanged(context, node, event);
    }

    /**
     * Translation export and import walk caption, tooltip and title with the same translatable
     * node, so all three texts are handled together.
     */
    public void fillTranslationExportObject(TranslatableIDENode translatable, IDETranslationExportObject exportObject) {
        this.captionConfiguration.fillTranslationExportObject(translatable, exportObject);
        this.tooltipConfiguration.fillTranslationExportObject(translatable, exportObject);
        this.titleConfiguration.fillTranslationExportObject(translatable, exportObject);
    }

    public void updateTranslations(TranslatableIDENode translatable, IDETranslationImportObject translationImportObject) {
        this.captionConfiguration.updateTranslations(translatable, translationImportObject);
        this.tooltipConfiguration.updateTranslations(translatable, translationImportObject);
        this.titleConfiguration.updateTranslations(translatable, translationImportObject);
    }

    protected T getOwner() {
        return this.owner;
    }

    /**
     * Called only from CaptionTypeOperation after the caption type has actually changed; title and
     * tooltip type changes never reach the owner.
     */
    private void notifyCaptionTypeChanged(IDEContext ideContext, TextType selectedTextType) {
        this.owner.textTypeChanged(ideContext, selectedTextType);
    }

    /**
     * Base for operations whose value is held in the layout configuration. Subclasses implement
     * the two configuration-level hooks, and the final getValue and the doSetValue override first
     * fetch the edited node's layout configuration and then delegate. T must be a node that is
     * also a dashboard element with this configuration type and a node listener.
     */
    private static abstract class LayoutPropertyOperation<T extends IDENode & DashboardElement<AbstractLayoutConfiguration> & IDENodeListener, V> extends AbstractPropertyChangeOperation<T, V> {
        protected abstract V doGetValue(AbstractLayoutConfiguration configuration, IDEContext context);

        protected abstract boolean doSetValue(AbstractLayoutConfiguration configuration, IDEContext context, V oldValue, V newValue);

        @Override
        public final V getValue(IDEContext context, T t) {
            return doGetValue((AbstractLayoutConfiguration) t.getLayoutConfiguration(), context);
        }

        @Override
        protected boolean doSetValue(IDEContext context, T t, V oldValue, V newValue) {
            return doSetValue((AbstractLayoutConfiguration) t.getLayoutConfiguration(), context, oldValue, newValue);
        }
    }

    private static class CaptionTypeOperation<T extends IDENode & DashboardElement<AbstractLayoutConfiguration> & IDENodeListener> extends LayoutPropertyOperation<T, TextType> {
        @Override
        public String getPropertyName() {
            return AbstractLayoutConfiguration.CAPTION_TYPE;
        }

        @Override
        protected TextType doGetValue(AbstractLayoutConfiguration configuration, IDEContext context) {
            return configuration.captionConfiguration.getSelectedTextType();
        }

        @Override
        protected boolean doSetValue(AbstractLayoutConfiguration configuration, IDEContext context, TextType oldType, TextType newType) {
            // setSelectedTextType reports whether the type really changed. Only then is the owner
            // told, so reselecting the current type sends no notification; the same flag is
            // returned as the operation's result.
            boolean hasChanged = configuration.captionConfiguration.setSelectedTextType(context, configuration.owner, newType);
            if (hasChanged) {
                configuration.notifyCaptionTypeChanged(context, newType);
            }
            return hasChanged;
        }
    }

    /**
     * Works like the caption type operation but never notifies the owner.
     */
    private static class TitleTypeOperation<T extends IDENode & DashboardElement<AbstractLayoutConfiguration> & IDENodeListener> extends LayoutPropertyOperation<T, TextType> {
        @Override
        public String getPropertyName() {
            return AbstractLayoutConfiguration.TITLE_TYPE;
        }

        @Override
        protected TextType doGetValue(AbstractLayoutConfiguration configuration, IDEContext ideContext) {
            return configuration.titleConfiguration.getSelectedTextType();
        }

        @Override
        protected boolean doSetValue(AbstractLayoutConfiguration configuration, IDEContext ideContext, TextType oldType, TextType newType) {
            return configuration.titleConfiguration.setSelectedTextType(ideContext, configuration.owner, newType);
        }
    }

    private static class TooltipTypeOperation<T extends IDENode & DashboardElement<AbstractLayoutConfiguration> & IDENodeListener> extends LayoutPropertyOperation<T, TextType> {
        @Override
        public String getPropertyName() {
            // The tooltip type uses the TOOLTIP key, the same key the tooltip TextConfiguration
            // was given as its type key.
            return AbstractLayoutConfiguration.TOOLTIP;
        }

        @Override
        protected TextType doGetValue(AbstractLayoutConfiguration configuration, IDEContext ideContext) {
            return configuration.tooltipConfiguration.getSelectedTextType();
        }

        @Override
        protected boolean doSetValue(AbstractLayoutConfiguration configuration, IDEContext ideContext, TextType oldType, TextType newType) {
            return configuration.tooltipConfiguration.setSelectedTextType(ideContext, configuration.owner, newType);
        }
    }

    /**
     * Edits which field node supplies the caption text. Unlike the type operations, it extends
     * AbstractPropertyChangeOperation directly and fetches the layout configuration itself.
     */
    private static class CaptionTextReferenceOperation<T extends IDENode & DashboardElement<AbstractLayoutConfiguration> & IDENodeListener> extends AbstractPropertyChangeOperation<T, IDEFieldNode> {
        @Override
        public String getPropertyName() {
            return AbstractLayoutConfiguration.CAPTION_TEXT_REFERENCE;
        }

        @Override
        public IDEFieldNode getValue(IDEContext context, T t) {
            // The reference is resolved through the context's node resolver on every read; nothing
            // is cached in this operation.
            return t.getLayoutConfiguration().captionConfiguration.getTextReference(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, T t, IDEFieldNode oldValue, IDEFieldNode newValue) {
            // The setter runs even when the value is unchanged. The change flag is then computed
            // from the old and new values with Util.equals, so passing in the same field that is
            // already set returns false.
            t.getLayoutConfiguration().captionConfiguration.setTextReference(newValue, ideContext.getExternalAccessManager().getNodeResolver(), t);
            return !Util.equals(oldValue, newValue);
        }
    }

    /**
     * Tooltip counterpart of the caption reference operation, with the same set and change logic.
     */
    private static class TooltipTextReferenceOperation<T extends IDENode & DashboardElement<AbstractLayoutConfiguration> & IDENodeListener> extends AbstractPropertyChangeOperation<T, IDEFieldNode> {
        @Override
        public String getPropertyName() {
            return AbstractLayoutConfiguration.TOOLTIP_TEXT_REFERENCE;
        }

        @Override
        public IDEFieldNode getValue(IDEContext context, T t) {
            return t.getLayoutConfiguration().tooltipConfiguration.getTextReference(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, T t, IDEFieldNode oldValue, IDEFieldNode newValue) {
            t.getLayoutConfiguration().tooltipConfiguration.setTextReference(newValue, ideContext.getExternalAccessManager().getNodeResolver(), t);
            return !Util.equals(oldValue, newValue);
        }
    }

    /**
     * Title counterpart, which also resolves through the context's node resolver on every read and
     * write.
     */
    private static class TitleTextReferenceOperation<T extends IDENode & DashboardElement<AbstractLayoutConfiguration> & IDENodeListener> extends AbstractPropertyChangeOperation<T, IDEFieldNode> {
        @Override
        public String getPropertyName() {
            return AbstractLayoutConfiguration.TITLE_TEXT_REFERENCE;
        }

        @Override
        public IDEFieldNode getValue(IDEContext context, T t) {
            return t.getLayoutConfiguration().titleConfiguration.getTextReference(context.getExternalAccessManager().getNodeResolver());
        }

        @Override
        protected boolean doSetValue(IDEContext ideContext, T t, IDEFieldNode oldValue, IDEFieldNode newValue) {
            t.getLayoutConfiguration().titleConfiguration.setTextReference(newValue, ideContext.getExternalAccessManager().getNodeResolver(), t);
            return !Util.equals(oldValue, newValue);
        }
    }

    /**
     * Edits the free caption text. The new text is stored first, and then the change flag is
     * computed by comparing the old text with the new one.
     */
    private static class IndividualCaptionOperation<T extends IDENode & DashboardElement<AbstractLayoutConfiguration> & IDENodeListener> extends LayoutPropertyOperation<T, UIText> {
        @Override
        public String getPropertyName() {
            return AbstractLayoutConfiguration.INDIVIDUAL_CAPTION;
        }

        @Override
        protected UIText doGetValue(AbstractLayoutConfiguration configuration, IDEContext ideContext) {
            return configuration.captionConfiguration.getIndividualText();
        }

        @Override
        protected boolean doSetValue(AbstractLayoutConfiguration configuration, IDEContext ideContext, UIText oldText, UIText newText) {
            configuration.captionConfiguration.setIndividualText(newText);
            return !oldText.equals(newText);
        }
    }

    /**
     * Title counterpart of the individual caption operation.
     */
    private static class IndividualTitleOperation<T extends IDENode & DashboardElement<AbstractLayoutConfiguration> & IDENodeListener> extends LayoutPropertyOperation<T, UIText> {
        @Override
        public String getPropertyName() {
            return AbstractLayoutConfiguration.INDIVIDUAL_TITLE;
        }

        @Override
        protected UIText doGetValue(AbstractLayoutConfiguration configuration, IDEContext ideContext) {
            return configuration.titleConfiguration.getIndividualText();
        }

        @Override
        protected boolean doSetValue(AbstractLayoutConfiguration configuration, IDEContext ideContext, UIText oldText, UIText newText) {
            configuration.titleConfiguration.setIndividualText(newText);
            return !oldText.equals(newText);
        }
    }

    /**
     * Tooltip counterpart; like the other two individual-text operations, it never notifies the
     * owner.
     */
    private static class IndividualTooltipOperation<T extends IDENode & DashboardElement<AbstractLayoutConfiguration> & IDENodeListener> extends LayoutPropertyOperation<T, UIText> {
        @Override
        public String getPropertyName() {
            return AbstractLayoutConfiguration.INDIVIDUAL_TOOLTIP;
        }

        @Override
        protected UIText doGetValue(AbstractLayoutConfiguration configuration, IDEContext ideContext) {
            return configuration.tooltipConfiguration.getIndividualText();
        }

        @Override
        protected boolean doSetValue(AbstractLayoutConfiguration configuration, IDEContext ideContext, UIText oldText, UIText newText) {
            configuration.tooltipConfiguration.setIndividualText(newText);
            return !oldText.equals(newText);
        }
    }

    // Registers the editable caption, title and tooltip properties with the edit controller.
    static {
        // All nine operations are created once here, one for each property key declared above.
        IDENodeEditController.registerPropertyChangeOperation(new CaptionTypeOperation(), new TitleTypeOperation(), new TooltipTypeOperation(), new IndividualCaptionOperation(), new IndividualTitleOperation(), new IndividualTooltipOperation(), new CaptionTextReferenceOperation(), new TooltipTextReferenceOperation(), new TitleTextReferenceOperation());
    }
}
