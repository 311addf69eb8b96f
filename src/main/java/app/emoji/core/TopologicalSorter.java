package app.emoji.core;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.TextView;

import androidx.emoji2.text.EmojiCompat;

/**
 * The text watcher of an emoji EditText: while enabled, EmojiCompat processes the text typed in.
 * Before EmojiCompat has loaded, inputState waits for it and then processes the whole text.
 */
public final class TopologicalSorter implements TextWatcher {

    public final TextView textView;
    public boolean enabled = true;
    public InputState inputState;

    public TopologicalSorter(TextView textView) {
        this.textView = textView;
    }

    /**
     * Processes the whole text of the view once the load state is LOAD_STATE_SUCCEEDED, keeping
     * the selection.
     */
    public static void updateEditorInfo(TextView textView, int loadState) {
        if (loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            final Editable text = textView.getEditableText();
            final int start = Selection.getSelectionStart(text);
            final int end = Selection.getSelectionEnd(text);
            EmojiCompat.get().process(text);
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
        switch (emojiCompat.getLoadState()) {
            case EmojiCompat.LOAD_STATE_SUCCEEDED:
                emojiCompat.process(s, start, start + after);
                break;
            case EmojiCompat.LOAD_STATE_DEFAULT:
            case EmojiCompat.LOAD_STATE_LOADING:
                if (inputState == null) {
                    inputState = new InputState(textView);
                }
                emojiCompat.registerInitCallback(inputState);
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Processes the whole text once EmojiCompat has loaded.
     */
    public static final class InputState extends EmojiCompat.InitCallback {
        public final TextView textView;

        public InputState(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onInitialized() {
            updateEditorInfo(textView, EmojiCompat.LOAD_STATE_SUCCEEDED);
        }
    }
}
