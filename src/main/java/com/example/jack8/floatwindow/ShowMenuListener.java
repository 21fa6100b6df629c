/*
 * Handles clicks on the browser's menu button by showing a popup list of thirteen actions for the
 * current page. The list sits right-aligned under the button. The position of the clicked row
 * picks the action in a switch, so the order of the items array and the case numbers must match.
 * Actions include navigation, incognito launch, bookmarking, find, fullscreen, share, user-agent
 * and JavaScript toggles, saving, an external browser and settings. After any row is handled the
 * popup is dismissed. Toggles persist through browserPage.prefs and update fields that
 * BrowserChromeClient also reads.
 */
package com.example.jack8.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jack8.floatwindow.Window.FloatMenu;
import game.MenuDismissHelper;

import java.net.MalformedURLException;
import java.net.URL;

class ShowMenuListener implements View.OnClickListener {
	final BrowserPage browserPage;

	final Context context;

	final FloatMenu floatMenu;

	final View anchorView;

	/**
	 * The view hidden by the fullscreen action (position 5).
	 */
	final ViewGroup container;

	ShowMenuListener(BrowserPage browserPage, Context context,
			FloatMenu floatMenu, View anchorView, ViewGroup container) {
		this.browserPage = browserPage;
		this.context = context;
		this.floatMenu = floatMenu;
		this.anchorView = anchorView;
		this.container = container;
	}

