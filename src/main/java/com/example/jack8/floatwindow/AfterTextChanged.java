package com.example.jack8.floatwindow;

import android.text.TextWatcher;

/** A TextWatcher for those that only need the text once it has changed. */
abstract class AfterTextChanged implements TextWatcher {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
