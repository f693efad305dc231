/*
 * Checks how UrlEncodedQueryString builds its text and compares. Names and values are
 * form-encoded, and repeated names added with the third argument true keep their order. A null
 * value with true leaves a bare name. A null value with false drops that name, so the query then
 * equals one that never had it.
 */
package com.fenlerel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UrlEncodedQueryStringTest {

    @Test
    public void multiValuesKeepOrderAndAreFormEncoded() {
        UrlEncodedQueryString q = new UrlEncodedQueryString();
        q.addParameter("a b", "x&y", false);
        q.addParameter("tag", "1", true);
        q.addParameter("tag", "2", true);
        q.addParameter("flag", null, true);
        // A space becomes + and & becomes %26, so an ampersand inside a value is not read as the
        // separator.
        assertEquals("a+b=x%26y&tag=1&tag=2&flag", q.toString());
    }

    @Test
    public void singleNullValueRemovesTheName() {
        UrlEncodedQueryString q = new UrlEncodedQueryString();
        q.addParameter("a", "1", false);
        q.addParameter("b", "2", false);
        UrlEncodedQueryString before = new UrlEncodedQueryString();
        before.addParameter("a", "1", false);
        assertNotEquals(before, q);
        q.addParameter("b", null, false);
        assertEquals(before, q);
    }
}
