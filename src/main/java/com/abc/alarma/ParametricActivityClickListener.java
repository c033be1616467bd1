/*
 * Click handler that starts the parametric activation activity. The fragment's activity is the
 * intent context and the fragment launches it.
 */
package com.abc.alarma;

import android.content.Intent;
import android.view.View;

public class ParametricActivityClickListener implements View.OnClickListener {
    public final MainActivity.ActivationFragment fragment;

    public ParametricActivityClickListener(final MainActivity.ActivationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View v) {
        fragment.startActivity(new Intent(fragment.activity, ActivacionParametricaActivity.class));
    }
}
