/*
 * Spring message converter that serializes any object to JSON through the project mapper. Reading
 * collects the whole body into memory, decodes it as UTF-8 and passes the string to the mapper
 * with the target class. Writing encodes the mapper's string output as UTF-8 straight into the
 * response body. Mapper failures become Spring's not-readable or not-writable exceptions, while
 * stream IOExceptions pass through unchanged.
 */
package com.ralrelix.android.http;

import com.zalsavo.faar.json.JsonMapper;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads and writes application/json bodies through the project's JSON mapper.
 */
public class JsonHttpMessageConverter extends AbstractHttpMessageConverter<Object> {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final JsonMapper mapper;

    public JsonHttpMessageConverter(JsonMapper mapper) {
        // These media types decide which Content-Type and Accept headers this converter serves:
        // plain application/json and suffixed types such as application/vnd.x+json.
        super(new MediaType("application", "json", UTF8), new MediaType("application", "*+json", UTF8));
        this.mapper = mapper;
    }

    @Override
    protected boolean supports(Class<?> clazz) {
        // Every class is accepted; whether a type can be mapped is only found out when the mapper
        // runs.
        return true;
    }

    @Override
    protected Object readInternal(Class<? extends Object> clazz, HttpInputMessage inputMessage) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        InputStream in = inputMessage.getBody();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream, which ends the loop; a 4096-byte buffer never reads 0
        // bytes.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            bytes.write(buffer, 0, n);
        }
        String body = new String(bytes.toByteArray(), UTF8);
        try {
            // A body that is empty or all whitespace yields null instead of a parse error.
            return body.trim().isEmpty() ? null : mapper.readValue(clazz, body);
        } catch (Exception e) {
            throw new HttpMessageNotReadableException("Could not read JSON: " + e.getMessage(), e);
        }
    }

    @Override
    protected void writeInternal(Object value, HttpOutputMessage outputMessage) throws IOException {
        try {
            outputMessage.getBody().write(mapper.writeValueAsString(value).getBytes(UTF8));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new HttpMessageNotWritableException("Could not write JSON: " + e.getMessage(), e);
        }
    }
}
