/*
 * Builds and owns the selectable property containers of the data type panel, one per property,
 * keyed by checkbox key. The constructor registers period type, aggregation, debit/credit, its
 * display style, an optional drill-down entry and detail outline, and hands each container the
 * panel. Later calls fan out to every container in registration order: applyModel binds them to a
 * concept element model, layoutContainers adds their form rows, reset deactivates their fields and
 * commit updates their state.
 */
package com.calnolio.common.dom.taxonomy.widgets.datatypepanel;

import com.calnolio.common.dom.taxonomy.elements.CubeElement;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditLookAndFeelEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DrillDownEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.Selectable;
import com.calnolio.common.dom.taxonomy.sections.conceptelement.ConceptElementPanelModel;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import ln.base_data.i18n.UIText;

public class SelectableContainerManager
{
    
    
    /**
     * A LinkedHashMap keeps insertion order, so form rows appear in the order the constructor
     * registers them; re-registering an existing checkbox key would replace that container but
     * keep its original position.
     */
    private final Map<String, SelectableContainer> containers = new LinkedHashMap<>();
    private final DataTypePanel dataTypePanel;
    
    
    SelectableContainerManager(DataTypePanel panel)
    {
        dataTypePanel = panel;
        
        
        register(
            PropertyEnum.PERIOD_TYPE, "keyCustomPeriodType",
            "keyPeriodType", PeriodTypeEnum.values(),
            PeriodTypeEnum.DURATION_TYPE, UIText.DE("Periodentyp:")
        );
        register(
            PropertyEnum.AGGREGATION, "keyCustomAggregation",
            "keyAggregation", AggregationType.values(), AggregationType.NONE,
            UIText.DE("Aggregation:")
        );
        register(
            PropertyEnum.DEBIT_CREDIT, "keyCheckBoxDebitCredit",
            "keyDebitCredit", DebitCreditEnum.values(), DebitCreditEnum.DEBIT,
            UIText.DE("Aktivfeld/Passivfeld:")
        );
        register(
            PropertyEnum.DEBIT_CREDIT_LOOK_AND_FEEL, "keyCheckBoxDebitCreditLookAndFeel",
            "keyDebitCreditLookAndFeel", DebitCreditLookAndFeelEnum.values(), DebitCreditLookAndFeelEnum.PLUS_MINUS,
            UIText.DE("Darstellung:")
        );
        
        
        // The drill-down container only exists when the panel's cube has a row drill-down
        // dimension; otherwise no entry is made for "keyCheckBoxDrillDown" and lookups of that key
        // return null.
        final CubeElement cube = panel.findCube();
        if (cube != null && cube.getRowDrillDownDimension() != null) {
            register(
                PropertyEnum.DRILL_DOWN, "keyCheckBoxDrillDown",
                "keyDrillDown", DrillDownEnum.values(), DrillDownEnum.DEACTIVATED,
                UIText.DE("Drill-Down:")
            );
        }
        
        
        register(
            PropertyEnum.DETAIL_OUTLINE, "keyCustomDetailDrillDown",
            "keyDetailDrillDownSelection", DetailOutlineEnum.values(), DetailOutlineEnum.NONE,
            UIText.DE("Detailaufriss:")
        );
        
    }
    
    
    void applyModel(final ConceptElementPanelModel model)
    {
        containers.values().forEach((container) -> container.bind(model));
    }
    
    
    <T extends Enum & Selectable> SelectableContainer<T> getContainer(final String checkboxName)
    {
        // The map holds raw containers, so T is whatever the caller asks for and is not checked
        // here; an unregistered key, including a skipped drill-down key, yields null.
        return containers.get(checkboxName);
    }
    
    
    void reset()
    {
        containers.values().forEach(SelectableContainer::deactivateField);
    }
    
    
    void layoutContainers(final FormLayout layout, final SequenceCounter counter)
    {
        containers.values().forEach((container) -> container.addRow(layout, counter));
    }
    
    
    void commit()
    {
        containers.values().forEach(SelectableContainer::updateState);
    }
    
    
    /**
     * Creates one container from the property, both keys, the allowed values, the default value
     * and the label, and stores it under checkBoxKey.
     */
    private <T extends Enum & Selectable> void register(final PropertyEnum property,
        final String checkBoxKey, final String key, final T[] values,
        final T defaultValue, final UIText label)
    {
        containers.put(checkBoxKey, new SelectableContainer<>(
            property, checkBoxKey, key,
            values, defaultValue, label,
            dataTypePanel
        ));
    }
    
    
}
