/*
 * Checks that JsonFormatter writes an ErrorResponse back to the same snake_case JSON it was read
 * from, and returns a fixed failure text when serialization throws.
 */
package com.zalsavo.gojira.crypto;

import static org.junit.Assert.assertEquals;

import com.drasano.gimbalproximity.json.mapper.JsonMapperFactory;
import com.zalsavo.faar.protocol.ErrorResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonFormatterTest {

    @Test
    public void writesSnakeCaseJsonOrSaysItFailed() throws Exception {
        String body = "{\"status_code\":10000,\"error_message\":\"bad body\"}";
        ErrorResponse error = JsonMapperFactory.getMapper().readValue(ErrorResponse.class, body);
        assertEquals(body, JsonFormatter.toJsonString(error));

        // The mapper reaches this public getter while serializing, and its exception must not
        // escape toJsonString.
        Object broken = new Object() {
            public String getValue() {
                throw new IllegalStateException("no value");
            }
        };
        assertEquals("Json formatting failed!!!", JsonFormatter.toJsonString(broken));
    }
}
