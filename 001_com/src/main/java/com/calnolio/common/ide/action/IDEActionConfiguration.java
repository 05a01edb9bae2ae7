/*
 * Holds the metadata that describes an IDE action: action key, menu symbol, short and long texts,
 * default accelerators, accelerator category and scope. Values come either from an
 * AbstractIDEActionListener or from the nested Builder, which fills unset fields with defaults,
 * and IDEActionWrapper reads them back through the getters. There are no setters, though the
 * accelerator list is kept as it was passed in.
 */
package com.calnolio.common.ide.action;

import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.common.ide.shortcuts.AcceleratorScope;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public class IDEActionConfiguration {
    private final String actionKey;
    private final Symbol symbol;
    private final UIText shortDescription;
    private final UIText longDescription;
    private final List<LNKeyStroke> defaultAccelerators;
    private final AcceleratorCategory category;
    private final AcceleratorScope scope;

    /**
     * Reads the listener's values once; later changes on the listener are not reflected here.
     */
    public IDEActionConfiguration(AbstractIDEActionListener listener) {
        this.actionKey = listener.getActionID();
        this.shortDescription = listener.getShortDescription();
        this.longDescription = listener.getLongDescription();
        // Copied into a new ArrayList, whereas the other constructor keeps the caller's list
        // instance.
        this.defaultAccelerators = new ArrayList<>(listener.getDefaultAccelerators());
        this.symbol = listener.getMenuItemSymbol();
        this.category = listener.getAcceleratorCategory();
        this.scope = listener.getAcceleratorScope();
    }



    /**
     * shortDescription, longDescription and symbol are annotated NotNull; actionKey, accelerators,
     * category and scope carry no such annotation.
     */
    public IDEActionConfiguration(String actionKey, @NotNull UIText shortDescription, @NotNull UIText longDescription,
                                  List<LNKeyStroke> defaultAccelerators, @NotNull Symbol symbol, AcceleratorCategory category,
                                  AcceleratorScope scope) {
        this.actionKey = actionKey;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.defaultAccelerators = defaultAccelerators;
        this.symbol = symbol;
        this.category = category;
        this.scope = scope;
    }

    public String getActionKey() {
        return actionKey;
    }

    public AcceleratorCategory getCategory() {
        return category;
    }

    public AcceleratorScope getScope() {
        return scope;
    }

    @NotNull
    public UIText getShortDescription() {
        return shortDescription;
    }

    @NotNull
    public UIText getLongDescription() {
        return longDescription;
    }

    /**
     * Returns the stored list itself, not a copy; with the Builder default it is
     * Collections.emptyList(), which rejects changes.
     */
    public List<LNKeyStroke> getDefaultAccelerators() {
        return defaultAccelerators;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    /**
     * Fluent builder: each setter returns this, so calls chain before build().
     */
    public static final class Builder {
        /**
         * actionKey and shortDescription have no default and stay null unless set; build() does
         * not check them.
         */
        private String actionKey;

        private UIText shortDescription;
        private UIText longDescription = UIText.NIL;
        private List<LNKeyStroke> keyStrokes = Collections.emptyList();
        private Symbol symbol = Symbol.NIL;
        private AcceleratorCategory category = AcceleratorCategory.GENERAL;
        /**
         * Defaults to DETAILS, unlike IDEActionListener's getAcceleratorScope default of IDE.
         */
        private AcceleratorScope scope = AcceleratorScope.DETAILS;

        public Builder actionKey(String actionKey) {
            this.actionKey = actionKey;
            return this;
        }

        public Builder category(AcceleratorCategory category) {
            this.category = category;
            return this;
        }

        public Builder scope(AcceleratorScope scope) {
            this.scope = scope;
            return this;
        }


        public Builder shortDesc(@NotNull UIText shortDescription) {
            this.shortDescription = shortDescription;
            return this;
        }

        public Builder longDesc(UIText longDescription) {
            this.longDescription = longDescription;
            return this;
        }

        public Builder keyStrokes(List<LNKeyStroke> keyStrokes) {
            this.keyStrokes = keyStrokes;
            return this;
        }

        /**
         * Wraps a single stroke in an immutable one-element list that replaces any earlier list.
         */
        public Builder keyStrokes(LNKeyStroke keyStrokes) {
            this.keyStrokes = Collections.singletonList(keyStrokes);
            return this;
        }

        public Builder symbol(Symbol symbol) {
            this.symbol = symbol;
            return this;
        }

        /**
         * Passes the keystroke list through without copying it.
         */
        public IDEActionConfiguration build() {
            return new IDEActionConfiguration(actionKey, shortDescription, longDescription, keyStrokes, symbol, category, scope);
        }
    }
}
