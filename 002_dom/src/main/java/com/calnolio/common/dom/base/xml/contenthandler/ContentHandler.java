/*
 * A strategy that turns one child content element into its counterpart in the next or previous
 * version.
 */
package com.calnolio.common.dom.base.xml.contenthandler;

import ln.xml.LNElement;

public interface ContentHandler {

  LNElement convertContentToNextVersion(LNElement node);

  LNElement convertContentToPreviousVersion(LNElement node);

}
