package com.calnolio.common.ide;

import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;

import ln.base_data.Data;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.RowFormat;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Identifier;
import ln.base_locale.BaseLocaleManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Describes a node that is about to be created: name, symbol, row format, visibility, optional
 * future parent and either a fixed UUID or a string key from which one is made.
 */
public class NewNodeConfigurationContainer {

    private UUID futureParentID;
    private Identifier name;
    private Symbol symbol;
    private RowFormat rowFormat;
    private Visibility visibility;

    private UUID uuid;
    private String uuidKey;

    @SuppressWarnings("unused")
    public NewNodeConfigurationContainer(UUID uuid, Identifier defaultName, IDENodeMetaInfo nodeMetaInfo) {
        // No future parent is given here, so the derived key ends in ".null".
        this(uuid, defaultName, nodeMetaInfo.getDefaultNodeSymbol(), nodeMetaInfo.getDefaultRowFormat(), Visibility.PROJECT, null);
    }

    @SuppressWarnings("WeakerAccess")
    public NewNodeConfigurationContainer(Identifier defaultName, IDENodeMetaInfo metaInfo, AbstractIDENode futureParent) {
        // UUID.NIL defers the UUID until getUUID is called with a context.
        this(UUID.NIL, defaultName, metaInfo.getDefaultNodeSymbol(), metaInfo.getDefaultRowFormat(), Visibility.PROJECT, futureParent);
    }

    @SuppressWarnings({ "UnusedDeclaration" })
    public NewNodeConfigurationContainer(Identifier defaultName, @NotNull Symbol defaultSymbol, RowFormat defaultRowFormat, Visibility defaultVisibility, AbstractIDENode futureParent) {
        this(UUID.NIL, defaultName, defaultSymbol, defaultRowFormat, defaultVisibility, futureParent);
    }

    public NewNodeConfigurationContainer(IDENodeMetaInfo metaInfo) {
        this(UUID.NIL, Identifier.NIL, metaInfo.getDefaultNodeSymbol(), metaInfo.getDefaultRowFormat(), Visibility.PROJECT, null);
    }

    @SuppressWarnings({ "WeakerAccess", "UnusedDeclaration" })
    public NewNodeConfigurationContainer(UUID uuid, Identifier defaultName, @NotNull Symbol defaultSymbol, RowFormat defaultRowFormat, Visibility defaultVisibility) {
        this(uuid, defaultName, defaultSymbol, defaultRowFormat, defaultVisibility, null);
    }

    private NewNodeConfigurationContainer(UUID uuid, Identifier name, @NotNull Symbol symbol, RowFormat rowFormat, Visibility visibility, AbstractIDENode futureParent) {
        this.uuid = uuid;
        this.name = name;
        this.symbol = symbol;
        this.rowFormat = rowFormat;
        this.visibility = visibility;
        this.futureParentID = futureParent == null ? null : futureParent.getUUID();

        // Every constructor passes through here, so a fresh container always has a key built from
        // the name and parent it was given.
        updateUUIDKey();
    }

    /**
     * @return a builder object to modify and set up initial properties
     */
    public static Builder<NewNodeConfigurationContainer> createBuilder(IDENodeMetaInfo metaInfo) {
        return new Builder<>(new NewNodeConfigurationContainer(metaInfo));
    }

    /**
     * @return a builder object to modify and set up initial properties
     */
    public static Builder<NewNodeConfigurationContainer> createBuilder(Symbol baseSymbol, RowFormat baseRowFormat) {
        return new Builder<>(new NewNodeConfigurationContainer(UUID.NIL, Identifier.NIL, baseSymbol, baseRowFormat, Visibility.PROJECT, null));
    }

    /**
     * @return the name of this node
     */
    public Identifier getName() {
        return name;
    }

    /**
     * @return the required symbol for the new node
     */
    public Symbol getSymbol() {
        return symbol;
    }

    /**
     * @return the required row format for the new node
     */
    @SuppressWarnings("WeakerAccess")
    public RowFormat getRowFormat() {
        return rowFormat;
    }

    /**
     * @return the required visibility for the new node
     */
    @SuppressWarnings("WeakerAccess")
    public Visibility getVisibility() {
        return visibility;
    }

    /**
     * @param context the current {@link IDEContext}
     * @return the created {@link UUID} for the new node
     */
    public UUID getUUID(IDEContext context) {
        // A NIL UUID means none was fixed, so one is created from the key on first call and
        // cached; later calls return the same UUID even if the key changes afterwards.
        if (uuid.isNIL())
            uuid = context.getActionHandler().createElementID(uuidKey);

        return uuid;
    }

