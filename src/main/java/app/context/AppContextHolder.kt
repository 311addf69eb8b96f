package app.context

/**
 * Only taken by EmojiEditTextDelegate's first constructor, which keeps it as its editText.
 */
public class AppContextHolder
