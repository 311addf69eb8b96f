package app.emoji.widget;

import androidx.core.util.Preconditions;

import app.emoji.core.EmojiKeyListener;
import app.emoji.core.EmojiTextViewHelper;
import app.emoji.core.TopologicalSorter;
import app.emoji.core.WrappedInputConnection;

import app.context.AppContextHolder;

import app.platform.PlatformHelper;

import androidx.appcompat.R;

import android.content.res.TypedArray;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Adds emoji handling to an EditText's key listener, input connection and enabled state.
 */
public final class EmojiEditTextDelegate {

    public EmojiEditTextDelegate(AppContextHolder viewCompat) {
        this.editText = viewCompat;
        PlatformHelper helper = PlatformHelper.instance;
        // Throws NullPointerException here if PlatformHelper.instance is null.
        helper.getClass().toString();
        this.helper = helper;
    }

    public volatile static EmojiEditTextDelegate instance;
    public final Object editText;
    public final Object helper;

    public EmojiEditTextDelegate(final EditText editText) {
        this.editText = editText;
        this.helper = new EmojiTextViewHelper(editText);
    }

    public final void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        final boolean value;
        TypedArray a = ((EditText) editText).getContext().obtainStyledAttributes(attrs,
                R.styleable.AppCompatTextView, defStyleAttr, 0);
        try {
            // When the attribute is absent, emoji handling defaults to enabled.
            value = a.hasValue(14) ? a.getBoolean(14, true) : true;
        } finally {
            // Recycled in finally so the TypedArray is released even if reading throws.
            a.recycle();
        }
        setEmojiEnabled(value);
    }

    /**
     * Wraps the given connection unless it is already wrapped.
     */
    public final InputConnection onCreateInputConnection(InputConnection context, EditorInfo attrs) {
        final InputConnection ic;
        // A null connection stays null; nothing is wrapped.
        if (context == null) {
            helper.getClass();
            ic = null;
        } else {
            ic = !(context instanceof WrappedInputConnection)
                    ? new WrappedInputConnection(((EmojiTextViewHelper) helper).state.textView, context, attrs)
                    : context;
        }
        return ic;
    }

    public final KeyListener wrapKeyListener(KeyListener keyListener) {
        final KeyListener listener;
        // Number key listeners stay unwrapped, existing EmojiKeyListeners are not wrapped twice,
        // and null stays null.
        if (keyListener instanceof NumberKeyListener) {
            listener = keyListener;
        } else if (keyListener instanceof EmojiKeyListener) {
            listener = keyListener;
        } else {
            if (keyListener == null) {
                listener = null;
            } else {
                listener = new EmojiKeyListener(keyListener);
            }
        }
        return listener;
    }

    public final void setEmojiEnabled(final boolean enabled) {
        final TopologicalSorter state = ((EmojiTextViewHelper) helper).state.sorter;
        // Unchanged state returns early, so repeated calls never touch EmojiCompat.
        if (state.enabled != enabled) {
            // Drop the pending init callback before switching state.
            if (state.inputState != null) {
                // EmojiCompat.get() throws IllegalStateException if EmojiCompat has not been
                // initialised.
                final EmojiCompat e = EmojiCompat.get();
                e.getClass();
                final TopologicalSorter.InputState s = state.inputState;
                Preconditions.checkNotNull(s, "initCallback cannot be null");
                // The callback list is removed from under EmojiCompat's init write lock.
                e.unregisterInitCallback(s);
            }
            state.enabled = enabled;
            if (enabled) {
                // On enabling, the current load state is passed on so the editor reflects whether
                // emoji data is ready.
                final int s = EmojiCompat.get().getLoadState();
                TopologicalSorter.updateEditorInfo(state.textView, s);
            }
        }
    }
}
