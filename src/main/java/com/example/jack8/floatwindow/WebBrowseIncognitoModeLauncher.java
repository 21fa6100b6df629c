package com.example.jack8.floatwindow;

/** WebBrowserLauncher for an incognito browser window: no history, site decisions in memory. */
public class WebBrowseIncognitoModeLauncher extends WebBrowserLauncher {
    @Override
    int windowKind() {
        return FloatServer.INCOGNITO_BROWSER;
    }
}