	@Override
	public void onClick(View view) {
		ListView optionListView = new ListView(context);
		// Array order defines the switch positions below. Inserting or reordering an item means
		// renumbering every later case. Positions 7 and 8 show check marks taken from desktopMode
		// and jsEnabled.
		BrowserPage.MenuAdapter.MenuItem[] items = {
				new BrowserPage.MenuAdapter.MenuItem.MenuItemBuilder()
						.setTitle(context.getResources().getString(
								R.string.forward)).build(),
				new BrowserPage.MenuAdapter.MenuItem.MenuItemBuilder()
						.setTitle(context.getString(R.string.home))
						.build(),
				new BrowserPage.MenuAdapter.MenuItem.MenuItemBuilder()
						.setTitle(context.getString(R.string.open_incognito))
						.build(),
				new BrowserPage.MenuAdapter.MenuItem.MenuItemBuilder()
						.setTitle(context.getString(R.string.bookmark))
						.build(),
				new BrowserPage.MenuAdapter.MenuItem.MenuItemBuilder()
						.setTitle(context.getString(R.string.find))
						.build(),
				new BrowserPage.MenuAdapter.MenuItem.MenuItemBuilder()
						.setTitle(context.getString(R.string.fullscreen))
						.build(),
				new BrowserPage.MenuAdapter.MenuItem.MenuItemBuilder()
						.setTitle(context.getString(R.string.share))
						.build(),
				new BrowserPage.MenuAdapter.MenuItem.MenuItemBuilder()
						.setTitle(context.getString(R.string.mobile_full_site))
						.setCheckState(browserPage.desktopMode ? 1 : 0).build(),
				new BrowserPage.MenuAdapter.MenuItem.MenuItemBuilder()
						.setTitle(context.getString(R.string.mobile_view))
						.setCheckState(browserPage.jsEnabled ? 1 : 0).build(),
				new BrowserPage.MenuAdapter.MenuItem.MenuItemBuilder()
						.setTitle(context.getString(R.string.save))
						.build(),
				new BrowserPage.MenuAdapter.MenuItem.MenuItemBuilder()
						.setTitle(context.getString(R.string.ex))
						.build(),
				new BrowserPage.MenuAdapter.MenuItem.MenuItemBuilder()
						.setTitle(context.getString(R.string.siteSetting))
						.build(),
				new BrowserPage.MenuAdapter.MenuItem.MenuItemBuilder()
						.setTitle(context.getString(R.string.settings))
						.build() };
		BrowserPage.MenuAdapter optionMenuAdapter = new BrowserPage.MenuAdapter(context, items);
		optionListView.setAdapter(optionMenuAdapter);
		final PopupWindow optionWindow = new PopupWindow(context);
		// The popup is as wide as the button's parent, so that parent must be a View.
		optionWindow.setWidth(((View)view.getParent()).getWidth());
		optionWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		optionWindow.setContentView(optionListView);
		optionWindow.setFocusable(true);
		// A negative x offset of popup width minus button width lines up the right edges. Example:
		// parent 600, button 80 gives offset -520, so the popup spans from 520 px left of the
		// button's left edge to its right edge.
		optionWindow.showAsDropDown(view, -optionWindow.getWidth() + view.getWidth(), 0);
		optionWindow.setOnDismissListener(new MenuDismissHelper(context)
				.setAnchor(view)::onDismiss);
		optionListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView parent, View view,
							int position, long id) {
						switch (position) {
						case 0: {
							// Looks one entry past the current index in a copied history. At the
							// newest page getItemAtIndex returns null and nothing happens. The URL
							// field is updated before navigating.
							WebBackForwardList webBackForwardList = browserPage.webView.copyBackForwardList();
							WebHistoryItem nextItem = webBackForwardList.getItemAtIndex(webBackForwardList.getCurrentIndex() + 1);
							if(nextItem != null) {
								browserPage.urlField.setText(nextItem.getUrl());
								browserPage.webView.goForward();
							}
							break;
						}
						case 1:
							//Get home page
							browserPage.loadUrl(AppConfig
									.getInstance()
									.getBrowserConfig()
									.homePage);
							break;
						case 2: {
							Intent intent = new Intent(context,
									WebBrowseIncognitoModeLauncher.class);
							// NEW_TASK lets startActivity work from a Context that is not an
							// Activity; the same holds for the chooser intents below.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
							break;
						}
						case 3: {
							DataBaseForBrowser.Bookmark bookmark = new DataBaseForBrowser.Bookmark(
									browserPage.webView.getTitle(),
									browserPage.webView.getUrl());
							// Title and URL are read on the UI thread. Only the save runs on the
							// background executor.
							WindowStateUtils.backgroundExecutor
									.execute(new BookmarkSaveTask(ShowMenuListener.this, bookmark));
							break;
						}
						case 4: {
							View dialogView = LayoutInflater.from(context).inflate(
									R.layout.action_dialog, null);
							WindowStateUtils
									.createBuilder(context, dialogView, floatMenu)
									.setTitles(
											new String[] { context
													.getString(R.string.find) })
									.setCallback(new ActionDialogCallback(ShowMenuListener.this)).show();
							break;
						}
						case 5: {
							// Fullscreen browsing
							browserPage.controlsHidden = true;
							container
									.setVisibility(View.GONE);
							browserPage.controlsBar
									.setVisibility(View.VISIBLE);
							browserPage.prefs.put(
									"hiddenControlsBar",
									String.valueOf(browserPage.controlsHidden));
							browserPage.onControlsBarHidden(floatMenu, context);
							break;
						}
						case 6: {//Share
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_TEXT,
									browserPage.webView.getUrl());
							intent.setType("text/plain");
							Intent chooserIntent = Intent.createChooser(intent,
									context.getString(R.string.share_this_page));
							chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							// The plain intent is checked, not the chooser. If no app can take it,
							// nothing starts and window states are not collected.
							if (intent.resolveActivity(context.getPackageManager()) != null) {
								context.startActivity(chooserIntent);
								WindowStateUtils.collectWindowStates();
							}
							break;
						}
						case 7: {//translate web mode and default mode
							// Flips the mode, applies the matching user agent, and saves the
							// numeric UserAgentMode value. The reload makes the page load again
							// with the new agent.
							browserPage.desktopMode =
									!browserPage.desktopMode;
							if(browserPage.desktopMode) {
								browserPage.webView.getSettings().setUserAgentString(browserPage.desktopUserAgent);
								browserPage.prefs.put("browser_mode", String.valueOf(AppConfig.UserAgentMode.DESKTOP.getValue()));
							} else {
								browserPage.webView.getSettings().setUserAgentString(browserPage.defaultUserAgent);
								browserPage.prefs.put("browser_mode", String.valueOf(AppConfig.UserAgentMode.DEFAULT.getValue()));
							}
							browserPage.webView.reload();
							break;
						}
						case 8:
							//Enable or disable javascript
							browserPage.jsEnabled = !browserPage.jsEnabled;
							browserPage.webView.getSettings().setJavaScriptEnabled(browserPage.jsEnabled);
							// JavaScript state is saved as 1 or 0, not as true or false.
							browserPage.prefs.put("enable_js", String.valueOf(browserPage.jsEnabled?1:0));
							browserPage.onJavaScriptToggled(floatMenu, context);
							break;
						case 9: {
							String title = browserPage.webView.getTitle();
							// In desktop mode the prefilled name gets the mobile_full_site label
							// in brackets, e.g. "News" becomes "News(<label>)".
							if (browserPage.desktopMode)
								title = title
										+ String.format("(%s)", context
												.getString(R.string.mobile_full_site));
							View saveView = LayoutInflater.from(context).inflate(
									R.layout.pane_page_save, null);
							((TextView) saveView.findViewById(R.id.editText))
									.setText(title);
							WindowStateUtils
									.createBuilder(context, saveView, floatMenu)
									.setTitles(new String[] { context.getString(R.string.save) })
									.setCallback(new SaveDialogCallback(ShowMenuListener.this))
									.setCancelCallback(new CancelDialogCallback(ShowMenuListener.this))
									.show();
							break;
						}
						case 10: {//open web page in external web browser
							// Opens the current URL in another app through a chooser, under the
							// same resolve check as the share action.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(browserPage.webView.getUrl()));
							Intent chooserIntent = Intent.createChooser(intent, context.getString(R.string.open_in_external_browser));
							chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							if (intent.resolveActivity(context.getPackageManager()) != null) {
								context.startActivity(chooserIntent);
								WindowStateUtils.collectWindowStates();
							}
							break;
						}
						case 11:
							//Site settings
							try {
								SiteSettingsDialog
										.createWindow(
												context,
												floatMenu,
												(new URL(browserPage.webView.getUrl()))
														.getHost(),
												browserPage.incognito).show();
							} catch (MalformedURLException x){}
							break;
						case 12:
							AppConfig.getInstance().showSettings(context, null);
							break;
						}
						// Runs after every position, including a forward request with no next
						// entry.
						optionWindow.dismiss();
					}
				});
	}
}
