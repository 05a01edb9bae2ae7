/*
 * Converts the content element of a Java code script between this format version and its
 * neighbours. Upgrading is a plain deep copy. Downgrading rebuilds an element with the same name,
 * copies every attribute except compilationState, and deep-copies every child except
 * HelperClassParts and CompilationResult, so the result carries only what the older format knows.
 */
package com.calnolio.common.dom.script.xml.version_9_2.contenthandler;

import com.calnolio.common.dom.base.xml.contenthandler.ContentHandler;
import com.calnolio.common.dom.base.xml.contenthandler.DeepCopyContentHandler;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_util.Util;
import ln.xml.LNElement;

public class JavaCodeContentHandler implements ContentHandler {

    @Override
    public LNElement convertContentToNextVersion(LNElement sourceContentElement) {
        return DeepCopyContentHandler.convertContent(sourceContentElement);
    }

    @Override
    public LNElement convertContentToPreviousVersion(LNElement sourceContentElement) {
        // A fresh element is built rather than pruning the source, so the source element itself is
        // left unchanged.
        LNElement targetContentElement = new LNElement(sourceContentElement.getName());
        Set<Map.Entry> sourceAttributes = (Set<Map.Entry>) (Set) sourceContentElement.getAttributes().entrySet();
        for (Map.Entry entry : sourceAttributes) {
            if (Util.equals(entry.getKey(), "compilationState")) {
                // attribute doesn't exist in previous version
                continue;
            }
            // The raw casts above only silence generics, so a key or value that is not a String
            // would throw ClassCastException here.
            targetContentElement.setAttribute((String) entry.getKey(), (String) entry.getValue());
        }
        List<LNElement> sourceChildren = (List<LNElement>) (List) sourceContentElement.getChildren();
        for (LNElement sourceChild : sourceChildren) {
            if (Util.equals(sourceChild.getName(), "HelperClassParts")) {
                // element doesn't exist in previous version
                continue;
            }
            if (Util.equals(sourceChild.getName(), "CompilationResult")) {
                // element doesn't exist in previous version
                continue;
            }
            // Kept children are added in source order through the same deep-copy conversion used
            // for upgrading.
            targetContentElement.addChild(DeepCopyContentHandler.convertContent(sourceChild));
        }
        return targetContentElement;
    }
}
