/*
 * Settings screen for floating-window appearance. onCreate reads saved theme colors and
 * PopupDimens values into two preview swatches, a standalone title bar, six seek bars and two
 * checkboxes. Every change is previewed on those views right away. Seek bar and checkbox values
 * reach PopupDimens, and themeColors.save() runs, only when the save-and-exit button is pressed.
 * The options menu opens the about floating window. On the first open it requests overlay
 * permission through PermissionHelper. selectedWindowId and brickGame are read and changed by the
 * about-window classes as well as by this activity.
 */
package com.example.jack8.floatwindow;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.flag.BubbleFlag;
import com.skydoves.colorpickerview.flag.FlagMode;
import com.skydoves.colorpickerview.flag.FlagView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import com.jack8.floatwindow.Window.FloatMenu;

import game.BrickBreakerGame;
import registry.WindowRegistry;
import window.ThemeColors;

public class Setting extends AppCompatActivity {

    /**
     * Color pickers write their choices here as soon as OK is pressed; save() runs only in
     * saveClickListener.
     */
    ThemeColors themeColors;

    /**
     * Root of the first swatch. Its background shows the shared background color, which is also
     * applied to sectionTwoView.
     */
    ViewGroup sectionOneView;
    ViewGroup topBarView;
    ViewGroup barView;
    ViewGroup bodyView;
    ViewGroup footerView;
    TextView sectionOneLabel;
    ViewGroup headerSpacerView;
    Button sectionOneDownloadButton;
    Button sectionOneSaveButton;
    Button sectionOneButton3;
    Button sectionOneButton4;
    Button sectionOneButton1;
    Button sectionOneButton2;
    Button sectionTwoDownloadButton;
    ViewGroup sectionTwoView;
    ViewGroup sectionTwoTopView;
    ViewGroup sectionTwoBarView;
    ViewGroup sectionTwoBodyView;
    Button sectionTwoSaveButton;
    Button sectionTwoButton3;
    Button sectionTwoButton4;
    Button sectionTwoButton1;
    Button sectionTwoButton2;
    ViewGroup sectionTwoFooterView;
    TextView sectionTwoLabel;
    ViewGroup sectionTwoHeaderSpacer;
    CheckBox option1CheckBox;
    CheckBox option2CheckBox;
    SeekBar alphaSeek;
    SeekBar buttonHeightSeek;
    SeekBar buttonWidthSeek;
    ViewGroup titleBarView;
    SeekBar titleBarWidthSeek;
    SeekBar titleBarHeightSeek;
    SeekBar barHeightSeek;
    /**
     * Also used by PermissionCallback and PlayEventListener to log their events.
     */
    FirebaseAnalytics analytics;
    private AdView adView;
    /**
     * Created at the end of onCreate with a PermissionCallback that holds this activity.
     */
    PermissionHelper permissionHelper;
    /**
     * -1 means no about window is open. PermissionCallback sets it, WindowCloseListener resets it,
     * and the menu and onPause check it.
     */
    int selectedWindowId = -1;
    /**
     * Created on the first About menu click, stopped in onPause and released in onDestroy.
     */
    BrickBreakerGame brickGame = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Analytics must be ready before any menu action or about-window click logs an event.
        analytics = FirebaseAnalytics.getInstance(this);
        adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        // themeColors must exist before the action bar, status bar and swatches read their colors
        // from it below.
        themeColors = new ThemeColors(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColors.getTitleBarColor()));
        // setStatusBarColor exists only from API 21 (Lollipop), so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(themeColors.getTitleBarColor());
        }

        setTitle(getString(R.string.setting));

        // Standalone title bar preview. It opens the same picker as the swatch's top bar and is
        // resized by the two title-bar seek bars.
        titleBarView = findViewById(R.id.titleBarSection);
        titleBarView.setBackgroundColor(themeColors.getTitleBarColor());
        titleBarView.setOnClickListener(swatchClickListener);

        // Both swatches come from the same layout, so their child ids repeat. Each lookup below
        // goes through its own swatch root to get the right instance.
        View swatchView = findViewById(R.id.swatches);
        View sectionTwoSwatchView = findViewById(R.id.sectionTwoSwatches);

        // A caption is added at runtime to each swatch's title layout, so the two swatches can
        // differ only in this text.
        TextView capView = new TextView(this);
        capView.setText(getString(R.string.section_1_title));
        capView.setTextSize(15);
        ViewGroup titleLayout = swatchView.findViewById(R.id.titleLayout);
        titleLayout.addView(capView);
        sectionOneView = swatchView.findViewById(R.id.swatch1);
        // swatchClickListener chooses which color to edit from the clicked view's id, so the top
        // bar, bar and download button all edit the title-bar color.
        sectionOneView.setOnClickListener(swatchClickListener);
        topBarView = swatchView.findViewById(R.id.topBar);
        topBarView.setOnClickListener(swatchClickListener);
        barView = swatchView.findViewById(R.id.bar);
        barView.setOnClickListener(swatchClickListener);
        bodyView = swatchView.findViewById(R.id.body);
        sectionOneButton1 = swatchView.findViewById(R.id.button1);
        sectionOneButton1.setOnClickListener(swatchClickListener);
        sectionOneButton3 = swatchView.findViewById(R.id.button3);
        sectionOneButton3.setOnClickListener(swatchClickListener);
        sectionOneButton4 = swatchView.findViewById(R.id.button4);
        sectionOneButton4.setOnClickListener(swatchClickListener);
        sectionOneButton2 = swatchView.findViewById(R.id.button2);
        sectionOneButton2.setOnClickListener(swatchClickListener);
        sectionOneDownloadButton = swatchView.findViewById(R.id.buttonDownload);
        sectionOneDownloadButton.setOnClickListener(swatchClickListener);
        sectionOneSaveButton = swatchView.findViewById(R.id.buttonSave);
        sectionOneSaveButton.setOnClickListener(swatchClickListener);
        footerView = swatchView.findViewById(R.id.body2);
        sectionOneLabel = swatchView.findViewById(R.id.labelSample);
        sectionOneLabel.setText(getString(R.string.label_sample));

        // The first swatch's parts get separate colors: body, title bar, bar and footer.
        bodyView.setBackgroundColor(themeColors.getBodyColor());
        topBarView.setBackgroundColor(themeColors.getTitleBarColor());
        barView.setBackgroundColor(themeColors.getBarColor());
        footerView.setBackgroundColor(themeColors.getFooterColor());


        headerSpacerView = swatchView.findViewById(R.id.spacer);


        // The caption variable is reused for the second swatch; the first caption is already
        // attached to its parent.
        capView = new TextView(this);
        capView.setText(getString(R.string.section_2_title));
        capView.setTextSize(15);
        titleLayout = sectionTwoSwatchView.findViewById(R.id.titleLayout);
        titleLayout.addView(capView);
        sectionTwoView = sectionTwoSwatchView.findViewById(R.id.swatch1);
        // Both swatch roots share the swatch1 id, so a tap here also edits the shared background
        // color. The inner parts below go to sectionTwoClickListener instead.
        sectionTwoView.setOnClickListener(swatchClickListener);
        sectionTwoTopView = sectionTwoSwatchView.findViewById(R.id.topBar);
        sectionTwoTopView.setOnClickListener(sectionTwoClickListener);
        sectionTwoBarView = sectionTwoSwatchView.findViewById(R.id.bar);
        sectionTwoBarView.setOnClickListener(sectionTwoClickListener);
        sectionTwoBodyView = sectionTwoSwatchView.findViewById(R.id.body);
        sectionTwoButton1 = sectionTwoSwatchView.findViewById(R.id.button1);
        sectionTwoButton1.setOnClickListener(sectionTwoClickListener);
        sectionTwoButton3 = sectionTwoSwatchView.findViewById(R.id.button3);
        sectionTwoButton3.setOnClickListener(sectionTwoClickListener);
        sectionTwoButton4 = sectionTwoSwatchView.findViewById(R.id.button4);
        sectionTwoButton4.setOnClickListener(sectionTwoClickListener);
        sectionTwoButton2 = sectionTwoSwatchView.findViewById(R.id.button2);
        sectionTwoButton2.setOnClickListener(sectionTwoClickListener);
        sectionTwoDownloadButton = sectionTwoSwatchView.findViewById(R.id.buttonDownload);
        sectionTwoDownloadButton.setOnClickListener(sectionTwoClickListener);
        sectionTwoSaveButton = sectionTwoSwatchView.findViewById(R.id.buttonSave);
        sectionTwoSaveButton.setOnClickListener(sectionTwoClickListener);

        sectionTwoFooterView = sectionTwoSwatchView.findViewById(R.id.body2);
        sectionTwoLabel = sectionTwoSwatchView.findViewById(R.id.labelSample);
        sectionTwoLabel.setText(getString(R.string.label_sample));

        // All four parts of the second swatch share one color.
        sectionTwoBodyView.setBackgroundColor(themeColors.getSectionTwoColor());
        sectionTwoTopView.setBackgroundColor(themeColors.getSectionTwoColor());
        sectionTwoBarView.setBackgroundColor(themeColors.getSectionTwoColor());
        sectionTwoFooterView.setBackgroundColor(themeColors.getSectionTwoColor());



        sectionTwoHeaderSpacer = sectionTwoSwatchView.findViewById(R.id.spacer);

        option1CheckBox = findViewById(R.id.option1CheckBox);
        option2CheckBox = findViewById(R.id.Option2CheckBox);

        alphaSeek = findViewById(R.id.alpha);
        // The label shows progress divided by 1000 with two decimals, so progress 750 reads 0.75.
        // The raw progress value is what gets saved.
        alphaSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            TextView valueLabel;
            {
                valueLabel = findViewById(R.id.label_seekbar_value1);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                valueLabel.setText(String.format("%.2f",(float)progress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The listener is attached before setProgress, so restoring the saved value can also
        // update the label.
        alphaSeek.setProgress(PopupDimens.getAlpha(this));

        // Size seek bars start at an offset, so progress 0 stands for the minimum size
        buttonHeightSeek = findViewById(R.id.buttonHeight);
        buttonHeightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            TextView valueLabel;
            {
                valueLabel = findViewById(R.id.label_seekbar_value2);
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                ViewGroup.LayoutParams layoutParams = sectionOneDownloadButton.getLayoutParams();
                // With the 20 dp offset, progress 10 gives 30 dp, which is 90 px at density 3.
                int value = progress + 20;
                valueLabel.setText(String.valueOf(value));
                // The params read from sectionOneDownloadButton are handed to all twelve buttons,
                // so every button in both swatches gets the same height.
                layoutParams.height = (int)(getResources().getDisplayMetrics().density * value);
                sectionOneDownloadButton.setLayoutParams(layoutParams);
                sectionOneButton1.setLayoutParams(layoutParams);
                sectionOneButton3.setLayoutParams(layoutParams);
                sectionOneButton4.setLayoutParams(layoutParams);
                sectionOneSaveButton.setLayoutParams(layoutParams);
                sectionOneButton2.setLayoutParams(layoutParams);
                sectionTwoDownloadButton.setLayoutParams(layoutParams);
                sectionTwoButton1.setLayoutParams(layoutParams);
                sectionTwoButton3.setLayoutParams(layoutParams);
                sectionTwoButton4.setLayoutParams(layoutParams);
                sectionTwoSaveButton.setLayoutParams(layoutParams);
                sectionTwoButton2.setLayoutParams(layoutParams);
                // The sample labels follow the button height. One params object read from the
                // first label is handed to both labels.
                layoutParams = sectionOneLabel.getLayoutParams();
                layoutParams.height = (int)(getResources().getDisplayMetrics().density * value);
                sectionOneLabel.setLayoutParams(layoutParams);
                sectionTwoLabel.setLayoutParams(layoutParams);
                layoutParams = headerSpacerView.getLayoutParams();
                layoutParams.height = (int)(getResources().getDisplayMetrics().density * value);
                layoutParams = sectionTwoHeaderSpacer.getLayoutParams();
                layoutParams.height = (int)(getResources().getDisplayMetrics().density * value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Subtracting 20 undoes the +20 offset that is added back when saving.
        buttonHeightSeek.setProgress(PopupDimens.getButtonHeight(this)-20);

        buttonWidthSeek = findViewById(R.id.buttonWidth);
        // Sets button width in the same way the height bar sets height, using the same +20 offset.
        buttonWidthSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            TextView valueLabel;
            {
                valueLabel = findViewById(R.id.label_seekbar_value3);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Reading from sectionOneDownloadButton keeps the height set by the other bar, so
                // both dimensions reach every button.
                ViewGroup.LayoutParams layoutParams = sectionOneDownloadButton.getLayoutParams();
                // Progress 0 gives a 20 dp width, the smallest allowed.
                int value = progress + 20;
                valueLabel.setText(String.valueOf(value));
                layoutParams.width = (int)(getResources().getDisplayMetrics().density * value);
                sectionOneDownloadButton.setLayoutParams(layoutParams);
                sectionOneButton1.setLayoutParams(layoutParams);
                sectionOneButton3.setLayoutParams(layoutParams);
                sectionOneButton4.setLayoutParams(layoutParams);
                sectionOneSaveButton.setLayoutParams(layoutParams);
                sectionOneButton2.setLayoutParams(layoutParams);
                sectionTwoDownloadButton.setLayoutParams(layoutParams);
                sectionTwoButton1.setLayoutParams(layoutParams);
                sectionTwoButton3.setLayoutParams(layoutParams);
                sectionTwoButton4.setLayoutParams(layoutParams);
                sectionTwoSaveButton.setLayoutParams(layoutParams);
                sectionTwoButton2.setLayoutParams(layoutParams);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Subtracting 20 undoes the save offset, so a saved width of 48 dp restores to progress
        // 28.
        buttonWidthSeek.setProgress(PopupDimens.getButtonWidth(this)-20);

        titleBarWidthSeek = findViewById(R.id.titleBarWidth);
        // Resizes only the standalone titleBarView, not the swatches.
        titleBarWidthSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            TextView valueLabel;
            {
                valueLabel = findViewById(R.id.label_seekbar_value4);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                ViewGroup.LayoutParams layoutParams = titleBarView.getLayoutParams();
                // A value of progress + 20 dp keeps the title bar at least 20 dp wide.
                int value = progress + 20;
                valueLabel.setText(String.valueOf(value));
                layoutParams.width = (int)(getResources().getDisplayMetrics().density * value);
                titleBarView.setLayoutParams(layoutParams);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Subtracting 20 undoes the +20 offset that saveClickListener adds.
        titleBarWidthSeek.setProgress(PopupDimens.getTitleBarWidth(this)-20);

        titleBarHeightSeek = findViewById(R.id.titleBarHeight);
        // Sets titleBarView's height, with the same +20 offset as its width bar.
        titleBarHeightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            TextView valueLabel;
            {
                valueLabel = findViewById(R.id.label_seekbar_value5);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                ViewGroup.LayoutParams layoutParams = titleBarView.getLayoutParams();
                int value = progress + 20;
                valueLabel.setText(String.valueOf(value));
                layoutParams.height = (int)(getResources().getDisplayMetrics().density * value);
                titleBarView.setLayoutParams(layoutParams);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Subtracting 20 undoes the +20 offset that saveClickListener adds.
        titleBarHeightSeek.setProgress(PopupDimens.getTitleBarHeight(this)-20);

        barHeightSeek = findViewById(R.id.yHeight);
        // The bar height uses an offset of 5 instead of 20, so its minimum is 5 dp. Save adds 5
        // back, so a saved 12 dp restores to progress 7.
        barHeightSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            TextView valueLabel;
            {
                valueLabel = findViewById(R.id.label_seekbar_value6);
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // barView's params are applied to both swatches' bars, so they always share one
                // height.
                ViewGroup.LayoutParams layoutParams = barView.getLayoutParams();
                int value = progress + 5;
                valueLabel.setText(String.valueOf(value));
                layoutParams.height = (int)(getResources().getDisplayMetrics().density * value);
                barView.setLayoutParams(layoutParams);
                sectionTwoBarView.setLayoutParams(layoutParams);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        barHeightSeek.setProgress(PopupDimens.getBarHeight(this)-5);

        // The checkboxes only reflect and save the two options; nothing here previews them.
        option1CheckBox.setChecked(PopupDimens.getOptionOne(this));
        option2CheckBox.setChecked(PopupDimens.getOptionTwo(this));

        // Both buttons share one listener, which uses the clicked view's id to decide whether to
        // save before finishing.
        Button btn = findViewById(R.id.btnSaveAndExit);
        btn.setOnClickListener(saveClickListener);
        btn = findViewById(R.id.btnReset);
        btn.setOnClickListener(saveClickListener);

        permissionHelper = new PermissionHelper(this, new PermissionCallback(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is About and id 1 is the log view. Id 1 is added only in debug mode. These ids
        // must match the cases in onOptionsItemSelected.
        menu.add(0,0,0,getString(R.string.about));
        if(DebugMode.isEnabled()) {
            menu.add(0, 1, 0, "Log View");
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Sounds are released before the game reference is dropped. The ad view is destroyed
        // before super.onDestroy().
        if(brickGame != null) {
            brickGame.releaseSounds();
        }
        brickGame = null;
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case 0:
                // The game is created before the about window can open, so PlayEventListener
                // always finds a game to start.
                if(brickGame == null) {
                    brickGame = new BrickBreakerGame(this);
                }
                // With no window open, the permission request runs first, and PermissionCallback
                // opens the window if it is granted. Otherwise the existing window is found by id
                // and brought to focus.
                if (selectedWindowId == -1) {
                    permissionHelper.requestOverlayPermission();
                } else {
                    WindowRegistry.getWindow(selectedWindowId).focusWindow();
                }
                return true;
            case 1:
                startActivity(new Intent(this, LogView.class));
                return true;
            // The up arrow enabled in onCreate arrives with this id and closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        // While this screen is paused, the game is ended and the open about window loses focus.
        if(brickGame != null) {
            brickGame.stopGame();
        }
        if (selectedWindowId != -1) {
            // The window is looked up by id each time, which works only while WindowCloseListener
            // has not reset the id to -1.
            WindowRegistry.getWindow(selectedWindowId).setWindowState(FloatMenu.WindowMode.GENERAL.getValue());
            WindowRegistry.getWindow(selectedWindowId).unfocus();
        }
        super.onPause();
    }

    /**
     * Each branch builds a picker for one color group and sets its starting color to that group's
     * current themeColors value. After the switch, a bubble flag that is always shown is attached,
     * and the dialog opens.
     */
    View.OnClickListener swatchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ColorPickerDialog.Builder colorPicker = null;
            switch (view.getId()) {
                // Reached from either swatch root, since both share the swatch1 id. The chosen
                // color is painted on both roots.
                case R.id.swatch1:
                    colorPicker =  new ColorPickerDialog.Builder(Setting.this)
                            .setTitle(getString(R.string.title_color_picker))
                            .setPositiveButton(getResources().getText(R.string.ok_label), new ColorEnvelopeListener() {
                                @Override
                                public void onColorSelected(ColorEnvelope colorEnvelope, boolean fromUser) {
                                    int color = colorEnvelope.getColor();
                                    themeColors.setBackgroundColor(color);
                                    sectionOneView.setBackgroundColor(color);
                                    sectionTwoView.setBackgroundColor(color);
                                }
                            })
                            .setNegativeButton(getResources().getText(R.string.cancel_label), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    colorPicker
                            .getColorPickerView()
                            .setInitialColor(themeColors.getBackgroundColor());
                    break;
                // These four targets edit one color, stored as both the title-bar color and the
                // bar color. The chosen color also repaints the action bar and, on API 21 and up,
                // the status bar.
                case R.id.topBar:
                case R.id.titleBarSection:
                case R.id.bar:
                case R.id.buttonDownload:
                    colorPicker =  new ColorPickerDialog.Builder(Setting.this)
                            .setTitle(getString(R.string.title_color_picker))
                            .setPositiveButton(getResources().getText(R.string.ok_label), new ColorEnvelopeListener() {
                                @Override
                                public void onColorSelected(ColorEnvelope colorEnvelope, boolean fromUser) {
                                    int color = colorEnvelope.getColor();
                                    themeColors.setTitleBarColor(color);
                                    themeColors.setBarColor(color);
                                    topBarView.setBackgroundColor(color);
                                    barView.setBackgroundColor(color);
                                    titleBarView.setBackgroundColor(color);
                                    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(themeColors.getTitleBarColor()));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        getWindow().setStatusBarColor(themeColors.getTitleBarColor());
                                    }
                                }
                            });
                    colorPicker
                            .getColorPickerView()
                            .setInitialColor(themeColors.getTitleBarColor());
                    break;
                // The four numbered buttons of the first swatch all edit the body color.
                case R.id.button3:
                case R.id.button4:
                case R.id.button1:
                case R.id.button2:
                    colorPicker =  new ColorPickerDialog.Builder(Setting.this)
                            .setTitle(getString(R.string.title_color_picker))
                            .setPositiveButton(getResources().getText(R.string.ok_label), new ColorEnvelopeListener() {
                                @Override
                                public void onColorSelected(ColorEnvelope colorEnvelope, boolean fromUser) {
                                    int color = colorEnvelope.getColor();
                                    themeColors.setBodyColor(color);
                                    bodyView.setBackgroundColor(color);
                                }
                            })
                            .setNegativeButton(getResources().getText(R.string.cancel_label), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    colorPicker
                            .getColorPickerView()
                            .setInitialColor(themeColors.getBodyColor());
                    break;
                // The first swatch's save button edits the footer color.
                case R.id.buttonSave:
                    colorPicker =  new ColorPickerDialog.Builder(Setting.this)
                            .setTitle(getString(R.string.title_color_picker))
                            .setPositiveButton(getResources().getText(R.string.ok_label), new ColorEnvelopeListener() {
                                @Override
                                public void onColorSelected(ColorEnvelope colorEnvelope, boolean fromUser) {
                                    int color = colorEnvelope.getColor();
                                    themeColors.setFooterColor(color);
                                    footerView.setBackgroundColor(color);
                                }
                            })
                            .setNegativeButton(getResources().getText(R.string.cancel_label), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    colorPicker
                            .getColorPickerView()
                            .setInitialColor(themeColors.getFooterColor());
                    break;
            }
            // The flag is set after the switch because every branch uses it.
            FlagView flagView = new BubbleFlag(Setting.this);
            flagView.setFlagMode(FlagMode.ALWAYS);
            colorPicker.getColorPickerView().setFlagView(flagView);

            colorPicker.show();
        }
    };

    /**
     * Every inner part of the second swatch edits the single second-swatch color. Only this picker
     * has an alpha slider, so this color can carry transparency.
     */
    View.OnClickListener sectionTwoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ColorPickerDialog.Builder colorPicker = new ColorPickerDialog.Builder(Setting.this)
                    .setTitle(getString(R.string.title_color_picker))
                    .setPositiveButton(getResources().getText(R.string.ok_label), new ColorEnvelopeListener() {
                        @Override
                        public void onColorSelected(ColorEnvelope colorEnvelope, boolean fromUser) {
                            int color = colorEnvelope.getColor();
                            themeColors.setSectionTwoColor(color);
                            sectionTwoBodyView.setBackgroundColor(color);
                            sectionTwoTopView.setBackgroundColor(color);
                            sectionTwoBarView.setBackgroundColor(color);
                            sectionTwoFooterView.setBackgroundColor(color);
                        }
                    })
                    .setNegativeButton(getResources().getText(R.string.cancel_label), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .attachAlphaSlideBar(true);
            colorPicker
                    .getColorPickerView()
                    .setInitialColor(themeColors.getSectionTwoColor());
            FlagView flagView = new BubbleFlag(Setting.this);
            flagView.setFlagMode(FlagMode.ALWAYS);
            colorPicker.getColorPickerView().setFlagView(flagView);

            colorPicker.show();
        }
    };

    /**
     * Save-and-exit writes each seek value back with the same offset that was subtracted when
     * loading. For example, button-height progress 10 is stored as 30 dp, and bar progress 7 is
     * stored as 12 dp. Alpha is stored as raw progress. Reset skips every write.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.btnSaveAndExit) {
                PopupDimens.setAlpha(Setting.this, alphaSeek.getProgress());
                PopupDimens.setButtonHeight(Setting.this, buttonHeightSeek.getProgress() + 20);
                PopupDimens.setButtonWidth(Setting.this, buttonWidthSeek.getProgress() + 20);
                PopupDimens.setBarHeight(Setting.this, barHeightSeek.getProgress() + 5);
                PopupDimens.setTitleBarWidth(Setting.this, titleBarWidthSeek.getProgress() + 20);
                PopupDimens.setTitleBarHeight(Setting.this, titleBarHeightSeek.getProgress() + 20);
                PopupDimens.setOptionOne(Setting.this, option1CheckBox.isChecked());
                PopupDimens.setOptionTwo(Setting.this, option2CheckBox.isChecked());
                themeColors.save();
            }
            // Both buttons close the screen, whether or not anything was saved.
            finish();
        }
    };

}
