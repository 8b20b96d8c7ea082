/*
 * Plays one server video in a VideoView. initData builds the stream URL from the server base and
 * the "videoId" intent extra, attaches a MediaController and starts playback. The back image
 * finishes the activity, and onPause pauses the video. onCreate runs initView, initData and
 * initListener in that order because the later two use the views found first.
 */
package com.dev.yqxt.play;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dev.yqxt.R;
import com.dev.yqxt.common.AppConstant;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.override.MyTopTitleLayout;

import org.yutils.common.utils.ToastUtil;

/**
 * 视频播放：播放 "videoId" 的视频
 */
public class MediaPlayActivity extends BaseActivity implements View.OnClickListener {
    private MyTopTitleLayout titleLayout;
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_play);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        titleLayout = (MyTopTitleLayout) findViewById(R.id.media_play_title);
        videoView = (VideoView) findViewById(R.id.media_play_video);
    }

    @Override
    protected void initData() {
        titleLayout.setTitleText("视频播放");
        // A missing extra is joined into the query as the text null.
        String url = AppConstant.REQUEST_SERVER_URL + "/video/play?videoId=" + getIntent().getStringExtra("videoId");
        videoView.setMediaController(new MediaController(this));
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtil.showMessageForCenterShort("视频播放失败");
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and only the toast appears.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    @Override
    protected void initListener() {
        titleLayout.getLeftImage().setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_title_image:
                finish();
                break;
        }
    }

    @Override
    protected void onPause() {
        videoView.pause();
        super.onPause();
    }
}
