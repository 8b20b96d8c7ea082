/*
 * Lists the user's student contacts sorted by pinyin, with an alphabet side bar for jumping and a
 * search box for filtering. initView sets up a loading callback whose start and loading
 * notifications clear dataList and request the contacts with flag "S". filledData gives each
 * contact a "sortLetter" from the first pinyin letter, then posts an outcome message to handler.
 * handler passes a matching code to showLoading, and on a non-empty result calls initData, which
 * sorts the list and builds both adapters. Tapping a row opens MyDetailActivity, and a long press
 * marks the row in the adapter.
 */
package com.dev.yqxt.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dev.libs.override.ErrorHintView;
import com.dev.yqxt.R;
import com.dev.yqxt.activity.MyDetailActivity;
import com.dev.yqxt.adapter.MyContactAdapter;
import com.dev.yqxt.adapter.SideBarAdapter;
import com.dev.yqxt.common.BaseV4Fragment;
import com.dev.yqxt.entity.UserInfo;
import com.dev.yqxt.http.MyContactRequest;
import com.dev.yqxt.override.ClearEditText;
import com.dev.yqxt.override.SideBarListView;
import com.dev.yqxt.utils.CharacterParser;
import com.dev.yqxt.utils.HttpUtil;
import com.dev.yqxt.utils.PinyinComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.yutils.common.Callback;
import org.yutils.common.Callback.CancelledException;
import org.yutils.common.Callback.DataCallback;
import org.yutils.common.Callback.LoadCallback;
import org.yutils.common.utils.Log;
import org.yutils.common.utils.ToastUtil;
import org.yutils.ex.NetWorkErrorException;

@SuppressLint("InflateParams") public class ContactStudentFragment extends BaseV4Fragment {
    private MyContactAdapter contactAdapter;
    private SideBarAdapter sidebarAdapter;
    private SideBarListView sideBar;
    private ListView list;
    private ClearEditText mClearEditText;
    private CharacterParser characterParser;
    View baseView;
    private PinyinComparator pinyinComparator;
    /**
     * Side bar letters in display order; a tap at position p jumps to the section named by the
     * first char of entry p, with "#" matching the bucket filledData gives to names that do not
     * start with A–Z.
     */
    public static List<String> sideBarLetters = Arrays.asList("☆", "A", "B", "C",
            "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P",
            "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#");
    
