/*
 * Describes one list row: its layout resource, view binding, setup, and per-position model
 * updates.
 */
package com.talrinor.adapter;

import android.support.annotation.LayoutRes;
import android.view.View;

public interface AdapterItem<T> {

    @LayoutRes
    int getLayoutResId();

    void onBindViews(View root);

    void onSetViews();

    void onUpdateViews(T model, int position);
}
