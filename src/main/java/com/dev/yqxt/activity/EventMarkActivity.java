/*
 * Shows one event entry for review and sends the reviewer's verdict back to the server. onCreate
 * reads eventNo and signerId from the launching intent, builds the views, then preComment posts a
 * request. Its callback stores the response "data" in commentMap and posts GET_PRECOMMENT_SUCCESS,
 * so initViewData, initData and initListener fill the screen on the main thread. ruleType "H"
 * shows a score slider and ruleType "P" shows pass/not-pass buttons; the commit button runs
 * invalidate and then commentWorks. An audio work is played by one MediaPlayer, and a Timer posts
 * a message once a second so the handler can count the elapsed seconds into curTime.
 */
package com.dev.yqxt.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dev.libs.override.CircleImageView;
import com.dev.yqxt.R;
import com.dev.yqxt.adapter.HomeTabImgGridItemAdapter;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.http.EventRequest;
import com.dev.yqxt.http.FileRequest;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.HttpUtil;
import com.dev.yqxt.utils.ParamsUtil;
import com.dev.yqxt.utils.PixelUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.yutils.common.Callback.DataCallback;
import org.yutils.common.utils.Log;
import org.yutils.common.utils.ToastUtil;
import org.yutils.image.ImageOptions;
import org.yutils.y;

/**
 * 活动点评
 */
