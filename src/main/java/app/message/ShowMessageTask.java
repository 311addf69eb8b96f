package app.message;

import QQOOO.Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2;

import android.content.Context;
import android.os.Handler;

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
        Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(context, "$context");
        String text = this.text;
        Wwwwwwwwwwwwwwwwwwwwwwwwwwww_2.Wwwwwwwwwwwwwwwwwwwwwwwwwwwwww(text, "$text");
        Handler handler = ToastUtils.handler;
        ToastUtils.showToastFromAnyThread(this.duration, context, text);
    }
}
