/*
 * Fills in currency differences of reconciliation elements during the 2004 conversion. The
 * attribute step copies the attributes and keeps, for the element being converted, the detail
 * type, the CurrencyDifference children of the old XML and the currency cache from the context.
 * The content step then defaults missing difference values to zero.
 * getAdditionalContentForNextVersion uses the kept state to append zero differences for currencies
 * that lack one. Because the fields are overwritten for each element, the attribute step must run
 * for an element before its content and additional content.
 */
package com.calnolio.common.dom.taxonomy.xml.version_2004;

import com.calnolio.common.dom.taxonomy.elements.AbstractReconciliationElement;
import com.calnolio.common.dom.taxonomy.xml.AbstractTaxonomyXMLElementConverter;
import com.calnolio.common.dom.taxonomy.xml.TaxonomyXMLTransformerContext;

import java.util.ArrayList;
import java.util.List;

import ln.xml.LNElement;
import ln.xml.XMLUtil;

/**
 * Converts {@code com.calnolio.common.dom.taxonomy.elements.ReconciliationElement} and
 * {@code com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement}.
 * <p>
 * Missing difference values of {@link CurrencyDifference} children are set to 0.
 * Missing {@link CurrencyDifference} children are added with zero values: for a
 * {@link AbstractReconciliationElement.DetailType#VALUE_PER_GROUP_CURRENCY} reconciliation without
 * any {@link CurrencyDifference} one for the group currency, for any other detail type one for
 * each currency that has none yet.
 *
 * @see CurrencyCache
 */
public class ReconciliationDifferencesConverter extends AbstractTaxonomyXMLElementConverter {

    private AbstractReconciliationElement.DetailType detailType;
    private CurrencyCache currencyCache;
    private List<LNElement> currencyDifferences;

    ReconciliationDifferencesConverter() {

        super("com.calnolio.common.dom.taxonomy.elements.ReconciliationElement",
                "com.calnolio.common.dom.taxonomy.elements.PairRelationshipReconciliationElement");
    }

    @Override
    protected void convertAttributesToNextVersion(LNElement currentXML, LNElement nextVersionXML,
                                                  TaxonomyXMLTransformerContext context) {

        copyAttributes(currentXML, nextVersionXML);

        currencyCache = (CurrencyCache) context.getProperty(CurrencyCache.currenciesKey);
        detailType = AbstractReconciliationElement.DetailType.valueOf(XMLUtil.getString(currentXML, "detailType"));
        // Taken from the old XML, so differences that this converter adds are not counted when it
        // decides what to add.
        currencyDifferences = currentXML.getChildren("CurrencyDifference");
    }

    @Override
    protected LNElement convertContentToNextVersion(LNElement currentVersionContentElement,
                                                    TaxonomyXMLTransformerContext context) {

        final LNElement nextVersionXML = super.convertContentToNextVersion(currentVersionContentElement, context);

        if (nextVersionXML.getName().equals("CurrencyDifference")) {
            // Each of the two values is kept when present and otherwise set to zero. For example,
            // a difference with only differenceValue keeps it and gains a zero percentage.
            final String differenceValue = nextVersionXML.getAttribute("differenceValue");
            final String differencePercentageValue = nextVersionXML.getAttribute("differencePercentageValue");
            nextVersionXML.setAttribute("differenceValue", differenceValue == null ? XMLUtil.toString(0L) : differenceValue);
            nextVersionXML.setAttribute("differencePercentageValue", differencePercentageValue == null ? XMLUtil.toString(0L) : differencePercentageValue);
        }

        return nextVersionXML;
    }

    @Override
    protected List<LNElement> getAdditionalContentForNextVersion(TaxonomyXMLTransformerContext context) {

        final List<LNElement> additionalContent = new ArrayList<>();

        // For VALUE_PER_GROUP_CURRENCY, a single group currency entry is added only when no
        // differences exist. If any exist, nothing is added, even when none of them is for the
        // group currency.
        if (detailType == AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY && currencyDifferences
                .isEmpty()) {

            final LNElement currencyDiff = new LNElement("CurrencyDifference");
            currencyDiff.setAttribute("currency", XMLUtil.toString(currencyCache.getGroupCurrencyUUID()));
            currencyDiff.setAttribute("differenceValue", XMLUtil.toString(0L));
            currencyDiff.setAttribute("differencePercentageValue", XMLUtil.toString(0L));
            additionalContent.add(currencyDiff);

        } else if (detailType != AbstractReconciliationElement.DetailType.VALUE_PER_GROUP_CURRENCY) {

            final List<String> currencyDiffIds = new ArrayList<>();
            for (LNElement e : currencyDifferences) {
                currencyDiffIds.add(e.getAttribute("currency"));
            }

            // Copied because the cache returns an unmodifiable list. removeAll drops every
            // occurrence: cached currencies c1, c2, c3 with an existing difference for c2 leave c1
            // and c3, and each of those gets a zero difference.
            final List<String> otherCurrencies = new ArrayList<>(currencyCache.getCurrencyElementIds());
            otherCurrencies.removeAll(currencyDiffIds);

            for (String cid : otherCurrencies) {
                final LNElement currencyDiff = new LNElement("CurrencyDifference");
                currencyDiff.setAttribute("currency", XMLUtil.toString(cid));
                currencyDiff.setAttribute("differenceValue", XMLUtil.toString(0L));
                currencyDiff.setAttribute("differencePercentageValue", XMLUtil.toString(0L));
                additionalContent.add(currencyDiff);
            }
        }

        return additionalContent;
    }
}
