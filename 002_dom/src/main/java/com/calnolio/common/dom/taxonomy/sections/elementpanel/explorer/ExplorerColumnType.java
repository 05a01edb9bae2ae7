/*
 * Lists the explorer columns and creates each one. The declaration order fixes the ordinals that
 * the columns use to compute resize indices. Only VALUE's factory receives the stateful-mode flag;
 * the others ignore it.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.explorer;

import java.util.function.Function;

enum ExplorerColumnType {

    ELEMENT(x -> new ElementColumn()),
    VALUE(ValueExplorerColumn::new),
    SH_FLAG(x -> new DebitCreditColumn()),
    DESCRIPTION(x -> new DescriptionColumnImpl());

    private final Function<Boolean, ExplorerColumn> factory;

    ExplorerColumnType(Function<Boolean, ExplorerColumn> factory) {
        this.factory = factory;
    }

    ExplorerColumn create(boolean statefulMode) {
        return factory.apply(statefulMode);
    }
}
