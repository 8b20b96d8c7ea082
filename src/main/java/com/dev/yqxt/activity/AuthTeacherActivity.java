/*
 * Hosts a multi-step teacher authentication flow in one container view, swapping step fragments on
 * request. Fragments obtain the activity's handler through getHandler and post step constants to
 * it; each step is replaced into R.id.auth_flt_main and pushed on the back stack. The Back key
 * then walks back through those steps. A scratch directory under the cache is created on start and
 * deleted whenever the flow finishes, either through FINISH or Back on the first remaining entry.
 */
package com.dev.yqxt.activity;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.dev.yqxt.R;
import com.dev.yqxt.common.BaseActivity;
import com.dev.yqxt.fragment.AuthTeacherAptitudeFragment;
import com.dev.yqxt.fragment.AuthTeacherBaseFragment;
import com.dev.yqxt.fragment.AuthTeacherEduFragment;
import com.dev.yqxt.fragment.AuthTeacherExperFragment;
import com.dev.yqxt.fragment.AuthTeacherFragment;
import com.dev.yqxt.fragment.AuthTeacherLicenseFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.yutils.common.utils.IOUtil;

public class AuthTeacherActivity extends BaseActivity implements View.OnClickListener {

    private FragmentManager fmgr;

    /**
     * Filled once by initData in a fixed order, so the handler's get(0) to get(5) indices rely on
     * that order; reordering initData changes which fragment each message shows.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Message codes for the handler; each one except FINISH selects one fragment index.
     */
    public final static int LOAD_SUCCESS = 0;
    public final static int TO_BASE = 1;
    public final static int BASE_NEXT = 2;
    public final static int APTITUDE_NEXT = 3;
    public final static int EDUCATION_NEXT = 4;
    public final static int LICENSE_NEXT = 5;
    public final static int FINISH = 6;

    /**
     * skip comes from the launching intent and is rewritten to "auth" when neither "base" nor
     * "expre" is given; expreParam becomes "save" only in the "expre" case.
     */
    String skip, expreParam = "", dirPath;

    /**
     * True for every skip value except "base", null included, so only a flow started at the base
     * step reports false.
     */
    public boolean isInitBaseData() {
        return skip == null || !"base".equals(skip) ;
    }

    public String getSkip() {
        return skip;
    }

    public String getDirPath() {
        return dirPath;
    }

    public String getExpreParam() {
        return expreParam;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The manager is fetched again on each message rather than cached from onCreate.
            fmgr = getSupportFragmentManager();
            switch (msg.what) {
                case EDUCATION_NEXT:
                    fmgr.beginTransaction().replace(R.id.auth_flt_main, fragments.get(4))
                            .addToBackStack(null)
                            .commit();
                    break;
                case LICENSE_NEXT:
                    fmgr.beginTransaction().replace(R.id.auth_flt_main, fragments.get(5))
                            .addToBackStack(null)
                            .commit();
                    break;
                case APTITUDE_NEXT:
                    fmgr.beginTransaction().replace(R.id.auth_flt_main, fragments.get(3))
                            .addToBackStack(null)
                            .commit();
                    break;
                case BASE_NEXT:
                    fmgr.beginTransaction().replace(R.id.auth_flt_main, fragments.get(2))
                            .addToBackStack(null)
                            .commit();
                    break;
                case TO_BASE:
                    fmgr.beginTransaction().replace(R.id.auth_flt_main, fragments.get(1))
                            .addToBackStack(null)
                            .commit();
                    break;
                case LOAD_SUCCESS:
                    // The first screen uses add rather than replace because the container starts
                    // empty; it still goes on the back stack, so that entry is what onKeyDown
                    // later counts as the last one.
                    fmgr.beginTransaction().add(R.id.auth_flt_main, fragments.get(0))
                            .addToBackStack(null)
                            .commit();
                    break;
                case FINISH:
                    // The scratch directory is deleted before finish so files saved by the steps
                    // do not remain in the cache.
                    clearData();
                    finish();
                    break;
            }
        }
    };

    public Handler getHandler() {
        return handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_teacher);

        initView();
        initData();
        initListener();

        // These messages are queued and handled after onCreate returns, so fragments is already
        // filled by then. A recreated activity gets its steps back from the fragment manager.
        skip = getIntent().getStringExtra("skip");
        if( skip != null && "base".equals(skip) ){
            if (savedInstanceState == null) handler.obtainMessage(TO_BASE).sendToTarget();
        } else if( skip != null && "expre".equals(skip) ) {
            // The "expre" entry jumps straight to index 5, and this flag lets that fragment read,
            // through getExpreParam, that it was opened on its own.
            expreParam = "save";
            if (savedInstanceState == null) handler.obtainMessage(LICENSE_NEXT).sendToTarget();
        } else {
            skip = "auth";
            if (savedInstanceState == null) handler.obtainMessage(LOAD_SUCCESS).sendToTarget();
        }

    }

    @Override
    protected void initView() {
        try {
            File sdCardDir;
            // External cache is used when storage is mounted, otherwise the app's internal cache;
            // appBean comes from BaseActivity.
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){//判断sd卡是否存在
                sdCardDir = appBean.getExternalCacheDir();
            }else{
                sdCardDir = appBean.getCacheDir();
            }
            // For example, a cache at /x/cache gives /x/cache/auth_temp.
            dirPath = sdCardDir.getCanonicalPath() + "/auth_temp";
            File dirFile = new File(dirPath);
            // mkdir creates only the last level, so the cache directory itself must already exist;
            // if the IOException path is taken, dirPath stays null.
            if( !dirFile.exists() && !dirFile.isDirectory() ) {
                dirFile.mkdir();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        fragments.add(new AuthTeacherFragment());
        fragments.add(new AuthTeacherBaseFragment());
        fragments.add(new AuthTeacherAptitudeFragment());
        fragments.add(new AuthTeacherEduFragment());
        fragments.add(new AuthTeacherLicenseFragment());
        fragments.add(new AuthTeacherExperFragment());
    }

    @Override
    protected void initListener() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isT = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With one entry left, popping would leave the container empty, so the activity
                // finishes and clears the scratch files instead.
                if( getSupportFragmentManager().getBackStackEntryCount() == 1 ) {
                    clearData();
                    finish();
                } else {
                    // Otherwise one step is undone, restoring the fragment that the last replace
                    // covered.
                    getSupportFragmentManager().popBackStack();
                }
                break;
            default:
                isT = super.onKeyDown(keyCode, event);
                break;
        }
        return isT;
    }

    private void clearData() {
        // IOUtil removes the whole auth_temp directory along with anything the step fragments
        // wrote there.
        IOUtil.deleteFileOrDir(new File(dirPath));
    }

}
