/*
 * Binds the about page layout to a title string. Construction maps the layout's views into an
 * index array, hands the back and title views to the base class, marks a first pass dirty and
 * requests a rebind. setTitle stores the string and marks bit 1 dirty. executeBindings then takes
 * and clears the flags under the object lock and writes the title into titleView only when its
 * characters differ from the text already shown.
 */
package app.pages.binding;

import android.text.Spanned;
import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.cyvivik.zplus.R;

public final class AboutPageBindingImpl extends AboutPageBinding
{

    /**
     * Maps layout ids to slots of the bindings array, and mapBindings stores each view with one of
     * these ids at its slot; slots 0 and 1 are not listed here, and the constructor reads the root
     * and titleView from them.
     */
    public static final SparseIntArray sViewsWithIds;
    public long dirtyFlags = -1L;

    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.about_title_cl, 2);
        sViewsWithIds.put(R.id.about_back, 3);
        sViewsWithIds.put(R.id.zlink_logo, 4);
        sViewsWithIds.put(R.id.tv_cyvivik, 5);
        sViewsWithIds.put(R.id.tv_copyright, 6);
    }

    public AboutPageBindingImpl(View view)
    {
        this(view, bindViews(view));
    }

    private AboutPageBindingImpl(View view, Object bindings[])
    {
        super(view, (AppCompatImageView)bindings[3], (AppCompatTextView)bindings[1]);
        ((ConstraintLayout)bindings[0]).setTag(null);
        titleView.setTag(null);
        // Lets DataBindingUtil.getBinding find this object from the root view.
        view.setTag(R.id.dataBinding, this);
        synchronized (this)
        {
            // Bit 2 makes the first pass write the title, since executeBindings acts on mask 3;
            // setTitle adds bit 1.
            dirtyFlags = 2L;
        }
        requestRebind();
    }

    // Maps the layout's views into an array before the base class is built
    private static Object[] bindViews(View view)
    {
        // Length 7 is one past the highest slot index (6), so an id added to sViewsWithIds with a
        // larger slot needs a longer array.
        Object bindings[] = new Object[7];
        ViewDataBinding.mapBindings(view, bindings, sViewsWithIds, true);
        // Views of the layout that no field keeps
        ConstraintLayout titleLayout = (ConstraintLayout)bindings[2];
        AppCompatTextView copyrightView = (AppCompatTextView)bindings[6];
        AppCompatTextView companyView = (AppCompatTextView)bindings[5];
        AppCompatImageView logoView = (AppCompatImageView)bindings[4];
        return bindings;
    }

    @Override
    public final void setTitle(String title)
    {
        // Stored outside the lock; executeBindings reads it after taking the flags, so a later call
        // sets bit 1 again for the next pass.
        this.title = title;
        synchronized (this)
        {
            dirtyFlags |= 1L;
        }
        synchronized (this) {}
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings()
    {
        synchronized (this)
        {
            // True from construction until the first executeBindings, because the constructor
            // leaves bit 2 set.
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
        String titleValue = title;
        if ((flags & 3L) != 0L)
        {
            AppCompatTextView view = titleView;
            CharSequence text = view.getText();
            // The text is only set when it differs from the one shown
            if (titleValue != text && (titleValue != null || text.length() != 0))
            {
                if ((Object)titleValue instanceof Spanned)
                {
                    if (titleValue.equals(text))
                        return;
                }
                else
                {
                    boolean changed = true;
                    compare:
                    {
                        // The texts count as equal when both are null, or when both are non-null
                        // with equal length and equal characters. For example, "About" against a
                        // shown "Abort" breaks out at index 3 with changed still true, so setText
                        // runs, while "About" against "About" reaches changed = false and returns.
                        if ((titleValue == null) == (text == null))
                        {
                            if (titleValue != null)
                            {
                                int length = titleValue.length();
                                if (length == text.length())
                                {
                                    for (int index = 0; index < length; index++)
                                    {
                                        if (titleValue.charAt(index) != text.charAt(index))
                                            break compare;
                                    }
                                    changed = false;
                                }
                            }
                            else
                            {
                                changed = false;
                            }
                        }
                    }
                    if (!changed)
                        return;
                }
                // A null title gets here only when the view shows non-empty text, because a null
                // title over empty text fails the earlier check.
                view.setText(titleValue);
            }
        }
    }
}
