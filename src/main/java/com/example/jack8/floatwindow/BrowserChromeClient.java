/*
 * Acts as the WebView's Chrome client for one browser page inside a float window, and keeps that
 * page's views and state in step with WebView events. JavaScript alert, confirm and prompt calls
 * become float-menu dialogs that answer the JsResult when the dialog is destroyed. Geolocation and
 * other permission requests go to a fresh prompt stored on the page. A fullscreen custom view is
 * swapped in for the WebView and bottom bar, with its callback kept on the page until
 * onHideCustomView releases it. Progress, favicon and title updates drive the page's progress bar,
 * icon, window title and a one-time history entry per load.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.jack8.floatwindow.Window.FloatMenu;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Map;

class BrowserChromeClient extends WebChromeClient {
	final BrowserPage browserPage;

	final FloatMenu floatMenu;

	final Context context;

	/**
	 * Tab index within the float menu, used as the slot whose window title follows the page title.
	 */
	final int index;

	/**
	 * Cast to ViewGroup when the custom view is added or removed, so it must be a ViewGroup.
	 */
	final View customViewContainer;

	final ViewGroup bottomBar;

	BrowserChromeClient(BrowserPage browserPage, FloatMenu floatMenu,
			Context context, int index, View customViewContainer,
			ViewGroup bottomBar) {
		this.browserPage = browserPage;
		this.floatMenu = floatMenu;
		this.context = context;
		this.index = index;
		this.customViewContainer = customViewContainer;
		this.bottomBar = bottomBar;
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin,
			GeolocationPermissions.Callback callback) {
		// The new prompt is stored before the host is parsed. On MalformedURLException no prompt
		// is shown and the callback is not called here.
		try {
			browserPage.permissionPrompt = new WebBrowserRequestPermission.PermissionPrompt();
			browserPage.permissionPrompt.showGeolocationPrompt(
					context,
					origin,
					(new URL(origin)).getHost(),
					floatMenu,
					browserPage.incognito,
					callback);
		} catch (MalformedURLException x) {
		}
	}

	@Override
	public void onHideCustomView() {
		// The WebView and bottom bar are restored even when no custom view is stored. The bar
		// stays hidden while the user has chosen fullscreen browsing through the menu.
		browserPage.webView.setVisibility(View.VISIBLE);
		if (!browserPage.controlsHidden)
			bottomBar.setVisibility(View.VISIBLE);
		if (browserPage.customView == null)
			return;
		browserPage.customView.setVisibility(View.GONE);
		((ViewGroup) customViewContainer).removeView(browserPage.customView);
		// customView is nulled before the WebView is notified, which reopens the slot checked in
		// onShowCustomView, and a hide call made from onCustomViewHidden returns above.
		browserPage.customView = null;
		// This is the callback saved next to customView in onShowCustomView.
		browserPage.customViewCallback.onCustomViewHidden();
		if (floatMenu.getWindowMode() == FloatMenu.WindowMode.FULLSCREEN) {
			// Sets back the title bar flag that onShowCustomView cleared. Both sides test the same
			// FULLSCREEN mode, so change them together.
			floatMenu.setWindowFlags(floatMenu.getWindowFlags() | FloatMenu.FLAG_TITLE_BAR);
		}
		super.onHideCustomView();
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		// Returning false while the window is closing leaves the dialog to the WebView's default
		// handling.
		if(floatMenu.getWindowMode() == FloatMenu.WindowMode.CLOSE){
			return false;
		}
		View alertDialog = LayoutInflater.from(context).inflate(
				R.layout.alert_dialog, null);
		((TextView) alertDialog.findViewById(R.id.textView)).setText(message);
		// An alert only needs releasing, so closing the dialog by any route cancels the result in
		// onDestroy.
		WindowStateUtils
				.createBuilder(context, alertDialog, floatMenu)
				.setTitles(
						new String[] { context.getString(R.string.close) })
				.setCallback(new FloatMenu.DialogCallback() {
					@Override
					public void onCreate(Context context, View view, int page, Map sharedMemory, FloatMenu dialog) {
						view.findViewById(R.id.buttonPositive)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.close();
									}
								});
					}
					@Override
					public void onDestroy(Context context, View view, int page, FloatMenu dialog) {
						result.cancel();
					}
				}).show();
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
		if(floatMenu.getWindowMode() == FloatMenu.WindowMode.CLOSE){
			return false;
		}
		View alertDialog = LayoutInflater.from(context).inflate(
				R.layout.alert_dialog, null);
		((TextView) alertDialog.findViewById(R.id.textView)).setText(message);
		// Reuses the alert layout and reveals its negative button so the user can decline.
		alertDialog.findViewById(R.id.buttonNegative).setVisibility(
				View.VISIBLE);
		WindowStateUtils
				.createBuilder(context, alertDialog, floatMenu)
				.setTitles(
						new String[] { context.getString(R.string.close) })
				.setCallback(new FloatMenu.DialogCallback() {
					// One flag per dialog makes the result get exactly one answer: confirm on the
					// positive button, otherwise cancel when the dialog is destroyed.
					boolean confirmed = false;

					@Override
					public void onCreate(Context context, View view, int page, Map sharedMemory, FloatMenu dialog) {
						view.findViewById(R.id.buttonPositive)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										confirmed = true;
										result.confirm();
										dialog.close();
									}
								});
						view.findViewById(R.id.buttonNegative)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.close();
									}
								});
					}

					@Override
					public void onDestroy(Context context, View view, int page, FloatMenu dialog) {
						if (!confirmed)
							result.cancel();
					}
				}).show();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, final JsPromptResult result) {
		if(floatMenu.getWindowMode() == FloatMenu.WindowMode.CLOSE){
			return false;
		}
		View alertDialog = LayoutInflater.from(context).inflate(
				R.layout.alert_dialog, null);
		((TextView) alertDialog.findViewById(R.id.textView)).setText(message);
		alertDialog.findViewById(R.id.buttonNegative).setVisibility(
				View.VISIBLE);
		alertDialog.findViewById(R.id.editText).setVisibility(View.VISIBLE);
		WindowStateUtils
				.createBuilder(context, alertDialog, floatMenu)
				.setTitles(
						new String[] { context.getString(R.string.close) })
				.setCallback(new FloatMenu.DialogCallback() {
					boolean confirmed = false;

					@Override
					public void onCreate(Context context, View view, int page, Map sharedMemory, FloatMenu dialog) {
						view.findViewById(R.id.buttonPositive)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										confirmed = true;
										// Answers with the field's current text, which is "" if
										// the user typed nothing.
										result.confirm(((EditText) view
												.findViewById(R.id.editText))
												.getText().toString());
										dialog.close();
									}
								});
						view.findViewById(R.id.buttonNegative)
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.close();
									}
								});
					}

					@Override
					public void onDestroy(Context context, View view, int page, FloatMenu dialog) {
						if (!confirmed)
							result.cancel();
					}
				}).show();
		return true;
	}

	@Override
	public void onPermissionRequest(PermissionRequest request) {
		// Replaces any earlier prompt on the page. The page title is shown as the requester's
		// label.
		browserPage.permissionPrompt = new WebBrowserRequestPermission.PermissionPrompt();
		browserPage.permissionPrompt.showPermissionPrompt(
				context,
				request,
				browserPage.webView.getTitle(),
				floatMenu,
				browserPage.incognito);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		browserPage.progressBar.setProgress(newProgress);
		// The bar is hidden once loading reaches 100; this method never makes it visible again.
		if (newProgress == 100) {
			browserPage.progressBar.setVisibility(View.GONE);
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedIcon(WebView view, Bitmap icon) {
		super.onReceivedIcon(view, icon);
		// Marks the icon as loaded even in incognito, where the favicon is not drawn.
		browserPage.iconLoaded = true;
		if(!browserPage.incognito)
			browserPage.favicon.setBackground( new BitmapDrawable(context.getResources(), icon));
	}

	@Override
	public void onReceivedTitle(WebView view, final String title) {
		floatMenu
				.setWindowTitle(index, title);
		// A one-shot flag: it is cleared on the first title so later title changes for the same
		// load add no more rows. In incognito the flag is still cleared but nothing is written.
		if (browserPage.titleNeedsHistory) {
			browserPage.titleNeedsHistory = false;
			if (!browserPage.incognito) {
				// The URL is read here on the UI thread because WebView methods must not be called
				// from the background task.
				final String url = view.getUrl();
				WindowStateUtils.backgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						DataBaseForBrowser appDatabase = DataBaseForBrowser
								.getInstance(context);
						appDatabase.historyModel().insert(
								new DataBaseForBrowser.History(title, url, new Date()));
					}
				});
			}
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		super.onShowCustomView(view, callback);
		// Only one custom view is kept at a time. A second request is declined at once through its
		// own callback.
		if (browserPage.customView != null) {
			callback.onCustomViewHidden();
			return;
		}

		// Sizes the custom view to fill the whole container.
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		browserPage.customView = view;
		((ViewGroup) customViewContainer).addView(browserPage.customView);
		browserPage.customViewCallback = callback;
		browserPage.webView.setVisibility(View.GONE);
		bottomBar.setVisibility(View.GONE);

		// Clears the title bar flag while the custom view shows. onHideCustomView sets it again.
		if (floatMenu.getWindowMode() == FloatMenu.WindowMode.FULLSCREEN) {
			floatMenu
					.setWindowFlags(floatMenu.getWindowFlags() & ~FloatMenu.FLAG_TITLE_BAR);
		}
	}
}
