/*
 * Supplies user actions for the script designer's explorer: check-box actions that switch
 * activation or debug mode on one or several selected elements, a paste action that is disabled
 * while transformers are on the clipboard, and an options drop-down that toggles extra columns.
 * The check-box actions start checked only if every selected element already has the flag. When
 * executed, they write the negation of that check state to every element and then refresh the
 * detail panel. Column options are stored as Boolean values in the map returned by
 * getSectionPropertiesSharedOverAllDOM.
 */
package com.calnolio.common.dom.script;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.script.elements.ActivatableElement;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.tasks.pipeline.PipelineEntryElement;
import com.calnolio.common.dom.script.elements.transformers.TransformerElement;
import com.calnolio.lisa.useraction.AbstractUserAction;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.widgets.LNKeyStroke;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * <code>ScriptDesignerUserActions</code> provides standard UserActions for use
 * with the Script Designer.
 */
public class ScriptDesignerUserActions {

    private ScriptDesignerUserActions(){
        //util class. No public constructor needed.
    }

    public static class ActivateUserAction extends AbstractUserAction {

        private final List<ActivatableElement> activatables;
        private final DOMUIContext uiContext;

        /**
         * Wraps the single element in a one-element list so both constructors share the same
         * setup.
         */
        public ActivateUserAction(DOMExplorerDetailSection detailSection, ActivatableElement selected) {
            this(detailSection, Collections.singletonList(selected));
        }

        public ActivateUserAction(DOMExplorerDetailSection detailSection, List<ActivatableElement> selected) {
            super(detailSection.getUIContext(), UIText.DE("aktiviert"));
            // Copies the selection so later changes to the caller's list do not alter which
            // elements execute touches.
            activatables = new ArrayList<ActivatableElement>(selected);
            uiContext = detailSection.getUIContext();
            setAccelerator(LNKeyStroke.ACTIVATE);
            setCheckBox(true);
            // Starts checked and clears on the first inactive element: one active and one inactive
            // element give an unchecked box, so executing activates both. An empty list stays
            // checked.
            setSelected(true);
            for (ActivatableElement n : selected) {
                if (!n.isActivated()) {
                    setSelected(false);
                    return;
                }
            }
        }

        @Override
        protected final void execute(ActionEvent e) {
            for (ActivatableElement n : activatables) {
                // Writes the negation of the current check state to each element, so all of them
                // end up with the same flag.
                n.setActivated(uiContext, !isSelected());
            }
            // Refreshes the detail panel so the changed flags are shown.
            uiContext.getCurrentDOMSection().refreshDetailPanel();
        }
    }

    public static class ToggleDebugStateUserAction extends AbstractUserAction {

        private final List<PipelineEntryElement> pipelineEntries;
        private final DOMUIContext uiContext;

        public ToggleDebugStateUserAction(DOMExplorerDetailSection detailSection, List<PipelineEntryElement> selected) {
            super(detailSection.getUIContext(), UIText.DE("Debugmodus"));
            pipelineEntries = new ArrayList<PipelineEntryElement>(selected);
            uiContext = detailSection.getUIContext();
            setAccelerator(LNKeyStroke.DEBUGMODE);
            setCheckBox(true);
            // Same all-or-nothing rule as activation: checked only if every entry already has
            // debug enabled.
            setSelected(true);
            for (PipelineEntryElement n : selected) {
                if (!n.isDebugEnabled()) {
                    setSelected(false);
                    return;
                }
            }
        }

        public ToggleDebugStateUserAction(DOMExplorerDetailSection detailSection, PipelineEntryElement selected) {
            this(detailSection, Collections.singletonList(selected));
        }

        @Override
        protected final void execute(ActionEvent e) {
            for (PipelineEntryElement n : pipelineEntries) {
                // Each pipeline entry receives the negation of the current check state.
                n.setDebugEnabled(uiContext, !isSelected());
            }
            uiContext.getCurrentDOMSection().refreshDetailPanel();
        }
    }

    public static class PasteUserAction extends DOMUserActions.PasteUserAction {
        public PasteUserAction(DOMExplorerDetailSection detailSection, AbstractDOMNode destinationNode, Class<? extends AbstractDOMNode>... expectedClasses) {
            super(detailSection, destinationNode, expectedClasses);
            
            // If a transformer is on the clipboard, disable the paste action
            if(DOMImportExportHandler.clipboardContainsSupportedClasses(TransformerElement.class)){
                setEnabled(false);
            }
        }
    }
    
    public static class ScriptOptionsUserAction extends DOMUserActions.ShowOptionsDropDownMenuUserAction{
        
        private final DOMUIContext uiContext;              
        
        /**
         * One check box per column option, stored under key in the shared section properties;
         * defaultValue applies while the key is absent.
         */
        private class ScriptOptionAction extends AbstractUserAction{

            private final String key;
            private final boolean defaultValue;

            private ScriptOptionAction(@NotNull Data actionName, String key, boolean defaultValue) {
                super(ScriptOptionsUserAction.this.getUIContext(), actionName);
                this.key = key;
                this.defaultValue = defaultValue;
                setCheckBox(true);
                // Reading the current value also stores the default when it is missing, so the key
                // exists once the action is built.
                setSelected(currentValue());
            }

            @Override
            protected void execute(ActionEvent e) {
                //Read current value and toggle it
                uiContext.getCurrentDOMSection().getSectionPropertiesSharedOverAllDOM().put(key, !currentValue());
                // Re-reads the toggled value so the check box matches what was just stored.
                setSelected(currentValue());
                
                ((Script)uiContext.getCurrentDOMSection().getCurrentDOMRoot()).updateAdditionalColumnList(uiContext);
                uiContext.getCurrentDOMSection().structureChanged(false);                
            }
            
            private Boolean currentValue(){
                Map<String, Object> scriptProperties = uiContext.getCurrentDOMSection().getSectionPropertiesSharedOverAllDOM();
                
                // A stored value that is not a Boolean would throw ClassCastException at this
                // cast.
                Boolean oldValue = (Boolean)(scriptProperties.get(key));
                if(oldValue == null){
                    oldValue = defaultValue;
                    scriptProperties.put(key, oldValue);
                }
                
                return oldValue;
            }
        }
        
        public ScriptOptionsUserAction(DOMExplorerDetailSection detailSection) {
            super(detailSection);
            this.uiContext = detailSection.getUIContext();
        }
        
        @Override
        protected UserActionList getOptionsUserActionList(){
            // Base options come first, then a label framed by separators, then three column
            // toggles: connections default to off, data type and description default to on.
            UserActionList l = super.getOptionsUserActionList();
         
            l.addSeparator();
            // The label text is the column heading placed between two "---" markers.
            l.addLabel(UIText.textGlobal("%1 %2 %1").param("%1", Text.valueOf("---")).param("%2", UIText.DE("Spalten einblenden")).build());
            l.addSeparator();
            
            l.add(new ScriptOptionAction(UIText.DE("Verbindung"), "scriptDisplayConnections", false));
            l.add(new ScriptOptionAction(UIText.DE("Datentyp"), "scriptDisplayDataType", true));
            l.add(new ScriptOptionAction(UIText.DE("Beschreibung"), "scriptDisplayDescription", true));

            return l;
        }
    }
    
}
