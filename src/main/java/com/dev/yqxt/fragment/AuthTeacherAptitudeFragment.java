/*
 * Runs the real-name step of teacher verification: a form for document type, document number, real
 * name, birth date and up to two document photos, pre-filled from the server and saved back to it.
 * onActivityCreated sizes the views, builds the photo popup and starts two async requests, one for
 * the type list and one for the saved record; the saved record reaches the views through handler.
 * Photos picked or taken are saved as local files and tracked in fileMap and uidList. On "next",
 * the code validates and measures network speed on a thread. It then fetches one upload name per
 * pending photo and uploads each to OSS. The handler counts the upload callbacks and submits
 * editIdInfo only after the whole round succeeds; success tells AuthTeacherActivity to move on.
 */
package com.dev.yqxt.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dev.ali.oss.OSS;
import com.dev.ali.oss.http.OSSParams;
import com.dev.ali.oss.utils.OSSHttpUtil;
import com.dev.libs.utils.SynUtils;
import com.dev.yqxt.R;
import com.dev.yqxt.activity.AuthTeacherActivity;
import com.dev.yqxt.activity.ImageViewActivity;
import com.dev.yqxt.adapter.WindowRadioAdapter;
import com.dev.yqxt.common.AppConstant;
import com.dev.yqxt.common.BaseV4Fragment;
import com.dev.yqxt.http.CertificateRequest;
import com.dev.yqxt.http.FileRequest;
import com.dev.yqxt.http.FileUuidParams;
import com.dev.yqxt.override.ClearEditText;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.BitmapUtil;
import com.dev.yqxt.utils.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.yutils.common.Callback.DataCallback;
import org.yutils.common.utils.IOUtil;
import org.yutils.common.utils.Log;
import org.yutils.common.utils.ToastUtil;
import org.yutils.http.HttpMethod;
import org.yutils.image.BitmapFactory;
import org.yutils.image.ImageOptions;
import org.yutils.y;

/**
 * 教师资质认证——>实名认证  教师个人资料EDIT CTFCINFO
 */
