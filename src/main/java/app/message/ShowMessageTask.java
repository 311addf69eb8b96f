package app.message;

import android.content.Context;

import com.cyvivik.android.zlink.rainbow.features.main.MainActivity;

/**
 * Holds the text and duration of a toast so it can be queued as a Runnable. The activity passed in
 * is kept as its context until run executes.
 */
public final class ShowMessageTask implements Runnable {
    public final Context context;
    public final int duration;
    public final String text;

    public ShowMessageTask(int i, MainActivity mainActivity, String str) {
        this.context = mainActivity;
        this.text = str;
        this.duration = i;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String text = this.text;
        ToastUtils.INSTANCE.showToast(this.duration, context, text);
    }
}
