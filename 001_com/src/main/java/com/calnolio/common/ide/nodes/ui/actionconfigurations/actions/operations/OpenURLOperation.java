/*
 * Opens a URL string given in the context by one of three routes. A valid help ID becomes a help
 * topic shown through the dashboard's UI context. A string starting with the internal protocol is
 * handed as a URI to the platform browser. Anything else is filtered against all protocols, parsed
 * as a URL and browsed. Failures on the two browse routes show an error dialog naming the URL.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.actions.operations;

import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.help.HelpTopicNavigationPoint;
import com.calnolio.lisa.widgets.LNOptionPane;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_io_old.util.FileExecutionException;
import ln.base_log.Logger;
import ln.base_util.exception.NotSupportedException;

public class OpenURLOperation
{
   private final OpenURLOperationContext context;


   public static void execute(OpenURLOperationContext context)
   {
      new OpenURLOperation(context).openUrl();
   }


   private OpenURLOperation(OpenURLOperationContext context)
   {
      this.context = context;
   }


   private void openUrl()
   {
      final String urlAsString = context.getURL();
      if (HelpTopicNavigationPoint.isValidHelpID(urlAsString))
      {
         try
         {
            HelpTopicNavigationPoint helpTopic = HelpTopicNavigationPoint.create(urlAsString);
            context.getDashboardContext().getUIContext().navigateTo(helpTopic);
         }
         catch (MalformedURLException e)
         {
            // A malformed help ID is only logged at debug level, and the user gets no dialog.
            Logger.debug(getClass().getName(), LNException.getMessageDataFrom(e), e);
         }
      }
      else
      {
         try
         {
            // These strings are parsed as a java.net.URI, which accepts any scheme, whereas the
            // URL constructor below needs a registered protocol handler.
            if (InternalURL.startsWithCalnoLioProtocol(urlAsString))
            {
               PlatformUtil.getInstance().browseURI(new URI(urlAsString));
            }
            else
            {
               final String filteredUrl = InternalURL.filterReference(urlAsString, InternalURL.ALL_PROTOCOLS);
               final URL url = new URL(filteredUrl);
               PlatformUtil.getInstance().browseURL(url);
            }
         }
         catch (NotSupportedException | FileExecutionException | MalformedURLException | URISyntaxException e)
         {
            // The dialog has no title (Text.NIL), and %1 in the message is replaced by the
            // original, unfiltered string.
            LNOptionPane.showErrorMessage(context.getDashboardContext().getDashboardTargetPanel(),
                  Text.NIL,
                  UIText.textDE("Beim Öffnen der URL '%1' ist ein Fehler aufgetreten!")
                        .param("%1", VarChar.valueOf(urlAsString)).build());
         }
      }
   }
}
