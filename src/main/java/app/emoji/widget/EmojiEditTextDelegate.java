/*
 * Connects an EditText to emoji processing. loadAttributes reads a boolean style attribute and
 * passes it to setEmojiEnabled, which switches the text watcher held in the helper's state on or
 * off. Input connections and key listeners are wrapped in emoji-aware types on their way to the
 * view. Every method casts the stored fields to EditText or EmojiTextViewHelper, so it relies on
 * the fields holding those types.
 */
package app.emoji.widget;

import androidx.core.util.Preconditions;

import app.emoji.core.EmojiKeyListener;
import app.emoji.core.EmojiTextViewHelper;
import app.emoji.core.EmojiTextWatcher;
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

public final class EmojiEditTextDelegate {

    /**
     * Stores the holder as the edit text and takes the process-wide PlatformHelper instance as the
     * helper.
     */
    public EmojiEditTextDelegate(AppContextHolder viewCompat) {
        this.editText = viewCompat;
        PlatformHelper helper = PlatformHelper.instance;
        this.helper = helper;
    }

    public volatile static EmojiEditTextDelegate instance;
    public final Object editText;
    public final Object helper;

    /**
     * Builds the helper from the same EditText, so the watcher and wrappers work through one view.
     */
    public EmojiEditTextDelegate(final EditText editText) {
        this.editText = editText;
        this.helper = new EmojiTextViewHelper(editText);
    }

    public final void loadAttributes(AttributeSet attrs, int defStyleAttr) {
        final boolean value;
        TypedArray a = ((EditText) editText).getContext().obtainStyledAttributes(attrs,
                R.styleable.AppCompatTextView, defStyleAttr, 0);
        try {
            // Index 14 is read only when the layout sets it. With no value, emoji handling starts
            // enabled.
            value = a.hasValue(14) ? a.getBoolean(14, true) : true;
        } finally {
            // Recycling in finally releases the array even if reading throws, and before
            // setEmojiEnabled runs.
            a.recycle();
        }
        setEmojiEnabled(value);
    }

    /**
     * Wraps the given connection unless it is already wrapped.
     */
    public final InputConnection onCreateInputConnection(InputConnection inputConnection, EditorInfo outAttrs) {
        final InputConnection ic;
        if (inputConnection == null) {
            ic = null;
        } else {
            // Passing an existing WrappedInputConnection through unchanged stops repeated calls
            // from nesting wrappers. A null connection stays null.
            ic = !(inputConnection instanceof WrappedInputConnection)
                    ? new WrappedInputConnection(((EmojiTextViewHelper) helper).state.textView, inputConnection, outAttrs)
                    : inputConnection;
        }
        return ic;
    }

    public final KeyListener wrapKeyListener(KeyListener keyListener) {
        final KeyListener listener;
        // Number listeners are returned unwrapped, and so are listeners that are already
        // EmojiKeyListener. This means wrapping happens at most once and null stays null.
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
        final EmojiTextWatcher textWatcher = ((EmojiTextViewHelper) helper).state.textWatcher;
        // Setting the current state again does nothing, so no callback is unregistered and no text
        // is reprocessed.
        if (textWatcher.enabled != enabled) {
            // Drop the pending init callback before switching state.
            if (textWatcher.initCallback != null) {
                final EmojiCompat emojiCompat = EmojiCompat.get();
                final EmojiTextWatcher.InitCallbackImpl initCallback = textWatcher.initCallback;
                Preconditions.checkNotNull(initCallback, "initCallback cannot be null");
                emojiCompat.unregisterInitCallback(initCallback);
            }
            textWatcher.enabled = enabled;
            if (enabled) {
                // On enabling, the text already in the view is reprocessed using EmojiCompat's
                // current load state.
                final int loadState = EmojiCompat.get().getLoadState();
                EmojiTextWatcher.processTextOnEnablingEvent(textWatcher.textView, loadState);
            }
        }
    }
}
