/*
 * Tests for RuleFileReader over rule lines built by rule(). They check that comment and blank
 * lines are skipped but still counted in line numbers, and that a bad rule is reported by its line
 * without ending the read. They go through each validation message for matchers and actions, and
 * check that a stream failing on read is reported as a failed read.
 */
package com.zalsavo.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenrirel.profileengine.InvalidRuleException;
import com.fenrirel.profileengine.Matcher.MatchCategory;
import com.fenrirel.profileengine.Rule;
import com.fenrirel.profileengine.matchers.InstalledAppMatcher;
import com.fenrirel.profileengine.matchers.RegExValueThresholdMatcher;
import com.fenrirel.profileengine.matchers.ValueThresholdMatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RuleFileReaderTest {

    /** A rule line with the impact "attribute:category:probability"; quotes written as '. */
    public static String rule(String matcher, String impact) {
        // The impact splits into attribute, category and probability, e.g. "social:talker:0.5"
        // gives {social, talker, 0.5}; fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] i = impact.split(":");
        // The probability goes in unquoted, so it is a JSON number. Every single quote, including
        // any inside the matcher values, becomes a double quote; e.g. "a:b:0.5" yields
        // ..."attribute_key":"a","modifications":[{"category_key":"b","probability":0.5}]...
        return ("{'matcher':{" + matcher + "},'actions':[{'attribute_key':'" + i[0] + "','modifications':[{'category_key':'"
                + i[1] + "','probability':" + i[2] + "}]}]}").replace('\'', '"');
    }

    static RuleFileReader open(String... lines) {
        RuleFileReader reader = new RuleFileReader();
        // Lines are joined with \n and encoded in the platform default charset.
        reader.open(new ByteArrayInputStream(String.join("\n", lines).getBytes()));
        return reader;
    }

    @Test
    public void readsEveryRuleAndReportsTheInvalidOneByLine() throws Exception {
        RuleFileReader reader = open("# profiling rules",
                rule("'type':'ValueThresholdMatcher','category':'MATCH_PHONE','value_name':'callRate','threshold':2", "social:talker:0.5"),
                "",
                rule("'type':'RegExValueThresholdMatcher','category':'MATCH_APP','value_name':'installs','reg_ex':'game','threshold':2", "interests:gaming:0.6"),
                rule("'type':'RegExValueThresholdMatcher','category':'MATCH_URL','value_name':'count','threshold':3", "interests:news:0.3"),
                rule("'type':'InstalledAppMatcher','url':'sportsapp://scores'", "interests:sports:0.4"));
        List<Rule> rules = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        // Catching each InvalidRuleException and going on shows that the reader moves past a bad
        // line and keeps reading the following ones.
        while (reader.hasMore()) {
            try {
                rules.add(reader.nextRule());
            } catch (InvalidRuleException e) {
                errors.add(e.getMessage());
            }
        }
        // The three valid rules keep their file order: phone, gaming, sports.
        assertEquals(3, rules.size());
        ValueThresholdMatcher phone = (ValueThresholdMatcher) rules.get(0).getMatcher();
        assertEquals(MatchCategory.MATCH_PHONE, phone.getCategory());
        assertEquals("callRate", phone.getValueName());
        assertEquals(2.0, phone.getThreshold(), 0);
        assertEquals("social", rules.get(0).getActions().get(0).getAttributeKey());
        assertEquals(0.5, rules.get(0).getActions().get(0).getModifications().get(0).getProbability(), 0);
        assertEquals("game", ((RegExValueThresholdMatcher) rules.get(1).getMatcher()).getRegEx());
        assertEquals("sportsapp://scores", ((InstalledAppMatcher) rules.get(2).getMatcher()).getUrl());
        assertEquals(1, errors.size());
        // The message holds the line number, then the rule text starting with ({, and ends with
        // two spaces and the reason.
        assertTrue(errors.get(0), errors.get(0).startsWith("Rule error at line 5: ({"));
        assertTrue(errors.get(0), errors.get(0).endsWith("  Missing regular expression for URL rule MATCH_URL"));
    }

    @Test
    public void refusesRulesThatFailAnyCheck() throws Exception {
        // Each case is one input line and a fragment its error message must contain.
        String[][] cases = {
                { "not a rule", "Unreadable rule" },
                { rule("'type':'GpsMatcher'", "a:b:0.5"), "Unreadable rule" },
                { rule("'type':'RegExValueThresholdMatcher','category':'MATCH_APP','value_name':'starts','threshold':0.5", "a:b:0.5"), "Invalid threshold value: 0.5" },
                { rule("'type':'RegExValueThresholdMatcher','category':'MATCH_URL_HOST','value_name':'starts','reg_ex':'x','threshold':1", "a:b:0.5"), "Invalid value name starts" },
                { rule("'type':'RegExValueThresholdMatcher','category':'MATCH_PHONE','value_name':'callRate','threshold':1", "a:b:0.5"), "Invalid match category: MATCH_PHONE" },
                { rule("'type':'ValueThresholdMatcher','category':'MATCH_APP','value_name':'starts','threshold':1", "a:b:0.5"), "Wrong Match Category: MATCH_APP" },
                { rule("'type':'ValueThresholdMatcher','category':'MATCH_PHONE','value_name':'minutes','threshold':1", "a:b:0.5"), "Invalid Value name: minutes" },
                { rule("'type':'ValueThresholdMatcher','category':'MATCH_PHONE','value_name':'smsRate','threshold':0", "a:b:0.5"), "Wrong Threshold value: 0.0" },
                { rule("'type':'InstalledAppMatcher','url':'sportsapp'", "a:b:0.5"), "url does not contain" },
                { rule("'type':'InstalledAppMatcher','url':' '", "a:b:0.5"), "url is empty" },
                { "{'matcher':{'type':'InstalledAppMatcher','url':'x://y'}}".replace('\'', '"'), "missing modifications section" },
                { rule("'type':'InstalledAppMatcher','url':'x://y'", "a:b:0.5").replace("\"attribute_key\":\"a\",", ""), "Missing attribute key" },
                { rule("'type':'InstalledAppMatcher','url':'x://y'", "a:b:0.5").replace("\"category_key\":\"b\",", ""), "Missing category key" },
                { rule("'type':'InstalledAppMatcher','url':'x://y'", "a:b:0"), "Wrong Probability: 0.0" } };
        for (String[] c : cases) {
            RuleFileReader reader = open(c[0]);
            try {
                reader.skipRule();
                fail(c[0]);
            } catch (InvalidRuleException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Rule error at line 1: ") && e.getMessage().contains(c[1]));
            }
            // The failing line has been consumed, so nothing is left to read.
            assertFalse(reader.hasMore());
        }
    }

    @Test
    public void keepsAReadErrorForTheNextRule() throws Exception {
        RuleFileReader reader = new RuleFileReader();
        // A stream whose every read throws.
        reader.open(new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("disk gone");
            }
        });
        // hasMore still reports more, and the read error surfaces from nextRule instead.
        assertTrue(reader.hasMore());
        try {
            reader.nextRule();
            fail();
        } catch (IOException e) {
            assertEquals("Rule file read failed near line 0", e.getMessage());
        }
    }
}
