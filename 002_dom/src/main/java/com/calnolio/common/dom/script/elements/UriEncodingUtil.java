/*
 * Rebuilds an absolute URL string with its path, query and fragment percent-encoded, and with
 * square brackets also escaped in those parts. The scheme and authority are copied unchanged, and
 * an empty input is returned as it is.
 */
package com.calnolio.common.dom.script.elements;

import java.net.MalformedURLException;
import java.net.URL;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_util.EncodingUtil;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

public class UriEncodingUtil {

    @NotNull
    public static String getUriEncodedUrl(String urlString) throws ScriptExecutionException {
        // Input that StringUtil.isEmpty accepts is returned without being parsed.
        if (StringUtil.isEmpty(urlString)) return urlString;
        URL url;
        // java.net.URL rejects strings without a known protocol, such as "folder/page", and that
        // error is wrapped in a ScriptExecutionException.
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            throw new ScriptExecutionException((Data) UIText.DE("Fehler beim Parsen des URL-Strings!"), e);
        }
        String scheme = url.getProtocol();
        String authority = (!StringUtil.isEmpty(url.getAuthority())) ? "//" + url.getAuthority() : "";
        String path = (url.getPath() != null) ? encodeUrlPart(url.getPath()) : "";
        String query = (url.getQuery() != null) ? "?" + encodeUrlPart(url.getQuery()) : "";
        String ref = (url.getRef() != null) ? "#" + encodeUrlPart(url.getRef()) : "";
        return scheme + ":" + authority + path + query + ref;
    }

    /**
     * Each part is encoded on its own, so the '?' and '#' separators added by the caller stay
     * literal.
     */
    @NotNull
    private static String encodeUrlPart(String partToEncode) {
        // square brackets are percent-encoded in addition
        return EncodingUtil.encodeURLRemoveLineFeeds(partToEncode).replace("[", "%5B").replace("]", "%5D");
    }
}
