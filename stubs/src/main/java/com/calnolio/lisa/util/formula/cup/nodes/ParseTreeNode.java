package com.calnolio.lisa.util.formula.cup.nodes;

/** Stands in for the framework type {@code com.calnolio.lisa.util.formula.cup.nodes.ParseTreeNode}. */
public class ParseTreeNode {
}
