/*
 * Carries a model key and a session id as strings. When interpreted, it stores the session key
 * they form on the process entry found by the packet's UUID. If either string is null or the model
 * key has invalid characters, nothing is stored and only a debug message is logged.
 */
package com.calnolio.common.ide.execution;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.credentials.IDEModelSessionKey;
import com.calnolio.common.ide.external.IDECommunicationHandler;

import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_log.Logger;
import ln.imdb.string.ModelKey;
import ln.imdb.string.WrongCharacterException;

import org.jetbrains.annotations.Nullable;

/**
 * DebugPacket for sending Session Key.
 */
public class IDESessionKeyDebugPacket implements IDECommunicationHandler.DebugPacket {

  private final String modelKey;
  private final String sessionId;

  public IDESessionKeyDebugPacket(String modelKey, String sessionId) {
    this.modelKey = modelKey;
    this.sessionId = sessionId;
  }

  @Override
  public void interpret(IDEContext context, UUID uuid) {
    IDEModelSessionKey sessionKey = createSessionKey();
    if (null != sessionKey) {
      context.getProcessManager().getProcessEntry(uuid).setIDEModelSessionKey(sessionKey);
    } else {
      Logger.debug(Text.valueOf("Received packet with ideModelSessionKey == null. "
          + "Possible reason: socket-connected process killed."));
    }
  }

  @Nullable
  private IDEModelSessionKey createSessionKey() {
    // Both strings must be present; an invalid model key is logged as fatal and yields null.
    if (modelKey != null && sessionId != null) {
      try {
        return new IDEModelSessionKey(new ModelKey(modelKey), sessionId);
      } catch (WrongCharacterException ex) {
        Logger.fatal(ex);
      }
    }
    return null;
  }

}
