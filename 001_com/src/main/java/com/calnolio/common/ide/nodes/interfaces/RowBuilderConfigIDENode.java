/*
 * Marks nodes that supply their row builders as a list, which must never be null.
 */
package com.calnolio.common.ide.nodes.interfaces;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.sections.rows.RowBuilder;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface RowBuilderConfigIDENode extends IDENode
{
	@NotNull
	List<RowBuilder> getRowBuilderList();
}
