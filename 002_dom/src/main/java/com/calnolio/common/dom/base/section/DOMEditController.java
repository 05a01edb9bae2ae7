/*
 * Supplies the user actions for an explorer detail section and reads and writes values by property
 * group name, with a nullable context. It also answers, per group, whether a property is forced
 * and whether a detail perspective is supported.
 */
package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.lisa.useraction.UserActionList;

import java.io.Serializable;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface DOMEditController extends Serializable {
    UserActionList getUserActionList(DOMExplorerDetailSection section);

    <T> T getValue(@Nullable DOMUIContext context, String propertyGroupName);

    List<String> setValue(@Nullable DOMUIContext context, String propertyGroupName, @Nullable Object value);

    boolean isForcedProperty(String propertyGroupName);

    boolean isDetailPerspectiveSupported(String propertyGroupName);
}
