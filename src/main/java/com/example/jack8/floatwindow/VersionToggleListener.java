/*
 * Click handler on the about window's icon. The first tap, while clickCount is -1, swaps the title
 * and version texts for the game strings. Each tap then increments clickCount and switches the
 * image: animation1 for even counts, animation2 for odd. For example, the first tap goes from -1
 * to 0 and shows animation1, and the second goes to 1 and shows animation2.
 */
package com.example.jack8.floatwindow;

import android.view.View;

class VersionToggleListener implements View.OnClickListener {
    final AboutWindowContent aboutContent;

    VersionToggleListener(AboutWindowContent aboutWindowContent) {
        aboutContent = aboutWindowContent;
    }

    @Override
    public void onClick(View v) {
        if (aboutContent.clickCount == -1) {
            aboutContent.titleText.setText(aboutContent.permissionCallback.setting.getResources().getString(R.string.game_about_title));
            aboutContent.versionText.setText(aboutContent.permissionCallback.setting.getResources().getString(R.string.game));
        }
        if ((++aboutContent.clickCount % 2) == 0) {
            aboutContent.iconImage.setImageResource(R.drawable.animation1);
        } else {
            aboutContent.iconImage.setImageResource(R.drawable.animation2);
        }

    }
}
