package com.zalsavo.gojira.crypto;

import static org.junit.Assert.assertEquals;

import com.fenrirel.profileengine.CategoryImpact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonFormatterTest {

    @Test
    public void writesSnakeCaseJsonOrSaysItFailed() {
        CategoryImpact impact = new CategoryImpact();
        impact.setCategoryKey("sports");
        impact.setProbability(0.25);
        assertEquals("{\"category_key\":\"sports\",\"probability\":0.25}", JsonFormatter.toJsonString(impact));

        Object broken = new Object() {
            public String getValue() {
                throw new IllegalStateException("no value");
            }
        };
        assertEquals("Json formatting failed!!!", JsonFormatter.toJsonString(broken));
    }
}
