// Stand-in for the R class that an app build generates for the material library: the two view
// tag ids that the view-tree owner helpers (R$integer, R$layout) store their owners under, as
// literal ids in the app's package, the way the first commit's own R classes hold them.
package com.google.android.material;

public final class R {
    private R() {
    }

    public static final class id {
        private id() {
        }

        public static final int view_tree_lifecycle_owner = 0x7f080001;
        public static final int view_tree_view_model_store_owner = 0x7f080002;
    }
}
