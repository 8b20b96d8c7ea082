/*
 * Drives the judge's screens under Robolectric: the list of activities, an activity's records
 * split into two pages, and the entry screen where a score or a pass/fail result and a comment are
 * submitted. Most tests log in first, then build each activity with Robolectric.buildActivity and
 * wait with waitUntil or waitForToast until backend answers are shown. Screens are chained by
 * reading the Intent the previous screen started and building the next activity from it. The
 * events data is kept before every test and its restore Runnable is run after, and the media
 * player is given the two audio clips the entries use.
 */
package com.dev.yqxt;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;
import com.dev.libs.override.ErrorHintView;
import com.dev.yqxt.activity.EventMarkActivity;
import com.dev.yqxt.activity.ImageViewActivity;
import com.dev.yqxt.model.beans.ActBean;
import com.dev.yqxt.ui.activity.MyActActivity;
import com.dev.yqxt.ui.activity.MyActRecordsActivity;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import static com.dev.yqxt.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The activities I judge, their records, judging an entry. */
public class EventTest extends AppTest {
    private Runnable restore;

    @Before
    public void keepEvents() {
        restore = BackendData.keep(backend, "events");
        // Each clip URL is registered with ShadowMediaPlayer as a 1500 ms clip with no preparation
        // delay; audio_e2_4 is left out here and given an IOException in its own test.
        for (String clip : new String[] {"audio_e2_1", "audio_e2_2"}) { // the player knows the clips
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://audio.example/" + clip), new ShadowMediaPlayer.MediaInfo(1500, 0));
        }
    }

    @After
    public void putEventsBack() {
        restore.run();
    }

    private static MyActActivity acts() {
        MyActActivity acts = Robolectric.buildActivity(MyActActivity.class).setup().get();
        // Returns only once all three activity rows have loaded, so callers always get a filled
        // list.
        waitUntil(() -> count((ListView) view(acts, R.id.my_act_list)) == 3);
        return acts;
    }

    /** Taps activity pos in my activities: its records open. */
    private static MyActRecordsActivity records(MyActActivity acts, int pos) {
        tap((ListView) view(acts, R.id.my_act_list), pos);
        // The records screen is built from the very Intent the tap started, so its extras come
        // from the tapped row, such as the ActBean under "data" that the list test reads.
        return Robolectric.buildActivity(MyActRecordsActivity.class, started(acts, MyActRecordsActivity.class)).setup().get();
    }

    /**
     * Looks up id inside the fragment at position i of the records ViewPager; page 0 holds entries
     * still to judge and page 1 judged ones, as the records test shows.
     */
    private static View page(MyActRecordsActivity r, int i, int id) {
        return Screens.page((ViewPager) view(r, R.id.tab_pager_view_pager), i).getView().findViewById(id);
    }

    private static ListView page(MyActRecordsActivity r, int i) {
        return (ListView) page(r, i, R.id.act_records_list);
    }

    /**
     * These two extras are what the records list opens the entry with; the records test reads
     * signerId back from the started Intent.
     */
    private static Intent markIntent(String eventNo, String signerId) {
        return new Intent(RuntimeEnvironment.getApplication(), EventMarkActivity.class)
                .putExtra("eventNo", eventNo).putExtra("signerId", signerId);
    }

    private static EventMarkActivity mark(String eventNo, String signerId) {
        return marked(Robolectric.buildActivity(EventMarkActivity.class, markIntent(eventNo, signerId)).setup().get(), eventNo);
    }

    /**
     * The code label reading "活动号:" plus the event number is used as the sign that the entry has
     * loaded.
     */
    private static EventMarkActivity marked(EventMarkActivity m, String eventNo) {
        waitUntil(() -> text(view(m, R.id.mark_tv_code)).equals("活动号:" + eventNo + "|"));
        return m;
    }

