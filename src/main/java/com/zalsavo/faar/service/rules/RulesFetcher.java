package com.zalsavo.faar.service.rules;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Makes the remote call to retrieve the rules.
 */
public class RulesFetcher {

    static {
        ProximityPreferences.createLogger(RulesFetcher.class.getName());
    }

	private final DefaultHttpClient client;

    /**
     * Creates a new instance.
     * @param client The rest client to perform the http call.
     */
	public RulesFetcher(DefaultHttpClient client) {	    
	    this.client = client;
	}
	
	/**
	 * Sends a GET to the URL specified, and adds an ETag header with the
	 * specified ETag to the GET request. If the server responds with HTTP
	 * 200, the entity will be copied into the stream specified. The Etag
	 * header of the response (if any) gives the new ETag to use in subsequent
	 * requests. If no ETag is found, the passed-in ETag will be returned, to
	 * use again.
	 * 
	 * @param url
	 *            the URL for the GET request
	 * @param etag
	 *            the ETag to send in the ETag request header
	 * @param outputStream
	 *            a stream to receive the entity, if returned; it is closed
	 *            once the entity has been copied
	 * @return the new ETag to use, or the passed-in ETag if none was received
	 * @throws IOException if there's an error parsing the response, or reading or writing to the stream
	 */
    public final String fetch(String url, String etag, FileOutputStream outputStream) throws IOException {

		// The ETag is sent as a request header, so the server can tell which rules version the
		// caller already has.
		HttpGet get = new HttpGet(url);
		get.addHeader("ETag", etag);

		// call the server
		HttpResponse response = this.client.execute(get);

		Integer statuscode = response.getStatusLine().getStatusCode();

		// if we got data, copy to file
		if (statuscode == 200) {
			copyEntity(outputStream, response);
		} else {
			// An unread error body would keep the connection from the client's pool.
			EntityUtils.consume(response.getEntity());
		}

		// get new ETag (if any)
		Header firstHeader = response.getFirstHeader("Etag");
		if (firstHeader != null) {
			etag = firstHeader.getValue();
		}
		// If there is no Etag header, the caller's ETag comes back unchanged, whatever the status.
		// Callers rely on this to mean "nothing new".
		return etag;
	}

    /**
     * Copies the entity from the response into the stream, then closes
     * the stream and the entity content.
     * @param outputStream the stream to write to
     * @param response the response to read the entity from
     * @throws IOException If any error occurs
     */
	private static void copyEntity(FileOutputStream outputStream, HttpResponse response) throws IOException {
		// get the HTTP entity
		HttpEntity entity = response.getEntity();
		InputStream in = entity.getContent();

		// create a place to write the data
		byte[] b = new byte[1024];
		int read;

		try {
			// read() returns -1 at the end of the stream. Only the first `read` bytes are written,
			// because the last chunk may be shorter than 1024.
			while ((read = in.read(b)) != -1) {
                outputStream.write(b, 0, read);
			}
		} finally {
            outputStream.close();
			in.close();
		}
	}
}
