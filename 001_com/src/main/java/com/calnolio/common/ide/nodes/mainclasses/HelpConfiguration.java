/*
 * Keeps a node's online-help setting: a HelpType, a location text used for URL help and a
 * reference to an IDEDescriptionNode used for chapter help. Static operations registered with
 * IDENodeEditController read and write these three properties by name through the holder, so
 * editor changes reach the setters below. The state is loaded from and written to a property map
 * under the same three keys. The class also listens for the referenced node being removed or
 * re-keyed so the reference follows it. Switching the type runs actions that clear whichever value
 * the new type does not use, and validate requires one value whenever help is on.
 */
package com.calnolio.common.ide.nodes.mainclasses;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.documentation.IDEDescriptionNode;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIName;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;

/**
 * The help link node configuration.
 *
 */
public class HelpConfiguration<T extends AbstractIDENode & HelpConfigurationHolder> implements IDENodeListener {
    public static final String PROPERTY_HELP_TYPE = "helpConfigurationHelpType";
    public static final String PROPERTY_HELP_NODE = "helpConfigurationHelpNode";
    public static final String PROPERTY_HELP_LOCATION = "helpConfigurationHelpLocation";

    /**
     * Reads and writes the type through the holder's configuration; the setter takes the context
     * because setHelpType may run clearing actions.
     */
    private static final DefaultPropertyChangeOperation<HelpConfigurationHolder, HelpType> helpTypeOperation =
        new DefaultPropertyChangeOperation<>(PROPERTY_HELP_TYPE,
            hch -> hch.getHelpConfiguration().getHelpType(),
            (hch, ctx, ht) -> hch.getHelpConfiguration().setHelpType(ctx, ht));

    /**
     * The location setter needs no context because setHelpLocation only assigns the field.
     */
    private static final DefaultPropertyChangeOperation<HelpConfigurationHolder, Text> helpLocationOperation =
        new DefaultPropertyChangeOperation<>(PROPERTY_HELP_LOCATION,
            hch -> hch.getHelpConfiguration().getHelpLocation(),
            (hch, t) -> hch.getHelpConfiguration().setHelpLocation(t));

    static {
        // Registration runs once, at class initialisation, which either constructor triggers, so
        // the operations are in place by the time any configuration exists.
        IDENodeEditController.registerPropertyChangeOperation(helpTypeOperation,
            helpLocationOperation,
            new HelpNodeOperation());
    }

    /**
     * Unlike the two default operations, reading needs the context's NodeResolver to turn the
     * stored reference into a node, and writing passes on whether the reference actually changed.
     */
    private static class HelpNodeOperation
            extends AbstractPropertyChangeOperation<HelpConfigurationHolder, IDEDescriptionNode> {

        @Override
        public String getPropertyName() {
            return PROPERTY_HELP_NODE;
        }

        @Override
        protected boolean doSetValue(IDEContext ctx, HelpConfigurationHolder hch, IDEDescriptionNode old,
                IDEDescriptionNode n) {
            // The old value is not needed; this returns false when the reference already points to
            // n, so a repeated selection counts as no change.
            return hch.getHelpConfiguration().setHelpNode(ctx, n);
        }

        @Override
        public IDEDescriptionNode getValue(IDEContext ctx, HelpConfigurationHolder helpConfigurationHolder) {
            return helpConfigurationHolder.getHelpConfiguration()
                .getHelpNode(ctx.getExternalAccessManager().getNodeResolver());
        }

    }

    public enum HelpType {
        //@formatter:off
        NONE    (UIName.DE("Keine Online-Hilfe")),
        URL     (UIName.DE("URL")),
        CHAPTER (UIName.DE("Kapitel"));

        //@formatter:on

        private final UIName title;

        HelpType(UIName title) {
            this.title = title;
        }

        public UIName getTitle() {
            return title;
        }
    }

    /**
     * Owned by this configuration and bound to the holder; nodeKeyChanged updates it in place
     * through NodeKeyUpdateAction.
     */
    private final NodeReference<IDEDescriptionNode> helpNodeReference;
    private final T holder;

    @NotNull
    private HelpType helpType;
    /**
     * Text.NIL means no location, which clearHelpLocation and validate test with isNIL.
     */
    private Text helpLocation;

    /**
     * A new configuration starts with help off, a NIL location and an unset node reference.
     */
    public HelpConfiguration(T holder) {
        this.holder = holder;
        this.helpType = HelpType.NONE;
        this.helpLocation = Text.NIL;
        this.helpNodeReference = new NodeReference<>(holder);
    }

    public HelpConfiguration(ImportHandler importHandler, T holder, Map<String, Data> propertyMap) {
        this.holder = holder;

        // A missing key falls back to the name of NONE. The stored string must match a constant
        // name exactly, because valueOf throws IllegalArgumentException otherwise; for example
        // "CHAPTER" gives HelpType.CHAPTER.
        helpType = HelpType.valueOf(((VarChar) PropertyData.getOrDefault(VarChar.TYPE,
            propertyMap,
            PROPERTY_HELP_TYPE,
            VarChar.valueOf(HelpType.NONE.name())))
                .stringValue());
        helpLocation = PropertyData.get(Text.TYPE, propertyMap, PROPERTY_HELP_LOCATION);
        helpNodeReference = new NodeReference<>(holder);
        // The reference is rebuilt from the stored identifier through the import handler, and this
        // configuration, an IDENodeListener, is passed along.
        helpNodeReference.initByUUID(importHandler, propertyMap, PROPERTY_HELP_NODE, this);
    }

