/*
 * CREATE and EXECUTE are sent as POST, UPDATE as PUT.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.res;

public enum RESTOperation {
	CREATE,
	EXECUTE,
	UPDATE
}
