/*
 * Stand-in for the NetEase NELivePlayer SDK (com.netease.neliveplayer.sdk), which no public
 * registry serves. Not the real video renderer: a plain player object that keeps its data source
 * and calls the listeners the app sets (prepared, completion, error) on the main looper, as if the
 * media had zero length. Only the members the app calls are here.
 */
package com.netease.neliveplayer.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

public class NELivePlayer {

    /** Error code passed to OnErrorListener when there is nothing to play. */
    public static final int NELP_ERROR_NO_DATA_SOURCE = -1;

    /** Statistics / document upload hooks the SDK calls (kept in SDKConfig). */
    public interface OnDataUploadListener {
        boolean onDataUpload(String url, String data);

        boolean onDocumentUpload(String url, Map<String, String> params, Map<String, String> filepaths);
    }

    /** Reports the loading of the native libraries. */
    public interface OnDynamicLoadingListener {
        void onDynamicLoading(DynamicLoadingConfig.ArchitectureType type, boolean isCompleted);
    }

    public interface OnPreparedListener {
        void onPrepared(NELivePlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(NELivePlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(NELivePlayer mp, int what, int extra);
    }

    private static SDKConfig sConfig;

    // player states
    private static final int IDLE = 0;
    private static final int INITIALIZED = 1;
    private static final int PREPARING = 2;
    private static final int PREPARED = 3;
    private static final int STARTED = 4;
    private static final int PAUSED = 5;
    private static final int COMPLETED = 6;
    private static final int STOPPED = 7;
    private static final int RELEASED = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private int state = IDLE;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    /**
     * Initialises the SDK with its config. There are no native libraries to load here, so a
     * dynamic-loading listener is told (on the main looper) that loading is complete.
     */
    public static void init(Context context, SDKConfig config) {
        sConfig = config;
        if (config != null && config.dynamicLoadingConfig != null
                && config.dynamicLoadingConfig.onDynamicLoadingListener != null) {
            final DynamicLoadingConfig dlc = config.dynamicLoadingConfig;
            final DynamicLoadingConfig.ArchitectureType type = dlc.isArmeabi
                    ? DynamicLoadingConfig.ArchitectureType.ARMEABI
                    : DynamicLoadingConfig.ArchitectureType.ARMEABI_V7A;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    dlc.onDynamicLoadingListener.onDynamicLoading(type, true);
                }
            });
        }
    }

    /** Creates a player. */
    public static NELivePlayer create() {
        return new NELivePlayer();
    }

    private NELivePlayer() {
    }

    public void setDataSource(String path) {
        checkNotReleased();
        dataSource = path;
        state = INITIALIZED;
    }

    /** Posts onPrepared (or onError when there is no data source) to the main looper. */
    public void prepareAsync() {
        checkNotReleased();
        if (TextUtils.isEmpty(dataSource)) {
            postError(NELP_ERROR_NO_DATA_SOURCE);
            return;
        }
        state = PREPARING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != PREPARING) {
                    return;
                }
                state = PREPARED;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(NELivePlayer.this);
                }
            }
        });
    }

    /** Starts playing; the (zero-length) media then ends and onCompletion is posted. */
    public void start() {
        checkNotReleased();
        if (state != PREPARED && state != PAUSED && state != COMPLETED) {
            return;
        }
        state = STARTED;
        handler.post(completion);
    }

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (state != STARTED) {
                return;
            }
            state = COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(NELivePlayer.this);
            }
        }
    };

    public void pause() {
        if (state == STARTED) {
            handler.removeCallbacks(completion);
            state = PAUSED;
        }
    }

    public void stop() {
        if (state == RELEASED) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        state = STOPPED;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        dataSource = null;
        state = RELEASED;
    }

    public boolean isPlaying() {
        return state == STARTED;
    }

    /** Duration in ms (the stand-in media has none). */
    public int getDuration() {
        return 0;
    }

    /** Position in ms. */
    public int getCurrentPosition() {
        return 0;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    private void postError(final int what) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                state = IDLE;
                if (onErrorListener != null) {
                    onErrorListener.onError(NELivePlayer.this, what, 0);
                }
            }
        });
    }

    private void checkNotReleased() {
        if (state == RELEASED) {
            throw new IllegalStateException("player released");
        }
    }
}
