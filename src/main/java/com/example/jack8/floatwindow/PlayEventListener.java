/*
 * Click handler on the about window's version text. It starts the brick breaker game, but only
 * after the icon has been tapped at least once, and logs a play_brickout event first.
 */
package com.example.jack8.floatwindow;

import android.os.Bundle;
import android.view.View;

class PlayEventListener implements View.OnClickListener {
    final AboutWindowContent aboutContent;

    PlayEventListener(AboutWindowContent aboutWindowContent) {
        this.aboutContent = aboutWindowContent;
    }

    @Override
    public void onClick(View v) {
        if (aboutContent.clickCount == -1)
            return;
        Bundle bundle = new Bundle();
        bundle.putString("event_name","play_brickout");
        aboutContent.permissionCallback.setting.analytics.logEvent("play_brickout", bundle);
        // An odd clickCount means the icon is showing animation2, so the flag passed to startGame
        // follows the image currently shown.
        aboutContent.permissionCallback.setting.brickGame.startGame(aboutContent.clickCount % 2 == 1);
    }
}
