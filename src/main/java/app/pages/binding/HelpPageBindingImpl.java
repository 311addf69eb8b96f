package app.pages.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.cyvivik.zplus.R;

public final class HelpPageBindingImpl extends HelpPageBinding
{

    /**
     * Slot numbers here set where each view lands in the array built by bindViews; slot 0 is not
     * listed and holds the root.
     */
    public static final SparseIntArray sViewsWithIds;
    /**
     * hasPendingBindings reports true while any bit is set; the constructor lowers this to 1 before its
     * first use.
     */
    public long dirtyFlags = -1L;

    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.help_title_cl, 1);
        sViewsWithIds.put(R.id.help_back, 2);
    }

    public HelpPageBindingImpl(View view)
    {
        this(view, bindViews(view));
    }

    private HelpPageBindingImpl(View view, Object bindings[])
    {
        super(view, (ConstraintLayout)bindings[1], (AppCompatImageView)bindings[2]);
        helpTitleLayout.setTag(null);
        view.setTag(R.id.dataBinding, this);
        synchronized (this)
        {
            // Bit 1 is the only flag here, and executeBindings clears it without touching any view.
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    // Maps the layout's views into an array before the base class is built
    private static Object[] bindViews(View view)
    {
        // Length 3 must stay above the largest slot in sViewsWithIds, which is 2.
        Object bindings[] = new Object[3];
        ViewDataBinding.mapBindings(view, bindings, sViewsWithIds, true);
        return bindings;
    }

    @Override
    public final boolean hasPendingBindings()
    {
        synchronized (this)
        {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public final void executeBindings()
    {
        synchronized (this)
        {
            dirtyFlags = 0L;
        }
    }
}
