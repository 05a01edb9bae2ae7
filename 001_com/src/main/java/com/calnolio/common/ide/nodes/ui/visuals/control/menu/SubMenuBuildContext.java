/*
 * Bundles the dashboard context and the node resolver that MenuButtonNode.createSubMenuItem passes
 * in when the node has children.
 */
package com.calnolio.common.ide.nodes.ui.visuals.control.menu;

import com.calnolio.common.ide.nodes.NodeResolver;

import calnolio.api.dashboard.context.DashboardContext;

final class SubMenuBuildContext {
    private final DashboardContext context;
    private final NodeResolver resolver;

    SubMenuBuildContext(DashboardContext context, NodeResolver resolver) {
        this.context = context;
        this.resolver = resolver;
    }
}
