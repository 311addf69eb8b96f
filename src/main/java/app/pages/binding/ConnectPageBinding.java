/*
 * Base data-binding class for activity_main. The constructor hands the root view to
 * ViewDataBinding with no binding component and no observed local fields, then stores each child
 * view in a final field for callers such as the page's click handlers. The four nullable Boolean
 * variables have abstract setters that a subclass implements, and their getters read the fields
 * directly.
 */
package app.pages.binding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Abstract binding for activity_main: the constructor holds the views, and subclasses decide how
 * the four Boolean setters apply their values.
 */
public abstract class ConnectPageBinding extends ViewDataBinding {


    public final TextView actionText;

    public final AppCompatTextView badgeText;

    public final AppCompatTextView labelText;

    public final AppCompatTextView priceText;

    public final AppCompatTextView connectBackground;

    public final AppCompatTextView countText;

    public final AppCompatImageView connectSetting;

    public final AppCompatTextView contentLayout;

    public final ConstraintLayout connectTypeUsbCl;

    /**
     * ShowWifiPopAction passes this view to WifiConnectPopClickHandler as the clicked view.
     */
    public final ConstraintLayout connectTypeWifiCl;

    public final TextView titleText;

    public final AppCompatTextView container;

    public final AppCompatTextView subtitleText;

    /**
     * These flags are boxed Booleans, so each may be null as well as true or false.
     */
    public Boolean isLocked;

    public Boolean isVisible;

    public Boolean isCollapsed;
    public Boolean isExpanded;


    /**
     * Each view argument is stored exactly as given; none is checked for null.
     */
    public ConnectPageBinding(View _root, TextView actionText, AppCompatTextView badgeText, AppCompatTextView labelText, AppCompatTextView priceText, AppCompatTextView connectBackground, AppCompatTextView countText, AppCompatImageView connectSetting, AppCompatTextView contentLayout, ConstraintLayout connectTypeUsbCl, ConstraintLayout connectTypeWifiCl, TextView titleText, AppCompatTextView container, AppCompatTextView subtitleText) {
        // Java requires the super call first; it hands the root view to ViewDataBinding before the
        // child views are stored.
        super(null, _root, 0);
        this.actionText = actionText;
        this.badgeText = badgeText;
        this.labelText = labelText;
        this.priceText = priceText;
        this.connectBackground = connectBackground;
        this.countText = countText;
        this.connectSetting = connectSetting;
        this.contentLayout = contentLayout;
        this.connectTypeUsbCl = connectTypeUsbCl;
        this.connectTypeWifiCl = connectTypeWifiCl;
        this.titleText = titleText;
        this.container = container;
        this.subtitleText = subtitleText;

    }


    /**
     * Each setter takes a boxed Boolean, so callers may pass null.
     */
    public abstract void setLocked(Boolean value);

    public abstract void setVisible(Boolean value);

    /**
     * ActivityCallback calls this with TRUE when the head unit's init info arrives.
     */
    public abstract void setCollapsed(Boolean value);

    public abstract void setExpanded(Boolean value);

    /** Data binding's getters of the variables, so that Kotlin reads and sets them as properties. */
    public Boolean getLocked() { return isLocked; }

    /**
     * Returns isVisible, which reflects a setVisible call only if the subclass stores the value in
     * that field.
     */
    public Boolean getVisible() { return isVisible; }

    public Boolean getExpanded() { return isExpanded; }


}
