// Stand-in for androidx.lifecycle.ViewModelStoreOwner of lifecycle-viewmodel (an aar, so not on a
// Maven class path): the type of a view tree's view-model store owner. Its callers only store it as
// a view tag, so it has no members here.
package androidx.lifecycle;

public interface ViewModelStoreOwner {
}
