/*
 * Runs a teacher authentication step where the user picks one type from a server list and fills in
 * text; the subclass supplies the views, the three requests and the mapping of the saved info.
 * onActivityCreated wires the views and sends two loads at once, one for the type list and one for
 * the saved info. Each response is stored and then handled as a message on handler, which shows
 * the name for the stored typeId. Saving checks the type, then the subclass fields, and disables
 * the save text until the reply comes. On success it tells AuthTeacherActivity to go to the step
 * in nextMessage.
 */
package com.dev.yqxt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dev.yqxt.R;
import com.dev.yqxt.activity.AuthTeacherActivity;
import com.dev.yqxt.common.BaseV4Fragment;
import com.dev.yqxt.override.MyTopTitleLayout;
import com.dev.yqxt.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback.DataCallback;
import org.yutils.common.utils.ToastUtil;
import org.yutils.http.RequestParams;

/**
 * 教师认证中"选择一种类型并填写文字"的步骤(教育经历、资格证书)的公共部分：
 * 加载类型列表{id, name}和已保存的信息，选择类型，校验后保存，成功后通知AuthTeacherActivity进入下一步
 */
public abstract class AuthTeacherStepFragment extends BaseV4Fragment implements View.OnClickListener {
    /**
     * These are message codes read only by handler: two end the loads and two end a save.
     */
    private static final int GET_TYPES_SUCCESS = 0;
    private static final int GET_INFO_SUCCESS = 1;
    private static final int EDIT_INFO_SUCCESS = 2;
    private static final int EDIT_INFO_ERROR = 3;

    private final int layoutId;
    private final String titleText, typeHint, savedText;
    private final int nextMessage;

    protected MyTopTitleLayout title;
    protected TextView tvType;
    // 选中的类型编号
    protected String typeId;
    /**
     * It starts empty rather than null, so showTypeName and the dialog can run before the list
     * arrives; each entry is read by its "id" and "name" keys.
     */
    private List<Map<String, Object>> typeList = new ArrayList<Map<String, Object>>();
    /**
     * It stays null until the info response carries a Map under "data".
     */
    private Map<String, Object> infoMap;

    /**
     * @param typeHint    选择框标题，也是未选类型时的提示
     * @param nextMessage 保存成功后发给AuthTeacherActivity的消息
     */
    protected AuthTeacherStepFragment(int layoutId, String titleText, String typeHint, String savedText, int nextMessage) {
        this.layoutId = layoutId;
        this.titleText = titleText;
        this.typeHint = typeHint;
        this.savedText = savedText;
        this.nextMessage = nextMessage;
    }

    protected abstract RequestParams typesRequest();

    protected abstract RequestParams infoRequest();

    /**
     * 保存请求，带上typeId和填写的文字
     */
    protected abstract RequestParams editRequest();

    /**
     * 已保存的信息：设置typeId并填入文字
     */
    protected abstract void showInfo(Map<String, Object> info);

