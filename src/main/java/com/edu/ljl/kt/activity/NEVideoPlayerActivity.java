/*
 * Plays one video through NELivePlayer and keeps a play/pause button and a status line in step
 * with it. onCreate titles the page from media_type, rejects an empty path, prefixes relative
 * paths with the server URL and calls initPlayer. initPlayer registers prepared, completion and
 * error listeners, sets the source and starts asynchronous preparation. The shared flag prepared
 * is set when preparation ends and cleared on error; onClick and onPause act on the player only
 * while it is true. onDestroy releases the player and nulls the field, which callbacks still
 * queued for the UI thread check.
 */
package com.edu.ljl.kt.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.edu.ljl.kt.R;
import com.edu.ljl.kt.app.Constants;
import com.netease.neliveplayer.sdk.NELivePlayer;

/**
 * 视频播放页：用 NELivePlayer 播放 videoPath（点播），显示播放状态。
 * Extras: media_type, decode_type, videoPath, and for encrypted videos transfer_token, accid,
 * token (the player here needs only the path).
 */
public class NEVideoPlayerActivity extends Activity implements View.OnClickListener {

    private NELivePlayer player;
    private TextView tv_title;
    private TextView tv_state;
    private Button btn_play;
    /**
     * True only between a successful prepare and an error, so the play button and onPause never
     * touch a player that is not ready.
     */
    private boolean prepared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_state = (TextView) findViewById(R.id.tv_state);
        btn_play = (Button) findViewById(R.id.btn_play);
        findViewById(R.id.layout_back).setOnClickListener(this);
        btn_play.setOnClickListener(this);
        // The button stays disabled until onPrepared, so it cannot be pressed while the source is
        // still loading or missing.
        btn_play.setEnabled(false);

        tv_title.setText("videoondemand".equals(getIntent().getStringExtra("media_type")) ? "点播" : "视频");

        String videoPath = getIntent().getStringExtra("videoPath");
        if (videoPath == null || "".equals(videoPath)) {
            tv_state.setText("没有找到视频播放地址");
            // Returning here leaves player null, which the null checks in onClick, onPause and
            // onDestroy allow for.
            return;
        }
        // 相对路径补全服务器地址
        if (!videoPath.contains("http")) {
            // A path such as /upload/a.mp4 becomes Constants.URL + /upload/a.mp4; any path
            // containing http is used as it is.
            videoPath = Constants.URL + videoPath;
        }
        initPlayer(videoPath);
    }

    private void initPlayer(String videoPath) {
        player = NELivePlayer.create();
        // 回调可能来自播放器线程，界面更新统一切回主线程
        player.setOnPreparedListener(new NELivePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final NELivePlayer mp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroy may have released and nulled the player before this queued
                        // runnable runs; the check stops it from starting a released player.
                        if (player == null) {
                            return;
                        }
                        prepared = true;
                        btn_play.setEnabled(true);
                        // Playback starts by itself as soon as preparation ends, and showState
                        // then reads isPlaying to set the labels.
                        mp.start();
                        showState();
                    }
                });
            }
        });
        player.setOnCompletionListener(new NELivePlayer.OnCompletionListener() {
            @Override
            public void onCompletion(NELivePlayer mp) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the labels change; prepared stays true, so pressing play again
                        // calls start on the same player.
                        tv_state.setText("播放完成");
                        btn_play.setText("播放");
                    }
                });
            }
        });
        player.setOnErrorListener(new NELivePlayer.OnErrorListener() {
            @Override
            public boolean onError(NELivePlayer mp, final int what, final int extra) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing prepared and disabling the button blocks further play or pause
                        // calls after an error; the two error codes are shown for diagnosis.
                        prepared = false;
                        btn_play.setEnabled(false);
                        tv_state.setText("播放出错(" + what + "," + extra + ")");
                    }
                });
                return true;
            }
        });
        try {
            player.setDataSource(videoPath);
            tv_state.setText("加载中...");
            // Preparation runs asynchronously and finishes in onPrepared or onError; a bad path
            // that throws in setDataSource lands in the catch and leaves the button disabled.
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            tv_state.setText("视频地址无效");
        }
    }

    /**
     * Labels follow the player's real state: playing shows 播放中 with a 暂停 button, anything else,
     * including a null player, shows 已暂停 with a 播放 button.
     */
    private void showState() {
        if (player != null && player.isPlaying()) {
            tv_state.setText("播放中");
            btn_play.setText("暂停");
        } else {
            tv_state.setText("已暂停");
            btn_play.setText("播放");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.btn_play://播放/暂停
                // Presses before preparation, after an error or with no player are ignored.
                if (player != null && prepared) {
                    if (player.isPlaying()) {
                        player.pause();
                    } else {
                        player.start();
                    }
                    showState();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback, and showState sets the labels so returning shows a
        // play button; it does not resume by itself.
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            showState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release frees the player; nulling the field makes later callbacks and clicks no-ops.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
