/*
 * Abstract binding base for the help page, holding its title layout and back image view. It
 * declares no bindable variables, and builds ViewDataBinding with no component and zero observed
 * fields.
 */
package app.pages.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class HelpPageBinding extends ViewDataBinding
{

    public final AppCompatImageView helpBackView;
    public final ConstraintLayout helpTitleLayout;

    public HelpPageBinding(View view, ConstraintLayout helpTitleLayout, AppCompatImageView helpBackView)
    {
        super(null, view, 0);
        this.helpTitleLayout = helpTitleLayout;
        this.helpBackView = helpBackView;
    }
}