public class EventMarkActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener,
        View.OnClickListener {

    /**
     * 获取预评论成功
     */
    private final static int GET_PRECOMMENT_SUCCESS = 0;
    /**
     * 点评成功
     */
    private final static int COMMENT_WORKS_SUCCESS = 1;

    /**
     * 语音条时长定时器
     */
    private final static int VIDEO_TIMER_SEND_WAIT = 2;

    /** 选中图片标签 */
    private static final int IMAGE_TAG = 999999;

    /**
     * 主布局
     */
    private RelativeLayout rltMain;

    /**
     * 顶部标题栏
     */
    private MyTopTitleLayout titleLayout;
    /**
     * 评分布局
     */
    private RelativeLayout lytMark;

    /**
     * 底部布局
     */
    private LinearLayout lytBottom;

    /**
     * 内容栏
     */
    private ScrollView srollView;
    /**
     * 编号
     */
    private TextView tvCode;

    /**
     * 介绍
     */
    private TextView tvDetail;

    /**
     * 语音条
     */
    private TextView tvAudio;

    /**
     * 评论布局
     */
    private LinearLayout lytComment;
    /**
     * 点评内容
     */
    private TextView tvComment;
    /**
     * 评分
     */
    private TextView tvScore;
    /**
     * 评分
     */
    private TextView tvMarkText;

    /**
     * 评论内容
     */
    private EditText etComment;

    /**
     * 提交按钮
     */
    private Button btnMark;

    /**
     * 头像
     */
    private CircleImageView civHeadPhoto;

    /**
     * 作品图片(单张时)
     */
    private ImageView ivImage;

    /**
     * 9宫格(多张)
     */
    private GridView gvImage;

    /**
     * 进度条
     */
    private SeekBar seekBar;

    /**
     * 点评人名称
     */
    private TextView tvName;

    /**
     * 提示进度
     */
    private TextView tvNumDialog;

    /**
     * 分辨率
     */
    private DisplayMetrics displayMetrics;

    /**
     * 每个点占用的宽度
     */
    private double fDensity;

    /**
     * 屏幕宽度
     */
    private double width;

    /**
     * 评分值
     */
    private int markNum = -1;

    /**
     * Elapsed playback seconds, one per timer tick. Pausing keeps the value, so a resumed clip
     * carries on counting; it returns to 0 only when it reaches times.
     */
    int curTime = 0;
    /**
     * Starts empty, so invalidate and commentWorks find no ruleType until data has loaded. The
     * callback replaces it with the response's "data" map, whose keys ruleType, eventNo,
     * worksRemark, comment and works are read below.
     */
    private Map<String, Object> commentMap = new HashMap<String, Object>();
    /**
     * Holds the thumbnail URL under key 0 whenever one picture is shown in ivImage.
     */
    private Map<Integer, String> urlMap = new HashMap<Integer, String>();

    /**
     * These defaults are overwritten in onCreate by the intent extras; an extra that is absent
     * leaves the field null.
     */
    String eventNo = "E2016030201";
    String signerId = "1094092908";

    /**
     * Built in initView and passed to every load into ivImage.
     */
    private ImageOptions options;

    /**
     * Created once in initView, reset before each new data source, and released in onDestroy.
     */
    private MediaPlayer mPlayer;

    /**
     * Non-null only while the per-second counter runs, which lets startTimer refuse to start a
     * second timer.
     */
    private Timer mTimer;

    /**
     * Snapshot of mPlayer.isPlaying() taken at each tap on the audio label; it picks play or
     * pause.
     */
    boolean isPaly;

    /** Set once the player has prepared the audio; until then a tap does nothing. */
    boolean isPrepared;

    /**
     * Clip length in milliseconds, taken from the work's sizeX in seconds; for example, sizeX
     * "12.5" gives 12500.
     */
    int times;
    /** 评审结果 */
    String passFlag;

    /**
     * Shows the chosen verdict text; showPassFlag writes it.
     */
    private TextView tvResult;

    /**
     * The not-pass button; a tap sets passFlag to "N".
     */
    private CircleImageView civNotpass;

    /**
     * The pass button; a tap sets passFlag to "Y".
     */
    private CircleImageView civPass;

    /**
     * Panel that holds the two verdict buttons; it is shown only for ruleType "P".
     */
    private LinearLayout lytPass;

    /**
     * Full-size URL of the single shown picture; a tap on ivImage passes it to ImageViewActivity.
     */
    private String uri;

    /**
     * The extras must be read before preComment, because the request carries them. initView must
     * also run first, because the callback's handler work writes into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mark);
        eventNo = getIntent().getStringExtra("eventNo");
        signerId = getIntent().getStringExtra("signerId");
        initView();
        preComment();
    }

    @Override
    protected void initView() {
        // Looks up every view and creates the player. Nothing is filled in here; that waits for
        // the pre-comment data.
        titleLayout = (MyTopTitleLayout) findViewById(R.id.mark_title);

        lytComment = (LinearLayout) findViewById(R.id.mark_lyt_comment);
        srollView = (ScrollView) findViewById(R.id.mark_llt_main);
        lytBottom = (LinearLayout) findViewById(R.id.mark_llt_bottom);
        lytMark = (RelativeLayout) findViewById(R.id.mark_rlt_mark);
        rltMain = (RelativeLayout) findViewById(R.id.mark_rlt_main);
        lytPass = (LinearLayout) findViewById(R.id.mark_lyt_pass);

        tvCode = (TextView) findViewById(R.id.mark_tv_code);
        tvDetail = (TextView) findViewById(R.id.mark_tv_detail);
        tvAudio = (TextView) findViewById(R.id.mark_tv_audio);
        tvName = (TextView) findViewById(R.id.mark_tv_name);
        tvComment = (TextView) findViewById(R.id.mark_tv_comment);
        tvScore = (TextView) findViewById(R.id.mark_tv_mark_num);
        tvMarkText = (TextView) findViewById(R.id.mark_tv_mark);
        tvResult = (TextView) findViewById(R.id.mark_tv_result);
        etComment = (EditText) findViewById(R.id.mark_et_comment);
        btnMark = (Button) findViewById(R.id.mark_btn_commit);
        civHeadPhoto = (CircleImageView) findViewById(R.id.mark_civ_photo);
        civNotpass = (CircleImageView) findViewById(R.id.mark_civ_not_pass);
        civPass = (CircleImageView) findViewById(R.id.mark_civ_pass);

        ivImage = (ImageView) findViewById(R.id.mark_iv_image);
        gvImage = (GridView) findViewById(R.id.mark_gv_image);
        seekBar = (SeekBar) findViewById(R.id.mark_sbar_mark);
        tvNumDialog = (TextView) findViewById(R.id.mark_tv_num_dialog);
        // Every load into ivImage shows pic_load while it runs and pic_load_error if it fails.
        options =
                new ImageOptions.Builder()
                        .setSize(ivImage.getMeasuredWidth(), ivImage.getMeasuredHeight())
                        .setLoadingDrawableId(R.drawable.pic_load)
                        .setFailureDrawableId(R.drawable.pic_load_error).build();
        mPlayer = new MediaPlayer();
    }

    /**
     * Reads ruleType from commentMap, so it is useful only once data has arrived; initViewData
     * calls it. If ruleType is absent, neither the score panel nor the verdict panel changes
     * visibility.
     */
    @Override
    protected void initData() {
        titleLayout.setTitleText("活动详情");

        if (commentMap.containsKey("ruleType") && commentMap.get("ruleType") != null) {
            if ("H".equals(commentMap.get("ruleType").toString())) {
                lytMark.setVisibility(View.VISIBLE);
                displayMetrics = getResources().getDisplayMetrics();
                width = displayMetrics.widthPixels;
                // Pixels per score point: screen width, minus PixelUtils.dip2px(this, 56), split
                // into 100 steps. Example: with a width of 1080 and a subtraction of 168, each
                // point is 9.12 px, so a score of 50 sits 456 px from the left.
                fDensity = (width - PixelUtils.dip2px(this, 56)) / 100;

                // initListener has not run yet, so this call does not reach onProgressChanged and
                // markNum stays -1. The user therefore has to move the slider before a score
                // counts as given.
                seekBar.setProgress(0);
                RelativeLayout.LayoutParams lp =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);

                int num = seekBar.getProgress();
                // 拖动时，滑块的的位移是点的位置的距离
                lp.leftMargin = (int) (seekBar.getProgress() * fDensity);
                // The label is placed 3.3% of the screen height plus 5 px down; on a 1920 px
                // screen that is (int) 68.36 = 68.
                lp.topMargin = (int) (displayMetrics.heightPixels * 0.033 + 5);
                tvNumDialog.setLayoutParams(lp);
                tvNumDialog.setText(String.valueOf(num) + "分");

                // Only one of the two panels is shown: the slider for "H", the pass buttons for
                // "P".
                lytPass.setVisibility(View.GONE);
            } else if ("P".equals(commentMap.get("ruleType").toString())) {
                lytPass.setVisibility(View.VISIBLE);
                lytMark.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void initListener() {
        // Listeners are attached only after data loads. Before that, only the back key, and the
        // back arrow set in preComment's error path, respond.
        seekBar.setOnSeekBarChangeListener(this);
        titleLayout.getLeftImage().setOnClickListener(this);
        btnMark.setOnClickListener(this);
        civNotpass.setOnClickListener(this);
        civPass.setOnClickListener(this);
        tvAudio.setOnClickListener(this);

        srollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 隐藏键盘
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so the ScrollView still scrolls
                // after the keyboard is hidden.
                return false;
            }
        });
    }

    /**
     * Created on the main thread, so messages from the network callbacks and the Timer thread are
     * handled where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_PRECOMMENT_SUCCESS:
                    if (commentMap == null) {
                        break;
                    } else {
                        initViewData();
                    }
                    break;
                case COMMENT_WORKS_SUCCESS:
                    ToastUtil.showMessageForCenterShort("点评成功");
                    // Hands the launching intent back with RESULT_OK, so the caller can tell that
                    // a comment was saved.
                    setResult(RESULT_OK, getIntent());
                    finish();
                    break;
                case VIDEO_TIMER_SEND_WAIT:
                    // Trace with times = 12500: ticks 1 to 12 show 1 to 12 seconds. Tick 13 gives
                    // 13000 >= 12500, so the counter resets, the icon returns to audio_play and
                    // the timer is cancelled.
                    curTime++;
                    tvAudio.setText(ParamsUtil.millsecondsToStr(curTime * 1000));
                    tvAudio.setBackground(getResources().getDrawable(R.drawable.audio_icon_play));
                    // Playback stops once the elapsed seconds times 1000 reach times.
                    if (curTime * 1000 >= times) {
                        curTime = 0;
                        tvAudio.setBackground(getResources().getDrawable(R.drawable.audio_play));
                        mTimer.cancel();
                        mTimer = null;
                    }
                    break;
            }
        }
    };

    /**
     * initData and initListener run first, so displayMetrics and fDensity exist, and the slider
     * listener is attached, before any earlier mark is placed.
     */
    @SuppressWarnings("unchecked")
    private void initViewData() {
        initData();
        initListener();
        if (commentMap.containsKey("eventNo") && commentMap.get("eventNo") != null) {
            tvCode.setText("活动号:" + commentMap.get("eventNo").toString());
        }

        if (commentMap.containsKey("worksRemark") && commentMap.get("worksRemark") != null) {
            tvDetail.setText(commentMap.get("worksRemark").toString());
        }

        if (commentMap.containsKey("comment") && commentMap.get("comment") != null) {
            // A nested "comment" map means this reviewer has already commented; its avatar, name,
            // text and mark or verdict are shown, and lytComment is made visible.
            Map<String, Object> cmap = (Map<String, Object>) commentMap.get("comment");
            if (cmap.containsKey("avatarUid")
                    && cmap.get("avatarUid") != null) {
                y.image().displayImage(FileRequest.parserThumbImageUrl(cmap.get("avatarUid").toString()), civHeadPhoto);

            }
            if (cmap.containsKey("commenterName") && cmap.get("commenterName") != null) {
                tvName.setText(cmap.get("commenterName").toString());

            }

            if (cmap.containsKey("comment") && cmap.get("comment") != null) {
                tvComment.setText(cmap.get("comment").toString());
            }
            if (commentMap.containsKey("ruleType") && commentMap.get("ruleType") != null) {
                if ("H".equals(commentMap.get("ruleType").toString())) {
                    if (cmap.containsKey("mark") && cmap.get("mark") != null) {
                        // The mark is parsed as a double and truncated; "87.6" becomes 87 on the
                        // slider and in both labels.
                        double mark = Double.valueOf(cmap.get("mark").toString());
                        seekBar.setProgress((int) mark);
                        RelativeLayout.LayoutParams lp =
                                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Setting markNum here lets an earlier score pass invalidate without the
                        // slider being moved again.
                        markNum = seekBar.getProgress();
                        lp.leftMargin = (int) (seekBar.getProgress() * fDensity);
                        lp.topMargin = (int) (displayMetrics.heightPixels * 0.033 + 5);
                        tvNumDialog.setLayoutParams(lp);
                        tvNumDialog.setText(String.valueOf((int) mark) + "分");

                        tvScore.setText(String.valueOf((int) mark) + "分");
                    }
                } else if ("P".equals(commentMap.get("ruleType").toString())) {
                    if (cmap.containsKey("passFlag") && cmap.get("passFlag") != null) {
                        if ("Y".equals(cmap.get("passFlag").toString())) {
                            tvScore.setText("晋级");
                        } else if ("N".equals(cmap.get("passFlag").toString())) {
                            tvScore.setText("淘汰");
                        }
                        // Keeping the earlier verdict means a resubmission sends it unless the
                        // user taps the other button.
                        passFlag = cmap.get("passFlag").toString();
                        showPassFlag(passFlag);
                    }
                }
            }

            lytComment.setVisibility(View.VISIBLE);
        } else {
            lytComment.setVisibility(View.GONE);
        }

        if (commentMap.containsKey("works") && commentMap.get("works") != null) {
            String worksUid;
            Map<String, Object> worksMap;

            List<Map<String, Object>> worksList = (List<Map<String, Object>>) commentMap.get("works");
            // The error drawable is set first, so the image view shows it when no picture branch
            // loads one.
            ivImage.setImageResource(R.drawable.pic_load_error);
            // A single work is either an audio clip, which shows the audio label, or a picture,
            // which shows ivImage. Any other worksType leaves both as they are.
            if (worksList != null && worksList.size() == 1) {
                Map<String, Object> map = worksList.get(0);
                if (map != null && map.containsKey("worksUid")) {
                    worksUid = String.valueOf(map.get("worksUid"));
                    double sizeX = 0;
                    if (map.containsKey("sizeX")) {
                        // sizeX is read as a String and parsed as seconds; a missing sizeX leaves
                        // 0.
                        sizeX = Double.valueOf((String) map.get("sizeX"));
                    }
                    
                    if (map.containsKey("worksType") && "A".equals(map.get("worksType").toString())) {

                        tvAudio.setVisibility(View.VISIBLE);

                        // 初始化mPlayer
                        mPlayer.reset();
                        try {
                            // 设置要播放的文件
                            mPlayer.setDataSource("http://audio.example/"
                                    + map.get("worksUid").toString());
                            // The stream is prepared in the background. A failure leaves the player
                            // unprepared, so taps do nothing, and the audio label still shows.
                            mPlayer.setOnPreparedListener(mp -> isPrepared = true);
                            mPlayer.prepareAsync();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        gvImage.setVisibility(View.GONE);
                        // Example: sizeX 30 gives 30000 ms, and the label shows that length before
                        // playback.
                        times = (int) (sizeX * 1000);

                        // A length of 0, from a missing sizeX, shows the placeholder dashes
                        // instead of a duration.
                        if (times > 0) {
                            tvAudio.setText(ParamsUtil.millsecondsToStr(times));
                        } else {
                            tvAudio.setText("----:----:----");
                        }

                    } else if (map.containsKey("worksType")
                            && "P".equals(map.get("worksType").toString())) {
                        // The full URL is opened by a tap; the thumbnail URL is kept in urlMap.
                        uri = FileRequest.parserImageUrl(worksUid);
                        String cUri = FileRequest.parserThumbImageUrl(worksUid);
                        urlMap.put(0, cUri);
                        ivImage.setTag(IMAGE_TAG);
                        ivImage.setVisibility(View.VISIBLE);
                        gvImage.setVisibility(View.GONE);
                        y.image().displayImage(uri, ivImage, options);
                        ivImage.setOnClickListener(this);
                    }
                }
            } else if (worksList != null && worksList.size() > 1) {
                // With several works, every audio item resets and reloads the same player, so the
                // last audio in the list is the one played. Picture items are gathered as
                // resourceUid maps for the grid adapter.
                ArrayList<Map<String, Object>> resourceList = new ArrayList<Map<String, Object>>();
                for (int i = 0; i < worksList.size(); i++) {
                    Map<String, Object> map = worksList.get(i);
                    if (map != null && map.containsKey("worksUid")) {
                        double sizeX = 0;
                        if (map.containsKey("sizeX")) {
                            sizeX = Double.valueOf((String) map.get("sizeX"));
                        }
                        if (map.containsKey("worksType") && "A".equals(map.get("worksType").toString())) {
                            tvAudio.setVisibility(View.VISIBLE);

                            // 初始化mPlayer
                            mPlayer.reset();
                            try {
                                // 设置要播放的文件
                                mPlayer.setDataSource("http://audio.example/"
                                        + map.get("worksUid").toString());
                                mPlayer.setOnPreparedListener(mp -> isPrepared = true);
                                mPlayer.prepareAsync();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            times = (int) (sizeX * 1000);

                            if (times > 0) {
                                tvAudio.setText(ParamsUtil.millsecondsToStr(times));
                            } else {
                                tvAudio.setText("----:----:----");
                            }

                        } else if (map.containsKey("worksType")
                                && "P".equals(map.get("worksType").toString())) {
                            worksMap = new HashMap<String, Object>();
                            worksMap.put("resourceUid", map.get("worksUid"));
                            resourceList.add(worksMap);
                        }
                    }
                }

                // Exactly one picture among several works is shown full in ivImage. Zero pictures,
                // or two and more, go to the grid; with none, the grid is shown empty.
                if (resourceList.size() == 1) {
                    uri = FileRequest.parserImageUrl(resourceList.get(0).get("resourceUid"));
                    String cUri = FileRequest.parserThumbImageUrl(resourceList.get(0).get("resourceUid"));
                    urlMap.put(0, cUri);
                    ivImage.setTag(IMAGE_TAG);
                    ivImage.setVisibility(View.VISIBLE);
                    gvImage.setVisibility(View.GONE);
                    y.image().displayImage(uri, ivImage, options);
                    ivImage.setOnClickListener(this);
                } else {
                    HomeTabImgGridItemAdapter gridItemAdapter =
                            new HomeTabImgGridItemAdapter(this, resourceList);

                    gvImage.setAdapter(gridItemAdapter);
                    ivImage.setVisibility(View.GONE);
                    gvImage.setVisibility(View.VISIBLE);
                }
            }
        }

        // Sizes the scroll view to the space left between the title bar and the bottom bar, using
        // the heights from the last layout pass.
        int titleHeight = titleLayout.getHeight();
        int botomHeight = lytBottom.getHeight();
        ViewGroup.LayoutParams para = srollView.getLayoutParams();
        para.height = rltMain.getHeight() - titleHeight - botomHeight;
    }

    /**
     * 预评论
     */
    private void preComment() {
        // The request carries eventNo and signerId from the intent.
        EventRequest event = EventRequest.preComment();
        event.setEventNo(eventNo);
        event.setSignerId(signerId);

        HttpUtil.post(event, new DataCallback<Map<String, Object>>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Map<String, Object> result) {
                // A response without "data" leaves commentMap as it was, but the message is still
                // sent. initViewData then runs with no ruleType, so neither panel is switched.
                if (result.containsKey("data") && result.get("data") != null) {
                    commentMap = (Map<String, Object>) result.get("data");
                }

                handler.obtainMessage(GET_PRECOMMENT_SUCCESS).sendToTarget();
            }

            // On failure no message is sent, so initViewData and initListener never run; the
            // error is shown and the back arrow still closes the screen.
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(throwable.getMessage());
                titleLayout.getLeftImage().setOnClickListener(EventMarkActivity.this);
            }
        });
    }

    /**
     * 提交评论
     */
    private void commentWorks() {
        // The score is read from the slider's current progress, not from markNum; the comment text
        // is trimmed first.
        EventRequest event = EventRequest.commentWorks();
        event.setEventNo(eventNo);
        event.setSignerId(signerId);

        if (commentMap.containsKey("ruleType") && commentMap.get("ruleType") != null) {
            if ("H".equals(commentMap.get("ruleType").toString())) {
                event.setMark(seekBar.getProgress());
            } else if ("P".equals(commentMap.get("ruleType").toString())) {
                event.setPassFlag(passFlag);
            }
        }
        event.setComment(etComment.getText().toString().trim());

        HttpUtil.post(event, new DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // Finishing is left to the handler, so it happens on the main thread.
                handler.obtainMessage(COMMENT_WORKS_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // The screen stays open with its input kept, so the user can submit again.
                ToastUtil.showMessageForCenterShort("点评失败");
            }
        });
    }

    /**
     * 验证填写信息是否正确
     */
    private boolean invalidate() {
        // Rules: for "H" the slider must have been set (markNum starts at -1), and for "P" a
        // verdict must be chosen. In every case the trimmed comment must not be empty. Without a
        // ruleType, only the comment is checked.
        if (commentMap.containsKey("ruleType") && commentMap.get("ruleType") != null) {
            if ("H".equals(commentMap.get("ruleType").toString())) {
                if (markNum < 0) {
                    ToastUtil.showMessageForCenterShort("您还未评分，请在评分区对其评分");
                    return false;
                }
            } else if ("P".equals(commentMap.get("ruleType").toString())) {
                if (TextUtils.isEmpty(passFlag)) {
                    ToastUtil.showMessageForCenterShort("您还未评审，请在评审区对其评审");
                    return false;
                }
            }
        }

        String comment = etComment.getText().toString().trim();
        if (comment == null || comment.length() == 0) {
            ToastUtil.showMessageForCenterShort("评语不能为空，请输入您的评语");
            return false;
        }

        return true;
    }

    /**
     * Fires for user drags and also for setProgress calls made after the listener is attached. It
     * moves the floating label to progress times fDensity; at 9.12 px per point, a score of 80
     * sits at 729 px.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        markNum = progress;

        RelativeLayout.LayoutParams lp =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

        //拖动时，滑块的的位移是点的位置的距离
        lp.leftMargin = (int) (progress * fDensity);
        lp.topMargin = (int) (displayMetrics.heightPixels * 0.033 + 5);
        tvNumDialog.setLayoutParams(lp);
        tvNumDialog.setText(String.valueOf(markNum) + "分");

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Sorts taps by view id. my_title_image is the title bar's left image, registered both in
     * initListener and in preComment's error path.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mark_tv_audio:
                // Taps before preparation finishes are ignored, so start is never called on a
                // player that is not ready.
                if (!isPrepared) {
                    break;
                }
                isPaly = mPlayer.isPlaying();
                if (!isPaly) {
                    Log.d("come");
                    // Start and the counter move together; pause stops the counter but keeps
                    // curTime, so the shown time resumes from where it stopped.
                    mPlayer.start();
                    startTimer();
                } else {
                    Log.d("-------pause");
                    mPlayer.pause();
                    stopTimer();
                }
                break;
            case R.id.mark_iv_image:
                if (uri != null && uri.length() > 0) {
                    Intent intent = new Intent(this, ImageViewActivity.class);
                    intent.putExtra("uri", uri);
                    startActivity(intent);
                }
                break;
            case R.id.mark_civ_not_pass:
                // The choice only updates local state and the buttons; it is sent later by
                // commentWorks.
                passFlag = "N";
                showPassFlag(passFlag);
                break;
            case R.id.mark_civ_pass:
                passFlag = "Y";
                showPassFlag(passFlag);
                break;
            case R.id.mark_btn_commit:
                // Nothing is sent unless every rule in invalidate holds; a failed check shows its
                // own message.
                if (invalidate()) {
                    commentWorks();
                }
                break;
            case R.id.my_title_image:
                finish();
                break;
        }
    }

    /**
     * The first tick comes one second after start, then one each second. The TimerTask runs off
     * the main thread, so it only posts a message to the handler.
     */
    private void startTimer() {
        if (mTimer == null) {

            mTimer = new Timer();

            mTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    handler.sendEmptyMessage(VIDEO_TIMER_SEND_WAIT);
                }
            }, 1000, 1000);
        }
    }

    /**
     * Cancels the counter, shows the pause icon and clears mTimer, so the next play makes a fresh
     * timer. Does nothing when no timer runs.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            tvAudio.setBackground(getResources().getDrawable(R.drawable.audio_icon_pause));
            mTimer = null;
        }
    }

    /**
     * Highlights the chosen button and dims the other; a flag other than "Y" or "N" leaves the
     * views unchanged.
     */
    private void showPassFlag(String flag) {
        if ("Y".equals(flag)) {
            tvResult.setText("评审结果：晋级");
            civNotpass.setBackground(getResources().getDrawable(R.drawable.icon_drop));
            civPass.setBackground(getResources().getDrawable(R.drawable.icon_up_s));

        } else if ("N".equals(flag)) {
            tvResult.setText("评审结果：淘汰");
            civNotpass.setBackground(getResources().getDrawable(R.drawable.icon_drop_s));
            civPass.setBackground(getResources().getDrawable(R.drawable.icon_up));

        }
    }

    /**
     * Stops the counter and releases the player when the screen goes.
     */
    @Override
    protected void onDestroy() {
        stopTimer();
        // Pending messages are dropped after the timer stops, so no queued tick or network result
        // touches views after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        mPlayer.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen directly, without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