    @Test
    public void myActivitiesListPageToTheEndAndOpenRecords() {
        login();
        MyActActivity acts = acts();
        assertEquals("我的活动", title(acts));
        ListView list = view(acts, R.id.my_act_list);
        assertEquals("2016春季少儿绘画大赛|状态：评审中|已评：1|待评：3|", row(list, 0));
        // Only three activities exist, so scrolling to the end brings the no-more-data toast
        // instead of another page.
        scrollToEnd(list);
        waitForToast(noMoreData());
        tap(list, 1);
        // Row 1 is the second activity; its started Intent carries it as a serialized ActBean
        // whose event number is checked.
        ActBean data = (ActBean) started(acts, MyActRecordsActivity.class).getSerializableExtra("data");
        assertEquals("E2016002", data.getEventNo());
    }

    @Test
    public void recordsPagesOpenTheEntryForJudgingAndReloadOnReturn() {
        login();
        MyActRecordsActivity r = records(acts(), 0);
        assertEquals("活动记录", title(r));
        // Both pages must have loaded, three waiting and one judged, before any title is compared.
        waitUntil(() -> count(page(r, 0)) == 3 && count(page(r, 1)) == 1);
        assertEquals("春天的花园|我的小猫|校园一角|", titles(page(r, 0)));
        assertEquals("海边日落|", titles(page(r, 1)));
        scrollToEnd(page(r, 0));
        waitForToast(noMoreData());
        view(r, R.id.tab_pager_tv_second).performClick();
        assertEquals(1, ((ViewPager) view(r, R.id.tab_pager_view_pager)).getCurrentItem());
        assertTrue(view(r, R.id.tab_pager_tv_second).isSelected());

        ListView waiting = page(r, 0);
        // Row 0 is built afresh through the adapter and its title view clicked; the screen must
        // then start EventMarkActivity for a result with request code 0 and the entry's signerId.
        waiting.getAdapter().getView(0, null, waiting).findViewById(R.id.act_item_title).performClick();
        ShadowActivity.IntentForResult open = shadowOf(r).getNextStartedActivityForResult();
        assertEquals(0, open.requestCode);
        assertEquals("2000000001", open.intent.getStringExtra("signerId"));
        EventMarkActivity m = Robolectric.buildActivity(EventMarkActivity.class, open.intent).setup().get();
        waitUntil(() -> text(view(m, R.id.mark_tv_code)).equals("活动号:E2016001|"));
        ((SeekBar) view(m, R.id.mark_sbar_mark)).setProgress(86);
        ((EditText) view(m, R.id.mark_et_comment)).setText("色彩明快");
        view(m, R.id.mark_btn_commit).performClick();
        waitUntil(m::isFinishing);
        // The finished mark screen's result code and Intent are handed to the records screen by
        // hand, since the two activities were built separately and Robolectric does not pass the
        // result on.
        shadowOf(r).receiveResult(open.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        // After the reload 春天的花园 has moved from page 0 (3 rows to 2) to page 1 (1 row to 2).
        waitUntil(() -> count(page(r, 0)) == 2 && count(page(r, 1)) == 2);
        assertEquals("我的小猫|校园一角|", titles(page(r, 0)));
        assertTrue(titles(page(r, 1)).contains("春天的花园"));
        // Reopening the same entry shows the score 86 that was set on the seek bar.
        assertEquals("86分|", text(view(mark("E2016001", "2000000001"), R.id.mark_tv_mark_num)));
    }

    @Test
    public void judgingShowsTheEntryAndItsWorksAndSavesPassOrFail() {
        login();
        // In the scored event E2016001 this entry has three images in the grid and the score area
        // visible.
        EventMarkActivity grid = mark("E2016001", "2000000006");
        assertEquals("速写三张。|", text(view(grid, R.id.mark_tv_detail)));
        assertEquals(3, count((GridView) view(grid, R.id.mark_gv_image)));
        assertEquals(View.VISIBLE, view(grid, R.id.mark_rlt_mark).getVisibility());

        // E2016002 is judged by pass or fail: the pass area shows, the score area is gone, and the
        // audio label reads 00:01 for the 1500 ms clip.
        EventMarkActivity m = mark("E2016002", "2000000005");
        assertEquals(View.VISIBLE, view(m, R.id.mark_lyt_pass).getVisibility());
        assertEquals(View.GONE, view(m, R.id.mark_rlt_mark).getVisibility());
        assertEquals("00:01|", text(view(m, R.id.mark_tv_audio)));
        view(m, R.id.mark_iv_image).performClick(); // the one photo, full size
        assertTrue(started(m, ImageViewActivity.class).getStringExtra("uri").contains("works_e2_3"));
        view(m, R.id.mark_civ_pass).performClick();
        assertEquals("评审结果：晋级|", text(view(m, R.id.mark_tv_result)));
        ((EditText) view(m, R.id.mark_et_comment)).setText(" 嗓音干净 ");
        // The comment was typed with spaces around it; the reopened entry below shows it trimmed.
        view(m, R.id.mark_btn_commit).performClick();
        waitForToast("点评成功");
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(m).getResultCode());

        // A fresh screen for the same entry shows the saved result, comment and signer name in the
        // comment view.
        EventMarkActivity again = mark("E2016002", "2000000005");
        assertEquals(View.VISIBLE, view(again, R.id.mark_lyt_comment).getVisibility());
        assertEquals("晋级|", text(view(again, R.id.mark_tv_mark_num)));
        assertEquals("嗓音干净|", text(view(again, R.id.mark_tv_comment)));
        assertEquals("王晓明|", text(view(again, R.id.mark_tv_name)));
    }

