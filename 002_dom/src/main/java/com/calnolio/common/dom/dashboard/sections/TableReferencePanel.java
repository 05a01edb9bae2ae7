/*
 * Form row for choosing a table reference: a caption, a tree selection field bound to
 * "keyVariableReference", and a "go to table" link. The field lists the variable root folder
 * elements of the current root node, and a validator for script table elements checks what is
 * picked. A model listener shows the link only while the key holds a value, and clicking it
 * navigates to the selected node's element ID. The field is activated and deactivated along with
 * the panel's visibility, not in the constructor.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.section.DOMNavigationPoint;
import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.AbstractValueElementValidator;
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

public class TableReferencePanel extends InnerFormPanel
{
    /**
     * Not activated in the constructor; setVisible(true) activates it, and setVisible(false) or
     * deactivate turns it off.
     */
    private final TreeSelectionField tableSelectionField;
    private final LNHyperlink gotoTableLink = new LNHyperlink(UIText.DE("Gehe zu Tabelle"));
    /**
     * Read by updateLinkVisibility, which runs outside the constructor where the parameter is not
     * in scope.
     */
    private final DOMDPSectionModel sectionModel;
    //link only visible if a value is selected
    private PropertyChangeListener propertyListener = new PropertyChangeListener()
    {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Registered for this key only; the name is checked again before acting.
            if (evt.getPropertyName().equals("keyVariableReference"))
            {
                updateLinkVisibility();
            }
        }
    };

    public TableReferencePanel(final DOMDPSectionModel dpSectionModel, final DOMUIContext context)
    {
        this.sectionModel = dpSectionModel;

        // The current section's DOM root must be an AbstractUIRootNode, or the cast throws
        // ClassCastException.
        AbstractUIRootNode rootNode = (AbstractUIRootNode) context.getCurrentDOMSection().getCurrentDOMRoot();
        tableSelectionField = new DOMTreeSelectionField(dpSectionModel, "keyVariableReference",
                AbstractValueElementValidator.createForScriptTableElement(dpSectionModel),
                rootNode.getVariableRootFolderElements());

        gotoTableLink.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The link is hidden while the key is null, so a click normally finds a selected
                // node here.
                AbstractDOMNode selectedNode = (AbstractDOMNode) dpSectionModel.get("keyVariableReference");
                context.navigateTo(new DOMNavigationPoint(selectedNode.getElementID(), context, false));
            }
        });

        // The listener reports only later changes. The updateLinkVisibility call at the end sets
        // the starting state for a value that is already present.
        dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener("keyVariableReference", propertyListener);
        buildLayout();
        updateLinkVisibility();
    }

    @Override
    public void setVisible(boolean aFlag)
    {
        // Activation follows visibility. The isActivated checks keep repeated calls with the same
        // flag from activating or deactivating the field twice.
        super.setVisible(aFlag);
        if (aFlag)
        {
            if (!tableSelectionField.isActivated())
            {
                tableSelectionField.activate();
            }
        } else
        {
            if (tableSelectionField.isActivated())
            {
                tableSelectionField.deactivate();
            }
        }
    }

    public void deactivate()
    {
        // Same guard as in setVisible, so calling this after the panel was hidden does nothing.
        if (tableSelectionField.isActivated())
        {
            tableSelectionField.deactivate();
        }
    }

    private void buildLayout()
    {
        FormLayout layout = FormLayout.createEmbeddedDefault(this);
        LNLabel tableLabel = LNLabel.createCaption(UIText.DE("Tabelle (DE:Darstellung):"));
        layout.add(0, 0, tableLabel, FormAlignment.LABEL_WEST);
        // The field sits in column 1 and the link in column 2 of the same row, after the caption.
        layout.add(1, 0, tableSelectionField);
        layout.add(2, 0, gotoTableLink);
    }

    private void updateLinkVisibility()
    {
        boolean visible = sectionModel.get("keyVariableReference") != null;
        // Any non-null value shows the link; there is no check of its type here.
        gotoTableLink.setVisible(visible);
    }
}