    /**
     * @return the future parent element {@link UUID} (if any)
     */
    @SuppressWarnings("WeakerAccess")
    @Nullable
    public UUID getFutureParentID() {
        return futureParentID;
    }

    /**
     * Called as soon as the new node has been created
     * @param context   the {@link IDEContext} this node was created in
     * @param newNode   the new node
     */
    @SuppressWarnings("UnusedParameters")
    public void nodeCreated(IDEContext context, AbstractIDENode newNode) {
        // does nothing by default
    }

    /**
     * Sets up the UUID key that will be used to create the UUID for the new node
     */
    protected final void updateUUIDKey() {
        // The key has the form "name.parentUUID", or "name.null" when no future parent is set, so
        // two nodes with the same name under the same parent produce the same key.
        this.uuidKey = name.stringValue() + "." + (futureParentID == null ? "null" : futureParentID.format(BaseLocaleManager.getDataFormatContext()).stringValue());
    }

    /**
     * Lets subclasses replace the derived key; a later updateUUIDKey call overwrites it again.
     */
    protected final void setUUIDKey(String uuidKey) {
        this.uuidKey = uuidKey;
    }

    @FunctionalInterface
    public interface BuilderFactory<T extends NewNodeConfigurationContainer> {
        Builder<T> createBuilder(IDENodeMetaInfo nodeMetaInfo);
    }

    /**
     * Class that can be used to easily create and setup a {@link NewNodeConfigurationContainer} instance
     */
    public static class Builder< T extends NewNodeConfigurationContainer > {
        protected final NewNodeConfigurationContainer container;

        public Builder(T container) {
            this.container = container;

            //invalidate previous UUID key
            this.container.uuidKey = null;
        }

        /**
         * Sets the name of the new node
         * @param name  the name to be used
         * @return  self for fluent usage
         */
        public Builder setName(@NotNull Identifier name) {
            // Changing the name does not refresh the key here; build does that only when no key
            // has been set.
            container.name = name;
            return this;
        }

        /**
         * @param parent    the future parent of the new node
         * @return  self for fluent usage
         */
        public Builder setFutureParent(AbstractIDENode parent) {
            container.futureParentID = parent == null ? null : parent.getUUID();
            return this;
        }

        /**
         * @param symbol    the symbol to be used by the new node
         * @return  self for fluent usage
         */
        public Builder setSymbol(Symbol symbol) {
            container.symbol = symbol;
            return this;
        }

        /**
         * @param rowFormat the row format to be used by the new node
         * @return  self for fluent usage
         */
        public Builder setRowFormat(RowFormat rowFormat) {
            container.rowFormat = rowFormat;
            return this;
        }

        /**
         * @param visibility    the visibility to be used by the new node
         * @return  self for fluent usage
         */
        public Builder setVisibility(Visibility visibility) {
            container.visibility = visibility;
            return this;
        }

        /**
         * Sets a fixed {@link UUID} for the new node instead of creating one from the UUID key
         *
         * @param uuid  the {@link UUID} that will be used to identify the new node
         * @return  self for fluent usage
         */
        @SuppressWarnings("WeakerAccess")
        public Builder setUUID(UUID uuid) {
            container.uuid = uuid;
            return this;
        }

        /**
         * Set a custom uuid "key" (not the actual uuid, just a string key that will be used
         * to create a UUID)
         */
        @SuppressWarnings("unused")
        public Builder setUUIDKey(String key) {
            container.uuidKey = key;
            return this;
        }

        /**
         * Check if build container is valid
         * @return a message specifying String if the check fails or null if it did not fail
         */
        public String check() {
            // The name must be non-NIL and non-empty; the message is the only feedback the caller
            // gets.
            if (container.name.isNIL() || container.name.length() == 0)
                return DisplayDataFormatContextManager.toDisplayString((Data) UITextBlock.DE("Bitte geben Sie einen gültigen Bezeichner an!\n" +
                        "Bezeichner dürfen aus Buchstaben, Ziffern und Unterstrichen bestehen und müssen mit " +
                        "einem Buchstaben oder einem Unterstrich beginnen."));

            return null;
        }

        /**
         * Creates and configures final instance
         *
         * @return  a configured {@link NewNodeConfigurationContainer} instance
         */
        @SuppressWarnings("unchecked")
        public T build() {
            //check validity
            String checkMsg = check();
            if (checkMsg != null)
                throw new IllegalStateException(checkMsg);

            //set up the UUID key from the updated values if none was set
            if (container.uuidKey == null)
                container.updateUUIDKey();

            // The cast is unchecked; it holds only because the constructor accepted a T.
            return (T) container;
        }
    }
}
