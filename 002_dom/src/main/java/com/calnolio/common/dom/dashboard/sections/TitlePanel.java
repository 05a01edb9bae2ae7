/*
 * Form row for choosing a title type and, for the individual type, entering free title text. A
 * combo box lists every UIElement.TitleType value and is bound to the model under the title-type
 * key. A string area is bound under the individual-text key. A model listener on the title-type
 * key shows the text area only while the type is Individual, and the constructor sets the first
 * state. The combo box is activated in the constructor and deactivated by deactivate.
 */
package com.calnolio.common.dom.dashboard.sections;

import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelStringArea;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

public class TitlePanel extends InnerFormPanel
{
    private final DOMDPSectionModel sectionModel;
    /**
     * The title-type key, used both to filter change events and to read the current type.
     */
    private final String key;
    private final ListSelectionField titleTypeField = new ListSelectionField();
    private final PanelStringArea individualTextArea = new PanelStringArea();
    //show individual text area only for the individual title type
    private final PropertyChangeListener keyListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt)
        {
            if (evt.getPropertyName().equals(key))
            {
                updateTextVisibility();
            }
        }
    };

    public TitlePanel(DOMDPSectionModel dpSectionModel, String titleTypeKey, String individualTextKey)
    {
        this.sectionModel = dpSectionModel;
        this.key = titleTypeKey;

        //create model
        PanelComboBoxModel titleTypeModel = new PanelComboBoxModel(dpSectionModel, titleTypeKey);
        titleTypeModel.setItemList(Arrays.asList(UIElement.TitleType.values()));
        titleTypeField.setModel(titleTypeModel);
        titleTypeField.activate();
        individualTextArea.setModelAndKey(dpSectionModel, individualTextKey);
        // Reports only later changes to the type. The updateTextVisibility call below covers the
        // value already in the model.
        dpSectionModel.getPropertyChangeFacade().addPropertyChangeListener(titleTypeKey, keyListener);

        //arrange components
        buildLayout();
        updateTextVisibility();
    }

    public void deactivate()
    {
        titleTypeField.deactivate();
    }

    private void buildLayout()
    {
        FormLayout layout = FormLayout.createEmbeddedDefault(this);
        layout.add(0, 0, titleTypeField, FormAlignment.NORTHWEST);
        layout.add(1, 0, individualTextArea, FormAlignment.BOTH_FILL);
        // Column 1, holding the text area, takes any extra width.
        layout.addColumnToFillIfSpaceAvailable(1);
        layout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
    }

    private void updateTextVisibility()
    {
        UIElement.TitleType type = (UIElement.TitleType) sectionModel.get(key);
        // A null type compares unequal, so the text area is hidden when no type is set.
        if (type == UIElement.TitleType.Individual) {
            individualTextArea.setVisible(true);
        }
        else
        {
            individualTextArea.setVisible(false);
        }
    }
}
