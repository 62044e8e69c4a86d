/*
 * Stand-in for the ad network's interstitial, which can't be had here: no network is reached and
 * no ad is drawn. load() makes an ad ready on the main thread's next turn; show() opens it;
 * close() and fail() are what the user or the network would do. Each is reported to the listener.
 */
package adnetwork;

import android.os.Handler;
import android.os.Looper;

public class Interstitial {
    public interface Listener {
        void onOpened();

        void onClosed();

        void onFailed();
    }

    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loading;
    private boolean loaded;
    private boolean open;

    public Interstitial(Listener listener) {
        this.listener = listener;
    }

    public void load() {
        loading = true;
        handler.post(() -> {
            if (loading) {
                loading = false;
                loaded = true;
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            open = true;
            listener.onOpened();
        } else {
            listener.onFailed();
        }
    }

    public void close() {
        if (open) {
            open = false;
            listener.onClosed();
        }
    }

    public void fail() {
        loading = false;
        loaded = false;
        open = false;
        listener.onFailed();
    }
}
