/*
 * Tests drive ViewWebActivity, ImageViewActivity, MediaPlayActivity and several title-bar screens
 * under Robolectric against the replacement backend that AppTest starts. The post-page helpers
 * build the backend's page URL, start ViewWebActivity and wait until its WebView has loaded that
 * URL. They then stand in for the page finishing: progress 100 is fired, and the bridge's popupMsg
 * is called on its own thread with the body fetched straight from the backend. Tests that need the
 * session cookie or the teacher's details call login() first, and the rest run logged out. The
 * bridge object is taken from the shadow WebView under "AndroidScript", and its methods are called
 * as page script would call them.
 */
package com.dev.yqxt.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;
import com.dev.libs.override.ErrorHintView;
import com.dev.libs.override.TopTitleView;
import com.dev.yqxt.*;
import com.dev.yqxt.play.MediaPlayActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import static com.dev.yqxt.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The post page and its AndroidScript bridge, the image viewer, the video player and the plain screens. */
public class WebMediaTest extends AppTest {

    /**
     * The backend's post page for noteId, asked for as the ready teacher; for example "V0001"
     * gives .../note/detail?noteId=V0001&noteType=V&userId=1000000001.
     */
    private String page(String noteId) {
        return backend.url() + "/note/detail?noteId=" + noteId + "&noteType=V&userId=" + USER_ID;
    }

