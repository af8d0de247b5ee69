/*
 * Drives the check-in tab. Before login only the prompt shows. A parent with a centre gets the
 * sign page, loaded with the parent's mobile and dbname. A parent without a centre gets a toast
 * and an empty dbname until a centre is bound on 我的. A teacher gets a toast, a picture and no
 * page. Load errors and link taps are driven by calling the web view's client directly with
 * handmade request and error objects, and the history is pushed into the ShadowWebView by hand.
 */
package com.rallemex.miwawa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rallemex.miwawa.utils.UrlConstant;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;

/** The check-in tab. */
public class SignTest extends AppDriverTestBase {

	@Test
	public void aParentSeesTheCheckInPageAndBackStepsBackInItsHistory() throws Exception {
		openTab(R.id.rb_content_fragment_sign);
		assertTrue(view(R.id.myLayout_login_not).isShown());
		assertFalse(view(R.id.wv_webview).isShown());
		loginFromTab("13800000001", "123456", true);

		WebView web = (WebView) view(R.id.wv_webview);
		assertTrue(web.isShown());
		assertFalse(view(R.id.myLayout_login_not).isShown());
		// This parent's centre gives dbname miwawa_sun.
		String page = UrlConstant.SIGN_URL + "?mobile=13800000001&dbname=miwawa_sun";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// a picture of the page that fails to load leaves the page; the page itself failing replaces it
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A failed subresource leaves the loaded address unchanged, while a failed main frame
		// loads a javascript: address in its place.
		client.onReceivedError(web, request(server.baseUrl() + "/files/none.png", false), error());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		client.onReceivedError(web, request(page, true), error());
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));

		// a link in the page opens in the web view (the shadow keeps the history the engine would)
		ShadowWebView shadow = shadowOf(web);
		shadow.pushEntryToHistory(page);
		String link = server.baseUrl() + "/content/app/home/brand.html";
		// The client loads the link in the web view itself, so it becomes the last loaded address.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertEquals(link, shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory(link);
		// the back key steps back in the page's history before leaving
		main.onBackPressed();
		assertEquals(page, web.getOriginalUrl());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/** A request as the web view hands it to its client when loading fails. */
	private static WebResourceRequest request(String url, boolean mainFrame) {
		// isForMainFrame returns the flag and every other method returns the parsed Uri. A call to
		// any method with another return type, hashCode included, therefore throws
		// ClassCastException.
		return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(), new Class<?>[] {WebResourceRequest.class},
				(proxy, method, args) -> method.getName().equals("isForMainFrame") ? (Object) mainFrame : Uri.parse(url));
	}

	private static WebResourceError error() {
		// A fixed host-lookup failure, the same for every call.
		return new WebResourceError() {
			@Override
			public int getErrorCode() {
				return WebViewClient.ERROR_HOST_LOOKUP;
			}

			@Override
			public CharSequence getDescription() {
				return "net::ERR_NAME_NOT_RESOLVED";
			}
		};
	}

	@Test
	public void aParentWithoutACentreIsToldToBindOneFirst() throws Exception {
		openTab(R.id.rb_content_fragment_sign);
		loginFromTab("15900000002", "654321", true);
		assertEquals("绑定机构后才能签到哦！", ShadowToast.getTextOfLatestToast());
		// Without a centre the page still loads, but with an empty dbname.
		assertEquals(UrlConstant.SIGN_URL + "?mobile=15900000002&dbname=", shadowOf((WebView) view(R.id.wv_webview)).getLastLoadedUrl());
		// after binding a centre on 我的 the check-in page is that centre's
		main.findViewById(R.id.rb_content_fragment_mine).performClick();
		// Runs the pending tab-switch work before the centre dialog is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog centres = centres(null);
		shadowOf(centres.getListView()).performItemClick(1);
		centres.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("更新成功");
		// After the reset, the null check below proves that returning to the tab showed no toast.
		ShadowToast.reset();
		main.findViewById(R.id.rb_content_fragment_sign).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
		// Returning to the tab reloads the page with the bound centre's dbname.
		assertEquals(UrlConstant.SIGN_URL + "?mobile=15900000002&dbname=miwawa_rainbow", shadowOf((WebView) view(R.id.wv_webview)).getLastLoadedUrl());
	}

	@Test
	public void aTeacherSeesNoPage() throws Exception {
		openTab(R.id.rb_content_fragment_sign);
		loginFromTab("13700000011", "111111", false);
		assertEquals("亲,只有家长才能签到哦~", ShadowToast.getTextOfLatestToast());
		assertTrue(view(R.id.iv_jiaoshi).isShown());
		assertFalse(view(R.id.wv_webview).isShown());
		// No address was ever loaded into the hidden web view.
		assertNull(shadowOf((WebView) view(R.id.wv_webview)).getLastLoadedUrl());
	}
}
