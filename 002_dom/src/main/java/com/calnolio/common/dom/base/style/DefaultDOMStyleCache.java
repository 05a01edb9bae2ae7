package com.calnolio.common.dom.base.style;

import com.calnolio.common.dom.base.DOMExternalAccessManager;
import com.calnolio.common.dom.stylesheet.elements.styleclass.AbstractStyleClassElement;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PropertyType;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.StyleProperty;
import com.calnolio.common.dom.stylesheet.elements.styles.StyleConfigElement;
import com.calnolio.lisa.ui.UIContext;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Default implementation of {@link DOMStyleCache}<br>
 * Builds up a cache from the external style sheets of the current section and, optionally, a given
 * {@link StyleableDOMRootNode}
 * 
 */
public class DefaultDOMStyleCache implements DOMStyleCache {

  /**
   * Per style class ID, one condition cache per property type.
   */
  private final Map<UUID, Map<PropertyType, ConditionalValueCache>> cacheByUuid = new HashMap<UUID, Map<PropertyType, ConditionalValueCache>>();

  public DefaultDOMStyleCache(UIContext uiContext, StyleableDOMRootNode rootNode) {
    this(uiContext);
    // The root node is indexed after the external style sheets, so its entries replace theirs for
    // equal class, type and conditions.
    indexStyleClasses(rootNode, false);
  }

  public DefaultDOMStyleCache(UIContext uiContext) {
    loadExternalStyleSheets(uiContext);
  }

  @Override
  @Nullable
  public StyleProperty getStyleProperty(UUID uuid, PropertyType type, Set<StyleConfigElement.ConditionalValue> activeConditions) {
    Map<PropertyType, ConditionalValueCache> cacheByType = cacheByUuid.get(uuid);
    // Returns null when neither the class nor the property type has any cached entry.
    if (cacheByType != null && cacheByType.containsKey(type)) {
      return cacheByType.get(type).findProperty(activeConditions);
    } else {
      return null;
    }
  }

  private void indexStyleClasses(StyleableDOMRootNode rootNode, boolean externalStyleSheets) {
    Iterator<AbstractStyleClassElement> styleClassIterator = new IteratorUtil.ClassFilterIterator(
        rootNode.getStyleClassFolderRootElement().getTreeIterator(), AbstractStyleClassElement.class);
    while (styleClassIterator.hasNext()) {
      AbstractStyleClassElement styleClass = styleClassIterator.next();
      indexClassProperties(styleClass.getElementID(), styleClass, rootNode);
    }
  }

  private void indexClassProperties(UUID uuid, AbstractStyleClassElement styleClass, StyleableDOMRootNode rootNode) {
    // Config properties are indexed first; the class's own unconditional properties then replace
    // any config entry with no conditions.
    indexConfigProperties(uuid, styleClass, rootNode);
    if (styleClass.hasStyleProperties()) {
      for (StyleProperty property : styleClass.getStylePropertyContainer().getList()) {
        addStyleProperty(styleClass.getElementID(), property);
      }
    }
  }

  private void indexConfigProperties(UUID uuid, AbstractStyleClassElement styleClass, StyleableDOMRootNode rootNode) {
    List<StyleConfigElement> styleConfigs = IteratorUtil.buildList(
        new IteratorUtil.ClassFilterIterator(rootNode.getStyleFolderRootElement().getTreeIterator(), StyleConfigElement.class));
    // reverse order -> for equal conditions, earlier style configs overwrite later ones
    for (int i = styleConfigs.size() - 1; i >= 0; i--) {
      StyleConfigElement styleConfig = styleConfigs.get(i);
      if (styleConfig.getStyleClassList().contains(styleClass)) {
        List<StyleConfigElement.ConditionalValue> conditionalValues = styleConfig.getConditionList();
        for (StyleProperty styleProperty : styleConfig.getStylePropertyContainer().getList()) {
          addConditionalProperty(uuid, styleProperty, conditionalValues);
        }
      }
    }
  }

