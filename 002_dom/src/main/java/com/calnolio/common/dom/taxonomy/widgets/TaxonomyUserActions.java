/*
 * Groups taxonomy-specific user actions as nested classes inside a holder that cannot be
 * instantiated. ShowLanguageDropDownMenu builds a popup on each run offering attribute
 * configuration, export and import for the current taxonomy. ShowOptionsDropDownMenuUserAction
 * extends the inherited options list with one checkbox per additional column, leaving out
 * CONSIDER_FIELD_ON_SEND unless the options are in e-balance mode. Each column checkbox reads and
 * flips the visibility stored on the section's current root, which it casts to Taxonomy, and then
 * tells the section its structure changed.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionTab;
import com.calnolio.common.dom.base.detailpanel.DOMDetailPanelDialogCreator;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DOMRootLanguagesTab;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy.AdditionalColumn;
import com.calnolio.common.dom.taxonomy.sections.ebalance.EBalanceXBRLDialogCreator;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.widgets.tabbedpane.PopupManager;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Abstract and with a throwing private constructor, so it only serves as a namespace for the
 * nested actions.
 */
public abstract class TaxonomyUserActions {

    /**
     * Throws so that even a reflective call cannot create an instance.
     */
    private TaxonomyUserActions() {
        throw new UnsupportedOperationException();
    }

    /**
     * Opens the e-balance XBRL dialog for the section it was created with.
     */
    public static class ShowEBalanceUserAction extends AbstractUserAction {

        private static final long serialVersionUID = 2287377345445127454L;
        private final DOMExplorerDetailSection section;


        public ShowEBalanceUserAction(DOMExplorerDetailSection section){
            super(section.getUIContext(), Text.valueOf("E-Bilanz Taxonomie einlesen"));
            this.section = section;
        }

        @Override
        protected void execute(ActionEvent e) {
            EBalanceXBRLDialogCreator.showDialog(section);
        }
    }

    /**
     * Opens an options dialog showing the single tab of the given class; the title doubles as the
     * action's label and the nullable listener is passed through unchanged.
     */
    public static class ShowOptionsDialogUserAction extends AbstractUserAction {

        private static final long serialVersionUID = 7122142142798844082L;
        private final Data title;
        private final Class<? extends DOMDPSectionTab> tabClass;
        private final DOMExplorerDetailSection section;
        @Nullable
        private final PropertyChangeListener listener;

        public ShowOptionsDialogUserAction(DOMExplorerDetailSection section, @NotNull Data title, Class<? extends DOMDPSectionTab> tabClass, @Nullable PropertyChangeListener listener){
            super(section.getUIContext(), title);
            this.title = title;
            this.tabClass = tabClass;
            this.section = section;
            this.listener = listener;
        }

        @Override
        protected void execute(ActionEvent e) {
            DOMDetailPanelDialogCreator.showSingleTabOptionsDialog(section, title, tabClass, listener);
        }
    }


    public static class ShowLanguageDropDownMenu extends AbstractUserAction {

        private static final long serialVersionUID = -5266698599558884962L;
        private final DOMExplorerDetailSection section;
        @Nullable
        private final PropertyChangeListener listener;
        private final Taxonomy taxonomy;

        public ShowLanguageDropDownMenu(final DOMExplorerDetailSection section, final Taxonomy taxonomy, @Nullable PropertyChangeListener listener) {
            super(section.getUIContext(), UIText.DE("Attribute"));
            this.section = section;
            this.listener = listener;
            this.taxonomy = taxonomy;
        }

        @Override
        protected void execute(final ActionEvent evt) {
            // Assumes the event source is a JComponent; the popup opens at x 0 and y equal to the
            // source's height, that is just below its lower left corner.
            final JComponent source = (JComponent) evt.getSource();
            PopupManager.showPopup(createUserActionList(), source, 0, source.getHeight(), false);
        }

        /**
         * Builds a fresh list with new action instances on every run, in the order configure,
         * export, import.
         */
        private UserActionList createUserActionList(){
            final UserActionList userActions = new UserActionList(UIText.DE("Attribute"));

            // Optionen für Sprachen
            userActions.add(new ShowOptionsDialogUserAction(section, UIText.DE("Attribute konfigurieren"), DOMRootLanguagesTab.class, listener));

            // Import und Export der Attribute
            userActions.add(new ExportAttributesUserAction(section, taxonomy));
            userActions.add(new ImportAttributesAction(section, taxonomy));

            return userActions;
        }
    }


    /**
     * Adds column-visibility checkboxes under a labelled separator block after the options
     * provided by the base class.
     */
    public static class ShowOptionsDropDownMenuUserAction extends DOMUserActions.ShowOptionsDropDownMenuUserAction {

        private static final long serialVersionUID = 4345048974724060802L;
        private final DOMExplorerDetailSection section;
        private final DOMGUIController.Options options;

        public ShowOptionsDropDownMenuUserAction(final DOMExplorerDetailSection explorerSection, DOMGUIController.Options options) {
            super(explorerSection);
            this.section = explorerSection;
            this.options = options;

            // Forces the action visible once the fields are set.
            setVisible(true);
        }

        @Override
        protected UserActionList getOptionsUserActionList() {
            final UserActionList optionsActionList = super.getOptionsUserActionList();

            optionsActionList.addSeparator();
            optionsActionList.addLabel(UIText.DE("--- Spalten einblenden ---"), false, LookAndFeel.FONT_STANDARD_BOLD);
            optionsActionList.addSeparator();

            // Each enum constant is offered except CONSIDER_FIELD_ON_SEND, which appears only when
            // options equals TAXONOMY_E_BALANCE_MODE; in any other mode the list gets one checkbox
            // fewer than there are columns.
            for (AdditionalColumn additionalColumn : AdditionalColumn.values()) {
                if (additionalColumn != AdditionalColumn.CONSIDER_FIELD_ON_SEND || options == DOMGUIController.Options.TAXONOMY_E_BALANCE_MODE)
                    optionsActionList.add(new ColumnVisibilityUserAction(section, additionalColumn));
            }
            return optionsActionList;
        }

        /**
         * Checkbox action for one additional column; it requires the section's current root to be
         * a Taxonomy, since both the constructor and execute cast it.
         */
        private static class ColumnVisibilityUserAction extends AbstractUserAction {

            private static final long serialVersionUID = -5919831088555096385L;
            private final DOMExplorerDetailSection section;
            AdditionalColumn column;

            private ColumnVisibilityUserAction(final DOMExplorerDetailSection section, final AdditionalColumn column) {
                super(section.getUIContext(), column.getOptionName());
                this.section = section;
                this.column = column;

                setCheckBox(true);
                // The checked state is read once at construction, which is correct because
                // getOptionsUserActionList creates new instances each time the list is built.
                setSelected(((Taxonomy) section.getCurrentDOMRoot()).getAdditionalColumnVisibleValue(column));
            }

            @Override
            protected void execute(final ActionEvent evt) {
                final Taxonomy taxonomy = (Taxonomy) section.getCurrentDOMRoot();
                // The new value is derived from the taxonomy's stored flag, not from the checkbox
                // state, so the taxonomy stays the single source of truth; a visible column
                // becomes hidden and the reverse.
                final boolean visible = !taxonomy.getAdditionalColumnVisibleValue(column);
                taxonomy.updateAdditionalColumnList(column, visible);
                // Notifies the section of a structure change so its view reflects the added or
                // removed column.
                section.structureChanged(true);
            }
        }
    }

}
