/*
 * Checks that dealResponseResult throws IOException when the stream fails partway through a JSON
 * fragment, instead of returning the partial text as a body.
 */
package com.cx.base.cloud.login;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;

/** Reading the body of a server's answer. */
public class HttpsHelperTest {

    @Test
    public void answerCutShortWhileReadingIsAnErrorNotABody() {
        // Fails on its first read, as a reset connection does; the SequenceInputStream reaches it
        // right after the fragment's bytes.
        InputStream dropped = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("Connection reset");
            }
        };
        InputStream body = new SequenceInputStream(
                new ByteArrayInputStream("{\"code\":0,\"tok".getBytes(StandardCharsets.UTF_8)), dropped);
        assertThrows(IOException.class, () -> HttpsHelper.dealResponseResult(body));
    }
}