    @Test
    public void judgingNeedsAScoreOrAResultAndAComment() {
        EventMarkActivity out = Robolectric.buildActivity(EventMarkActivity.class, markIntent("E2016001", "2000000002")).setup().get();
        waitForToast("请先登录"); // logged out: the entry is refused, and the back arrow still works
        view(out, R.id.my_title_image).performClick();
        assertTrue(out.isFinishing());
        login();
        // In the scored event a comment alone is refused for lack of a score; then a score of 60
        // with a comment of only spaces is refused as an empty comment.
        EventMarkActivity h = mark("E2016001", "2000000002");
        ((EditText) view(h, R.id.mark_et_comment)).setText("很好");
        view(h, R.id.mark_btn_commit).performClick();
        waitForToast("您还未评分，请在评分区对其评分");
        ((SeekBar) view(h, R.id.mark_sbar_mark)).setProgress(60);
        ((EditText) view(h, R.id.mark_et_comment)).setText("   ");
        view(h, R.id.mark_btn_commit).performClick();
        waitForToast("评语不能为空，请输入您的评语");

        // In the pass/fail event the missing choice is reported instead of a missing score, and
        // choosing not pass updates the result label.
        EventMarkActivity p = mark("E2016002", "2000000002");
        ((EditText) view(p, R.id.mark_et_comment)).setText("不错");
        view(p, R.id.mark_btn_commit).performClick();
        waitForToast("您还未评审，请在评审区对其评审");
        view(p, R.id.mark_civ_not_pass).performClick();
        assertEquals("评审结果：淘汰|", text(view(p, R.id.mark_tv_result)));
        // Refused commits leave the screen open.
        assertFalse(h.isFinishing());
    }

    /**
     * Sets sizeX of every audio work (worksType "A") of one signer in E2016002 while holding the
     * backend state's monitor; the audio tests give it as a string of seconds, such as "1.5" or
     * "0".
     */
    @SuppressWarnings("unchecked")
    private void setAudioLength(String signerId, String seconds) {
        synchronized (BackendData.state(backend)) {
            for (Map<String, Object> e : (List<Map<String, Object>>) BackendData.row(backend, "events", "eventNo", "E2016002").get("entries")) {
                if (!signerId.equals(e.get("signerId"))) continue;
                for (Map<String, Object> w : (List<Map<String, Object>>) e.get("works")) if ("A".equals(w.get("worksType"))) w.put("sizeX", seconds);
            }
        }
    }