public class AuthTeacherAptitudeFragment extends BaseV4Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * UPLOAD_SUCCESS through GET_UUID_ERROR and GET_ID_INFO_SUCCESS are what codes read by
     * handler; they share values with the request codes below, which only onActivityResult reads.
     */
    private static final int UPLOAD_SUCCESS = 1;
    private static final int UPLOAD_ERROR = 2;
    private static final int EDIT_ID_INFO_SUCCESS = 4;
    private static final int EDIT_ID_INFO_ERROR = 5;
    private static final int GET_UUID_ERROR = 6;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult;
     * REQUEST_TACK_PHOTO is the camera, REQUEST_CODE_PICK_IMAGE the gallery.
     */
    private static final int REQUEST_TACK_PHOTO = 0;
    private static final int REQUEST_CODE_PICK_IMAGE = 1;
    private static final int GET_ID_INFO_SUCCESS = 3;
    /**
     * Bottom popup built by initWindow and shown by a tap on either photo slot; its buttons route
     * back into onClick.
     */
    private PopupWindow pop = null;
    private Activity activity;
    // 标题
    private MyTopTitleLayout title;
    // 弹出框中的查看、删除按钮
    private Button btnLook, btnDelete;
    /**
     * Divider lines shown and hidden together with btnDelete and btnLook.
     */
    private TextView tvLine1, tvLine2;

    // 弹出框的LinearLayout
    private LinearLayout ll_popup;

    /********************* 选择类别弹出框参数 ***************************/
    // 弹出框美化
    private AlertDialog alertDialog;
    /**
     * Window of alertDialog, refilled with the radio-list layout each time the document type is
     * tapped.
     */
    private Window window;
    private TextView tvWinTitle, tvWinOk;
    private ListView lvWindow;
    private WindowRadioAdapter radioAdapter;
    // 获取屏幕宽度
    private int screenHeight, screenWidth, photoWidth, photoHeight;
    // 证件类别字符
    private TextView tvCardType;
    /**
     * Root layout; the popup is anchored to it, and touches on it hide the soft keyboard.
     */
    private LinearLayout lytMain;
    // 证件号
    private ClearEditText cetCardNum;
    // 真实姓名
    private ClearEditText cetRealName;
    // 出生日期
    private TextView cetBirth;
    // 拍照
    private ImageView ivPhoto1, ivPhoto2, ivTemp;
    // 图片处理
    private ImageOptions options;
    // 上传文件存储跟目录
    private String dirPath;
    // 设计日期dialog
    private DatePickerDialog dpDialog;
    // 当前选中时间控件
    private int currentSelectView;
    // 身份证/护照....的唯一标示
    private String idType;
    // 出生年月日
    private String birthday;
    /**
     * Root view; focus and a key listener are set on it so the back key reaches backlistener.
     */
    private View mainView;
    /**
     * Slot key ("atm1Uid" or "atm2Uid") of the photo whose popup is open; take, pick, look and
     * delete all act on this slot.
     */
    private String flagUid;
    /**
     * Object keys of the two photos as stored on the server, either taken from the saved record or
     * set by uploadFile just before upload; empty means that slot has no stored photo.
     */
    private String atm1Uid, atm2Uid;
    /**
     * Target file the camera writes to; onActivityResult reads it back, so it must survive until
     * the result arrives.
     */
    private File captureFile;
    /**
     * Path of the local file produced by the most recent pick or capture; the pick error path
     * deletes it.
     */
    private String imagPath;

    /**
     * Count of upload callbacks, success or failure, received in the current round; the round ends
     * when it reaches uidList.size().
     */
    int uploadNum = 0;
    /**
     * uploadFailed is set when an upload of the round fails, so the round's last callback, even a
     * success, ends it without submitting.
     */
    private boolean uploadFailed = false;
    /**
     * Measured speed in bytes per second, written by NetworkSpeedThread and read by
     * batchUplodFile.
     */
    private long speed = 0;
    /**
     * Set when batchUplodFile rejects a round for slow or absent network, which stops
     * UPLOAD_SUCCESS from treating any callback as the end of a round.
     */
    private boolean networkFlag = false;
    /**
     * Upload names from the server; uuids[i] names the file for uidList entry i, so the request
     * asks for exactly uidList.size() names.
     */
    private String[] uuids = null;
    /**
     * Document types from the server; each entry is read through the keys "idType" and "idName".
     */
    private List<Map<String, Object>> ctfTypeList = new ArrayList<>();
    /**
     * Saved record from the server, read through keys such as idType, idTypeNm, idNo, name,
     * birthday, atm1Uid, atm2Uid and vstatus.
     */
    private Map<String, Object> idInfoMap = new HashMap<>();
    /**
     * Slot key to local file path for each photo that is picked or taken but not yet uploaded.
     */
    private Map<String, String> fileMap = new HashMap<>();
    /**
     * Slot keys with a pending local file, in the order they were added. onActivityResult removes
     * a key before re-adding it, so each slot appears at most once.
     */
    private List<String> uidList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated here, but other views are found in initView, which runs from
        // onActivityCreated once getView() is available.
        mainView = inflater.inflate(R.layout.fragment_auth_teacher_aptitude, container, false);
        //聚焦mainView
        mainView.setFocusable(true);
        mainView.setFocusableInTouchMode(true);
        // Back is caught on the root view, which needs focus in touch mode to receive key events;
        // the listener only clears pending data.
        mainView.setOnKeyListener(backlistener);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // The order matters: photo sizes must exist before initView applies them, and the popup
        // buttons must exist before onClick can toggle them. Both requests are async, so
        // getIdInfo's result may come before or after initData.
        initScreenWidth();
        initWindow();
        getIdTypes();
        initView();
        getIdInfo();
        initData();
        initListener();
    }

    @Override
    protected void initView() {
        title = ((MyTopTitleLayout) getView().findViewById(R.id.auth_aptitude_title));
        cetRealName = ((ClearEditText) getView().findViewById(R.id.auth_cet_real_name));
        cetBirth = ((TextView) getView().findViewById(R.id.auth_cet_birth));
        tvCardType = ((TextView) getView().findViewById(R.id.auth_cet_card_type));
        cetCardNum = ((ClearEditText) getView().findViewById(R.id.auth_cet_card_num));
        lytMain = ((LinearLayout) getView().findViewById(R.id.auth_aptitude_lyt_main));

        ivPhoto1 = ((ImageView) getView().findViewById(R.id.auth_iv_card_photo1));
        // The slots are made square at photoWidth by photoHeight, which both come from
        // initScreenWidth; the same size is set again whenever a new bitmap is shown.
        ViewGroup.LayoutParams para = ivPhoto1.getLayoutParams();
        para.height = photoHeight;
        para.width = photoWidth;
        ivPhoto1.setScaleType(ImageView.ScaleType.FIT_XY);
        ivPhoto1.setImageResource(R.drawable.btn_add_photo_pic);

        ivPhoto2 = ((ImageView) getView().findViewById(R.id.auth_iv_card_photo2));
        para = ivPhoto2.getLayoutParams();
        para.height = photoHeight;
        para.width = photoWidth;
        ivPhoto2.setScaleType(ImageView.ScaleType.FIT_XY);
        ivPhoto2.setImageResource(R.drawable.btn_add_photo_pic);
    }

    @Override
    protected void initData() {
        // alertDialog is created here, so the document type picker in onClick works only after
        // initData.
        title.setTitleText("实名认证");
        title.getRightText().setText("下一步");
        title.getRightText().setVisibility(View.VISIBLE);
        alertDialog = new AlertDialog.Builder(activity).create();
        window = alertDialog.getWindow();
        // The type name is filled here as well as in initViewData, in case the saved record
        // arrived before this method ran.
        if (idInfoMap != null && idInfoMap.containsKey("idTypeNm") && idInfoMap.get("idTypeNm") != null) {
            tvCardType.setText(idInfoMap.get("idTypeNm").toString());
        }
        // 拍照之图片存储的根目录
        dirPath = ((AuthTeacherActivity) getActivity()).getDirPath();
        // 图片处理
        options = new ImageOptions.Builder().setConfig(Bitmap.Config.ALPHA_8).setSize(photoWidth, photoHeight)
                .setLoadingDrawableId(R.drawable.pic_load).setFailureDrawableId(R.drawable.pic_load_error).build();

    }

    @Override
    protected void initListener() {
        // 标题
        title.getRightText().setOnClickListener(this);
        title.getLeftImage().setOnClickListener(this);
        // 证件类别
        tvCardType.setOnClickListener(this);
        // 照片
        ivPhoto1.setOnClickListener(this);
        ivPhoto2.setOnClickListener(this);
        // 出生日期
        cetBirth.setOnTouchListener(this);
        // Touch handling on the birth field opens a date picker, which keeps that text field from
        // taking typed input.
        lytMain.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v) {
        // One click handler serves the title bar, the form, the type dialog's OK button and every
        // popup button; each case is keyed by view id.
        switch (v.getId()) {
            case R.id.my_title_image:
                clearData();
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.my_title_right:
                //vstatus为1表示已认证，不再提交
                if (this.idInfoMap != null && this.idInfoMap.containsKey("vstatus") && idInfoMap.get("vstatus") != null && "1".equals(idInfoMap.get("vstatus").toString())) {
                    // A record whose vstatus is "1" is not resubmitted; the code jumps straight to
                    // the success path, which clears data and advances the activity.
                    handler.obtainMessage(EDIT_ID_INFO_SUCCESS).sendToTarget();
                } else {
                    // The "next" button is disabled for the whole submit round. Every exit
                    // restores it: validation failure, upload failure, uuid error, network
                    // rejection, submit success or submit error.
                    title.getRightText().setClickable(false);
                    title.getRightText().setEnabled(false);
                    if (!validate()) {
                        title.getRightText().setClickable(true);
                        title.getRightText().setEnabled(true);
                        break;
                    }
                    // The loading dialog is made non-cancelable, so the user cannot dismiss it
                    // while uploads are counted; closeLoading is called on each terminal path.
                    showLoading();
                    setDialogCancelable(false);
                    uploadNum = 0;
                    // With no pending local photos, the stored atm1Uid and atm2Uid are submitted
                    // as they are, and the speed test and upload steps are skipped.
                    if (uidList != null && uidList.size() > 0) {
                        new NetworkSpeedThread().start();
                    } else {
                        editIdInfo();
                    }
                }
                break;
            // The picker opens only once the async type list has arrived; until then a tap does
            // nothing.
            case R.id.auth_cet_card_type:
                if (ctfTypeList != null && ctfTypeList.size() > 0) {
                    alertDialog.show();
                    window.setContentView(R.layout.window_radio_list);
                    lvWindow = ((ListView) window.findViewById(R.id.window_listview));
                    tvWinTitle = ((TextView) window.findViewById(R.id.window_title));
                    tvWinOk = ((TextView) window.findViewById(R.id.window_ok));
                    ViewGroup.LayoutParams mainParam = lvWindow.getLayoutParams();
                    // The list height is half the screen height, for example 960 px on a 1920 px
                    // screen.
                    mainParam.height = (int) (screenHeight * 0.5);
                    tvWinOk.setOnClickListener(this);
                    tvWinTitle.setText("请选择证件类型");
                    // The adapter is built with the current idType, presumably so the saved choice
                    // shows as selected; the tapped row only changes the adapter's selection until
                    // OK is pressed.
                    radioAdapter = new WindowRadioAdapter(ctfTypeList, activity, idType, "idName", "idType");
                    lvWindow.setAdapter(radioAdapter);
                    lvWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            radioAdapter.setSelectItem(position);
                            radioAdapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
            // OK copies the chosen row's "idType" into idType and its "idName" into the label; a
            // selection of -1 leaves both unchanged.
            case R.id.window_ok:
                int position = radioAdapter.getSelectItem();
                if (position > -1) {
                    if (ctfTypeList.get(position).containsKey("idType")) {
                        idType = ctfTypeList.get(position).get("idType").toString();
                    }
                    if (ctfTypeList.get(position).containsKey("idName")) {
                        tvCardType.setText(ctfTypeList.get(position).get("idName").toString());
                    }
                }
                alertDialog.cancel();
                break;
            // "Look" and "delete" appear only when the slot has a stored object key or a pending
            // local file; otherwise only take, pick and cancel remain.
            case R.id.auth_iv_card_photo1:
                ivTemp = ivPhoto1;
                flagUid = "atm1Uid";
                // 已有图片时显示查看和删除按钮，否则隐藏
                btnDelete.setVisibility(View.VISIBLE);
                tvLine1.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(atm1Uid) || uidList.contains("atm1Uid")) {
                    btnLook.setVisibility(View.VISIBLE);
                    tvLine2.setVisibility(View.VISIBLE);
                } else {
                    btnLook.setVisibility(View.GONE);
                    tvLine2.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(atm1Uid) && !uidList.contains("atm1Uid")) {
                        btnDelete.setVisibility(View.GONE);
                        tvLine1.setVisibility(View.GONE);
                    }
                }
                // The popup is shown centred on lytMain; the slot is remembered in ivTemp and
                // flagUid because the camera and gallery results come back later, in
                // onActivityResult.
                pop.showAtLocation(lytMain, Gravity.CENTER, 0, 0);
                break;
            case R.id.auth_iv_card_photo2:
                ivTemp = ivPhoto2;
                flagUid = "atm2Uid";
                // 已有图片时显示查看和删除按钮，否则隐藏
                btnDelete.setVisibility(View.VISIBLE);
                tvLine1.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(atm2Uid) || uidList.contains("atm2Uid")) {
                    btnLook.setVisibility(View.VISIBLE);
                    tvLine2.setVisibility(View.VISIBLE);
                } else {
                    btnLook.setVisibility(View.GONE);
                    tvLine2.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(atm2Uid) && !uidList.contains("atm2Uid")) {
                        btnDelete.setVisibility(View.GONE);
                        tvLine1.setVisibility(View.GONE);
                    }
                }
                pop.showAtLocation(lytMain, Gravity.CENTER, 0, 0);
                break;

            // The popup closes before the camera starts. takePhoto falls back to a permission
            // dialog when the intent cannot be launched.
            case R.id.auth_popwind_take_photo:
                pop.dismiss();
                ll_popup.clearAnimation();
                takePhoto();
                break;
            case R.id.auth_popwind_sel_photo:
                pop.dismiss();
                ll_popup.clearAnimation();
                // ACTION_GET_CONTENT with an image MIME type lets any content provider supply the
                // picture; the result comes back under REQUEST_CODE_PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                intent.putExtra("return-data", true);
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                break;
            case R.id.auth_popwind_look_photo: //查看大图
                pop.dismiss();
                ll_popup.clearAnimation();
                String uri;
                //fileMap中有记录，代表是本地选取的文件
                if (fileMap.containsKey(flagUid)) {
                    // A pending local file takes priority over the stored photo, so after a
                    // re-pick the viewer shows the new image.
                    uri = "file:" + fileMap.get(flagUid);
                } else {
                    // Otherwise the full-size URL is built from the object key in the saved
                    // record; initViewData uses the thumbnail URL for the small preview.
                    uri = FileRequest.parserImageUrl(idInfoMap.get(flagUid).toString());
                }
                Intent mIntent = new Intent(getActivity(), ImageViewActivity.class);
                mIntent.putExtra("uri", uri);
                getActivity().startActivity(mIntent);
                break;
            // Delete resets the slot to the add-photo image, drops any pending file for it and
            // clears its object key. validate then demands a new photo for slot 1, and for slot 2
            // when idType is "01".
            case R.id.auth_popwind_delete:
                ivTemp.setImageResource(R.drawable.btn_add_photo_pic);
                if (fileMap.containsKey(flagUid)) {
                    fileMap.remove(flagUid);
                    uidList.remove(flagUid);
                }
                if ("atm1Uid".equals(flagUid))
                    atm1Uid = null;
                else if ("atm2Uid".equals(flagUid))
                    atm2Uid = null;
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
            // A tap on the popup's outer layout or on cancel only closes it.
            case R.id.auth_del_popwind:
            case R.id.auth_del_popwind_cancel:
                pop.dismiss();
                ll_popup.clearAnimation();
                break;
        }
    }

    /**
     * 获取证件类型列表
     **/
    private void getIdTypes() {
        // The list is stored only when the response has "data"; on error a toast is shown and the
        // type picker stays inert.
        CertificateRequest ctfTypes = CertificateRequest.idTypes();
        HttpUtil.post(ctfTypes, new DataCallback<Map<String, Object>>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                if (result != null && result.containsKey("data")) {
                    ctfTypeList = (List<Map<String, Object>>) result.get("data");
                }
            }
        });
    }

    /**
     * 获取实名认证信息
     **/
    private void getIdInfo() {
        // handler gets GET_ID_INFO_SUCCESS even when "data" is missing, and then initViewData
        // refills the views from whatever idInfoMap holds.
        CertificateRequest idInfo = CertificateRequest.idInfo();
        HttpUtil.post(idInfo, new DataCallback<Map<String, Object>>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                if (result != null && result.containsKey("data")) {
                    idInfoMap = (Map<String, Object>) result.get("data");
                }
                handler.obtainMessage(GET_ID_INFO_SUCCESS).sendToTarget();
            }
        });
    }

    /**
     * 修改实名认证信息
     **/
    private void editIdInfo() {
        // Submits the form fields, the birthday in yyyyMMdd form, and the object keys. atm1Uid is
        // always sent; atm2Uid is sent only when it is non-empty.
        CertificateRequest idInfo = CertificateRequest.editIdInfo();
        idInfo.setIdType(idType);
        idInfo.setIdNo(cetCardNum.getText().toString().trim());
        idInfo.setName(cetRealName.getText().toString().trim());
        idInfo.setBirthday(birthday);
        idInfo.setAtm1Uid(atm1Uid);
        if (!TextUtils.isEmpty(atm2Uid)) {
            idInfo.setAtm2Uid(atm2Uid);
        }
        HttpUtil.post(idInfo, new DataCallback<Map<String, Object>>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                // A failed submit re-enables "next" and closes loading through EDIT_ID_INFO_ERROR.
                // Photos already uploaded keep their object keys and stay in uidList, so a retry
                // uploads them again.
                handler.obtainMessage(EDIT_ID_INFO_ERROR).sendToTarget();
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                ToastUtil.showMessageForCenterShort("实名认证信息保存成功");
                handler.obtainMessage(EDIT_ID_INFO_SUCCESS).sendToTarget();
            }
        });
    }

    /**
     * Builds the photo popup once; every button sends its click to this fragment's onClick.
     */
    private void initWindow() {
        pop = new PopupWindow(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_auth_del_popwind, null);
        ll_popup = (LinearLayout) view.findViewById(R.id.auth_del_ll_popup);

        pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Giving the popup a background drawable and making it outside-touchable lets a tap
        // outside close it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        pop.setContentView(view);

        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.auth_del_popwind);
        Button bt1 = (Button) view.findViewById(R.id.auth_popwind_take_photo);
        Button bt2 = (Button) view.findViewById(R.id.auth_popwind_sel_photo);
        btnLook = (Button) view.findViewById(R.id.auth_popwind_look_photo);
        tvLine1 = (TextView) view.findViewById(R.id.auth_look_photo_line1);
        tvLine2 = (TextView) view.findViewById(R.id.auth_look_photo_line2);
        btnDelete = (Button) view.findViewById(R.id.auth_popwind_delete);
        Button bt5 = (Button) view.findViewById(R.id.auth_del_popwind_cancel);
        parent.setOnClickListener(this);
        bt1.setOnClickListener(this);
        bt2.setOnClickListener(this);
        btnLook.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        bt5.setOnClickListener(this);
    }

    /**
     * Copies each present, non-null field of the saved record into the form; missing keys leave
     * the field unchanged.
     */
    private void initViewData() {
        if (idInfoMap.containsKey("idType") && idInfoMap.get("idType") != null) {
            idType = idInfoMap.get("idType").toString();
        }
        if (idInfoMap.containsKey("idTypeNm") && idInfoMap.get("idTypeNm") != null) {
            tvCardType.setText(idInfoMap.get("idTypeNm").toString());
        }
        if (idInfoMap.containsKey("idNo") && idInfoMap.get("idNo") != null) {
            cetCardNum.setText(idInfoMap.get("idNo").toString());
        }
        if (idInfoMap.containsKey("name") && idInfoMap.get("name") != null) {
            cetRealName.setText(idInfoMap.get("name").toString());
        }
        if (idInfoMap.containsKey("birthday") && idInfoMap.get("birthday") != null) {
            birthday = idInfoMap.get("birthday").toString();
            cetBirth.setText(idInfoMap.get("birthday").toString());
        }
        // Stored photos get only their object key and a thumbnail; nothing is added to fileMap or
        // uidList, so they are not uploaded again.
        if (idInfoMap.containsKey("atm1Uid") && idInfoMap.get("atm1Uid") != null) {
            atm1Uid = idInfoMap.get("atm1Uid").toString();
            y.image().displayImage(FileRequest.parserThumbImageUrl(idInfoMap.get("atm1Uid").toString()), ivPhoto1, options);
        }
        if (idInfoMap.containsKey("atm2Uid") && idInfoMap.get("atm2Uid") != null) {
            atm2Uid = idInfoMap.get("atm2Uid").toString();
            y.image().displayImage(FileRequest.parserThumbImageUrl(idInfoMap.get("atm2Uid").toString()), ivPhoto2, options);
        }
        // vstatus "1" locks the inputs and photo slots. The onClick check on the same value then
        // skips resubmission.
        if (idInfoMap.containsKey("vstatus") && idInfoMap.get("vstatus") != null) {
            String vstatus = idInfoMap.get("vstatus").toString();
            if ("1".equals(vstatus)) {
                tvCardType.setClickable(false);
                cetCardNum.setClickable(false);
                cetCardNum.setEnabled(false);
                cetCardNum.setClearIconVisible(false);
                cetRealName.setClickable(false);
                cetRealName.setEnabled(false);
                cetRealName.setClearIconVisible(false);
                cetBirth.setClickable(false);
                cetBirth.setEnabled(false);
                ivPhoto1.setClickable(false);
                ivPhoto1.setEnabled(false);
                ivPhoto2.setClickable(false);
                ivPhoto2.setEnabled(false);
            }
        }
    }

    /**
     * Every async callback in this class reports here through a message code, and UI state changes
     * in response to those codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The photo slot is re-enabled on each callback. Example with two pending photos:
                // the first success gives uploadNum 1 and nothing happens; the second gives 2,
                // which equals uidList.size(), so editIdInfo runs if no upload failed.
                case UPLOAD_SUCCESS:
                    ivTemp.setClickable(true);
                    ivTemp.setEnabled(true);
                    uploadNum++;
                    //所有图片都上传完成之后，才开始调用修改实名认证信息接口
                    if (uploadNum == uidList.size() && !networkFlag) {
                        if (!uploadFailed) {
                            editIdInfo();
                        } else {
                            ToastUtil.showMessageForCenterShort("有图片上传失败，请稍后重试");
                            title.getRightText().setClickable(true);
                            title.getRightText().setEnabled(true);
                            uploadNum = 0;
                            closeLoading();
                        }
                    }
                    break;
                // Example: with two photos, the first fails (uploadNum 1, uploadFailed true) and
                // the second succeeds; UPLOAD_SUCCESS then sees uploadNum 2, finds uploadFailed
                // set and shows the retry toast without submitting.
                case UPLOAD_ERROR:
                    ivTemp.setClickable(true);
                    ivTemp.setEnabled(true);
                    // Failures also count toward uploadNum, so the round still ends when the last
                    // callback arrives, whichever branch it takes.
                    uploadNum++;
                    uploadFailed = true;
                    Log.d("--实名认证  第" + uploadNum + "张图片上传失败");
                    // Unlike the success branch, this check ignores networkFlag.
                    if (uploadNum == uidList.size()) {
                        ToastUtil.showMessageForCenterShort("有图片上传失败，请稍后重试");
                        title.getRightText().setClickable(true);
                        title.getRightText().setEnabled(true);
                        uploadNum = 0;
                        closeLoading();
                    }
                    break;
                // Sent when the upload names cannot be fetched; no upload has started, so this
                // branch only resets the UI and discards uuids.
                case GET_UUID_ERROR:
                    closeLoading();
                    ToastUtil.showMessageForCenterShort("服务器异常，请稍后重试");
                    uuids = null;
                    title.getRightText().setClickable(true);
                    title.getRightText().setEnabled(true);
                    break;
                // Pending files and lists are cleared before AuthTeacherActivity is told to show
                // the next step.
                case EDIT_ID_INFO_SUCCESS:
                    Log.d("-----EDIT_CTFCINFO_SUCCESS  uidList=" + uidList);
                    title.getRightText().setClickable(true);
                    title.getRightText().setEnabled(true);
                    clearData();
                    closeLoading();
                    // 通知所在的Activity
                    ((AuthTeacherActivity) activity).getHandler().obtainMessage(AuthTeacherActivity.APTITUDE_NEXT).sendToTarget();
                    break;
                // Submit failed; the error toast has already been shown by editIdInfo, so this
                // branch only restores the button and closes loading.
                case EDIT_ID_INFO_ERROR:
                    title.getRightText().setClickable(true);
                    title.getRightText().setEnabled(true);
                    closeLoading();
                    break;
                // The views are filled only after both the saved record and initView are ready;
                // the null check covers a response whose "data" was null.
                case GET_ID_INFO_SUCCESS:
                    if (idInfoMap != null) {
                        initViewData();
                    }
                    break;
            }
        }
    };


    /**
     * Reads the display size in pixels; the local DisplayMetrics object is replaced at once by the
     * resources' own instance.
     */
    private void initScreenWidth() {
        // 获取手机屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        dm = getResources().getDisplayMetrics();
        screenHeight = dm.heightPixels;
        screenWidth = dm.widthPixels;
        // Photo slots are square, 28% of the screen width each; for example 1080 px gives 302 px.
        photoWidth = (int) (screenWidth * 0.28);
        photoHeight = photoWidth;
    }

    /**
     * The camera writes straight to a file named from the current millisecond under dirPath, so
     * onActivityResult reads that file rather than any returned data.
     */
    private void takePhoto() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureFile = new File(dirPath + "/" + System.currentTimeMillis() + ".JPEG");
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(captureFile));
        // EXTRA_VIDEO_QUALITY is a video extra; the image capture intent here also carries it.
        openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 设置拍摄照片的质量
        try {
            // If the camera intent cannot be started, the exception is treated as a missing
            // permission and the settings prompt is shown.
            startActivityForResult(openCameraIntent, REQUEST_TACK_PHOTO);
        } catch (Exception e) {
            openPhotoDialog();
        }
    }

    /**
     * Offers a jump to this app's details screen in system settings so the user can grant the
     * camera permission; the other button closes the dialog.
     */
    private void openPhotoDialog() {
        new AlertDialog.Builder(getActivity()).setTitle("温馨提示")
                .setMessage("您暂未开启拍照权限，马上去应用详情的权限管理中开启，若应用详情中不能设置，请去'设置-权限管理'中开启")
                .setPositiveButton("开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI names the app whose settings page opens; it must match
                        // the installed package name.
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.dev.yqxt"));
                        startActivity(intent);
                    }
                }).setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // onResume is called directly here, as a plain method call on this fragment.
                AuthTeacherAptitudeFragment.this.onResume();
            }
        }).show();
    }

    /**
     * Returns false when the round cannot start; the callers in getUuidList then clear networkFlag
     * and uploadNum and re-enable "next". A true result means every upload has been started and
     * the handler will end the round.
     */
    private boolean batchUplodFile() {
        boolean flag = true;
        // A speed of 0 means the test download failed or returned nothing; anything under 500
        // bytes per second is rejected as too slow. Both cases close loading here, and the caller
        // restores the button.
        if (speed == 0) {
            networkFlag = true;
            closeLoading();
            ToastUtil.showMessageForCenterShort("当前网络状态不佳，请检查网络");
            flag = false;
        } else if (speed < 500) {
            networkFlag = true;
            closeLoading();
            ToastUtil.showMessageForCenterShort("网速不给力，请稍后重试");
            flag = false;
        } else {
            // Starting a new round resets the counter and the failure flag, so results from an
            // earlier round cannot carry over.
            if (uidList != null && uidList.size() > 0) {
                uploadNum = 0;
                uploadFailed = false;
                // Index i pairs uidList's slot key with uuids[i]; both are in uidList order.
                for (int i = 0; i < uidList.size(); i++) {
                    String uid = uidList.get(i);
                    //临时保存的上传文件
                    if (fileMap.containsKey(uid) && fileMap.get(uid) != null) {
                        File file = new File(fileMap.get(uid));
                        // If any pending file has vanished from the cache, the round stops before
                        // later files start; uploads already started keep running and still post
                        // their callbacks.
                        if (!file.exists()) { //如果临时文件不存在，则提示
                            closeLoading();
                            if ("atm1Uid".equals(uid))
                                ToastUtil.showMessageForCenterShort("证件照片1的图片不存在");
                            else if ("atm2Uid".equals(uid))
                                ToastUtil.showMessageForCenterShort("证件照片2的图片不存在");
                            return false;
                        }
                        // Uploads run at the same time; completion order is free, and only the
                        // count in handler decides when the round ends.
                        uploadFile(uid, file, uuids[i]);
                    }
                }
            }
        }
        return flag;
    }

    /**
     * 获取上传文件的uuids,uuid的数量应该等于文件的数量
     */
    private void getUuidList(int numbers) {
        // The Wi-Fi state is read before the async call; its callback checks isConnected on this
        // object when the response arrives.
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);
        final NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Cleared first so a failed request cannot leave names from an earlier round behind.
        uuids = null;
        FileUuidParams params = FileUuidParams.getUuid();
        params.setNumber(numbers);
        HttpUtil.post(params, new DataCallback<Map<String, Object>>() {
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e(ex.getMessage(), ex);
                handler.obtainMessage(GET_UUID_ERROR).sendToTarget();
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                // The "uuid" value is one comma-separated string; for example "a,b" splits into
                // two names for two pending photos. A response lacking it leaves the loading
                // dialog up with no further message.
                if (result.containsKey("data") && result.get("data") != null) {
                    Map<String, Object> map = (Map<String, Object>) result.get("data");
                    if (map.containsKey("uuid") && map.get("uuid") != null) {
                        String uuid = String.valueOf(map.get("uuid"));
                        uuids = uuid.split(",");
                        //wifi下直接上传文件
                        boolean isWifiConn = mWifi.isConnected();
                        // Off Wi-Fi the user must confirm first; the dialog cannot be cancelled,
                        // so one of the two buttons always runs and releases the UI.
                        if (!isWifiConn) {
                            //非wlan下，根据用户的选择来决定是否上传文件，选是的话则继续上传，选否，则返回
                            new AlertDialog.Builder(getActivity()).setTitle("您当前处于非wifi网络，上传作品时会耗费大量流量，是否继续")
                                    .setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Both the Wi-Fi path and the confirmed mobile path go
                                            // through the same failure reset when batchUplodFile
                                            // refuses the round.
                                            if (!batchUplodFile()) {
                                                networkFlag = false;
                                                uploadNum = 0;
                                                title.getRightText().setClickable(true);
                                                title.getRightText().setEnabled(true);
                                            }
                                        }
                                    }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Declining closes loading and re-enables "next"
                                            // without touching the pending photos, so a later tap
                                            // can try again.
                                            networkFlag = false;
                                            closeLoading();
                                            title.getRightText().setClickable(true);
                                            title.getRightText().setEnabled(true);
                                        }
                                    }).show();
                        } else {
                            if (!batchUplodFile()) {
                                networkFlag = false;
                                uploadNum = 0;
                                title.getRightText().setClickable(true);
                                title.getRightText().setEnabled(true);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 上传文件
     */
    private void uploadFile(final String fuid, File file, String uid) {
        // fuid is the slot key and uid is the server name; the uploaded file is named after uid,
        // not after the local file.
        String filename = file.getName();
        // The extension is taken from the last dot, for example ".JPEG" from a camera file or
        // ".png" from a picked one. A file with no dot makes lastIndexOf return -1, and substring
        // then throws.
        String extension = filename.substring(filename.lastIndexOf("."));
        String imageExtensions = ".png .PNG .jpg .JPG .jpeg .JPEG";
        // Any extension not found in the allowed list is replaced with ".jpg"; for example ".gif"
        // becomes ".jpg".
        if (!imageExtensions.contains(extension)) {
            extension = ".jpg";
        }
        // For example a name "u1" with ".png" gives "u1.png", which is stored under img/<today as
        // yyyyMMdd>/u1.png.
        filename = uid + extension;
        if (!TextUtils.isEmpty(uid)) {
            // objectKey的路径包括最后的filename
            String objectKey = "img/" + SynUtils.getCurrentTime("yyyyMMdd") + "/" + filename;
            // The slot's object key is set before the upload finishes; editIdInfo sends whatever
            // these fields hold once the round succeeds.
            if ("atm1Uid".equals(fuid))
                atm1Uid = objectKey;
            else if ("atm2Uid".equals(fuid))
                atm2Uid = objectKey;
            // The object path gets a leading slash for the request; the signature below uses the
            // same key with a bucket prefix instead.
            OSSParams ossParams = OSSParams.putObject("/" + objectKey);
            ossParams.clearParams();
            ossParams.setMethod(HttpMethod.PUT);
            // The Date header is the current time plus ten times the connect timeout, formatted as
            // a GMT date by OSS.genGMTDate.
            String expires = OSS.genGMTDate(System.currentTimeMillis() + ossParams.getConnectTimeout() * 10);
            // The signed string uses the same method, content type and date as the request.
            // Changing the expiry, the Date header or the body content type below without
            // changing this call breaks the signature.
            String signature = OSS.genSignature(ossParams.getMethod(), null, "application/octet-stream",
                    expires, "yqxmidea/" + objectKey);

            // Content-Disposition makes a download of the object use the uid-based filename.
            ossParams.addHeader("Content-Disposition", "attachment;filename=" + filename);
            ossParams.addHeader("Date", expires);
            ossParams.addHeader("Authorization", OSS.sign("YOUR_OSS_ACCESS_KEY_ID", "YOUR_OSS_ACCESS_KEY_SECRET", signature));
            // The body content type must stay "application/octet-stream" to match the string
            // signed above.
            ossParams.addBodyParameter("file", file, "application/octet-stream");
            // Both callbacks only post to handler, which counts them and decides whether to
            // submit.
            OSSHttpUtil.upload(ossParams, new DataCallback<Map<String, Object>>() {

                @Override
                public void onSuccess(Map<String, Object> result) {
                    handler.obtainMessage(UPLOAD_SUCCESS).sendToTarget();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    handler.obtainMessage(UPLOAD_ERROR).sendToTarget();
                }
            });
        }
    }

    /**
     * 校验输入信息
     */
    private boolean validate() {
        // Checks run in a fixed order and stop at the first failure, which shows one toast and,
        // for text fields, moves focus; true is returned only when every check passes.
        boolean flag = false;
        if (TextUtils.isEmpty(idType)) {
            ToastUtil.showMessageForCenterShort("证件类型不能为空");
        } else {
            String cardNum = cetCardNum.getText().toString().trim();
            // The pattern accepts 18 characters: six digits starting 1–9, a year starting 1–9,
            // month 00–12, day 00–31, then four digits, or three digits and X or x. It is enforced
            // only when idType is "01".
            Pattern cardNumPattern = Pattern.compile("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([012]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$");
            Matcher cardNumMatcher = cardNumPattern.matcher(cardNum);
            if (TextUtils.isEmpty(cardNum)) {
                ToastUtil.showMessageForCenterShort("证件编号不能为空");
                cetCardNum.requestFocus();
            } else if ("01".equals(idType) && !cardNumMatcher.matches()) {
                // 证件类型为01时校验身份证号格式
                ToastUtil.showMessageForCenterShort("身份证号格式有误");
                cetCardNum.requestFocus();
            } else {
                String realName = cetRealName.getText().toString().trim();
                if (TextUtils.isEmpty(realName)) {
                    ToastUtil.showMessageForCenterShort("真实姓名不能为空");
                    cetRealName.requestFocus();
                } else {
                    // The birth date is checked only for presence; its format comes from the date
                    // picker or the saved record.
                    String birth = cetBirth.getText().toString();
                    if (TextUtils.isEmpty(birth)) {
                        ToastUtil.showMessageForCenterShort("出生日期不能为空");
                    } else if (TextUtils.isEmpty(atm1Uid)
                            && (!fileMap.containsKey("atm1Uid") || fileMap.get("atm1Uid") == null)) {
                        // A photo counts as present if it has a stored object key or a pending
                        // local file; slot 2 is required only when idType is "01".
                        ToastUtil.showMessageForCenterShort("证件照片1不能为空");
                    } else if ("01".equals(idType) && TextUtils.isEmpty(atm2Uid)
                            && (!fileMap.containsKey("atm2Uid") || fileMap.get("atm2Uid") == null)) {
                        ToastUtil.showMessageForCenterShort("身份证需要拍摄正反两面，证件照片2不能为空");
                    } else {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true only for the birth field, consuming the touch so the text field does
        // nothing else with it; other views return false so their normal handling continues.
        boolean flag;
        switch (v.getId()) {
            // The picker opens on ACTION_DOWN. The date it starts on comes, in this order of
            // priority, from the saved birthday, then the birth digits of a valid "01" number,
            // then 1 January 1980.
            case R.id.auth_cet_birth:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    currentSelectView = v.getId();
                    String cardNum = cetCardNum.getText().toString().trim();
                    Pattern cardNumPattern = Pattern.compile("^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([012]\\d)|3[0-1])((\\d{4})|\\d{3}[Xx])$");
                    Matcher cardNumMatcher = cardNumPattern.matcher(cardNum);
                    // birthday is in yyyyMMdd form; for example "19900305" gives year 1990, month
                    // index 2 (DatePickerDialog months start at 0) and day 5.
                    if (!TextUtils.isEmpty(birthday)) {
                        int year = Integer.parseInt(birthday.substring(0, 4));
                        int month = Integer.parseInt(birthday.substring(4, 6)) - 1;
                        int day = Integer.parseInt(birthday.substring(6, 8));
                        dpDialog = new DatePickerDialog(activity, dateListener, year, month, day);
                    } else if (!TextUtils.isEmpty(cardNum) && "01".equals(idType) && cardNumMatcher.matches()) {
                        // Characters 7 to 14 of the number are read as year, month and day; for
                        // example digits 19900305 there open the picker on 5 March 1990.
                        Pattern birthDatePattern = Pattern.compile("\\d{6}(\\d{4})(\\d{2})(\\d{2}).*");
                        Matcher birthDateMather = birthDatePattern.matcher(cardNum);
                        if (birthDateMather.find()) {
                            int year = Integer.parseInt(birthDateMather.group(1));
                            int month = Integer.parseInt(birthDateMather.group(2));
                            int day = Integer.parseInt(birthDateMather.group(3));
                            // If the find fails, dpDialog keeps its previous value, and that
                            // earlier dialog is shown again.
                            dpDialog = new DatePickerDialog(activity, dateListener, year, month - 1, day);
                        }
                    } else {
                        // Fallback start date of 1 January 1980; month 0 is January.
                        dpDialog = new DatePickerDialog(activity, dateListener, 1980, 0, 1);
                    }
                    dpDialog.show();
                }
                flag = true;
                break;
            // Touching the background hides the soft keyboard, then falls through to default, so
            // the touch is not consumed.
            case R.id.auth_aptitude_lyt_main:
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            default:
                flag = false;
                break;
        }
        return flag;
    }

    /**
     * 设置出生日期
     */
    private android.app.DatePickerDialog.OnDateSetListener dateListener = new android.app.DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Builds yyyyMMdd with zero padding; for example year 1990, monthOfYear 2 and day 5
            // give "19900305". That is the form validate, onTouch and editIdInfo expect.
            birthday = year + "";
            if ((monthOfYear + 1) <= 9)
                birthday += "0" + (monthOfYear + 1);
            else
                birthday += (monthOfYear + 1);
            if (dayOfMonth <= 9)
                birthday += "0" + dayOfMonth;
            else
                birthday += dayOfMonth;
            // currentSelectView was set in onTouch, so only the field that opened the picker is
            // updated.
            update(currentSelectView);
        }

        // Only the birth field is handled; for any other id the birthday string changes but no
        // view shows it.
        private void update(int viewId) {
            if (viewId == R.id.auth_cet_birth)
                cetBirth.setText(birthday);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches end by recording the new file for flagUid in fileMap and uidList and
        // showing it in ivTemp; these fields were set when the popup opened.
        Cursor cursor = null;
        try {
            // A cancelled pick returns null data and is ignored. The camera branch does not check
            // data, since the camera writes to captureFile.
            if (data != null && requestCode == REQUEST_CODE_PICK_IMAGE) {
                try {
                    // A failure below must delete only the file this pick writes, not an earlier
                    // pick's pending photo.
                    imagPath = null;
                    // 从相册中选取图片
                    Uri uri = data.getData();
                    // The picked image is decoded within the app's memory class, then compressed
                    // by SynUtils.compreBitmap before it is stored.
                    InputStream inputStream = activity.getContentResolver().openInputStream(uri);
                    Bitmap photo = BitmapFactory.getBitmap(inputStream, am.getMemoryClass());
                    photo = SynUtils.compreBitmap(photo, 15.0F);
                    //保存图片到本地缓存目录
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        // The copy goes to external cache storage when it is mounted, otherwise to
                        // internal cache, in both cases under /auth_temp/ with a timestamp name
                        // ending in .png.
                        File sdCardDir = appBean.getExternalCacheDir();
                        String fileName = "/auth_temp/" + SynUtils.getCurrentTime("yyyyMMddHHmmss") + ".png";
                        imagPath = sdCardDir.getCanonicalPath() + fileName;
                        SynUtils.bitmapToFile(photo, sdCardDir.getCanonicalPath(), fileName);
                    } else {
                        File cardDir = appBean.getCacheDir();
                        String fileName = "/auth_temp/" + SynUtils.getCurrentTime("yyyyMMddHHmmss") + ".png";
                        imagPath = cardDir.getCanonicalPath() + fileName;
                        SynUtils.bitmapToFile(photo, cardDir.getCanonicalPath(), fileName);
                    }
                    // The bitmap in memory is shown right away; the file written above is what
                    // gets uploaded later.
                    ivTemp.setImageBitmap(photo);
                    ViewGroup.LayoutParams para = ivTemp.getLayoutParams();
                    para.height = photoHeight;
                    para.width = photoWidth;
                    // Removing the key before adding it again keeps uidList free of duplicates, so
                    // its size stays equal to the number of pending slots.
                    if (fileMap.containsKey(flagUid)) {
                        fileMap.remove(flagUid);
                        uidList.remove(flagUid);
                    }
                    // fileMap and uidList are filled only after the file was written and shown, so
                    // a failure above leaves the slot's earlier pending file in place.
                    fileMap.put(flagUid, imagPath);
                    uidList.add(flagUid);
                } catch (Exception photoEx) {
                    try {
                        Log.e(photoEx.getMessage(), photoEx);
                        // An empty imagPath means the failure came before any file was written, so
                        // there is nothing to delete.
                        if (TextUtils.isEmpty(imagPath)) {
                            ToastUtil.showMessageForButtomLong("图片路径找不到,添加失败！");
                            return;
                        }
                        // Deletes only this pick's partly written file; imagPath was cleared at
                        // the start so an earlier photo is never removed.
                        SynUtils.deleteFile(imagPath);
                        ToastUtil.showMessageForButtomLong("程序异常,添加失败！");
                    } catch (Exception handleEx) {
                        Log.e(handleEx.getMessage());
                    }
                }
            } else if (requestCode == REQUEST_TACK_PHOTO) { // 拍照
                // If captureFile was never written, opening the stream throws and the catch only
                // logs, so ivTemp, fileMap and uidList stay as they were.
                try {
                    Bitmap bm = BitmapFactory.getBitmap(new FileInputStream(captureFile), 3, am.getMemoryClass());
                    // The bitmap is rotated by the degree read from the file, then saved over the
                    // same file at quality 100, so the uploaded image has that rotation applied.
                    int degree = BitmapUtil.readPictureDegree(captureFile.getAbsolutePath());
                    bm = BitmapUtil.rotateBitmap(degree, bm);
                    BitmapUtil.saveImage(bm, captureFile.getAbsolutePath(), 100);
                    imagPath = captureFile.getAbsolutePath();
                    ivTemp.setImageBitmap(bm);
                    ViewGroup.LayoutParams para = ivTemp.getLayoutParams();
                    para.height = photoHeight;
                    para.width = photoWidth;
                    // The same slot bookkeeping as the gallery branch: the old entry is replaced,
                    // and the slot appears once in uidList.
                    if (fileMap.containsKey(flagUid)) {
                        fileMap.remove(flagUid);
                        uidList.remove(flagUid);
                    }
                    fileMap.put(flagUid, imagPath);
                    uidList.add(flagUid);
                } catch (Exception ex) {
                    Log.e(ex.getMessage());
                }
            }
        } finally {
            // cursor is never assigned in this method, so closeQuietly always receives null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                IOUtil.closeQuietly(cursor);
            }
        }
    }

    /**
     * 网络速度测试线程
     */
    class NetworkSpeedThread extends Thread {
        /**
         * Runs off the main thread because the test download blocks, and then starts the uuid
         * request itself, so speed is always set before batchUplodFile reads it.
         */
        @Override
        public void run() {
            long time = 0, sp = 0;
            long start, end, len;
            String result = "";
            try {
                // Speed is the length of the body HTML in bytes divided by the elapsed
                // milliseconds, times 1000; for example 2000 bytes in 400 ms gives 5000 bytes per
                // second, which passes the 500 threshold.
                start = System.currentTimeMillis();
                Document doc = Jsoup.connect(AppConstant.TEST_NETWOREK_SPEED_URL).get();
                end = System.currentTimeMillis();
                time = (end - start);
                result = doc.body().html();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Any exception leaves result empty, so speed stays 0 and batchUplodFile reports a bad
            // network.
            if (result.length() > 0) {
                len = result.getBytes().length;
                sp = (len * 1000) / time;
            }
            speed = sp;
            // One upload name is requested for each pending slot, matching the index pairing in
            // batchUplodFile.
            AuthTeacherAptitudeFragment.this.getUuidList(uidList.size());
        }
    }

    /**
     * On back key-down it clears pending photos and returns false, so normal back handling still
     * takes place.
     */
    private View.OnKeyListener backlistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                clearData();
            }
            return false;
        }
    };

    /**
     * Only the pending upload state is reset; atm1Uid, atm2Uid and the form fields stay unchanged,
     * and the cached image files stay on disk.
     */
    private void clearData() { //释放资源，使下次进来的时候重新申请
        uidList.clear();
        fileMap.clear();
        captureFile = null;
    }
}
