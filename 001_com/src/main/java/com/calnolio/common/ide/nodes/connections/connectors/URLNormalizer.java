/*
 * Rebuilds a URL string with its path, query and fragment percent-encoded, so that the result can
 * be parsed by java.net.URI in the HTTP target connector.
 */
package com.calnolio.common.ide.nodes.connections.connectors;

import com.calnolio.common.ide.util.IDEUtil;

import java.net.MalformedURLException;
import java.net.URL;

import ln.base_data.i18n.UIText;
import ln.base_util.EncodingUtil;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.NotNull;

class URLNormalizer {

  @NotNull
  static String normalize(String urlVal) throws ScriptExecutionException {
    // Empty input is returned as is, without parsing.
    if (StringUtil.isEmpty(urlVal)) {
      return urlVal;
    }
    urlVal = IDEUtil.replaceSpecialCharacters(urlVal);
    URL url;
    try {
      url = new URL(urlVal);
    } catch (MalformedURLException e) {
      throw new ScriptExecutionException(UIText.DE("Fehler beim Parsen des URL-Strings!"), e);
    }

    String protocol = url.getProtocol();
    // The authority includes any user info and port; "//" is added only when one exists.
    String host = !StringUtil.isEmpty(url.getAuthority()) ? ("//" + url.getAuthority()) : "";
    String path = (url.getPath() != null) ? encodeComponent(url.getPath()) : "";
    // The query and fragment keep their "?" and "#" separators and are added only when the parsed
    // URL has them; each one is encoded as a whole.
    String query = (url.getQuery() != null) ? "?" + encodeComponent(url.getQuery()) : "";
    String ref = (url.getRef() != null) ? "#" + encodeComponent(url.getRef()) : "";


    return protocol + ":" +
           host +
           path +
           query +
           ref;
  }

  @NotNull
  private static String encodeComponent(String s) {
    return EncodingUtil.encodeURLRemoveLineFeeds(s)
                       .replace("[", "%5B")
                       .replace("]", "%5D");
  }

}