    /**
     * 类型以外的校验
     */
    protected abstract boolean validateFields();

    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * fragment; the HTTP callbacks only store data and post here, so views change only in
     * handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GET_TYPES_SUCCESS:
                    // The two loads can finish in either order. If the info came first, typeId is
                    // set but the list was still empty, so the name is looked up again once the
                    // types arrive.
                    showTypeName();
                    break;
                case GET_INFO_SUCCESS:
                    if (infoMap != null) {
                        showInfo(infoMap);
                        showTypeName();
                    }
                    break;
                case EDIT_INFO_SUCCESS:
                    // Both save outcomes turn the save text back on after onClick turned it off;
                    // without this the step could not be saved again.
                    title.getRightText().setClickable(true);
                    title.getRightText().setEnabled(true);
                    // 通知所在的Activity：进入下一步
                    ((AuthTeacherActivity) getActivity()).getHandler().sendEmptyMessage(nextMessage);
                    break;
                case EDIT_INFO_ERROR:
                    title.getRightText().setClickable(true);
                    title.getRightText().setEnabled(true);
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initData();
        initListener();
        // Neither request waits for the other, and a failed load only shows a toast and posts no
        // message.
        HttpUtil.post(typesRequest(), new Loaded(GET_TYPES_SUCCESS) {
            @SuppressWarnings("unchecked")
            @Override
            void read(Object data) {
                // A null "data" keeps the current list, so the dialog stays closed.
                if (data != null) {
                    typeList = (List<Map<String, Object>>) data;
                }
            }
        });
        HttpUtil.post(infoRequest(), new Loaded(GET_INFO_SUCCESS) {
            @SuppressWarnings("unchecked")
            @Override
            void read(Object data) {
                if (data instanceof Map) {
                    infoMap = (Map<String, Object>) data;
                }
            }
        });
    }

    @Override
    protected void initData() {
        title.setTitleText(titleText);
        title.getRightText().setText("保存");
        title.getRightText().setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
        title.getLeftImage().setOnClickListener(this);
        title.getRightText().setOnClickListener(this);
        tvType.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tvType) {
            showTypeDialog();
        } else if (v.getId() == R.id.my_title_image) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else if (v.getId() == R.id.my_title_right && validate()) {
            title.getRightText().setClickable(false);
            title.getRightText().setEnabled(false);
            editInfo();
        }
    }

    private void showTypeDialog() {
        // Tapping does nothing until a non-empty type list has loaded.
        if (typeList == null || typeList.size() == 0) {
            return;
        }
        String[] names = new String[typeList.size()];
        for (int i = 0; i < typeList.size(); i++) {
            names[i] = String.valueOf(typeList.get(i).get("name"));
        }
        new AlertDialog.Builder(getActivity()).setTitle(typeHint)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // names was built from typeList in the same order, so which picks the
                        // matching entry.
                        typeId = String.valueOf(typeList.get(which).get("id"));
                        showTypeName();
                    }
                }).show();
    }

    /**
     * 按类型编号在列表中找到名称显示
     */
    private void showTypeName() {
        // String.valueOf on both sides lets an id held as the number 3 in one map match the text
        // "3" in another. With no match, tvType keeps its current text.
        if (TextUtils.isEmpty(typeId) || typeList == null) {
            return;
        }
        for (Map<String, Object> type : typeList) {
            if (typeId.equals(String.valueOf(type.get("id")))) {
                tvType.setText(String.valueOf(type.get("name")));
                break;
            }
        }
    }

    private boolean validate() {
        // The type is checked before the subclass fields, so a missing type is reported first and
        // validateFields does not run.
        if (TextUtils.isEmpty(typeId)) {
            ToastUtil.showMessageForCenterShort(typeHint);
            return false;
        }
        return validateFields();
    }

    /**
     * 文字为空时提示并聚焦
     */
    protected static boolean filled(EditText et, String emptyHint) {
        // Trimming makes a field of only spaces count as empty.
        if (TextUtils.isEmpty(et.getText().toString().trim())) {
            ToastUtil.showMessageForCenterShort(emptyHint);
            et.requestFocus();
            return false;
        }
        return true;
    }

    private void editInfo() {
        HttpUtil.post(editRequest(), new DataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                ToastUtil.showMessageForCenterShort(savedText);
                handler.obtainMessage(EDIT_INFO_SUCCESS).sendToTarget();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                handler.obtainMessage(EDIT_INFO_ERROR).sendToTarget();
            }
        });
    }

    /**
     * 加载应答：读出data后通知handler；失败时提示
     */
    private abstract class Loaded implements DataCallback<Map<String, Object>> {
        private final int what;

        Loaded(int what) {
            this.what = what;
        }

        abstract void read(Object data);

        @Override
        public void onSuccess(Map<String, Object> result) {
            // A null result passes null to read and still posts the message, so handleMessage must
            // cope with nothing having been stored.
            read(result == null ? null : result.get("data"));
            handler.obtainMessage(what).sendToTarget();
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            ToastUtil.showMessageForCenterShort(ex.getMessage());
        }
    }
}
