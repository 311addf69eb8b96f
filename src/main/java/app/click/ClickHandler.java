package app.click;

import kotlin.jvm.functions.Function1;

import android.view.View;

import app.fragments.AboutFragment;
import app.fragments.HelpFragment;

/**
 * Dispatches click events: kind 0 passes the view to a callback,
 * the other kinds hide a fragment.
 */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    /**
     * Its type must match kind: a Function1 for 0, an AboutFragment for 1, a HelpFragment
     * otherwise; any other type throws ClassCastException on click.
     */
    public final Object target;

    public ClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0: {
                ((Function1) target).invoke(it);
                break;
            }
        
            case 1: {
                ((AboutFragment) target).hideFragment(); break;
            }

            // Any kind other than 0 or 1 lands here and expects a HelpFragment.
            default: {
                ((HelpFragment) target).hideFragment();
            }
        }

    }
}
