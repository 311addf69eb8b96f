/*
 * Abstract binding base for the settings page. It holds the back image view, the four row layouts
 * settingAboutLayout, checkUpdateLayout, connectHelpLayout and projectionModeLayout, and hdSwitch
 * as final fields assigned once in the constructor. SettingPageBindingImpl fills these fields from
 * its mapped views and resets the switch.
 */
package app.pages.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class SettingPageBinding extends ViewDataBinding
{

    public final ConstraintLayout checkUpdateLayout;
    public final ConstraintLayout connectHelpLayout;
    public final SwitchCompat hdSwitch;
    public final ConstraintLayout projectionModeLayout;
    public final ConstraintLayout settingAboutLayout;
    public final AppCompatImageView settingBackView;

    /**
     * The parameter order differs from the field order, and SettingPageBindingImpl passes views by
     * array index in this order, so any reordering here must be matched there.
     */
    public SettingPageBinding(View view, ConstraintLayout settingAboutLayout, AppCompatImageView settingBackView, ConstraintLayout checkUpdateLayout, ConstraintLayout connectHelpLayout, SwitchCompat hdSwitch, ConstraintLayout projectionModeLayout)
    {
        super(null, view, 0);
        this.settingAboutLayout = settingAboutLayout;
        this.settingBackView = settingBackView;
        this.checkUpdateLayout = checkUpdateLayout;
        this.connectHelpLayout = connectHelpLayout;
        this.hdSwitch = hdSwitch;
        this.projectionModeLayout = projectionModeLayout;
    }
}