    public void fillPropertiesMap(Map<String, Data> propertyMap) {
        // The type is written as its constant name, the exact form the import constructor reads
        // back with valueOf, so URL is stored as "URL" and restored as HelpType.URL.
        propertyMap.put(PROPERTY_HELP_TYPE, VarChar.valueOf(helpType.name()));
        propertyMap.put(PROPERTY_HELP_LOCATION, helpLocation);
        helpNodeReference.fillPropertiesMap(PROPERTY_HELP_NODE, propertyMap);
    }

    // NodeListener -------------------------------------------------------------------------------------------------

    @Override
    public void nodeKilled(IDEContext context, IDENodeKillContext killContext) {
        // Only the removal of the node this reference points to matters. The reference is then
        // cleared by a PropertyChangeAction under the help-node property name rather than by
        // touching the field directly.
        if (helpNodeReference.pointsToNode(killContext.getDashboardDataKey())) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                new PropertyChangeAction(context, holder, PROPERTY_HELP_NODE, null));
        }
    }

    @Override
    public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext) {
        if (helpNodeReference.pointsToNode(keyChangeContext.getOldNodeKey())) {
            // The update action reaches the reference through a function that casts the node to
            // HelpConfigurationHolder, which holds for holder because of the bound on T.
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                new NodeKeyUpdateAction(holder,
                    n -> ((HelpConfigurationHolder) n).getHelpConfiguration().helpNodeReference,
                    keyChangeContext));
        }
    }

    @Override
    public void nodeChanged(IDEContext context, @NotNull IDENode node, PropertyChangeEvent event) {
        // unused
    }

    @Override
    public NodeClassSet getSupportedNodeClasses() {
        // Restricts this listener to description nodes, the only kind the reference can hold.
        return NodeClassSet.of(IDEDescriptionNode.class);
    }

    // Getter / Setter ----------------------------------------------------------------------------------------------

    @NotNull
    public HelpType getHelpType() {
        return helpType;
    }

    public void setHelpType(@NotNull IDEContext context, @NotNull HelpType helpType) {
        // Setting the current type again returns early and runs no clearing actions.
        if (helpType.equals(this.helpType)) {
            // nothing to do.
            return;
        }
        // The field changes before the switch, so the clearing actions run with the new type
        // already in place.
        this.helpType = helpType;

        // Each type keeps only what it uses: NONE clears both values, URL drops the chapter node
        // and keeps the location, and CHAPTER drops the location and keeps the node.
        switch (helpType) {
            case NONE:
                clearHelpLocation(context);
                clearHelpNode(context);
                break;
            case URL:
                clearHelpNode(context);
                break;
            case CHAPTER:
                clearHelpLocation(context);
                break;
            default: throw new IllegalArgumentException("snh: wrong help type");
        }
    }

    private void clearHelpNode(IDEContext context) {
        // Skips the action when no node is set, so switching types on an empty configuration adds
        // no extra action.
        if (helpNodeReference.isSet()) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                new PropertyChangeAction(context, holder, PROPERTY_HELP_NODE, null));
        }
    }

    private void clearHelpLocation(IDEContext context) {
        if (!helpLocation.isNIL()) {
            context.getActionHandler().executeNowUndoAfterCurrentAction(context,
                new PropertyChangeAction(context, holder, PROPERTY_HELP_LOCATION, Text.NIL));
        }
    }

    public Text getHelpLocation() {
        return helpLocation;
    }

    /**
     * Assigns directly without running any action; the help-location operation calls this.
     */
    public void setHelpLocation(Text helpLocation) {
        this.helpLocation = helpLocation;
    }

    public IDEDescriptionNode getHelpNode(NodeResolver resolver) {
        return helpNodeReference.getNode(resolver);
    }


    public boolean setHelpNode(IDEContext context, IDEDescriptionNode helpNode) {
        // Choosing the node already referenced returns false and leaves the reference untouched.
        // Otherwise the context's resolver is used to point the reference at the new node, with
        // this configuration passed along.
        if (helpNodeReference.pointsToNode(helpNode)) {
            return false;
        }

        helpNodeReference.setNewNode(helpNode, context.getExternalAccessManager().getNodeResolver(), this);
        return true;
    }

    // Validate -----------------------------------------------------------------------------------------------------

    public void validate(ValidationResult result) {
        // Help is valid when it is off, or when either a location or a node is present, whatever
        // the type. For example, URL with a NIL location and no node reports the error, while
        // CHAPTER with a leftover location passes.
        if (helpType == HelpType.NONE) {
            return;
        }
        if (!helpLocation.isNIL()) {
            return;
        }
        if (helpNodeReference.isSet()) {
            return;
        }

        //@formatter:off
        result.error(UIText.DE("Bitte w\u00e4hlen Sie f\u00fcr die Anzeige der Hilfe eine URL oder ein Kapitel!"));
        //@formatter:on
    }

}
