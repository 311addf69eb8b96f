/*
 * Binds a connect page layout to four Boolean inputs and derives the visibility of three view
 * groups from them. Each setter stores its value, sets one dirty bit and requests a rebind.
 * executeBindings takes and clears the bits under the object lock, unboxes only the inputs that
 * the set bits require, and writes the visibilities. The idle group (mboundView1, mboundView9) is
 * shown when isCollapsed is false. The group headed by labelText is shown when isCollapsed and
 * isExpanded are both true. The group headed by titleText is shown when isCollapsed and isVisible
 * are true and isLocked and isExpanded are false.
 */
package app.pages.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.cyvivik.zplus.R;

public final class ConnectPageBindingImpl extends ConnectPageBinding
{

    /**
     * Maps layout ids to slots 13 to 25 of the bindings array; slots 0 to 12 are not listed here.
     */
    public static final SparseIntArray sViewsWithIds;
    /**
     * Bits: 1 active, 2 enabled, 4 alternate, 8 hidden, 16 first pass; bits from 0x20 up are only
     * set inside executeBindings during one pass.
     */
    public long dirtyFlags = -1L;
    /**
     * Views kept only by this subclass, taken from slots 1, 5 and 9; each has its visibility set
     * in executeBindings.
     */
    public final LinearLayout mboundView1;
    public final AppCompatImageView mboundView5;
    public final ConstraintLayout mboundView9;

    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.connect_setting, 13);
        sViewsWithIds.put(R.id.splash_name_en, 14);
        sViewsWithIds.put(R.id.connect_type_title, 15);
        sViewsWithIds.put(R.id.connect_type_view, 16);
        sViewsWithIds.put(R.id.connect_type_usb_cl, 17);
        sViewsWithIds.put(R.id.connect_type_usb_iv, 18);
        sViewsWithIds.put(R.id.connect_type_usb_tv, 19);
        sViewsWithIds.put(R.id.connect_type_usb_next, 20);
        sViewsWithIds.put(R.id.connect_type_wifi_cl, 21);
        sViewsWithIds.put(R.id.connect_type_wifi_iv, 22);
        sViewsWithIds.put(R.id.connect_type_wifi_tv, 23);
        sViewsWithIds.put(R.id.connect_type_wifi_next, 24);
        sViewsWithIds.put(R.id.connect_background, 25);
    }

    public ConnectPageBindingImpl(View view)
    {
        this(view, bindViews(view));
    }

    private ConnectPageBindingImpl(View view, Object bindings[])
    {
        // Arguments reach ConnectPageBinding's constructor by position, so each slot index must
        // line up with that constructor's parameter order.
        super(view, (TextView)bindings[6], (AppCompatTextView)bindings[7], (AppCompatTextView)bindings[8], (AppCompatTextView)bindings[12], (AppCompatTextView)bindings[25], (AppCompatTextView)bindings[11], (AppCompatImageView)bindings[13], (AppCompatTextView)bindings[10], (ConstraintLayout)bindings[17], (ConstraintLayout)bindings[21], (TextView)bindings[2], (AppCompatTextView)bindings[3], (AppCompatTextView)bindings[4]);
        titleText.setTag(null);
        subtitleText.setTag(null);
        priceText.setTag(null);
        connectTypeUsbCl.setTag(null);
        connectBackground.setTag(null);
        labelText.setTag(null);
        ((ConstraintLayout)bindings[0]).setTag(null);
        mboundView1 = (LinearLayout)bindings[1];
        mboundView1.setTag(null);
        mboundView5 = (AppCompatImageView)bindings[5];
        mboundView5.setTag(null);
        mboundView9 = (ConstraintLayout)bindings[9];
        mboundView9.setTag(null);
        connectTypeWifiCl.setTag(null);
        actionText.setTag(null);
        badgeText.setTag(null);
        // Registers this binding on the root view so that DataBindingUtil.getBinding can return
        // it.
        view.setTag(R.id.dataBinding, this);
        synchronized (this)
        {
            // Bit 16 is in every mask executeBindings tests (0x11, 0x15, 0x1f), so the first pass sets
            // all three view groups.
            dirtyFlags = 16L;
        }
        requestRebind();
    }

    // Maps the layout's views into an array before the base class is built
    private static Object[] bindViews(View view)
    {
        // Length 26 is one past slot 25, the highest index in sViewsWithIds.
        Object bindings[] = new Object[26];
        ViewDataBinding.mapBindings(view, bindings, sViewsWithIds, true);
        // Views of the layout that no field keeps
        AppCompatTextView connectTypeTitle = (AppCompatTextView)bindings[15];
        AppCompatImageView usbIconView = (AppCompatImageView)bindings[18];
        AppCompatImageView usbNextView = (AppCompatImageView)bindings[20];
        AppCompatTextView usbTextView = (AppCompatTextView)bindings[19];
        View connectTypeView = (View)bindings[16];
        AppCompatImageView wifiIconView = (AppCompatImageView)bindings[22];
        AppCompatImageView wifiNextView = (AppCompatImageView)bindings[24];
        AppCompatTextView wifiTextView = (AppCompatTextView)bindings[23];
        AppCompatImageView splashNameView = (AppCompatImageView)bindings[14];
        return bindings;
    }

    /**
     * Bit 4 lies in masks 0x15 and 0x1f, so a change refreshes the labelText and titleText groups
     * but not the idle group.
     */
    @Override
    public final void setExpanded(Boolean value)
    {
        isExpanded = value;
        synchronized (this)
        {
            dirtyFlags |= 4L;
        }
        synchronized (this) {}
        requestRebind();
    }

    /**
     * Bit 2 lies only in mask 0x1f, so a change refreshes only the titleText group.
     */
    @Override
    public final void setVisible(Boolean value)
    {
        isVisible = value;
        synchronized (this)
        {
            dirtyFlags |= 2L;
        }
        synchronized (this) {}
        requestRebind();
    }

    /**
     * Bit 1 lies in all three masks 0x11, 0x15 and 0x1f, so a change refreshes every group.
     */
    @Override
    public final void setCollapsed(Boolean value)
    {
        isCollapsed = value;
        synchronized (this)
        {
            dirtyFlags |= 1L;
        }
        synchronized (this) {}
        requestRebind();
    }

    /**
     * Bit 8 lies only in mask 0x1f, so a change refreshes only the titleText group.
     */
    @Override
    public final void setLocked(Boolean value)
    {
        isLocked = value;
        synchronized (this)
        {
            dirtyFlags |= 8L;
        }
        synchronized (this) {}
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings()
    {
        synchronized (this)
        {
            // True from construction until the first pass, since the constructor leaves bit 16
            // set.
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
        // ViewDataBinding.safeUnbox turns a null Boolean into false, so an input that was never
        // set behaves as false in every step below.
        Boolean activeValue = isCollapsed;
        Boolean enabledValue = isVisible;
        Boolean alternateValue = isExpanded;
        Boolean hiddenValue = isLocked;
        boolean isActive;
        int idleVisibility;
        // Bits from 0x200 up act as marks for derived results within this pass. The later steps
        // test 0x1000 to unbox isExpanded for the labelText group, 0x40000 to read isCollapsed
        // again, 0x40 to unbox isLocked, and 0x10000 to unbox isExpanded for the titleText group.
        if ((flags & 0x15L) != 0L)
        {
            isActive = ViewDataBinding.safeUnbox(activeValue);
            if ((flags & 0x11L) != 0L)
            {
                if (isActive)
                    flags |= 0x400L;
                else
                    flags |= 0x200L;
            }
            if ((flags & 0x15L) != 0L)
            {
                if (isActive)
                    flags |= 0x1000L;
                else
                    flags |= 0x800L;
            }
            // For example, isCollapsed true gives GONE, and false or null gives VISIBLE. The value
            // stays 0 when bits 1 and 16 are both clear, and in that case the idle group is not
            // written.
            idleVisibility = (flags & 0x11L) != 0L ? isActive ? View.GONE : View.VISIBLE : 0;
        }
        else
        {
            isActive = false;
            idleVisibility = 0;
        }
        long enabledCheck = flags & 0x1fL;
        boolean isEnabled;
        if (enabledCheck != 0L)
        {
            isEnabled = ViewDataBinding.safeUnbox(enabledValue);
            if (enabledCheck != 0L)
            {
                if (isEnabled)
                    flags |= 0x40000L;
                else
                    flags |= 0x20000L;
            }
        }
        else
        {
            isEnabled = false;
        }
        // The active state is read again when only the enabled state changed
        if ((flags & 0x40000L) != 0L)
        {
            // Without this read, a pass caused only by bit 2 or bit 8 would keep isActive at its
            // false default and hide the titleText group even though isCollapsed is true.
            isActive = ViewDataBinding.safeUnbox(activeValue);
            if ((flags & 0x11L) != 0L)
            {
                if (isActive)
                    flags |= 0x400L;
                else
                    flags |= 0x200L;
            }
            if ((flags & 0x15L) != 0L)
            {
                if (isActive)
                    flags |= 0x1000L;
                else
                    flags |= 0x800L;
            }
        }
        long bothCheck = flags & 0x1fL;
        boolean activeAndEnabled;
        if (bothCheck != 0L)
        {
            // activeAndEnabled is isVisible && isCollapsed, and its 0x40 mark is what allows
            // isLocked to be unboxed next.
            if (isEnabled)
                activeAndEnabled = isActive;
            else
                activeAndEnabled = false;
            if (bothCheck != 0L)
            {
                if (activeAndEnabled)
                    flags |= 0x40L;
                else
                    flags |= 0x20L;
            }
        }
        else
        {
            activeAndEnabled = false;
        }
        boolean showAlternate;
        if ((flags & 0x1000L) != 0L)
            showAlternate = ViewDataBinding.safeUnbox(alternateValue);
        else
            showAlternate = false;
        boolean shown;
        if ((0x40L & flags) != 0L)
            shown = !ViewDataBinding.safeUnbox(hiddenValue);
        else
            shown = false;
        long shownCheck = flags & 0x1fL;
        if (shownCheck != 0L)
        {
            // After this step, shown equals activeAndEnabled && !isLocked.
            if (!activeAndEnabled)
                shown = false;
            if (shownCheck != 0L)
            {
                if (shown)
                    flags |= 0x10000L;
                else
                    flags |= 0x8000L;
            }
        }
        else
        {
            shown = false;
        }
        long alternateCheck = flags & 0x15L;
        int alternateVisibility;
        if (alternateCheck != 0L)
        {
            // For example, isCollapsed true with isExpanded true gives VISIBLE, while isCollapsed
            // false gives GONE whatever isExpanded holds.
            if (!isActive)
                showAlternate = false;
            if (alternateCheck != 0L)
                flags |= showAlternate ? 16384L : 8192L;
            if (!showAlternate)
                alternateVisibility = View.GONE;
            else
                alternateVisibility = View.VISIBLE;
        }
        else
        {
            alternateVisibility = 0;
        }
        boolean showMain;
        if ((flags & 0x10000L) != 0L)
            showMain = !ViewDataBinding.safeUnbox(alternateValue);
        else
            showMain = false;
        long mainCheck = flags & 0x1fL;
        int mainVisibility;
        if (mainCheck != 0L)
        {
            // Worked case for the first pass (flags 16) with isCollapsed and isVisible true and
            // isLocked and isExpanded false. shown is true and showMain is !false, so the
            // titleText group becomes VISIBLE while the labelText group and the idle group both
            // get GONE.
            if (!shown)
                showMain = false;
            if (mainCheck != 0L)
                flags |= showMain ? 256L : 128L;
            mainVisibility = showMain ? View.VISIBLE : View.GONE;
        }
        else
        {
            mainVisibility = 0;
        }
        // Each group is written only when one of its input bits was dirty, so groups outside the
        // changed masks keep whatever visibility they had.
        if ((flags & 0x1fL) != 0L)
        {
            titleText.setVisibility(mainVisibility);
            subtitleText.setVisibility(mainVisibility);
            priceText.setVisibility(mainVisibility);
            container.setVisibility(mainVisibility);
            contentLayout.setVisibility(mainVisibility);
            mboundView5.setVisibility(mainVisibility);
        }
        if ((flags & 0x15L) != 0L)
        {
            labelText.setVisibility(alternateVisibility);
            countText.setVisibility(alternateVisibility);
            actionText.setVisibility(alternateVisibility);
            badgeText.setVisibility(alternateVisibility);
        }
        if ((flags & 0x11L) != 0L)
        {
            mboundView1.setVisibility(idleVisibility);
            mboundView9.setVisibility(idleVisibility);
        }
    }

}
