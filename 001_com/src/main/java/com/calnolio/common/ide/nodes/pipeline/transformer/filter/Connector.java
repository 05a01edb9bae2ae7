/*
 * Two ways of combining several row-filter outcomes into one keep-or-drop decision.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.filter;

public enum Connector {
    AND, OR;
}
