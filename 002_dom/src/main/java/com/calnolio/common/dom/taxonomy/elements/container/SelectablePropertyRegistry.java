/*
 * Builds the six enum properties every field container carries: period type, aggregation,
 * drill-down, debit/credit, debit/credit look and feel, and detail outline. Each gets its default,
 * XML attribute and parser, and all are indexed by the property's model key. Containers read and
 * write values by model key, and setAllSelectables copies every value from another registry. XML
 * reading and writing go through the properties in list order. The two debit/credit properties
 * override readXml so that they can take their values from the legacy single attribute
 * keyDebitCredit.
 */
package com.calnolio.common.dom.taxonomy.elements.container;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.taxonomy.elements.Properties.PropertyEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.AggregationType;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditLookAndFeelEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DetailOutlineEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.DrillDownEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.Selectable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ln.base_data.function.SerializableFunction;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Registry of the selectable properties of a field container, keyed by model key.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
class SelectablePropertyRegistry implements Serializable {

    // The list keeps construction order for XML and copying, while the map serves lookups by model
    // key.
    private final List<SelectableProperty> selectables = new ArrayList<>();
    private final Map<String, SelectableProperty> byKey = new HashMap<>();

    SelectablePropertyRegistry(DefaultFieldContainer container) {
        // Every parser is the enum's valueOf, so an unknown name in the XML throws
        // IllegalArgumentException during import.
        selectables.add(new SelectableProperty<>(
                value -> PeriodTypeEnum.valueOf(value),
                PropertyEnum.PERIOD_TYPE,
                false,
                container,
                "keyPeriodType",
                PeriodTypeEnum.DURATION_TYPE));

        selectables.add(new SelectableProperty<>(
                value -> AggregationType.valueOf(value),
                PropertyEnum.AGGREGATION,
                false,
                container,
                "aggregationType",
                AggregationType.PLUS));

        selectables.add(new SelectableProperty<>(
                value -> DrillDownEnum.valueOf(value),
                PropertyEnum.DRILL_DOWN,
                false,
                container,
                "drillDown",
                DrillDownEnum.DEACTIVATED));

        selectables.add(new SelectableProperty<DebitCreditEnum>(
                value -> DebitCreditEnum.valueOf(value),
                PropertyEnum.DEBIT_CREDIT,
                false,
                container,
                "keyAssetsLiabs",
                DebitCreditEnum.DEBIT) {

            @Override
            void readXml(LNElement xml) {

                // legacy attribute
                if (XMLUtil.containsAttribute(xml, "keyDebitCredit")) {
                    String oldKey = XMLUtil.getString(xml, "keyDebitCredit");
                    // The legacy value NONE maps to DEBIT, and any other legacy value must name a
                    // DebitCreditEnum constant. When present, the legacy attribute wins over
                    // keyAssetsLiabs.
                    setSelectableDuringXMLImport("NONE".equals(oldKey)
                            ? DebitCreditEnum.DEBIT
                            : DebitCreditEnum.valueOf(oldKey));
                } else {
                    super.readXml(xml);
                }
            }
        });

        selectables.add(new SelectableProperty<DebitCreditLookAndFeelEnum>(
                value -> DebitCreditLookAndFeelEnum.valueOf(value),
                PropertyEnum.DEBIT_CREDIT_LOOK_AND_FEEL,
                false,
                container,
                "keyDebitCreditLookAndFeel",
                DebitCreditLookAndFeelEnum.PLUS_MINUS) {

            @Override
            void readXml(LNElement xml) {
                // legacy attribute
                if (XMLUtil.containsAttribute(xml, "keyDebitCredit")) {
                    String oldKey = XMLUtil.getString(xml, "keyDebitCredit");
                    // The same legacy attribute sets the look and feel: NONE gives PLUS_MINUS, and
                    // anything else gives DEBIT_CREDIT. For example, a legacy DEBIT yields DEBIT
                    // for the property above and DEBIT_CREDIT here.
                    setSelectableDuringXMLImport("NONE".equals(oldKey)
                            ? DebitCreditLookAndFeelEnum.PLUS_MINUS
                            : DebitCreditLookAndFeelEnum.DEBIT_CREDIT);
                } else {
                    super.readXml(xml);
                }
            }
        });

        // This is the only property created with validatesAncestors set to true, so changing it
        // schedules validation for the concept's ancestors.
        selectables.add(new SelectableProperty<DetailOutlineEnum>(
                value -> DetailOutlineEnum.valueOf(value),
                PropertyEnum.DETAIL_OUTLINE,
                true,
                container,
                "keyDetailDrillDownSelection",
                DetailOutlineEnum.NONE));

        // Model keys must be distinct; a duplicate would replace the earlier entry in the map
        // while both stayed in the list.
        selectables.forEach(property -> byKey.put(property.getProperty().getModelKey(), property));
    }

    boolean hasKey(String key) {
        // Callers should test the key first, because the by-key accessors dereference the map
        // result directly and an unknown key gives a NullPointerException.
        return byKey.containsKey(key);
    }

    <T extends Enum & Selectable> List<String> setSelectableByKey(String key, DOMUIContext context, @Nullable T value) {
        // The cast is unchecked, so the caller must pass a value of the enum type that belongs to
        // this property.
        return (List<String>) byKey.get(key).setSelectable(value, context);
    }

    List<String> setAllSelectables(DOMUIContext context, SelectablePropertyRegistry values) {
        List<String> keys = new ArrayList<>();
        // Copies values in list order through setSelectable, so each differing value fires events
        // and synchronization. The combined changed keys are returned, which is empty if both
        // registries already match.
        values.selectables.forEach(property -> {
            keys.addAll(setSelectableByKey(property.getProperty().getModelKey(), context,
                    (Enum & Selectable) property.getSelectable()));
        });
        return keys;
    }

    <T extends Enum & Selectable> T getSelectableByKey(String key) {
        return (T) byKey.get(key).getSelectable();
    }

    void writeXml(LNElement xml) {
        selectables.forEach(property -> property.writeXml(xml));
    }

    void readXml(LNElement xml) {
        // Properties whose attribute is missing keep their current values, which are the defaults
        // on a fresh registry.
        selectables.forEach(property -> property.readXml(xml));
    }

    private static IllegalArgumentException passThrough(IllegalArgumentException ex) {
        return ex;
    }

}
