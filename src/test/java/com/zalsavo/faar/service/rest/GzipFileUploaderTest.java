/*
 * Posts two files through GzipFileUploader to the user endpoint and checks that the server decoded
 * both into users, in order.
 */
package com.zalsavo.faar.service.rest;

import static org.junit.Assert.assertEquals;

import com.zalsavo.faar.FaarTestBase;
import com.zalsavo.faar.FaarWiring;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class GzipFileUploaderTest extends FaarTestBase {

    @Test
    public void postsTheFileCompressedWhenThatIsSmaller() throws Exception {
        FaarWiring faar = wiring();
        GzipFileUploader uploader = new GzipFileUploader(faar.httpClient.getClient());
        // 2000 'x' characters: the new array holds only null characters, which replace turns into
        // 'x'.
        String padding = new String(new char[2000]).replace('\0', 'x');

        // About two thousand repeated characters shrink under gzip, while the short body below
        // gains from the gzip header and trailer, so both outcomes of the size check are
        // exercised.
        uploader.postGzipFile(faar.urls.buildUrl(), file("{\"email\":\"big@example.org\",\"password\":\"" + padding + "\"}"));
        uploader.postGzipFile(faar.urls.buildUrl(), file("{\"email\":\"s@x.y\",\"password\":\"p\"}"));

        assertEquals(2, server.getUsers().size());
        assertEquals(padding, server.getUsers().get(0).get("password"));
        assertEquals("s@x.y", server.getUsers().get(1).get("email"));
    }

    private static File file(String text) throws Exception {
        File file = File.createTempFile("upload", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }
}
