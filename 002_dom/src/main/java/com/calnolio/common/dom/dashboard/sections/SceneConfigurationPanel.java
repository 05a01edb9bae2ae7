/*
 * Builds the scene settings form, with three groups. The first covers tasks run before a scene is
 * shown and after it is hidden. The second covers reset and save actions with their tasks. The
 * third holds the play mode options. Every check box is bound to a key of the section model, and
 * each TaskPanel is bound to a task key and an input key. One listener on the model shows or hides
 * a task panel when its check box key changes, and refreshes a task panel when its task key
 * changes. The constructor binds everything, lays it out and then applies the current model values
 * once. SceneConfigurationTab calls deactivate when it is killed.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

public class SceneConfigurationPanel extends InnerFormPanel
{
   /**
    * Holds every setting edited here. Check boxes and task panels read and write it by key.
    */
   private final DOMDPSectionModel sectionModel;
   /**
    * Grid for the whole panel. Column 0 holds the group captions and column 1 their content. Rows
    * 0 to 2 are show/hide, scene actions and play mode, and rows 4 and 5 hold the Escape and Enter
    * options.
    */
   private final FormLayout mainLayout;
   
   private final InnerFormPanel beforeAfterPanel = new InnerFormPanel();
   private final LNLabel showHideCaption = LNLabel.createCaption( ( Data ) UIText.DE( "Ein- und Ausblenden:" ) );
   private final PanelCheckBox executeBeforeShow = new PanelCheckBox( ( Data ) UIText.DE( "Aufgabe vor dem Einblenden der Szene ausf\u00fchren" ) );
   private final PanelCheckBox executeAfterHide = new PanelCheckBox( ( Data ) UIText.DE( "Aufgabe nach dem Ausblenden der Szene ausf\u00fchren" ) );
   private final TaskPanel beforeShowTask;
   private final TaskPanel afterHideTask;
   
   private final InnerFormPanel actionPanel = new InnerFormPanel();
   private final LNLabel actionCaption = LNLabel.createCaption( ( Data ) UIText.DE( "Szenenaktion:" ) );
   private final InnerFormPanel buttonPanel = new InnerFormPanel();
   private final PanelCheckBox showReset = new PanelCheckBox( ( Data ) UIText.DE( "Zur\u00fccksetzen" ) );
   private final PanelCheckBox showSave = new PanelCheckBox( ( Data ) UIText.DE( "Speichern" ) );
   private final TaskPanel resetTask;
   private final TaskPanel saveTask;
   private final PanelCheckBox quitOnSave = new PanelCheckBox( ( Data ) UIText.DE( "Szene nach erfolgreichem Speichern beenden" ) );
   /**
    * Kept as a field, unlike the other sub-layouts, because updateSaveVisibility adds quitOnSave
    * to this grid and removes it again after layout.
    */
   private final FormLayout buttonLayout = FormLayout.createEmbeddedDefault( buttonPanel );
   
   private final InnerFormPanel modeContainer = new InnerFormPanel();
   private final LNLabel modeCaption = LNLabel.createCaption( ( Data ) UIText.DE( "Auff\u00fchrungsart:" ) );
   private final PanelCheckBox modalPlay = new PanelCheckBox( ( Data ) UIText.DE( "Szene auf der B\u00fchne modal auff\u00fchren" ) );
   private final PanelCheckBox backOnEscape = new PanelCheckBox( ( Data ) UIText.DE( "Zur\u00fcck mit Escape" ) );
   private final PanelCheckBox saveOnEnter = new PanelCheckBox( ( Data ) UIText.DE( "Speichern mit Eingabe" ) );
   
   public SceneConfigurationPanel( DOMUIContext uiCtx, DOMDPSectionModel sectionModel )
   {
      this.sectionModel = sectionModel;
      mainLayout = FormLayout.createEmbeddedDefault( this );
      // The current DOM root must be an AbstractUIRootNode, or this cast throws. It is handed to
      // each TaskPanel.
      AbstractUIRootNode root = ( AbstractUIRootNode ) uiCtx.getCurrentDOMSection().getCurrentDOMRoot();
      
      // Each TaskPanel gets the key holding its task and the key holding that task's input. The
      // save and reset input keys use the keyTaskInput prefix, while the show and hide ones use
      // keyInput, so each pair must be typed exactly as written here.
      beforeShowTask = new TaskPanel( sectionModel, uiCtx, root, "keyTaskBeforeShow", "keyInputBeforeShow" );
      afterHideTask = new TaskPanel( sectionModel, uiCtx, root, "keyTaskAfterHide", "keyInputAfterHide" );
      saveTask = new TaskPanel( sectionModel, uiCtx, root, "keyTaskOnSave", "keyTaskInputOnSave" );
      resetTask = new TaskPanel( sectionModel, uiCtx, root, "keyTaskOnReset", "keyTaskInputOnReset" );
      
      // Binds each check box to a boolean model key. The update methods below read the same keys
      // and cast them to Boolean.
      executeBeforeShow.setModelAndKey( sectionModel, "keyExecuteTaskBeforeShow" );
      executeAfterHide.setModelAndKey( sectionModel, "keyExecuteTaskAfterHide" );
      showReset.setModelAndKey( sectionModel, "keyShowReset" );
      showSave.setModelAndKey( sectionModel, "keyShowSave" );
      quitOnSave.setModelAndKey( sectionModel, "keyQuitOnSave" );
      backOnEscape.setModelAndKey( sectionModel, "keyBackOnEscape" );
      saveOnEnter.setModelAndKey( sectionModel, "keySaveOnEnter" );
      modalPlay.setModelAndKey( sectionModel, "keyPlayModeModal" );
      
      // One listener serves all registered keys and chooses its action by property name. For
      // example, a change of keyShowSave runs updateSaveVisibility, and a change of keyTaskOnSave
      // refreshes only the save task panel.
      PropertyChangeListener listener = new PropertyChangeListener()
      {
         @Override
         public void propertyChange( PropertyChangeEvent evt )
         {
            if ( evt.getPropertyName().equals( "keyExecuteTaskBeforeShow" ) )
               updateBeforeShowVisibility();
            else if ( evt.getPropertyName().equals( "keyExecuteTaskAfterHide" ) )
               updateAfterHideVisibility();
            else if ( evt.getPropertyName().equals( "keyShowReset" ) )
               updateResetVisibility();
            else if ( evt.getPropertyName().equals( "keyShowSave" ) )
               updateSaveVisibility();
            else if ( evt.getPropertyName().equals( "keyTaskOnSave" ) )
               saveTask.updatePanel();
            else if ( evt.getPropertyName().equals( "keyTaskOnReset" ) )
               resetTask.updatePanel();
            else if ( evt.getPropertyName().equals( "keyTaskBeforeShow" ) )
               beforeShowTask.updatePanel();
            else if ( evt.getPropertyName().equals( "keyTaskAfterHide" ) )
               afterHideTask.updatePanel();
         }
      };
      // Registration is per key, so only keys listed here reach the listener.
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener( "keyExecuteTaskBeforeShow", listener );
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener( "keyExecuteTaskAfterHide", listener );
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener( "keyShowReset", listener );
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener( "keyShowSave", listener );
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener( "keyBackOnEscape", listener );
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener( "keySaveOnEnter", listener );
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener( "keyTaskOnSave", listener );
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener( "keyTaskOnReset", listener );
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener( "keyTaskBeforeShow", listener );
      sectionModel.getPropertyChangeFacade().addPropertyChangeListener( "keyTaskAfterHide", listener );
      
      // Layout has to come first because updateSaveVisibility adds quitOnSave to buttonLayout. The
      // update calls after it are needed because the listener only sees later changes.
      layoutMain();
      updateAfterHideVisibility();
      updateBeforeShowVisibility();
      updateResetVisibility();
      updateSaveVisibility();
   }
   
   public void deactivate()
   {
      // Releases the task selection field of all four task panels. The same model keys stay bound.
      beforeShowTask.deactivateTaskSelectionField();
      afterHideTask.deactivateTaskSelectionField();
      resetTask.deactivateTaskSelectionField();
      saveTask.deactivateTaskSelectionField();
   }

   private void layoutMain()
   {
      layoutShowHide();
      layoutActions();
      
      //------ Aufführungsart:
      FormLayout modeLayout = FormLayout.createEmbeddedDefault( modeContainer );
      modeLayout.add( 0, 0, modalPlay );
      
      // Row 3 of the main grid stays empty. The Escape and Enter options sit under the play mode
      // box in rows 4 and 5 of column 1, each with a default gap above it.
      mainLayout.add( 0, 2, modeCaption, FormAlignment.LABEL_WEST );
      mainLayout.add( 1, 2, modeContainer, FormAlignment.BOTH_FILL );
      mainLayout.add( 1, 4, backOnEscape, FormAlignment.HORIZONTAL_FILL );
      mainLayout.setVerticalGapBefore( backOnEscape, FormGap.DEFAULT_GAP );
      mainLayout.add( 1, 5, saveOnEnter, FormAlignment.HORIZONTAL_FILL );
      mainLayout.setVerticalGapBefore( saveOnEnter, FormGap.DEFAULT_GAP );
      
      // Only column 1 takes spare width, so the captions keep their natural width.
      mainLayout.addColumnToFillIfSpaceAvailable( 1 );
   }
   
   private void layoutShowHide()
   {
      //------ Ein- und Ausblenden:
      FormLayout beforeAfterLayout = FormLayout.createEmbeddedDefault( beforeAfterPanel );
      // Each task panel lays out its own content before it is placed in the grid.
      beforeShowTask.handleLayout();
      afterHideTask.handleLayout();
      // Check boxes sit in column 0 and their task panels in column 1. The after-hide row gets a
      // default gap above it.
      beforeAfterLayout.add( 0, 0, executeBeforeShow, FormAlignment.NORTHWEST );
      beforeAfterLayout.add( 1, 0, beforeShowTask );
      beforeAfterLayout.add( 0, 1, executeAfterHide, FormAlignment.NORTHWEST );
      beforeAfterLayout.add( 1, 1, afterHideTask );
      beforeAfterLayout.setHideMode( FormLayout.HideMode.REMOVE_NOTHING );
      beforeAfterLayout.setVerticalGapBefore( executeAfterHide, FormGap.DEFAULT_GAP);
      
      mainLayout.add( 0, 0, showHideCaption, FormAlignment.NORTHWEST );
      mainLayout.add( 1, 0, beforeAfterPanel, FormAlignment.BOTH_FILL );
   }
   
   private void layoutActions()
   {
      //------ Szenenaktion:
      FormLayout actionsLayout = FormLayout.createEmbeddedDefault( actionPanel );
      saveTask.handleLayout();
      resetTask.handleLayout();
      // Reset goes in row 0 and save in row 1. Row 2 of column 1 is kept for quitOnSave, which
      // updateSaveVisibility adds or removes.
      buttonLayout.add( 0, 0, showReset, FormAlignment.NORTHWEST );
      buttonLayout.add( 1, 0, resetTask );
      buttonLayout.add( 0, 1, showSave, FormAlignment.NORTHWEST );
      buttonLayout.add( 1, 1, saveTask );
      buttonLayout.setHideMode( FormLayout.HideMode.REMOVE_NOTHING );
      buttonLayout.setVerticalGapBefore( showSave, FormGap.DEFAULT_GAP );
      
      actionsLayout.add( 0, 0, buttonPanel );
      // The button grid sits inside actionPanel with the small toolbar-button gap above it.
      actionsLayout.setVerticalGapBefore( buttonPanel, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS );
      
      mainLayout.add( 0, 1, actionCaption, FormAlignment.LABEL_WEST );
      mainLayout.add( 1, 1, actionPanel, FormAlignment.BOTH_FILL );   
   }
   
   private void updateBeforeShowVisibility()
   {
      // Reads the current flag and shows or hides the matching task panel. The reset and
      // after-hide methods follow the same pattern with their own keys.
      Boolean b = ( Boolean ) sectionModel.get( "keyExecuteTaskBeforeShow" );
      beforeShowTask.setVisible( b );
   }
   
   private void updateAfterHideVisibility()
   {
      Boolean b = ( Boolean ) sectionModel.get( "keyExecuteTaskAfterHide" );
      afterHideTask.setVisible( b );
   }
   
   private void updateResetVisibility()
   {
      Boolean b = ( Boolean ) sectionModel.get( "keyShowReset" );
      resetTask.setVisible( b );
   }
   
   private void updateSaveVisibility()
   {
      Boolean b = ( Boolean ) sectionModel.get( "keyShowSave" );
      saveTask.setVisible( b );
      // Example: when keyShowSave is true, quitOnSave is added at column 1, row 2 below the save
      // task with a small gap. When it is false, quitOnSave is removed from buttonLayout, so the
      // quit option only appears while saving is enabled.
      if ( b )
      {
         buttonLayout.add( 1, 2, quitOnSave );
         buttonLayout.setVerticalGapBefore( quitOnSave, FormGap.GAP_BETWEEN_TOOL_BAR_BUTTONS );
      }
      else
         buttonLayout.removeLayoutComponent( quitOnSave );
   }
}
