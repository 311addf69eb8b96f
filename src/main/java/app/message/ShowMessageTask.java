/*
 * Captures a duration, a context and a text so that running this task later shows them as a toast
 * through ToastUtils.
 */
package app.message;

import android.content.Context;

import com.cyvivik.android.zlink.rainbow.features.main.MainActivity;

public final class ShowMessageTask implements Runnable {
    public final Context context;
    public final int duration;
    public final String text;

    public ShowMessageTask(int duration, MainActivity activity, String text) {
        // The activity is kept only as a Context, which is all that run passes on.
        this.context = activity;
        this.text = text;
        this.duration = duration;
    }

    @Override
    public final void run() {
        ToastUtils.INSTANCE.showToast(this.duration, context, text);
    }
}