  private void loadExternalStyleSheets(UIContext uiContext) {
    for (StyleableDOMRootNode rootNode : DOMExternalAccessManager.getInstance().getStyleSheetResourceManager()
        .getExternalStyleSheetList(uiContext.getUiContainer().getSectionManager().getCurrentSection().getKey())) {
      indexStyleClasses(rootNode, true);
    }
  }

  private void addStyleProperty(UUID uuid, StyleProperty property) {
    addConditionalProperty(uuid, property, Collections.<StyleConfigElement.ConditionalValue>emptyList());
  }

  private void addConditionalProperty(UUID uuid, StyleProperty property, Collection<StyleConfigElement.ConditionalValue> conditionalValues) {
    // Invalid properties are skipped entirely and never reach the cache.
    if (property.isValid()) {
      Map<PropertyType, ConditionalValueCache> cacheByType = cacheByUuid.get(uuid);
      if (cacheByType == null) {
        cacheByType = new HashMap<PropertyType, ConditionalValueCache>();
        cacheByUuid.put(uuid, cacheByType);
      }
      ConditionalValueCache propertySet = cacheByType.get(property.getType());
      if (propertySet == null) {
        propertySet = new ConditionalValueCache();
        cacheByType.put(property.getType(), propertySet);
      }
      propertySet.storeProperty(conditionalValues, property);
    }
  }

  /**
   * Multi-value map type cache to find the most suitable style property for a current set of active conditions<br>
   * Behind the curtain, this works with a map where the keys are bitmasks in which active values are represented by a
   * respective bit set to 1<br>
   * Every conditional value is associated with a single bit (using its ordinal). When looking for a cached property,
   * we first check for an exact match, i.e. a property that is associated with exactly that bitmask. If there is none,
   * we return the property whose bitmask has the most bits in common with the requested one (falling back to the
   * property without conditions).
   * Both procedures are implemented using bitmask operations on {@code int}s (as long as
   * {@link StyleConfigElement.ConditionalValue} does not have more than 31 enum elements).
   */
  private static class ConditionalValueCache {
    private static final int EMPTY_MASK = 0x00000000;
    private final Map<Integer, StyleProperty> propertiesByMask = new HashMap<Integer, StyleProperty>();

    private StyleProperty findProperty(Set<StyleConfigElement.ConditionalValue> activeConditions) {
      int conditionMask = conditionMask(activeConditions);
      // An exact mask match wins even if a partial match would share as many bits.
      if (propertiesByMask.containsKey(conditionMask)) {
        return propertiesByMask.get(conditionMask);
      } else {
        // Falls back to the unconditional entry at mask 0 if no stored mask overlaps; that may be
        // null.
        int mostSimilarMask = EMPTY_MASK;
        int highestSimilarity = 0;
        for (Integer mask : propertiesByMask.keySet()) {
          int similarity = Integer.bitCount(mask & conditionMask);
          // Strict comparison keeps the first mask found among equally similar ones, and HashMap
          // iteration order decides which that is.
          if (similarity > highestSimilarity) {
            highestSimilarity = similarity;
            mostSimilarMask = mask;
          }
        }
        return propertiesByMask.get(mostSimilarMask);
      }
    }

    private void storeProperty(Collection<StyleConfigElement.ConditionalValue> conditionalValues, StyleProperty styleProperty) {
      int conditionMask = conditionMask(conditionalValues);
      // A second property for the same condition set replaces the first.
      propertiesByMask.put(conditionMask, styleProperty);
    }

    private int conditionMask(Collection<StyleConfigElement.ConditionalValue> conditionalValues) {
      int conditionMask = EMPTY_MASK;
      for (StyleConfigElement.ConditionalValue conditionalValue : conditionalValues) {
        // Each ordinal sets one bit, e.g. ordinals 0 and 2 give 1 + 4 = 5; a value repeated in the
        // collection would be added twice and corrupt the mask.
        conditionMask += Math.pow(2, conditionalValue.ordinal());
      }
      return conditionMask;
    }

  }

}