    /**
     * Contact maps keyed "userId", "userNm" and the computed "sortLetter"; filledData replaces
     * this list on a non-empty response and clearData empties it in place.
     */
    List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    /**
     * Map keys: userNm is the display name used for pinyin and filtering, sortLetter holds the
     * computed section letter.
     */
    private String userNm = "userNm";
    private String sortLetter = "sortLetter";
    private Callback.LoadCallback<Object> loadCallback;
    /**
     * Outcome codes that filledData posts and handler reads.
     */
    private static final int GET_FRIENDS_SUCCESS = 0;
    private static final int LOAD_ERROR = 1;
    private static final int NETWORK_ERROR = 2;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_my_contact_content,
                container, false);
        return baseView;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        initListener();
        
    }
    
    @Override
    protected void initView() {
    	// init error hintView
    	mErrorHintView = (ErrorHintView) getView().findViewById(R.id.contact_view_item_hint);
    			
    	// init mContent view
    	mContent = (LinearLayout) baseView.findViewById(R.id.contact_lyt_main);        
        list = (ListView) baseView.findViewById(R.id.contact_lv_link);
        sideBar = (SideBarListView) baseView.findViewById(R.id.contact_sidrbar);
        mClearEditText = (ClearEditText) baseView
                .findViewById(R.id.contact_search);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        
        // Passed with every showLoading call; both start and loading notifications clear the list
        // and fetch it again, so each reload starts from an empty dataList.
        loadCallback = new LoadCallback<Object>() {

			@Override
			public void onSuccess(Object result) {
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e(ex.getMessage());
				
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
				Log.e(cex.getMessage());
				
			}
			
			@Override
			public void onFinished() {				
			}
			
			@Override
			public void onLoading() {
				clearData();
				filledData();				
			}
			
			@Override
			public void onStarted() {
				clearData();
				filledData();
				
			}
		};
        
        // Only loadCallback's onStarted and onLoading call filledData, so the first fetch depends
        // on showLoading notifying this callback.
        showLoading(5, loadCallback);
    }
    
    /**
     * Called from handler after each non-empty fetch, so both adapters are rebuilt each time;
     * contactAdapter, which the side bar and filterData use, exists only after the first such
     * fetch.
     */
    @Override
    protected void initData() {
    	// load sidebar
        sidebarAdapter = new SideBarAdapter(ContactStudentFragment.sideBarLetters,
                getActivity());
        sideBar.setAdapter(sidebarAdapter);        
        
        // Sorts dataList itself in place before it is handed to the adapter.
        Collections.sort(dataList, pinyinComparator);
        contactAdapter = new MyContactAdapter(dataList, getActivity());
        list.setAdapter(contactAdapter);
    }
    
    @Override
    protected void initListener() {
    	// set the sidebar item click listener
        sideBar.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Example: position 1 gives 'A'; if the adapter reports -1 for that section, the
                // list is not scrolled.
                int indexPosition = contactAdapter
                        .getPositionForSection(ContactStudentFragment.sideBarLetters.get(position).charAt(0));
                
                if (indexPosition != -1) {
                    
                    list.setSelection(indexPosition);
                }
                
            }
        });
        
        // set the listview item click listener 
        list.setOnItemClickListener(new OnItemClickListener() {
            @SuppressLint("ShowToast") @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Clears any long-press selection before leaving for the detail screen.
                contactAdapter.setSelectItem(-1, null, null);
                contactAdapter.notifyDataSetChanged();
                Intent intent = new Intent();
                intent.setClass(getActivity(), MyDetailActivity.class);
                // position indexes the list the adapter shows (filtered after a search). The userId
                // is sent as a string, with "target" set to "nearby".
                intent.putExtra("userId", String.valueOf(((Map<String, Object>) parent.getItemAtPosition(position)).get("userId")));
                intent.putExtra("target", "nearby");
                startActivity(intent);
            }
        });
        
        // set the listview item long Click listener
        list.setOnItemLongClickListener(new OnItemLongClickListener() {
            
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Reads the row through parent so the position matches the filtered rows; userId
                // and userNm must be non-null or toString throws.
                Map<String, Object> row = (Map<String, Object>) parent.getItemAtPosition(position);
                contactAdapter.setSelectItem(position,
                        row.get("userId").toString(),
                        row.get("userNm").toString());
                contactAdapter.notifyDataSetChanged();
                
                // Returning true consumes the long press, so the click listener does not also open
                // the detail screen.
                return true;
            }
        });
        
        mClearEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus, so the box is left-aligned after its
                // first focus change either way.
                mClearEditText.setGravity(Gravity.CENTER_VERTICAL
                        | Gravity.LEFT);
            }
        });
        // add textChangedListener to the search textview
        mClearEditText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // Filters again on every text change; the other two watcher hooks do nothing.
                filterData(s.toString());
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
            }
        });
    }
    
    private void filledData() {
        MyContactRequest cRequest = MyContactRequest.getFriend();
        cRequest.setUserId(UserInfo.getInstance().getUserId());
        cRequest.setFlag("S");
        HttpUtil.post(cRequest, new DataCallback<Map<String, Object>>() {            
            @SuppressWarnings("unchecked")
			@Override
            public void onSuccess(Map<String, Object> result) {
                // The empty list is replaced at once by the cast "data" value, which is null when
                // that key is absent.
                List<Map<String, Object>> mSortList = new ArrayList<Map<String, Object>>();
                
                //get the data list
                mSortList = (List<Map<String, Object>>) result.get("data");
                
                // On a null or empty response dataList is left as is, already emptied by clearData
                // on reload, so handler takes the empty branch.
                if (mSortList != null && mSortList.size() > 0) {
                    dataList = new ArrayList<Map<String, Object>>();
                
                    for (int i = 0; i < mSortList.size(); i++) {
                        Map<String, Object> sortModel = mSortList.get(i);
                        // Example: if getSelling returns "zhangsan" the letter is "Z"; pinyin
                        // starting with "1" gives "1", which fails [A-Z] and is filed under "#".
                        String pinyin = characterParser.getSelling(sortModel.get(userNm).toString());
                        String sortString = pinyin.substring(0, 1).toUpperCase();
                        if (sortString.matches("[A-Z]")) {
                            sortModel.put(sortLetter, sortString.toUpperCase());
                        }else{
                            sortModel.put(sortLetter, "#");
                        }
                        dataList.add(sortModel);
                    }
                }
                // Posted even when no rows were added; handler decides between the data and empty
                // states from dataList's size.
                handler.obtainMessage(GET_FRIENDS_SUCCESS).sendToTarget();
            }
            
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showMessageForCenterShort(ex.getMessage());
                // Network failures and other errors post different codes so handler can pass
                // different showLoading codes.
                if(ex instanceof NetWorkErrorException){
            		handler.obtainMessage(NETWORK_ERROR).sendToTarget();
            	}else{
            		handler.obtainMessage(LOAD_ERROR).sendToTarget();
            	}
                Log.e("fillData error=" + ex.getMessage());
            }
        });
    }
    
    private void filterData(String filterStr) {
        List<Map<String, Object>> filterDateList = new ArrayList<Map<String, Object>>();
        // An empty query reuses dataList itself, so the sort below reorders the master list in
        // place; a non-empty query builds a new list.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = dataList;
        } else {
            filterDateList.clear();
            for (Map<String, Object> sortModel :this.dataList) {
                String name = sortModel.get("userNm").toString();
                // Example with filter "li": "Li Ming" matches by case-insensitive substring; a
                // Chinese name matches when its pinyin from getSelling starts with "li", compared
                // case-sensitively.
                if (name.toUpperCase()
                        .indexOf(
                                filterStr.toString().toUpperCase()) != -1
                        || characterParser.getSelling(name).startsWith(
                                filterStr.toString())) {
                    filterDateList.add(sortModel);
                }
            }
        }
        
        //sort
        Collections.sort(filterDateList, pinyinComparator);
        // After this the adapter shows the filtered rows, which the click listeners read through
        // parent.getItemAtPosition.
        contactAdapter.updateListView(filterDateList);
    }
    
    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that creates the fragment. Outcomes map to showLoading codes: 1 with data (then initData), 4
     * when empty, 3 on load error, 2 on network error.
     */
    @SuppressLint("HandlerLeak") private Handler handler = new Handler() {
    
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_FRIENDS_SUCCESS:
                if (dataList != null && dataList.size() > 0) {
                	showLoading(1, loadCallback);
                	initData();
                } else {
                	showLoading(4, loadCallback);
                }
                break;
            case LOAD_ERROR:
            	showLoading(3, loadCallback);
            	break;
            
            case NETWORK_ERROR:
            	showLoading(2, loadCallback);
            	break;
            }
        }
    };
    private void clearData() {
        // Runs at the start of every reload so a response with no rows leaves the list empty
        // rather than showing stale contacts.
        if (dataList != null && dataList.size() > 0) {
            dataList.clear();
        }
    }
}
