/*
 * Checks every edit of the view. Inserted text is processed at once when EmojiCompat has loaded;
 * while it is still loading, one InitCallbackImpl is created lazily and registered so that the
 * whole text is processed when loading finishes. processTextOnEnablingEvent is shared with that
 * callback and saves and restores the selection around the full pass.
 */
package app.emoji.core;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * The text watcher of an emoji EditText: while enabled, EmojiCompat processes the text typed in.
 * Before EmojiCompat has loaded, initCallback waits for it and then processes the whole text.
 */
public final class EmojiTextWatcher implements TextWatcher {

    public final TextView textView;
    /**
     * Setting enabled to false makes onTextChanged return at once, so edits go unprocessed until
     * it is true again.
     */
    public boolean enabled = true;
    public InitCallbackImpl initCallback;

    public EmojiTextWatcher(TextView textView) {
        this.textView = textView;
    }

    /**
     * Processes the whole text of the view once the load state is LOAD_STATE_SUCCEEDED, keeping
     * the selection.
     */
    public static void processTextOnEnablingEvent(TextView textView, int loadState) {
        // Any other load state leaves the text untouched.
        if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            final Editable text = textView.getEditableText();
            final int start = Selection.getSelectionStart(text);
            final int end = Selection.getSelectionEnd(text);
            EmojiCompat.get().process(text);
            // getSelectionStart and getSelectionEnd return -1 when the text has no selection, and
            // then no selection is set.
            if (start >= 0 && end >= 0) {
                Selection.setSelection(text, start, end);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int after) {
        // Only added spannable text is processed, and nothing while disabled or without EmojiCompat.
        if (!enabled || !EmojiCompat.isConfigured() || before > after || !(s instanceof Spannable)) {
            return;
        }
        final EmojiCompat emojiCompat = EmojiCompat.get();
        // A failed load matches no case, so nothing is processed and no callback is registered.
        switch (emojiCompat.getLoadState()) {
            case EmojiCompat.LOAD_STATE_SUCCEEDED:
                // Only the inserted range is processed: 5 characters typed at offset 10 cover
                // offsets 10 to 15.
                emojiCompat.process(s, start, start + after);
                break;
            case EmojiCompat.LOAD_STATE_DEFAULT:
            case EmojiCompat.LOAD_STATE_LOADING:
                // One callback instance is kept per watcher and reused by every edit made while
                // loading.
                if (initCallback == null) {
                    initCallback = new InitCallbackImpl(textView);
                }
                emojiCompat.registerInitCallback(initCallback);
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Processes the whole text once EmojiCompat has loaded.
     */
    public static final class InitCallbackImpl extends EmojiCompat.InitCallback {
        public final TextView textView;

        public InitCallbackImpl(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onInitialized() {
            processTextOnEnablingEvent(textView, EmojiCompat.LOAD_STATE_SUCCEEDED);
        }
    }
}
