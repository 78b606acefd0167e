/*
 * Shows the comment thread for the post that the hosting PostInfo activity supplies, in an
 * embedded web view whose page address is built from the post's slug and ID plus a theme flag. A
 * WebViewClient drives the loading state. Starting the comment page hides the view behind a
 * progress bar, and finishing a page shows it again and restores the scroll offset saved by
 * refresh(). Finishing a sign-in completion page reloads the comment page. Links stay inside the
 * view only for the comment service and its sign-in pages; any other link is rewritten by
 * getMobiUrl and handed to an external ACTION_VIEW intent.
 */
package de.belvevik;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;

import de.belvevik.Objects.WPComment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class WPCommentTab extends Fragment {
	public ProgressDialog proDialog;
	public ArrayList<WPComment> comments;
	/**
	 * Scroll offsets captured by refresh() and reapplied after each finished load; onCreateView
	 * resets them to 0 so a new view starts at the top.
	 */
	private int scrollx = 0;
	private int scrolly = 0;
	/**
	 * Comment page address set in onCreateView; refresh() and the client callbacks reload it or
	 * compare against it, so they rely on onCreateView having run first.
	 */
	private String url = "";
static boolean isSet=false;
	/**
	 * Reloads the comment page without losing the reader's place: the scroll position is read
	 * before loadUrl, and onPageFinished scrolls back to it. It calls getView(), so the fragment's
	 * view must already exist.
	 */
	public void refresh() {
		isSet=false;
		scrollx = ((WebView) getView().findViewById(R.id.webView))
				.getScrollX();
		scrolly = ((WebView) getView().findViewById(R.id.webView))
				.getScrollY();
		((WebView) getView().findViewById(R.id.webView)).loadUrl(url);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View x = inflater
				.inflate(R.layout.new_comment_webview, container, false);
		isSet = false;
		scrollx = 0;
		scrolly = 0;

		final Activity parentActivity=getActivity();
		final ObservableWebView myWebView = (ObservableWebView) x
				.findViewById(R.id.webView);
		// Scroll events reach the activity only if it implements the callbacks interface;
		// otherwise no callbacks are set.
		if (parentActivity instanceof ObservableScrollViewCallbacks) {
			myWebView
					.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
		}
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setLoadsImagesAutomatically(true);
		// setDisplayZoomControls exists only from API 11, so it sits in its own method marked for
		// that level; with built-in zoom on and the display controls off, pinch zoom works without
		// on-screen buttons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			disableZoom11(myWebView);
		}
		String theme = PreferenceManager.getDefaultSharedPreferences(
				getActivity()).getString("theme", "1");
		// Theme "2" (the default is "1") gets a transparent background here and "&theme=black"
		// appended to the page address below.
		if (theme.equals("2"))
			myWebView.setBackgroundColor(Color.TRANSPARENT);
		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onLoadResource(WebView view, String url) {
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("Finished", url);
				// A finished sign-in lands on one of the loginUrl pages; loading the comment page
				// again takes the reader back to the thread instead of leaving them there.
				if (loginUrl(url)) {
					myWebView.loadUrl(WPCommentTab.this.url);
				} else {
					x.findViewById(R.id.progressBarMid).setVisibility(
							View.GONE);
					myWebView.setVisibility(View.VISIBLE);
					// The saved offset is applied 300 ms later through the view's message queue
					// rather than immediately inside this callback.
					Runnable runnable = new Runnable() {  
						@Override  
						public void run() {  
							myWebView.scrollTo(scrollx,scrolly);
						}  
					};  
					view.postDelayed(runnable, 300);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Only the comment page itself swaps in the progress bar; pages visited during
				// sign-in stay visible while they load.
				if (WPCommentTab.this.url.equals(url)) {
					x.findViewById(R.id.progressBarMid)
							.setVisibility(View.VISIBLE);
					myWebView.setVisibility(View.GONE);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("ShouldOverride", url);

				// False lets the web view load the link itself, and true means the link was handed
				// to another activity.
				boolean result = false;
				if (getActivity() != null) {
					URL loadingUrl = null;
					try {
						loadingUrl = new URL(url);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					// An address that cannot be parsed, or one matched by internUrl, stays in the
					// view; every other link opens through an external intent.
					if (loadingUrl == null || internUrl(loadingUrl)) {
						result = super.shouldOverrideUrlLoading(view, url);
					} else {
						Intent browser = new Intent(Intent.ACTION_VIEW);

						browser.setData(Uri.parse(getMobiUrl(loadingUrl)));
						getActivity().startActivity(browser);
						result = true;
					}
				} else {
					// Without an attached activity no intent can be started, so the web view keeps
					// the link.
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}
		});

		myWebView.requestFocusFromTouch();
		String style = "";
		if (theme.equals("2"))
			style = "&theme=black";
		url = "https://www.mobiflip.de/app_data/comments_app.html?slug="
				+ ((PostInfo) this.getActivity()).getCurrentPost().getSlug()
				+ "&id="
				+ ((PostInfo) this.getActivity()).getCurrentPost().getID()
				+ style;
		myWebView.loadUrl(url);
		// Cookies are accepted so sign-in state persists in the view; from API 21 third-party
		// cookies need a separate per-view switch.
		CookieManager.getInstance().setAcceptCookie(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager.getInstance().setAcceptThirdPartyCookies(myWebView,
					true);
		}
		Log.d("CommentURL", url);
		return x;
	}

	protected String getMobiUrl(URL loadingUrl) {
		String url = loadingUrl.toString();
		if (url.startsWith("https://www.mobiflip.de")) {
			url = url.replace("https://", "wpclient://");
		} else if (url
				.startsWith("http://redirect.disqus.com/url?url=https%3A%2F%2Fwww.mobiflip.de%2F")) {
			// Adding 4 skips "url=", so hlp begins at the encoded scheme.
			String hlp = url.substring(url.indexOf("url=https") + 4);
			url = Html.fromHtml(hlp.substring(0, hlp.lastIndexOf("%2F") + 3))
					.toString().replace("https%3A%2F%2F", "wpclient://")
					.replace("%2F", "/");
		} else if (url
				.startsWith("http://redirect.disqus.com/url?url=http%3A%2F%2Fwww.mobiflip.de%2F")) {
			String hlp = url.substring(url.indexOf("url=http") + 4);
			url = Html.fromHtml(hlp.substring(0, hlp.lastIndexOf("%2F") + 3))
					.toString().replace("http%3A%2F%2F", "wpclient://")
					.replace("%2F", "/");
		}
		return url;
	}

	private boolean internUrl(URL loadingUrl) {
		boolean intern = false;
		String[] urlstarts = new String[] { "disqus.com/",
				"accounts.google.com/", "accounts.google.de/",
				"www.google.com/accounts/", "www.google.de/accounts/",
				"twitter.com/oauth/authenticate", "www.facebook.com/dialog/",
				"www.facebook.com/checkpoint", "www.facebook.com/login.php",
				"twitter.com/login/", "mobile.twitter.com/login/",
				"m.facebook.com/login.php",
				"m.facebook.com/dialog/", "m.facebook.com/checkpoint/",
				"m.facebook.com/v2.0/dialog/", "www.facebook.com/v2.0/dialog/" };
		if (loadingUrl != null) {
			for (String x : urlstarts) {
				if (loadingUrl.toString().startsWith("http://" + x)
						|| loadingUrl.toString().startsWith("https://" + x)) {
					intern = true;
					break;
				}
			}
		}
		return intern;
	}

	/**
	 * Same prefix test, against the pages the comment service shows after a finished sign-in;
	 * onPageFinished reloads the comment page on a match.
	 */
	private boolean loginUrl(String loadingUrl) {
		boolean intern = false;
		String[] urlstarts = new String[] { "disqus.com/next/login-success/",
				"disqus.com/_ax/facebook/complete",
				"disqus.com/_ax/twitter/complete",
				"disqus.com/_ax/google/complete" };
		if (loadingUrl != null) {
			for (String x : urlstarts) {
				if (loadingUrl.startsWith("http://" + x)
						|| loadingUrl.startsWith("https://" + x)) {
					intern = true;
					break;
				}
			}
		}
		return intern;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void disableZoom11(WebView myWebView) {
		myWebView.getSettings().setDisplayZoomControls(false);
	}

};
