/*
 * Attaches a LifecycleOwner to a View by storing it as the view's tag under the
 * view_tree_lifecycle_owner id.
 */
package com.google.android.material;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.R;

public final class R$integer {
    public static void set(View view, LifecycleOwner lifecycleOwner) {
        view.setTag(R.id.view_tree_lifecycle_owner, lifecycleOwner);
    }
}
