/*
 * Holds the root view and runs executeBindings only while the subclass reports pending bindings.
 */
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for androidx data binding's ViewDataBinding (its runtime is not served here): the
 * members the hand-written bindings call. Bound views are found as the data-binding processor
 * marks them: the root by its "layout/..._0" tag, other views by "binding_N" tags or by the
 * binding's id table.
 */
public abstract class ViewDataBinding {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final View mRoot;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mRoot = root;
    }

    public View getRoot() {
        return mRoot;
    }

    public abstract boolean hasPendingBindings();

    protected abstract void executeBindings();

    public void executePendingBindings() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /** Rebinds on the main thread: at once when called there, else posted to it. */
    protected void requestRebind() {
        // Unlike androidx, which defers the rebind to the next frame, this stub runs it at once on
        // the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            executePendingBindings();
        } else {
            MAIN.post(this::executePendingBindings);
        }
    }

    protected static boolean safeUnbox(Boolean value) {
        return value != null && value;
    }

    protected static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        int index = -1;
        Object tag = view.getTag();
        if (tag instanceof String && (isRoot ? ((String) tag).startsWith("layout") : ((String) tag).startsWith("binding_"))) {
            String text = (String) tag;
            index = Integer.parseInt(text.substring(text.lastIndexOf('_') + 1));
        } else if (view.getId() != View.NO_ID && viewsWithIds != null) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds, false);
            }
        }
    }
}