    /**
     * Starts the post screen with the extras its callers give it, then waits until the WebView has
     * loaded exactly url, because that load can happen after setup returns. The noteId extra is
     * always "V0001", which one test reads back from the result intent.
     */
    private static ViewWebActivity web(String url) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ViewWebActivity.class)
                .putExtra("title", "详情").putExtra("loadUrl", url).putExtra("noteId", "V0001").putExtra("position", 0);
        ViewWebActivity w = Robolectric.buildActivity(ViewWebActivity.class, i).setup().get();
        WebView wv = view(w, R.id.view_web_content);
        waitUntil(() -> url.equals(shadowOf(wv).getLastLoadedUrl()));
        return w;
    }

    /** The page finishes loading: the activity asks it for its body, which the bridge gets on its own thread. */
    private static void finishLoading(ViewWebActivity w, String body) throws InterruptedException {
        WebView wv = view(w, R.id.view_web_content);
        // Progress 100 is what makes the activity ask the page for its body, and the wait below
        // detects that request by the javascript: URL it loads.
        shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
        waitUntil(() -> shadowOf(wv).getLastLoadedUrl().startsWith("javascript:window.AndroidScript.popupMsg("));
        // popupMsg runs on a separate thread, as a JavaScript interface call does. join makes sure
        // it has returned before the main looper is idled to run whatever it posted.
        Thread bridgeThread = new Thread(() -> bridge(w).popupMsg(body));
        bridgeThread.start();
        bridgeThread.join();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static ViewWebActivity.JavaScriptUtil bridge(ViewWebActivity w) {
        // The object the activity registered under "AndroidScript", cast to JavaScriptUtil so the
        // tests can call its methods directly.
        return (ViewWebActivity.JavaScriptUtil) shadowOf((WebView) view(w, R.id.view_web_content)).getJavascriptInterface("AndroidScript");
    }

    private static String fetch(String url) throws Exception {
        // Reads the page over HTTP from the backend, so the bridge receives the body the server
        // really answers, decoded as UTF-8.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    @Test
    public void postPageLoadsWithTheSessionAndGoesBackWithItsExtras() throws Exception {
        login();
        String url = page("V0001");
        ViewWebActivity w = web(url);
        // The cookie for the page URL must carry the logged-in client's session id, which is why
        // login() runs before web().
        assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=" + CacheBean.getClient().getSessionId()));
        // Remembered so the assert after loading can show that an HTML body opened no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        finishLoading(w, fetch(url)); // an HTML page: no popup
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals("", hint((ErrorHintView) view(w, R.id.view_web_hint)));
        assertEquals(View.VISIBLE, view(w, R.id.view_web_content).getVisibility());
        WebView wv = view(w, R.id.view_web_content);
        // true means the activity handled the link itself; for an outside host it starts an
        // activity with the link as its data.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://example.com/x"));
        assertEquals("http://example.com/x", shadowOf(w).getNextStartedActivity().getDataString()); // an outside link: the browser
        // A link to the backend's own page is loaded in the same WebView instead of starting an
        // activity.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, page("V0002"));
        waitUntil(() -> page("V0002").equals(shadowOf(wv).getLastLoadedUrl())); // the server's own page: here
        ((TopTitleView) view(w, R.id.view_web_title)).getImgLeft().performClick();
        // The left title image finishes the screen with RESULT_OK and hands back the noteId extra
        // it was started with.
        assertTrue(w.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        assertEquals("V0001", shadowOf(w).getResultIntent().getStringExtra("noteId"));
    }

    @Test
    public void aJsonErrorBodyShowsTheErrorPopup() throws Exception {
        // The fetched body for "NOPE" is a JSON error. popupMsg then shows the popup with the
        // server's message, hides the WebView and shows the error hint.
        String url = page("NOPE");
        ViewWebActivity w = web(url);
        finishLoading(w, fetch(url));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("帖子不存在", ((TextView) d.findViewById(R.id.public_pop_msg)).getText().toString());
        assertEquals(View.GONE, view(w, R.id.view_web_content).getVisibility());
        assertFalse(hint((ErrorHintView) view(w, R.id.view_web_hint)).isEmpty());
        // Tapping the popup's OK button dismisses it.
        d.findViewById(R.id.public_pop_ok).performClick();
        assertFalse(d.isShowing());
    }

    @Test
    public void bridgeShowsMessagesAndOpensScreensThenReloadsOnReturn() {
        String url = page("V0001");
        ViewWebActivity w = web(url);
        ViewWebActivity.JavaScriptUtil js = bridge(w);
        js.showMsg("已收藏");
        waitForToast("已收藏");
        js.openBrowser("http://example.com/a");
        Intent browser = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/a", browser.getDataString());

        // A single image key starts ImageViewActivity for a result, with the key inside its "uri"
        // extra.
        js.viewImg("works_e1_1");
        ShadowActivity.IntentForResult one = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(112, one.requestCode);
        assertTrue(one.intent.getStringExtra("uri").contains("works_e1_1"));
        // The "uris" list holds 2 entries for this comma-joined string, and the index string "1"
        // arrives as the int extra 1.
        js.viewImg("works_e1_2,,works_e1_3", "1");
        Intent many = started(w, ImageViewActivity.class);
        assertEquals(2, ((ArrayList<?>) many.getSerializableExtra("uris")).size());
        assertEquals(1, many.getIntExtra("index", -1));
        js.toLoginPage();
        started(w, LoginActivity.class);
        js.viewUserInfo("1000000002");
        assertEquals("1000000002", started(w, MyDetailActivity.class).getStringExtra("userId"));
        js.playVideo("1001");
        Intent play = started(w, MediaPlayActivity.class);
        assertEquals("1001", play.getStringExtra("videoId"));

        WebView wv = view(w, R.id.view_web_content);
        // Loading about:blank first means the wait below can only pass if the activity reloads url
        // after the result comes back.
        wv.loadUrl("about:blank");
        shadowOf(w).receiveResult(play, Activity.RESULT_OK, null); // back from a screen the page opened
        waitUntil(() -> url.equals(shadowOf(wv).getLastLoadedUrl()));
        // Coming back from a screen the page opened also sets the web screen's own result to
        // RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
    }

    @Test
    public void imageViewerShowsOneImageOrManyFromTheIndexAndClosesOnTap() {
        Intent one = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class).putExtra("uri", "http://images.example/works_e1_1");
        ImageViewActivity a = Robolectric.buildActivity(ImageViewActivity.class, one).setup().get();
        ViewPager pager = view(a, R.id.image_view_pager);
        // A lone "uri" extra gives a pager with one page.
        assertEquals(1, pager.getAdapter().getCount());
        ArrayList<String> uris = new ArrayList<>();
        for (String k : new String[] {"works_e1_1", "works_e1_2", "works_e1_3"}) uris.add("http://images.example/" + k);
        // The index is passed as an Integer so it is read as an int extra; the pager opens at page
        // 2 of the 3.
        Intent many = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class).putExtra("uris", uris).putExtra("index", Integer.valueOf(2));
        ImageViewActivity b = Robolectric.buildActivity(ImageViewActivity.class, many).setup().get();
        ViewPager pagerB = view(b, R.id.image_view_pager);
        assertEquals(3, pagerB.getAdapter().getCount());
        assertEquals(2, pagerB.getCurrentItem());
        // Pages become the pager's children only after it lays them out, so the test waits before
        // tapping the first child, and that tap finishes the viewer.
        waitUntil(() -> pagerB.getChildCount() > 0);
        ((ViewGroup) pagerB).getChildAt(0).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void videoPlayerPlaysTheVideoAndGoesBack() throws IOException {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MediaPlayActivity.class).putExtra("videoId", "1001");
        MediaPlayActivity p = Robolectric.buildActivity(MediaPlayActivity.class, i).setup().get();
        assertEquals("视频播放", title(p));
        ShadowVideoView video = shadowOf((VideoView) view(p, R.id.media_play_video));
        // The player streams from the backend's /video/play endpoint for the videoId extra.
        assertTrue(video.getVideoURIString().endsWith("/video/play?videoId=1001"));
        // Opens the same URL directly to check that the backend serves it with status 200 and an
        // audio content type, and answers 404 for an unknown id.
        HttpURLConnection stream = (HttpURLConnection) new URL(video.getVideoURIString()).openConnection();
        assertEquals(200, stream.getResponseCode());
        assertTrue(stream.getContentType().startsWith("audio/"));
        HttpURLConnection unknown = (HttpURLConnection) new URL(video.getVideoURIString().replace("1001", "9999")).openConnection();
        assertEquals(404, unknown.getResponseCode());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        view(p, R.id.my_title_image).performClick();
        assertTrue(p.isFinishing());
    }

    @Test
    public void plainScreensShowTheirTitleAndGoBack() {
        login();
        // Each row holds the screen's class, the "title" extra to pass (null for none) and the
        // text expected in its title bar.
        Object[][] screens = {{SearchActivity.class, null, "搜索"}, {MyAttentionActivity.class, "myfocus", "我的关注"},
                {MyChatRecordActivity.class, null, "聊天记录"}, {MyCollectActivity.class, "我的收藏", "我的收藏"},
                {MyNotesActivity.class, "TA的帖子", "TA的帖子"}, {MyPublishActivity.class, null, "发帖"},
                {UploadVideoActivity.class, null, "上传视频"}, {MyDetailActivity.class, null, "个人资料"}};
        for (Object[] s : screens) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), (Class<?>) s[0]);
            if (s[1] != null) i.putExtra("title", (String) s[1]);
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) s[0], i).setup().get();
            assertEquals(s[2], title(a));
            view(a, R.id.my_title_image).performClick();
            assertTrue(((Class<?>) s[0]).getSimpleName(), a.isFinishing());
        }
        // With no userId extra MyDetailActivity shows the logged-in teacher. Screens.text adds "|"
        // after each text, which is why the expected values end with it.
        MyDetailActivity me = Robolectric.buildActivity(MyDetailActivity.class).setup().get();
        waitUntil(() -> text(view(me, R.id.my_detail_tv_name)).equals("姓名：王晓明|"));
        // With a userId extra the screen loads another user's details from the backend.
        Intent other = new Intent(RuntimeEnvironment.getApplication(), MyDetailActivity.class).putExtra("userId", "1000000002");
        MyDetailActivity li = Robolectric.buildActivity(MyDetailActivity.class, other).setup().get();
        waitUntil(() -> text(view(li, R.id.my_detail_tv_name)).equals("姓名：李华|"));
        assertEquals("头衔：讲师|", text(view(li, R.id.my_detail_tv_title)));
        assertEquals("地区：北京市 北京市|", text(view(li, R.id.my_detail_tv_area)));
    }
}
