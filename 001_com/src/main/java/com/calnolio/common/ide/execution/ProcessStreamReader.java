/*
 * Copies one process output stream into a message appender on a new thread, line by line, decoding
 * the bytes as UTF-8. Read and close errors are reported to the same appender.
 */
package com.calnolio.common.ide.execution;

import com.calnolio.lisa.util.MessageAppender;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import ln.base_data.Data;
import ln.base_data.text.TextBlock;

/**
 * Reads a stream from executed process
 */
class ProcessStreamReader implements Runnable {

    private final BufferedReader reader;
    private final MessageAppender appender;

    private ProcessStreamReader(InputStream stream, MessageAppender appender) {
        this.reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        this.appender = appender;
    }

    @Override
    public void run() {
        try {
            // readLine returns null at end of stream, so the loop ends when the process closes
            // this pipe.
            for (String line = ""; (line = reader.readLine()) != null; ) {
                appender.appendLine((Data) TextBlock.safeValueOf(line));
            }
        } catch (IOException e) {
            appender.appendError(e);

        } finally {
            // Closing in finally releases the stream after both a normal end and a read error.
            try {
                reader.close();
            } catch (IOException e) {
                appender.appendError(e);
            }
        }
    }

    static void startReading(InputStream stream, MessageAppender appender) {
        ProcessStreamReader reader = new ProcessStreamReader(stream, appender);

        // Returns at once; all reading happens on the new thread.
        new Thread(reader).start();
    }
}