    /** Plays the entry's audio: the counter stops (play icon back) at the clip's end. */
    private static void playsToTheEnd(EventMarkActivity m, String startLabel, String endLabel) {
        TextView audio = view(m, R.id.mark_tv_audio);
        assertEquals(startLabel, audio.getText().toString());
        audio.performClick();
        waitUntil(() -> audio.getText().toString().equals(endLabel));
        // The background's resource id shows the play icon is back, so playback stopped and not
        // only the counter.
        assertEquals(R.drawable.audio_play, shadowOf(audio.getBackground()).getCreatedFromResId());
    }

    @Test
    public void audioCounterStopsAtTheEndOfAFractionalOrMissingLength() {
        login();
        setAudioLength("2000000002", "1.5");
        setAudioLength("2000000005", "0");
        // With length 1.5 the label starts at 00:01 and counts to 00:02 before stopping; with 0
        // the placeholder stands until the 1500 ms clip ends at 00:01.
        playsToTheEnd(mark("E2016002", "2000000002"), "00:01", "00:02");
        playsToTheEnd(mark("E2016002", "2000000005"), "----:----:----", "00:01");
    }

    @Test
    public void audioThatFailsToPrepareDoesNotPlayAndLeavingReleasesThePlayer() throws Exception {
        login();
        // This source fails to load with an IOException and is not among the clips registered in
        // keepEvents.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://audio.example/audio_e2_4"), new IOException("unreachable"));
        TextView broken = view(mark("E2016002", "2000000004"), R.id.mark_tv_audio);
        broken.performClick();
        Thread.sleep(1200); // a started counter would have ticked
        settle();
        // Still the starting 00:01, so the counter never started.
        assertEquals("00:01", broken.getText().toString());

        ActivityController<EventMarkActivity> c = Robolectric.buildActivity(EventMarkActivity.class, markIntent("E2016002", "2000000002")).setup();
        marked(c.get(), "E2016002");
        // The private mPlayer is read before playing so its state can be checked after the
        // activity is destroyed.
        MediaPlayer player = ReflectionHelpers.getField(c.get(), "mPlayer");
        view(c.get(), R.id.mark_tv_audio).performClick();
        assertTrue(player.isPlaying());
        // Running the lifecycle through destroy must leave the player in the END state and the
        // mTimer field null.
        c.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(ReflectionHelpers.getField(c.get(), "mTimer"));
    }

    @Test
    public void myActivitiesShowADataErrorWhenLoggedOutAndLoadOnRetry() {
        MyActActivity acts = Robolectric.buildActivity(MyActActivity.class).setup().get();
        ErrorHintView hint = view(acts, R.id.my_act_hint);
        ListView list = view(acts, R.id.my_act_list);
        // Logged out, the list fails with a data-error hint and the refresh layout is hidden.
        waitUntil(() -> hint(hint).equals("数据加载失败"));
        assertEquals(View.GONE, view(acts, R.id.my_act_srlyt).getVisibility());
        login();
        // After login, a retry loads the three rows, clears the hint and shows the refresh layout
        // again.
        retry(hint);
        waitUntil(() -> count(list) == 3 && hint(hint).isEmpty());
        assertEquals(View.VISIBLE, view(acts, R.id.my_act_srlyt).getVisibility());

        MyActRecordsActivity r = records(acts, 2); // 书法进校园作品展: nothing left to judge
        // The judged page still has one entry while the waiting page shows the empty-data hint.
        waitUntil(() -> count(page(r, 1)) == 1 && hint((ErrorHintView) page(r, 0, R.id.act_records_hint)).equals("暂无数据"));
    }
}
