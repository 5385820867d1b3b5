/*
 * Attaches a ViewModelStoreOwner to a View by storing it as the view's tag under the
 * view_tree_view_model_store_owner id.
 */
package com.google.android.material;

import android.view.View;

import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.R;

public final class R$layout {
    public static void set(View view, ViewModelStoreOwner viewModelStoreOwner) {
        view.setTag(R.id.view_tree_view_model_store_owner, viewModelStoreOwner);
    }
}
