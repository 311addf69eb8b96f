/*
 * Maps a root view and a layout id to its binding; unlike the library's, getDataBinder takes no
 * DataBindingComponent.
 */
package androidx.databinding;

import android.view.View;

/** Stand-in for data binding's DataBinderMapper: layout id to binding. */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(View view, int layoutId);
}
