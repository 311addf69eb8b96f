/*
 * Abstract binding base for the about page, holding the back image view and the title text view as
 * final fields plus a title string that subclasses bind through setTitle.
 */
package app.pages.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class AboutPageBinding extends ViewDataBinding
{

    public final AppCompatImageView aboutBackView;
    public String title;
    public final AppCompatTextView titleView;

    public AboutPageBinding(View view, AppCompatImageView aboutBackView, AppCompatTextView titleView)
    {
        // ViewDataBinding is built with no binding component and zero observed local fields.
        super(null, view, 0);
        this.aboutBackView = aboutBackView;
        this.titleView = titleView;
    }

    public abstract void setTitle(String title);
}
