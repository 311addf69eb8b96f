/*
 * Maps a layout resource id to the binding class for that layout, building the binding around the
 * inflated root view it is given. Each of the four known layouts has its own binding class, and
 * activity_main is bound by ConnectPageBindingImpl.
 */
package androidx.databinding;

import android.view.View;

import com.cyvivik.zplus.R;

import app.pages.binding.AboutPageBindingImpl;
import app.pages.binding.ConnectPageBindingImpl;
import app.pages.binding.HelpPageBindingImpl;
import app.pages.binding.SettingPageBindingImpl;

/** The layout-to-binding table that a data-binding build generates for this app. */
public final class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(View view, int layoutId) {
        if (layoutId == R.layout.activity_main) {
            return new ConnectPageBindingImpl(view);
        } else if (layoutId == R.layout.activity_setting) {
            return new SettingPageBindingImpl(view);
        } else if (layoutId == R.layout.fragment_about) {
            return new AboutPageBindingImpl(view);
        } else if (layoutId == R.layout.fragment_help) {
            return new HelpPageBindingImpl(view);
        }
        // Any layout id not listed above yields null, so callers must handle a missing binding.
        return null;
    }
}
