package app.pages.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class AboutPageBinding extends ViewDataBinding
{

    public final AppCompatImageView aboutBackView;
    /**
     * Written by setTitle; a null title leaves an empty title view untouched.
     */
    public String title;
    public final AppCompatTextView titleView;

    public AboutPageBinding(View view, AppCompatImageView appcompatimageview, AppCompatTextView appcompattextview)
    {
        super(null, view, 0);
        aboutBackView = appcompatimageview;
        titleView = appcompattextview;
    }

    public abstract void setTitle(String title);
}
