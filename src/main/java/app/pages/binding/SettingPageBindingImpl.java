/*
 * Binds the settings page layout, and its only binding step resets hdSwitch. Construction maps
 * views into an index array, passes six of them to the base class, marks the first pass dirty and
 * requests a rebind. executeBindings then takes and clears the flags under the object lock and,
 * when bit 1 or bit 2 is set, unchecks hdSwitch if it is checked.
 */
package app.pages.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.cyvivik.zplus.R;

public final class SettingPageBindingImpl extends SettingPageBinding
{

    /**
     * Maps layout ids to slots 2 to 18 of the bindings array; slots 0 and 1 hold the root and
     * hdSwitch, the two views whose tags the constructor clears.
     */
    public static final SparseIntArray sViewsWithIds;
    public long dirtyFlags = -1L;

    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.setting_title_cl, 2);
        sViewsWithIds.put(R.id.setting_back, 3);
        sViewsWithIds.put(R.id.setting_connect_help_cl, 4);
        sViewsWithIds.put(R.id.setting_connect_help_iv, 5);
        sViewsWithIds.put(R.id.setting_connect_help_next, 6);
        sViewsWithIds.put(R.id.setting_check_update_cl, 7);
        sViewsWithIds.put(R.id.setting_setting_check_update_cl_iv, 8);
        sViewsWithIds.put(R.id.setting_check_update_next, 9);
        sViewsWithIds.put(R.id.setting_hd_cl, 10);
        sViewsWithIds.put(R.id.setting_hd_iv, 11);
        sViewsWithIds.put(R.id.setting_projection_mode, 12);
        sViewsWithIds.put(R.id.setting_setting_projection_mode_iv, 13);
        sViewsWithIds.put(R.id.setting_projection_mode_next, 14);
        sViewsWithIds.put(R.id.setting_about_cl, 15);
        sViewsWithIds.put(R.id.setting_setting_about_cl_iv, 16);
        sViewsWithIds.put(R.id.setting_about_next, 17);
        sViewsWithIds.put(R.id.root_frame, 18);
    }

    public SettingPageBindingImpl(View view)
    {
        this(view, bindViews(view));
    }

    private SettingPageBindingImpl(View view, Object bindings[])
    {
        // Arguments follow SettingPageBinding's parameter order (about, back, check update,
        // connect help, switch, projection mode), not slot order.
        super(view, (ConstraintLayout)bindings[15], (AppCompatImageView)bindings[3], (ConstraintLayout)bindings[7], (ConstraintLayout)bindings[4], (SwitchCompat)bindings[1], (ConstraintLayout)bindings[12]);
        ((ConstraintLayout)bindings[0]).setTag(null);
        hdSwitch.setTag(null);
        // Lets DataBindingUtil.getBinding return this object for the root view.
        view.setTag(R.id.dataBinding, this);
        synchronized (this)
        {
            // Bit 2 makes the first pass in executeBindings run, since it tests mask 3; nothing shown
            // here sets bit 1.
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    // Maps the layout's views into an array before the base class is built
    private static Object[] bindViews(View view)
    {
        // Length 19 is one past slot 18, the largest index in sViewsWithIds.
        Object bindings[] = new Object[19];
        ViewDataBinding.mapBindings(view, bindings, sViewsWithIds, true);
        // Views of the layout that no field keeps
        FrameLayout rootFrame = (FrameLayout)bindings[18];
        AppCompatImageView aboutNextView = (AppCompatImageView)bindings[17];
        AppCompatImageView checkUpdateNextView = (AppCompatImageView)bindings[9];
        AppCompatImageView connectHelpIconView = (AppCompatImageView)bindings[5];
        AppCompatImageView connectHelpNextView = (AppCompatImageView)bindings[6];
        ConstraintLayout hdLayout = (ConstraintLayout)bindings[10];
        AppCompatImageView hdIconView = (AppCompatImageView)bindings[11];
        AppCompatImageView projectionModeNextView = (AppCompatImageView)bindings[14];
        AppCompatImageView aboutIconView = (AppCompatImageView)bindings[16];
        AppCompatImageView checkUpdateIconView = (AppCompatImageView)bindings[8];
        AppCompatImageView projectionModeIconView = (AppCompatImageView)bindings[13];
        ConstraintLayout titleLayout = (ConstraintLayout)bindings[2];
        return bindings;
    }

    @Override
    public final boolean hasPendingBindings()
    {
        synchronized (this)
        {
            // True from construction until executeBindings has run once, because the constructor
            // sets bit 2.
            return dirtyFlags != 0L;
        }
    }

    @Override
    public final void executeBindings()
    {
        long flags;
        synchronized (this)
        {
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }
        if ((flags & 3L) != 0L)
        {
            // For example, if the switch is checked when the first pass runs, setChecked(false)
            // unchecks it, and any OnCheckedChangeListener already set on hdSwitch is called with
            // false. An unchecked switch is left untouched, so no listener call happens.
            if (hdSwitch.isChecked())
                hdSwitch.setChecked(false);
        }
    }
}
