package com.calnolio.common.ide.nodes.interfaces;

import com.calnolio.common.ide.IDENode;

/**
 * Node which can be referenced by java code
 */
public interface JavaCodeReferenceableIDENode extends IDENode
{

}
