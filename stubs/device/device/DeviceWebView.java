/*
 * Stand-in for the phone, on Robolectric: the web engine behind WebView. Robolectric's WebView
 * loads nothing; this shadow hands each page load (loadUrl, postUrl) to the Device, which fetches
 * it and calls the WebViewClient as the engine would.
 */
package device;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * A WebView whose page loads the Device performs; used with @Config(shadows = DeviceWebView.class).
 */
@Implements(WebView.class)
public class DeviceWebView extends ShadowWebView {

	@RealObject
	private WebView mWebView;

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> headers) {
		super.loadUrl(url, headers);
		Device.load(mWebView, url, null);
	}

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		Device.load(mWebView, url, postData);
	}
}
