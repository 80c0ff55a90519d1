/*
 * Posts a file's bytes with client timezone and platform headers, sending the gzip form only when
 * it is smaller than the raw file. postGzipFile reads the file into memory, compresses it through
 * compress, picks the entity, then executes the request.
 */
package com.zalsavo.faar.service.rest;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 
 * <b>Description:</b>
 * <ul>
 * <li>Uploads a text file, gzip-compressing it when that makes it smaller.
 * 
 */
public class GzipFileUploader {

	private static final Logger log = ProximityPreferences.createLogger(GzipFileUploader.class.getName());
	private final DefaultHttpClient httpClient;

	public GzipFileUploader(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public final void postGzipFile(String endpoint, File file) throws IOException {
		HttpPost httpPost = new HttpPost(endpoint);
		httpPost.setHeader("X-Client-Timezone", TimeZone.getDefault().getID());
		httpPost.setHeader("X-Client-Platform", "android");
		httpPost.setHeader("Content-Type", "text/plain");

        // The whole file is held in memory, and its length is cast to int.
        byte[] plain = new byte[(int) file.length()];
        BufferedInputStream bufftream = new BufferedInputStream(new FileInputStream(file));
        bufftream.read(plain, 0, plain.length);
        bufftream.close();

        byte[] compressed = compress(plain);

        // Ties go to the raw file; an empty file always goes raw because gzip output is never
        // empty.
        if (compressed.length >= plain.length) {
            httpPost.setEntity(new FileEntity(file, "text/plain"));
        } else {
		    httpPost.setEntity(new ByteArrayEntity(compressed));
		    httpPost.setHeader("Content-Encoding", "gzip");
        }

		HttpResponse httpResponse = httpClient.execute(httpPost);
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		// A non-200 status is only logged and the method returns normally; I/O errors from reading
		// or sending propagate as IOException.
		if (statusCode != 200) {
			log.warn("Post failed with status: " + statusCode);
		}
	}

    private static byte[] compress(byte[] plain) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzout = new GZIPOutputStream(baos);
        gzout.write(plain);
        // Closing finishes the gzip stream and writes its trailer, so the bytes are taken only
        // after close.
        gzout.close();

        return baos.toByteArray();
    }
}
