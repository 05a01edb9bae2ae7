/*
 * Holds the settings of an IDE action that shows a theater as a dialog: which theater to show, how
 * the title is chosen, keyboard shortcuts, modality, button visibility, and scene/data settings
 * handled by a SceneTheaterDataContainerDelegate. Instances are created empty by BUILDER, or
 * rebuilt from a saved property map by the import constructor (RESTORER and getObjectCreator both
 * use it). fillPropertyMap writes the same keys back, so saving and restoring stay symmetric. The
 * static initializer registers one property change operation per key with IDENodeEditController,
 * and edits reach the fields through these operations. nodeKilled and nodeKeyChanged keep the
 * theater reference current and pass the same events on to the title text and the delegate, while
 * getTitle resolves the displayed title from a TextType.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.ComplexProperty;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractNodeReferencePropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.PartialImportHandler;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.ui.IDETheater;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.SceneTheaterDataContainer;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer.SceneTheaterDataContainerDelegate;
import com.calnolio.common.ide.nodes.ui.layoutconfigurations.TextConfiguration;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.sections.rows.rowbuilder.BoolRowBuilder;
import com.calnolio.common.ide.translation.IDETranslationExportObject;
import com.calnolio.common.ide.translation.IDETranslationImportObject;
import com.calnolio.common.ide.translation.TranslatableIDENode;
import com.calnolio.common.ide.translation.TranslationTextType;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_util.Util;

import calnolio.api.dashboard.DashboardElement;
import calnolio.api.dashboard.configuration.SceneConfiguration;
import calnolio.api.dashboard.configuration.TextType;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TheaterDialogConfiguration
        implements IDEActionConfiguration, SceneTheaterDataContainer<SceneTheaterDataContainerDelegate> {

    /**
     * A node qualifies if its class is in the delegate's supported set or is IDETheater.
     */
    public static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet
            .of(SceneTheaterDataContainerDelegate.SUPPORTED_NODE_CLASSES, IDETheater.class);
    /**
     * The cast assumes every node handed in is an AbstractIDENode; any other node fails with a
     * ClassCastException.
     */
    public static final IDEActionConfiguration.ActionConfigurationBuilder BUILDER = node -> new TheaterDialogConfiguration(
            (AbstractIDENode) node);
    /**
     * The passed configuration is dropped by the private two-argument constructor, so translating
     * yields a default configuration with no values copied over.
     */
    public static final ActionConfigurationTranslator TRANSLATOR = (node, cfg) -> new TheaterDialogConfiguration(
            (AbstractIDENode) node, cfg);
    /**
     * Restores a configuration from a saved property map through the import constructor.
     */
    public static final ActionConfigurationRestorer RESTORER = (node, ip, map) -> new TheaterDialogConfiguration(
            (AbstractIDENode) node, ip, map);
    
    /**
     * These rows refer to key constants declared further down. That is legal because static final
     * String constants are compile-time constants and get inlined. Each row binds one Bool
     * property key to a checkbox label.
     */
    public static final List<BoolRowBuilder.BoolRow> KEYBOARD_ROWS = Arrays.asList(
            new BoolRowBuilder.BoolRow(TheaterDialogConfiguration.KEYBOARD_CANCEL, UIText.DE("Abbrechen mit 'Esc'")),
            new BoolRowBuilder.BoolRow(TheaterDialogConfiguration.KEYBOARD_SAVE, UIText.DE("Speichern mit Enter")));
    public static final List<BoolRowBuilder.BoolRow> MODAL_ROWS = Collections
            .singletonList(new BoolRowBuilder.BoolRow(TheaterDialogConfiguration.MODAL_DIALOG, UIText.DE("Dialog ist modal")));
    public static final List<BoolRowBuilder.BoolRow> BUTTONS_ROWS = Collections
            .singletonList(new BoolRowBuilder.BoolRow(TheaterDialogConfiguration.SHOW_BUTTON, UIText.DE("Schaltflächen einblenden")));
    /**
     * These keys name the entries written by fillPropertyMap and read by the import constructor
     * and the registered operations. Renaming one would stop previously saved maps from loading
     * that value.
     */
    public static final String DIALOG_THEATER_REFERENCE = "keyDialogTheaterReference";
    public static final String SCENE_TYPE = "keySceneType";
    /**
     * DIALOG_TITLE_TYP and its two variants are handed to TextConfiguration, which stores the
     * title type, the individual text and the field reference under them.
     */
    public static final String DIALOG_TITLE_TYP = "keyDialogTitleType";
    public static final String DIALOG_TITLE_TYP_INDIVIDUAL = "keyDialogTitleTypeIndividual";
    public static final String DIALOG_TITLE_TYP_REFERENCE = "keyDialogTitleTypeReference";
    public static final String KEYBOARD_CANCEL = "keyKeyboardCancel";
    public static final String KEYBOARD_SAVE = "keyKeyboardSave";
    public static final String MODAL_DIALOG = "keyDialogModal";
    public static final String SHOW_BUTTON = "keyShowButton";

    /**
     * There is no setter for showButton, so this operation reads and writes the private field
     * directly through the holder's configuration. Unlike the other operations, it is kept in a
     * static field before being registered below.
     */
    private static DefaultPropertyChangeOperation<NodeConfigurationHolder<TheaterDialogConfiguration>, Bool> showButtonOperation = new DefaultPropertyChangeOperation<>(
            TheaterDialogConfiguration.SHOW_BUTTON,
            nch -> nch.getNodeConfiguration().showButton,
            (nch, v) -> nch.getNodeConfiguration().showButton = v);

    static {
        // The theater reference operation exposes theaterReference as the NodeReference to edit.
        // Because it returns the configuration itself as the listener, this class's nodeKilled and
        // nodeKeyChanged get the events for the referenced theater.
        IDENodeEditController
                .registerPropertyChangeOperation(new AbstractNodeReferencePropertyChangeOperation<NodeConfigurationHolder<TheaterDialogConfiguration>, IDETheater>(
                        TheaterDialogConfiguration.DIALOG_THEATER_REFERENCE) {
                    @Override
                    public NodeReference<IDETheater> getNodeReference(NodeResolver nodeResolver,
                            NodeConfigurationHolder<TheaterDialogConfiguration> nch) {
                        TheaterDialogConfiguration nodeConfiguration = nch.getNodeConfiguration();
                        return nodeConfiguration.getTheater();
                    }

                    @Override
                    protected IDENodeListener getListener(
                            NodeConfigurationHolder<TheaterDialogConfiguration> nodeConfigurationHolder) {
                        return nodeConfigurationHolder.getNodeConfiguration();
                    }
                });
        // The delegate registers the operations for its own scene/data keys, so this class does
        // not list them.
        SceneTheaterDataContainerDelegate.registerPropertyChangeOperation();
        // This runs once, when the class is initialized, so every key has its operation before any
        // editor uses it.
        IDENodeEditController.registerPropertyChangeOperation(new KeyboardCancelOperation(),
                new KeyboardSaveOperation(), new TitleTypeOperation(), new TitleTextOperation(),
                new TitleReferenceOperation(), new ModalDialogOperation(), TheaterDialogConfiguration.showButtonOperation);
    }

    private final AbstractIDENode node;
    private final NodeReference<IDETheater> theaterReference;
    private final TextConfiguration titleText;
    private final SceneTheaterDataContainerDelegate dataDelegate;
    /**
     * These defaults apply to new configurations. The import constructor overwrites all four, and
     * killDeprecatedData resets the first three to FALSE.
     */
    private Bool keyboardSave = Bool.FALSE;
    private Bool keyboardCancel = Bool.FALSE;
    private Bool modalDialog = Bool.FALSE;
    private Bool showButton = Bool.TRUE;

    /**
     * cfg is ignored, and the result equals a freshly built configuration.
     */
    private TheaterDialogConfiguration(@NotNull AbstractIDENode node, IDEActionConfiguration cfg) {
        this(node);
    }

    /**
     * Uses the default title factory, which starts the title at TextType.PROGRAM_NAME.
     */
    public TheaterDialogConfiguration(@NotNull AbstractIDENode node) {
        this(node, titleTextFactory);
    }

    /**
     * The delegated constructor has to run first because it creates theaterReference and
     * dataDelegate, which the lines below fill in. The keyboard and modal flags are cast straight
     * from the map, so the map is expected to hold them. SHOW_BUTTON falls back to TRUE, so maps
     * saved without that key keep the buttons shown.
     */
    public TheaterDialogConfiguration(@NotNull AbstractIDENode actionNode, ImportHandler importHandler,
            Map<String, Data> propertyMap) {
        this(actionNode, textNode -> new TextConfiguration(textNode, TranslationTextType.TEXT, importHandler,
                propertyMap, DIALOG_TITLE_TYP, DIALOG_TITLE_TYP_INDIVIDUAL, DIALOG_TITLE_TYP_REFERENCE));
        // Passes this as the listener, so the reference reports kill and key-change events back to
        // this configuration.
        this.theaterReference.initByUUID(importHandler, propertyMap, DIALOG_THEATER_REFERENCE, this);
        this.dataDelegate.initializeFromPropertyMap(importHandler, this, propertyMap);
        this.keyboardSave = (Bool) propertyMap.get(KEYBOARD_SAVE);
        this.keyboardCancel = (Bool) propertyMap.get(KEYBOARD_CANCEL);
        this.modalDialog = (Bool) propertyMap.get(MODAL_DIALOG);
        this.showButton = PropertyData.getOrDefault(Bool.TYPE, propertyMap, SHOW_BUTTON, Bool.TRUE);
    }
    
    /**
     * Static fields and blocks initialize in source order, so this factory is still null while the
     * static block above runs. That block creates no instances, so the one-argument constructor
     * only sees the factory once it is set.
     */
    private final static TextConfigurationFactory titleTextFactory = node -> new TextConfiguration(node,
            TranslationTextType.TEXT, TextType.PROGRAM_NAME,
            TheaterDialogConfiguration.DIALOG_TITLE_TYP,TheaterDialogConfiguration.DIALOG_TITLE_TYP_INDIVIDUAL, TheaterDialogConfiguration.DIALOG_TITLE_TYP_REFERENCE);


    /**
     * node is assigned first because the reference, the title text and the delegate are all built
     * from it.
     */
    private TheaterDialogConfiguration(@NotNull AbstractIDENode node, TextConfigurationFactory textConfigurationFactory) {
        this.node = node;
        this.theaterReference = new NodeReference<>(this.node);
        // The factory decides whether the title starts from defaults or from a saved property map.
        this.titleText = textConfigurationFactory.create(this.node);
        this.dataDelegate = new SceneTheaterDataContainerDelegate(this.node);
    }

    /**
     * The PartialImportHandler is closed by try-with-resources as soon as the constructor returns.
     * All reference resolving through it must therefore finish inside the import constructor. The
     * root node is cast to ProjectNode.
     */
    @NotNull
    @Override
    public ComplexProperty.ObjectCreator<Map<String, Data>> getObjectCreator() {
        return (ctx,parent,map) -> {
            try (PartialImportHandler handler = new PartialImportHandler(
                    (ProjectNode) ctx.getIDEPanel().propRootNode().get(),
                    ctx.getExternalAccessManager().getNodeResolver())) {
                return new TheaterDialogConfiguration((AbstractIDENode) parent, handler, map);
            }
        };
    }

    /**
     * Resets this configuration to its defaults and returns the property keys that no longer carry
     * meaning, so the caller can drop them. The deprecated configuration is only passed on to the
     * delegate.
     */
    @NotNull
    @Override
    public List<String> killDeprecatedData(IDEContext ctx,
            IDEActionConfiguration deprecatedActionConfiguration) {
        List<String> redundantProperties = new ArrayList<>();
        // dialog theater
        this.theaterReference.kill(ctx.getExternalAccessManager().getNodeResolver());
        redundantProperties.add(DIALOG_THEATER_REFERENCE);

        // modal settings
        this.keyboardCancel = this.keyboardSave = this.modalDialog = Bool.FALSE;
        redundantProperties.add(KEYBOARD_CANCEL);
        redundantProperties.add(KEYBOARD_SAVE);
        redundantProperties.add(MODAL_DIALOG);
        redundantProperties.add(SHOW_BUTTON);

        // title settings
        this.titleText.setSelectedTextType(ctx, this.node, TextType.PROGRAM_NAME);
        redundantProperties.add(DIALOG_TITLE_TYP);

        // delegate
        redundantProperties.addAll(this.dataDelegate.killDeprecatedData(ctx, deprecatedActionConfiguration));

        return redundantProperties;
    }

    /**
     * Mirrors the import constructor. Each key written here is read back there, and the title text
     * and delegate add their own keys to the same map.
     */
    @Override
    public void fillPropertyMap(@NotNull Map<String, Data> propMap) {
        this.theaterReference.fillPropertiesMap(DIALOG_THEATER_REFERENCE, propMap);
        propMap.put(KEYBOARD_SAVE, this.keyboardSave);
        propMap.put(KEYBOARD_CANCEL, this.keyboardCancel);
        propMap.put(MODAL_DIALOG, this.modalDialog);
        propMap.put(SHOW_BUTTON, this.showButton);
        this.titleText.fillPropertiesMap(propMap);
        this.dataDelegate.fillPropertyMap(propMap);
    }

    /**
     * Checks every part and collects the errors instead of stopping at the first one. The theater
     * error appears both when no theater is chosen and when the stored reference no longer
     * resolves, for example after the theater is deleted.
     */
    @Override
    public void validate(ValidationResult vr, NodeResolver nodeResolver) {
        titleText.validate(UIText.DE("Titel:"), vr);
        dataDelegate.validate(vr, nodeResolver);
        if (!theaterReference.isSet() || theaterReference.getNode(nodeResolver) == null) {
            vr.error((Data) UIText.DE("Bitte wählen Sie ein Theater!"));
        }
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        return SUPPORTED_NODE_CLASSES;
    }

    /**
     * When the referenced theater is killed, the reference is set to null through the registered
     * DIALOG_THEATER_REFERENCE operation rather than by touching the field. The title text and the
     * delegate always get the event, whether or not the theater matched.
     */
    @Override
    public void nodeKilled(IDEContext ctx, IDENodeKillContext killContext) {
        if (theaterReference.pointsToNode(killContext.getDashboardDataKey())) {
            PropertyChangeAction.executeWithCurrentAction(ctx, this.node, TheaterDialogConfiguration.DIALOG_THEATER_REFERENCE, null);
        }

        titleText.nodeKilled(ctx, killContext);
        dataDelegate.nodeKilled(ctx, killContext);
    }

    @Override
    public void nodeKeyChanged(IDEContext ctx,
            IDENodeKeyChangeContext keyChangeContext) {
        // Matches on the old key and rewrites the reference with a NodeKeyUpdateAction run through
        // the action handler. The title text and the delegate then handle their own references.
        if (theaterReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            ctx.getActionHandler().executeNowUndoAfterCurrentAction(ctx,
                    new NodeKeyUpdateAction(this.node,
                            TheaterDialogConfiguration.DIALOG_THEATER_REFERENCE, keyChangeContext));
        }

        titleText.nodeKeyChanged(ctx, keyChangeContext);
        dataDelegate.nodeKeyChanged(ctx, keyChangeContext);
    }

    /**
     * Content changes of other nodes do not affect this configuration, so nothing happens here.
     */
    @Override
    public void nodeChanged(IDEContext ctx, @NotNull IDENode node,
            PropertyChangeEvent evt) {
    }

    <T extends AbstractIDENode & IDENodeListener> T getNode() {
        // Unchecked cast: after erasure only AbstractIDENode is checked, so a node that is not an
        // IDENodeListener fails only where the caller uses it as one. The caller's context infers
        // T.
        return (T) node;
    }

    /**
     * toString renders the label through DisplayDataFormatContextManager, so any UI that shows the
     * constants directly displays the formatted label, not the enum name.
     */
    public enum SceneType {
        STANDARD(UIText.DE("Standardszene")), REFERENCE(UIText.DE("Bezug"));

        private final UIText label;

        SceneType(UIText label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return DisplayDataFormatContextManager.toDisplayString((Data) this.label);
        }
    }

    public Bool isModalDialog() {
        return this.modalDialog;
    }

    /**
     * The package-private setters are the write path for the nested operations below.
     */
    void setModalDialog(Bool modalDialog) {
        this.modalDialog = modalDialog;
    }

    public TextConfiguration getTitleText() {
        return this.titleText;
    }

    @Override
    public SceneTheaterDataContainerDelegate getSceneTheaterDataDelegate() {
        return this.dataDelegate;
    }

    public NodeReference<IDETheater> getTheater() {
        return this.theaterReference;
    }

    public Bool isKeyboardCancel() {
        return this.keyboardCancel;
    }

    void setKeyboardCancel(Bool keyboardCancel) {
        this.keyboardCancel = keyboardCancel;
    }

    public Bool isKeyboardSave() {
        return this.keyboardSave;
    }

    void setKeyboardSave(Bool keyboardSave) {
        this.keyboardSave = keyboardSave;
    }

    public Bool isShowButton() {
        return this.showButton;
    }

    /**
     * Casts the own node to TranslatableIDENode, so it fails if the node is not translatable. The
     * override further down takes the node as an argument instead.
     */
    public void fillTranslationExportObject(
            IDETranslationExportObject exportObject) {
        titleText.fillTranslationExportObject((TranslatableIDENode) node, exportObject);
    }

    public void updateTranslations(
            IDETranslationImportObject importObject) {
        titleText.updateTranslations((TranslatableIDENode) node, importObject);
    }

    /**
     * Lets the default path and the import path build the title TextConfiguration differently
     * while sharing the rest of the field setup in the private constructor.
     */
    @FunctionalInterface
    interface TextConfigurationFactory {

        TextConfiguration create(AbstractIDENode actionNode);
    }

    /**
     * Like the other operations here, doSetValue applies the new value and returns whether it
     * actually changed. That tells the caller if anything was modified.
     */
    private static class TitleTypeOperation
            extends AbstractPropertyChangeOperation<NodeConfigurationHolder<TheaterDialogConfiguration>, TextType> {

        @Override
        protected boolean doSetValue(IDEContext ctx,
                NodeConfigurationHolder<TheaterDialogConfiguration> nodeConfigurationHolder, TextType oldValue,
                TextType newValue) {
            TextConfiguration titleText = nodeConfigurationHolder.getNodeConfiguration().getTitleText();

            // Goes through TextConfiguration instead of a field, so switching the type is handled
            // together with the node.
            titleText.setSelectedTextType(ctx, nodeConfigurationHolder.getNodeConfiguration().getNode(), newValue);
            // oldValue.equals requires a non-null old value.
            return !oldValue.equals(newValue);
        }

        @Override
        public String getPropertyName() {
            return TheaterDialogConfiguration.DIALOG_TITLE_TYP;
        }

        @Override
        public TextType getValue(IDEContext ctx,
                NodeConfigurationHolder<TheaterDialogConfiguration> nodeConfigurationHolder) {
            return nodeConfigurationHolder.getNodeConfiguration().getTitleText().getSelectedTextType();
        }
    }

    /**
     * Edits the text used when the title type is INDIVIDUAL.
     */
    private static class TitleTextOperation
            extends AbstractPropertyChangeOperation<NodeConfigurationHolder<TheaterDialogConfiguration>, UIText> {

        @Override
        protected boolean doSetValue(IDEContext ctx,
                NodeConfigurationHolder<TheaterDialogConfiguration> nodeConfigurationHolder, UIText oldValue,
                UIText newValue) {
            nodeConfigurationHolder.getNodeConfiguration().getTitleText().setIndividualText(newValue);
            return !oldValue.equals(newValue);
        }

        @Override
        public String getPropertyName() {
            return TheaterDialogConfiguration.DIALOG_TITLE_TYP_INDIVIDUAL;
        }

        @Override
        public UIText getValue(IDEContext ctx,
                NodeConfigurationHolder<TheaterDialogConfiguration> nodeConfigurationHolder) {
            return nodeConfigurationHolder.getNodeConfiguration().getTitleText().getIndividualText();
        }
    }

    /**
     * Edits the field node whose value becomes the title when the type is REFERENCE.
     */
    private static class TitleReferenceOperation
            extends AbstractPropertyChangeOperation<NodeConfigurationHolder<TheaterDialogConfiguration>, IDEFieldNode> {

        @Override
        protected boolean doSetValue(IDEContext ctx,
                NodeConfigurationHolder<TheaterDialogConfiguration> nodeConfigurationHolder, IDEFieldNode oldValue,
                IDEFieldNode newValue) {
            // The action node is passed as the listener, so it is notified when the referenced
            // field is killed or re-keyed.
            nodeConfigurationHolder.getNodeConfiguration().getTitleText().setTextReference(newValue,
                    ctx.getExternalAccessManager().getNodeResolver(),
                    (IDENodeListener) nodeConfigurationHolder.getNodeConfiguration().getNode());
            // getValue below is @Nullable, so both values can be null. Util.equals is used instead
            // of oldValue.equals for that reason.
            return !Util.equals(oldValue, newValue);
        }

        @Override
        public String getPropertyName() {
            return TheaterDialogConfiguration.DIALOG_TITLE_TYP_REFERENCE;
        }

        @Override
        @Nullable
        public IDEFieldNode getValue(IDEContext ctx,
                NodeConfigurationHolder<TheaterDialogConfiguration> nodeConfigurationHolder) {
            return nodeConfigurationHolder.getNodeConfiguration().getTitleText()
                    .getTextReference(ctx.getExternalAccessManager().getNodeResolver());
        }
    }

    /**
     * Compares through booleanValue() rather than object identity, so two different Bool instances
     * with the same value count as unchanged.
     */
    private static class KeyboardCancelOperation
            extends AbstractPropertyChangeOperation<NodeConfigurationHolder<TheaterDialogConfiguration>, Bool> {

        @Override
        protected boolean doSetValue(IDEContext ctx,
                NodeConfigurationHolder<TheaterDialogConfiguration> nodeConfigurationHolder, Bool oldValue,
                Bool newValue) {
            nodeConfigurationHolder.getNodeConfiguration().setKeyboardCancel(newValue);
            return oldValue.booleanValue() != newValue.booleanValue();
        }

        @Override
        public String getPropertyName() {
            return TheaterDialogConfiguration.KEYBOARD_CANCEL;
        }

        @Override
        public Bool getValue(IDEContext ctx,
                NodeConfigurationHolder<TheaterDialogConfiguration> nodeConfigurationHolder) {
            return nodeConfigurationHolder.getNodeConfiguration().isKeyboardCancel();
        }
    }

    /**
     * Same pattern as KeyboardCancelOperation, bound to KEYBOARD_SAVE.
     */
    private static class KeyboardSaveOperation
            extends AbstractPropertyChangeOperation<NodeConfigurationHolder<TheaterDialogConfiguration>, Bool> {

        @Override
        protected boolean doSetValue(IDEContext ctx,
                NodeConfigurationHolder<TheaterDialogConfiguration> nodeConfigurationHolder, Bool oldValue,
                Bool newValue) {
            nodeConfigurationHolder.getNodeConfiguration().setKeyboardSave(newValue);
            return oldValue.booleanValue() != newValue.booleanValue();
        }

        @Override
        public String getPropertyName() {
            return TheaterDialogConfiguration.KEYBOARD_SAVE;
        }

        @Override
        public Bool getValue(IDEContext ctx,
                NodeConfigurationHolder<TheaterDialogConfiguration> nodeConfigurationHolder) {
            return nodeConfigurationHolder.getNodeConfiguration().isKeyboardSave();
        }
    }

    /**
     * Same pattern as the keyboard operations, bound to the modal flag.
     */
    private static class ModalDialogOperation
            extends AbstractPropertyChangeOperation<NodeConfigurationHolder<TheaterDialogConfiguration>, Bool> {

        @Override
        protected boolean doSetValue(IDEContext ctx,
                NodeConfigurationHolder<TheaterDialogConfiguration> nodeConfigurationHolder, Bool oldValue,
                Bool newValue) {
            nodeConfigurationHolder.getNodeConfiguration().setModalDialog(newValue);
            return oldValue.booleanValue() != newValue.booleanValue();
        }

        @Override
        public String getPropertyName() {
            // This literal must stay equal to MODAL_DIALOG, which fillPropertyMap and the import
            // constructor use.
            return "keyDialogModal";
        }

        @Override
        public Bool getValue(IDEContext ctx,
                NodeConfigurationHolder<TheaterDialogConfiguration> nodeConfigurationHolder) {
            return nodeConfigurationHolder.getNodeConfiguration().isModalDialog();
        }
    }
    
    @NotNull
    public Data getTitle(TextType titleType, @Nullable DashboardElement<? extends SceneConfiguration> actionScene,
            NodeResolver nodeResolver, DataProvider dataProvider, @NotNull UIName applicationTitle) {
        // Resolves the dialog title for the given type. PROGRAM_NAME and CURRENT_SCENE fall back
        // to each other. PROGRAM_NAME only hands over when a scene exists, and CURRENT_SCENE only
        // when none exists. That ends the chain after at
        // most one hop back. For example, with a NIL application title and a scene present,
        // PROGRAM_NAME goes to CURRENT_SCENE and returns the scene name. With a NIL title and no
        // scene, PROGRAM_NAME returns Name.NIL directly.
        switch (titleType) {
        case PROGRAM_NAME: {
            // return the application title if set, otherwise fall back to the scene title
            if (! applicationTitle.isNIL()) return (Data) applicationTitle;
            // no program name set
            if (actionScene != null) return getTitle(TextType.CURRENT_SCENE, actionScene, nodeResolver, dataProvider, applicationTitle);
            return (Data) Name.NIL;
        }
        case CURRENT_SCENE: {
            // return the scene title if a scene exists, otherwise fall back to the application title
            if (actionScene != null) return (Data) actionScene.getName();
            // no scene
            return getTitle(TextType.PROGRAM_NAME, null, nodeResolver, dataProvider, applicationTitle);
        }
        case INDIVIDUAL: {
            // return individual text
            return (Data) getTitleText().getIndividualText();
        }
        // The title is whatever the data provider returns for the referenced field's dashboard
        // key. That value comes from runtime data, not from the configuration.
        case REFERENCE: {
            // return referenced text
            IDEFieldNode textReference = getTitleText().getTextReference(nodeResolver);
            if (textReference != null) return dataProvider.getValue(textReference.createDashboardDataKey());
            // no referenced field, fall back to the program name
            return getTitle(TextType.PROGRAM_NAME, actionScene, nodeResolver, dataProvider, applicationTitle);
        }
        default: {
            // unknown titleType
            return getTitle(TextType.PROGRAM_NAME, actionScene, nodeResolver, dataProvider, applicationTitle);
        }
        }
    }

    /**
     * Uses the node passed in instead of casting the own node.
     */
    @Override
    public void fillTranslationExportObject(TranslatableIDENode actionNode,
            IDETranslationExportObject exportObject) {
        titleText.fillTranslationExportObject(actionNode, exportObject);
    }

    /**
     * Hands imported translations for the title text to TextConfiguration, keyed by the node
     * passed in.
     */
    @Override
    public void updateTranslations(TranslatableIDENode actionNode,
            IDETranslationImportObject importObject) {
        titleText.updateTranslations(actionNode, importObject);
    }
}
