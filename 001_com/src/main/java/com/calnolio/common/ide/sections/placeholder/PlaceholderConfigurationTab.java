/*
 * Tab that edits a node's placeholder configurations in a ListEditor backed by
 * PlaceholderConfigurationListEditorModel on the list key "placeholderConfigurationList". It also
 * adds the user action "Platzhalter vordefinieren", which creates one row for each undefined
 * placeholder name and runs them all as one compound action. Whether this action is shown is
 * decided in two places: isVisible checks the section model's current node, and a change listener
 * on the undefined-placeholder property toggles visibility and enabled state. activate and
 * deactivate do nothing.
 */
package com.calnolio.common.ide.sections.placeholder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.list.complex.AddComplexListRowAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.util.PlaceholderConfiguration;
import com.calnolio.common.ide.nodes.util.PlaceholderSupport;
import com.calnolio.common.ide.nodes.util.PlaceholderSupporter;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.ListEditorSelection;
import com.calnolio.lisa.widgets.listeditor.ListEditorUserAction;

import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.ID;

/**
 * Tab zum Verwalten der Platzhalterkonfiguration
 */
public class PlaceholderConfigurationTab extends AbstractIDEDetailPanelTab
{

    /** Info über den Tab für die Platzhalterkonfiguration */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO =
        (context, sectionModel) -> new PlaceholderConfigurationTab(context, sectionModel);

    /**
     * Listeneditor in dieser Komponente.
     */
    private final ListEditor listEditor;

    /**
     * Konstruktor
     * 
     * @param ideContext IDE Context
     * @param dpSectionModel Model der Detailpanel Sektion
     */
    public PlaceholderConfigurationTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel)
    {
        super(ideContext, dpSectionModel, UIText.DE("Platzhalter"));

        listEditor = new ListEditor();
        listEditor.setModel(new PlaceholderConfigurationListEditorModel(ideContext, dpSectionModel,
            "placeholderConfigurationList"));

        // Platzhalter vordefinieren
        final ListEditorUserAction placeholderAction = new ListEditorUserAction(listEditor,
            UIText.DE("Platzhalter vordefinieren"), Symbol.NIL, null, true)
        {
            protected void execute(ListEditorSelection selection)
            {
                // The node comes from the IDE panel's current node rather than the section model,
                // and the cast throws if that node is not a PlaceholderSupporter.
                PlaceholderSupporter currentNode = (PlaceholderSupporter) PlaceholderConfigurationTab.this
                    .getIDEContext().getIDEPanel().propCurrentNode().get();
                if (currentNode != null)
                {
                    PlaceholderSupport placeholderSupport = currentNode.getPlaceholderSupport();

                    // All new rows are collected into one compound action so they are executed
                    // through the action handler in a single call.
                    CompoundAction compoundAction = new CompoundAction();

                    for (String name : placeholderSupport.propUndefinedPlaceholders().get())
                    {
                        // Each row is inserted at the list size read while the actions are built;
                        // for example, with 2 configured rows every new row is given index 2.
                        compoundAction.addAction(new AddComplexListRowAction<>(
                            currentNode, "placeholderConfigurationList",
                            new PlaceholderConfiguration((AbstractIDENode) currentNode, ID.valueOf(name)),
                            placeholderSupport.getPlaceholderConfigurationList().size()));
                    }
                    // The rows are added only here, when the action handler executes the compound
                    // action.
                    ideContext.getActionHandler().executeAction(ideContext, compoundAction);
                }
            }


            protected boolean isUsable(ListEditorSelection selection)
            {
                // Always usable; the enabled state is set by the change listener registered below
                // instead.
                return true;
            }


            protected boolean isVisible(boolean widgetVisible)
            {
                // Anzeigen, wenn das Widget sichtbar ist und mindestens ein unbesetzter
                // Platzhalter vorhanden ist
                PlaceholderSupporter platNode = (PlaceholderSupporter) dpSectionModel.getCurrentNode();
                if (platNode != null)
                {
                    List<String> values = platNode.getPlaceholderSupport().propUndefinedPlaceholders().get();

                    // Shown only when the widget is visible and at least one placeholder has no
                    // configuration yet; with no current node it stays hidden.
                    return widgetVisible && !values.isEmpty();
                }

                return false;
            }
        };

        // beobachte die Liste der nicht konfigurierten Platzhalter, um die Aktion entsprechend zu verstecken
        PlaceholderSupporter currentNode = (PlaceholderSupporter)dpSectionModel.getCurrentNode();
        // The listener is attached only when a node exists at construction time, and it stays
        // bound to that node.
        if (currentNode != null)
        {
            currentNode.getPlaceholderSupport().propUndefinedPlaceholders()
                .addChangeListener((v, o, n) -> {
                    // Visibility follows only whether undefined names remain.
                    placeholderAction.setVisible(!n.isEmpty());
                    // Enabling also requires the list editor itself to be usable, so an unusable
                    // editor leaves the action disabled even while names remain.
                    placeholderAction.setEnabled(!n.isEmpty() && listEditor.isUsable());
                });
        }


        // The action is registered after its listener, so it is wired before the editor row is
        // added.
        listEditor.addListEditorUserAction(placeholderAction);

        // The editor row is added last, once the model and the action are in place.
        addEditorRow();
    }


    /*
     * (non-Javadoc)
     * @see
     * com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab#activate()
     */
    @Override
    public void activate()
    {
    }


    /*
     * (non-Javadoc)
     * @see
     * com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab#deactivate()
     */
    @Override
    public void deactivate()
    {
    }


    /**
     * Fügt die Zeile mit dem Listeneditor hinzu und zeichnet den Editor neu.
     */
    private void addEditorRow()
    {
        addRow(listEditor, FormAlignment.WEST);
        // updateUI is called after the row is added, so the editor is redrawn with its current
        // model and actions.
        listEditor.updateUI();
    }

}
