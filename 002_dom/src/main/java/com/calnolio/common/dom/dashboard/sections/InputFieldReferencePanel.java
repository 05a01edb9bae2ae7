/*
 * Shows one captioned reference field bound to a single key of a panel model, with a link that
 * navigates to the node currently stored under that key. The constructor builds a DOM tree
 * selection field over the variable root folder elements of the current UI root, listens for
 * changes of the key and lays out caption, field and link in one row. Whenever the key's value
 * changes, the link is shown only while the value is non-null. Showing or hiding the panel
 * activates or deactivates the selection field.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

public class InputFieldReferencePanel extends InnerFormPanel
{
   private final TreeSelectionField referenceField;
   private final LNHyperlink gotoLink = new LNHyperlink( ( Data ) UIText.DE( "Gehe zu Feld" ) );
   private final LNLabel caption = LNLabel.createCaption();
   private final PanelModel model;
   private final String fieldKey;
   
   /**
    * Passes every argument unchanged to the private constructor.
    */
   public static InputFieldReferencePanel createInputFieldReferencePanel( PanelModel model, String key, DOMUIContext uiCtx, @NotNull UIText caption, DOMTreeSelectionField.Validator validator, FormLayout.ColumnWidthController colWidthCtrl )
   {
      return new InputFieldReferencePanel( model, key, uiCtx, caption, validator, colWidthCtrl );
   }
   
   private InputFieldReferencePanel( final PanelModel model, final String key, final DOMUIContext uiCtx, @NotNull UIText caption, DOMTreeSelectionField.Validator validator, FormLayout.ColumnWidthController colWidthCtrl )
   {
      this.model = model;
      this.fieldKey = key;
      this.caption.setText( ( Data ) caption );
      
      // The current DOM root must be an AbstractUIRootNode, or this cast throws. Its variable root
      // folder elements are the choices the selection field offers.
      AbstractUIRootNode uiRoot = ( AbstractUIRootNode ) uiCtx.getCurrentDOMSection().getCurrentDOMRoot();
      referenceField = new DOMTreeSelectionField( model,  key, validator, uiRoot.getVariableRootFolderElements() );
      
      gotoLink.addActionListener( new ActionListener()
      {
         @Override
         public void actionPerformed( ActionEvent e )
         {
            // Reads the model value at click time, not at construction, so the link follows later
            // selections. The link is hidden while that value is null, so a normal click always
            // finds a node here.
            AbstractDOMNode node = ( AbstractDOMNode ) model.get( fieldKey );
            uiCtx.navigateTo( new DOMNavigationPoint( node.getElementID(), uiCtx, false ) );
         }
      } );
      
      // fieldListener is set by a field initializer, and Java runs instance initializers before
      // the constructor body, so it is already non-null here even though it is declared below.
      model.getPropertyChangeFacade().addPropertyChangeListener( key, fieldListener );
      
      layoutComponents( colWidthCtrl );
      // Sets the initial link state from the model's current value, because the listener only
      // reacts to later changes.
      updateLinkVisibility();
   }
   
   /**
    * Keeps the link visibility in step with the model value stored under fieldKey.
    */
   private PropertyChangeListener fieldListener = new PropertyChangeListener()
   {
      @Override
      public void propertyChange( PropertyChangeEvent evt )
      {
         if ( evt.getPropertyName().equals( fieldKey ) )
            updateLinkVisibility();
      }
   };
   
   @Override
   public void setVisible( boolean aFlag )
   {
      super.setVisible( aFlag );
      // Activation follows visibility. The isActivated checks mean activate and deactivate are
      // only called when the state actually changes.
      if ( aFlag )
      {
         if ( ! referenceField.isActivated() )
            referenceField.activate();
      }
      else
      {
         if ( referenceField.isActivated() )
            referenceField.deactivate();
      }
   }
   
   /**
    * Lets the owner release the selection field without changing visibility. It does nothing when
    * the field is already inactive.
    */
   public void deactivate()
   {
      if ( referenceField.isActivated() )
         referenceField.deactivate();
   }
   
   public void setTitle( @NotNull UIText caption )
   {
      this.caption.setText( ( Data ) caption );
   }

   private void layoutComponents( FormLayout.ColumnWidthController colWidthCtrl )
   {
      FormLayout mainLayout = FormLayout.createEmbeddedDefault( this );
      // Column 0 holds the caption. Its width goes to the given controller when one is passed, and
      // a null controller leaves the layout's default sizing.
      if ( colWidthCtrl != null )
      {
         mainLayout.setColumnWidthController( 0, colWidthCtrl );
      }
      
      mainLayout.add( 0, 0, caption, FormAlignment.LABEL_WEST );
      mainLayout.add( 1, 0, referenceField );
      mainLayout.add( 2, 0, gotoLink );
   }
   
   private void updateLinkVisibility()
   {
      // Example: clearing the selection makes model.get return null and hides the link, and
      // choosing a node shows it again.
      gotoLink.setVisible( model.get( fieldKey ) != null );
   }
}
