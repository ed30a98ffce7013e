/*
 * A TextWatcher that can also be given a View through setView.
 */
package com.melvilia.tool.view;

import android.text.TextWatcher;
import android.view.View;

public interface ITextWatcher extends TextWatcher {
    void setView(View view);
}
