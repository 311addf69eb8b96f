/*
 * Connects an EditText to emoji processing. The constructor builds a State that holds the view and
 * a new EmojiTextWatcher for it, then registers that watcher, so processing applies from
 * construction on.
 */
package app.emoji.core;

import android.widget.EditText;

/**
 * Sets emoji processing on an EditText: its text watcher is added to the view.
 */
public final class EmojiTextViewHelper {

    public final State state;

    public EmojiTextViewHelper(EditText editText) {
        this.state = new State(editText);
        editText.addTextChangedListener(state.textWatcher);
    }

    public static final class State {
        public final EditText textView;
        public final EmojiTextWatcher textWatcher;

        public State(EditText textView) {
            this.textView = textView;
            this.textWatcher = new EmojiTextWatcher(textView);
        }
    }
}
