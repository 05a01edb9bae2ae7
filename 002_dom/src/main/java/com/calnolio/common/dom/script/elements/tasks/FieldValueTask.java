/*
 * Opens whatever an input field holds when the task runs. Web addresses go to the platform
 * browser, and file or directory paths go to the platform shell after an existence check. Object
 * IDs go to a file starter read from the script engine's execution properties. doExecute
 * dispatches on the runtime type of the field value, and plain text goes through openByKind, which
 * asks InputParser for a ParsedTarget and switches on its kind. Every failure reaches the caller
 * as a ScriptExecutionException with a user-facing message.
 */
package com.calnolio.common.dom.script.elements.tasks;

import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.api.FileStarter;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.lib.platform.PlatformUtil;
import com.calnolio.lisa.applicationframe.navigation.InternalURL;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import ln.base_data.Data;
import ln.base_data.connection.FileSystemConnectionConfig;
import ln.base_data.i18n.UIText;
import ln.base_data.identifier.OID;
import ln.base_data.text.AbstractUnicode;
import ln.base_data.text.Text;
import ln.base_data.uri.DirectoryURI;
import ln.base_data.uri.FileURI;
import ln.base_data.uri.HTTPURI;
import ln.base_data.uri.URI;
import ln.base_io_old.util.FileExecutionException;
import ln.base_util.exception.NotSupportedException;
import ln.source.api.ScriptExecutionException;

import org.jetbrains.annotations.Nullable;

class FieldValueTask extends Task {

    private final InputFieldElement inputField;

    FieldValueTask(ProcessLogger processLogger, String taskID, InputFieldElement inputField) {
        super(processLogger, taskID);
        this.inputField = inputField;
    }

    @Override
    protected void doExecute(ScriptExecutionContext scriptExecutionContext) throws ScriptExecutionException {
        // The starter may be missing from the property map; its null is only checked in startFile,
        // so values that never need it still work.
        FileStarter fileStarter = (FileStarter) scriptExecutionContext.getScriptEngine().getExecutionPropertiesMap()
                .get("FILE_STARTER_KEY");

        Data value = inputField.getValue();
        // An empty value is rejected before the type dispatch, so the user sees a message naming
        // the field rather than the unsupported-type message.
        if (value.isNIL())
            throw new ScriptExecutionException(UIText.textDE("Das Feld '%1' ist leer.")
                                                       .param("%1", Text.safeValueOf(inputField.getIdentifier()))
                                                       .build());

        // The first matching branch wins, so an HTTPURI takes its urlEncoded() form even if it
        // would also match the general URI branch below.
        if (value instanceof HTTPURI) {
            openUrl(((HTTPURI) value).urlEncoded());
            return;
        } else if (value instanceof URI) {
            openUrl(value.encode());
            return;
        } else if (value instanceof DirectoryURI) {
            openPath(((DirectoryURI) value).getPath().stringValue());
            return;
        } else if (value instanceof FileURI) {
            openPath(((FileURI) value).getPath().stringValue());
            return;
        } else if (value instanceof FileSystemConnectionConfig) {
            openPath(((FileSystemConnectionConfig) value).getFileURI().getPath().stringValue());
            return;
        } else if (value instanceof OID) {
            startFile(fileStarter, ((OID) value).longValue());
            return;
        } else if (value instanceof AbstractUnicode) {
            openByKind(((AbstractUnicode) value).stringValue(), fileStarter);
            return;
        }

        // Reached only when no branch above matched; the message names the value's data type.
        throw new ScriptExecutionException(UIText.textDE("Der Datentyp '%1' wird nicht unterstützt!")
                                                   .param("%1", value.getDataType().getUIName())
                                                   .build());
    }

    /**
     * Parses the string with java.net.URI first, so a syntax error yields the invalid-format
     * message with the cause attached, while platform failures are wrapped unchanged.
     */
    private void openUrl(String url) throws ScriptExecutionException {
        try {
            java.net.URI uri = new java.net.URI(url);
            PlatformUtil.getInstance().browseURI(uri);
        } catch (URISyntaxException e) {
            throw new ScriptExecutionException(UIText.textDE("Die URL '%1' hat ein ungültiges Format!")
                                                       .param("%1", Text.safeValueOf(url))
                                                       .build(), e);
        } catch (NotSupportedException | FileExecutionException e) {
            throw new ScriptExecutionException(e);
        }
    }

    /**
     * The parameter is used as a file system path. Its existence is checked first so a missing
     * file gives a specific message instead of a platform error.
     */
    private void openPath(String url) throws ScriptExecutionException {
        File file = new File(url);
        if (!file.exists()) {
            throw new ScriptExecutionException(UIText.textDE("Die Datei '%1' wurde nicht gefunden")
                                                       .param("%1", Text.valueOf(url))
                                                       .build());
        }

        try {
            PlatformUtil.getInstance().execViaShell(file);
        } catch (NotSupportedException | FileExecutionException e) {
            throw new ScriptExecutionException(e);
        }
    }

