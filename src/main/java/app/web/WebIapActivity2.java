/*
 * Empty subclass that adds nothing to WebViewActivity's behavior.
 */
package app.web;

import com.fenlerel.web.WebViewActivity;

public class WebIapActivity2 extends WebViewActivity {
}