    private static void startFile(@Nullable FileStarter fileStarter, long objectId) throws ScriptExecutionException {
        // A null starter becomes a user-facing error instead of a NullPointerException.
        if (fileStarter == null)
            throw new ScriptExecutionException(UIText.textDE("Es ist kein Dateistarter verfügbar.").build());
        fileStarter.startFile(objectId);
    }

    private void openByKind(String input, @Nullable FileStarter fileStarter) throws ScriptExecutionException {
        // The trimmed text is used both for parsing and for the FILE branch, so " 42 " is parsed
        // as "42" and becomes OID 42.
        final String trimmedInput = input.trim();
        ParsedTarget parsedTarget = InputParser.parse(trimmedInput);
        // All four LinkKind constants are handled, and UNKNOWN always ends in an exception.
        switch (parsedTarget.kind) {
            case OID -> startFile(fileStarter, parsedTarget.objectId);
            case EXTERNAL_LINK -> openUrl(parsedTarget.externalLink);
            case FILE -> openPath(trimmedInput);
            case UNKNOWN -> throw new ScriptExecutionException(UIText.textDE("Die Eingabe '%1' ist fehlerhaft. Bitte überprüfen Sie Ihre Eingabe!")
                                                                       .param("%1", Text.safeValueOf(trimmedInput))
                                                                       .build());
        }
    }

    private enum LinkKind {
        UNKNOWN,
        OID,
        EXTERNAL_LINK,
        FILE
    }

    /**
     * Mutable parse result whose kind starts as UNKNOWN; each setter fills only its own field and
     * sets kind. objectId is only meaningful for OID, externalLink for EXTERNAL_LINK, and FILE
     * carries no data because the caller reuses its own input.
     */
    private static class ParsedTarget {
        private LinkKind kind = LinkKind.UNKNOWN;
        private long objectId;
        private String externalLink;

        private void setOid(long objectId) {
            this.objectId = objectId;
            kind = LinkKind.OID;
        }

        private void setExternalLink(String url) {
            this.externalLink = url;
            kind = LinkKind.EXTERNAL_LINK;
        }

        private void setFile() {
            kind = LinkKind.FILE;
        }
    }

    private static class InputParser {
        /**
         * Tries number, internal URL, web URL and finally an existing file, in that order. Each
         * try method returns the same target, so the check after each step reads whether that step
         * set a kind.
         */
        private static ParsedTarget parse(String input) throws ScriptExecutionException {
            ParsedTarget target = new ParsedTarget();

            if (tryParseNumber(input, target).kind != LinkKind.UNKNOWN) return target;
            if (tryParseInternalUrl(input, target).kind != LinkKind.UNKNOWN) return target;
            if (tryParseWebUrl(input, target).kind != LinkKind.UNKNOWN) return target;

            // OID and URL did not work. Try File.
            File file = new File(input);
            // An input that names no existing file leaves the kind UNKNOWN, which openByKind turns
            // into an error.
            if (file.exists()) {
                target.setFile();
            }

            return target;
        }

        private static ParsedTarget tryParseNumber(String input, ParsedTarget target) {
            try {
                // Long.parseLong accepts a sign, so "-5" becomes OID -5, while "12a" or a value
                // beyond the long range throws and leaves the target untouched.
                long oid = Long.parseLong(input);
                target.setOid(oid);
            } catch (NumberFormatException ignore) {
            }
            return target;
        }

        private static ParsedTarget tryParseInternalUrl(String input, ParsedTarget target) throws ScriptExecutionException {
            // Only input with this protocol prefix is handled here, and a malformed one throws
            // instead of falling through to the web-URL and file checks.
            if (InternalURL.startsWithCalnoLioProtocol(input)) {
                InternalURL internalURL;
                try {
                    internalURL = InternalURL.tryParseInternalReference(input, true);
                } catch (MalformedURLException e) {
                    throw new ScriptExecutionException(UIText.textDE("Die URL '%1' hat ein ungültiges Format!")
                                                               .param("%1", Text.safeValueOf(input))
                                                               .build(), e);
                }
                long oid = internalURL.getObjectID();
                target.setOid(oid);
            }
            return target;
        }

        private static ParsedTarget tryParseWebUrl(String input, ParsedTarget target) {
            String url = input;
            if (url.startsWith("www.")) {
                url = "https://" + url;
            }
            try {
                // The URL object only validates the string and is discarded; the possibly prefixed
                // string is what gets stored.
                new URL(url);
                target.setExternalLink(url);
            } catch (MalformedURLException ignore) {
            }

            return target;
        }
    }
}
