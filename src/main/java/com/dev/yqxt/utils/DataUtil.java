/*
 * Serves canned responses in place of real network calls. get and post check connectivity and the
 * isBack flag, then hand the shared static result map to the callback's onSuccess, or call onError
 * with an exception. Each builder method first calls init, which replaces result with a new map
 * holding status 0 and empty error fields and replaces vlist with a new empty list. The builder
 * then fills vlist with fixed or randomly generated entries, stores it under "data" and returns
 * result. result starts null, so setConfig or a builder must run before get or post. None of this
 * shared state is synchronized.
 */
package com.dev.yqxt.utils;

import com.dev.libs.utils.SynUtils;
import com.dev.yqxt.entity.Users;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.yutils.common.Callback;
import org.yutils.common.utils.Log;
import org.yutils.common.utils.SignalUtil;
import org.yutils.ex.HttpException;
import org.yutils.ex.NetWorkErrorException;
import org.yutils.http.RequestParams;

/**
 * 功能描述：模拟数据工具类
 */
public class DataUtil {

    /**
     * Message for the NetWorkErrorException that get and post raise when SignalUtil reports no
     * connection; MSG_ERROR_REQUEST is the message for the HttpException raised when isBack is
     * false.
     */
    private static final String MSG_ERROR_NETWORK = "当前网络状态不佳,请检查网络";
    private static final String MSG_ERROR_REQUEST = "请求失败";

    /**
     * Envelope keys: init writes status, errorCode and errorMsg, and every builder writes its list
     * under data last.
     */
    private static final String KEY_DATA = "data";
    private static final String KEY_STATUS = "status";
    private static final String KEY_ERROR_CODE = "errorCode";
    private static final String KEY_ERROR_MSG = "errorMsg";

    /**
     * The map that get and post deliver. It is null until setConfig or init assigns it, and get
     * and post call result.toString() before delivering it.
     */
    private static Map<String, Object> result;
    /**
     * The list a builder fills. init allocates a new one on each call, so a map returned earlier
     * keeps its own list instead of gaining the next builder's entries.
     */
    private static List<Object> vlist;
    /**
     * When false, get and post skip the canned result and report an HttpException; the network
     * check still runs first.
     */
    private static boolean isBack = true;
    /**
     * One shared generator feeds every random choice in the builders and helper methods.
     */
    private static Random random = new Random();
    /**
     * Milliseconds that get and post sleep on the calling thread before onSuccess; it starts at 0.
     */
    private static int sleepTime = 0;
    /**
     * 设置数据参数
     * @param map    需要返回的数据
     * @param time   未使用
     * @param isBack 是否能请求到数据
     */
    public static void setConfig(Map<String, Object> map, int time, boolean isBack) {
        // A null map becomes an empty HashMap so that the toString call in get and post has an
        // object. A non-null map is stored by reference, so later changes the caller makes to it
        // show up in later responses.
        result = (null == map) ? new HashMap<String, Object>() : map;
        DataUtil.isBack = isBack;
    }


    /**
     * Get请求
     * @param requestParams
     * @param callable
     */
    public static void get(RequestParams requestParams, final Callback.DataCallback<Map<String, Object>> callable) {
        // Connectivity is tested before isBack, so an offline device always gets
        // NetWorkErrorException, whatever the flag says.
        if (SignalUtil.isNetworkConnected()) {
            if (isBack) {
                // Logs the whole envelope, including the data list, on every successful call.
                Log.d("结果:" + result.toString());
                try {
                    // The sleep blocks the caller, and the callback then runs on that same thread
                    // before get returns.
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    // An interruption is printed and swallowed. Thread.sleep clears the interrupt
                    // flag when it throws, and onSuccess is still called.
                    e.printStackTrace();
                }
                // Passes the shared map itself, so a callback that modifies it changes what later
                // get or post calls deliver.
                callable.onSuccess(result);
            } else {
                callable.onError(new HttpException(MSG_ERROR_REQUEST), true);
            }
        } else {
            callable.onError(new NetWorkErrorException(MSG_ERROR_NETWORK), true);
        }
    }

    /**
     * Post请求
     * @param requestParams
     * @param callable
     */
    public static void post(RequestParams requestParams, final Callback.DataCallback<Map<String, Object>> callable) {
        // Behaves the same as get, and requestParams is not read in either method.
        if (SignalUtil.isNetworkConnected()) {
            if (isBack) {
                Log.d("结果:" + result.toString());
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                callable.onSuccess(result);
            } else {
                callable.onError(new HttpException(MSG_ERROR_REQUEST), true);
            }
        } else {
            callable.onError(new NetWorkErrorException(MSG_ERROR_NETWORK), true);
        }
    }

    /**
     * 主页获取用户的固定圈子；
     *
     * @return
     */
    public static Map<String, Object> mainGetCircles() {
        // init has to come first so the four circles go into a fresh list inside a fresh envelope.
        init();

        // 学生圈
        Map<String, Object> map = new HashMap<>();
        // The first three circles have cType "S"; only the last one, C04, has cType "C".
        map.put("cId", "S01");
        map.put("cNm", "学生圈");
        map.put("cType", "S");
        vlist.add(map);

        // 老师圈
        Map<String, Object> map1 = new HashMap<>();
        map1.put("cId", "S02");
        map1.put("cNm", "老师圈");
        map1.put("cType", "S");
        vlist.add(map1);

        // 朋友圈
        Map<String, Object> map2 = new HashMap<>();
        map2.put("cId", "S03");
        map2.put("cNm", "朋友圈");
        map2.put("cType", "S");
        vlist.add(map2);

        // 娱乐圈
        Map<String, Object> map3 = new HashMap<>();
        map3.put("cId", "C04");
        map3.put("cNm", "娱乐圈");
        map3.put("cType", "C");
        vlist.add(map3);
        // Storing the list under data is the step that makes the entries visible to callers of
        // result.
        result.put(KEY_DATA, vlist);
        return result;
    }

    /**
     * 主页获取当日推荐信息；
     *
     * @return
     */
    public static Map<String, Object> mainGetRecmdInfo() {
        init();
        // Builds exactly five recommendation entries per call.
        for (int i = 0; i < 5; i++) {
            Map<String, Object> map = new HashMap<>();
            // The id is formatted from the current time down to milliseconds, so entries built
            // within the same millisecond get the same recmdId.
            map.put("recmdId", SynUtils.getCurrentTime("yyMMddSSS"));
            // random.nextInt() can be negative, so the remainder is -1, 0 or 1. For example, -3 %
            // 2 is -1 and takes the else branch, while -4 % 2 is 0. Each branch is still chosen
            // about half the time.
            if (random.nextInt() % 2 == 0) {
                map.put("recmdFlag", "L");
                // Flag L pairs with a web URL as the target, while flag N pairs with a note id
                // string.
                map.put("target", "https://www.baidu.com");
            } else {
                map.put("recmdFlag", "N");
                map.put("target", "N15121700000003");
            }
            if ((random.nextInt() % 2) == 0) {
                map.put("recmdType", "R");
            } else {
                map.put("recmdType", "S");
            }
            map.put("title", getRandomTitle());
            vlist.add(map);
        }

        result.put(KEY_DATA, vlist);
        return result;
    }

    /**
     * 圈子获取及点赞、评论、关注新消息
     *
     * @return
     */
    public static Map<String, Object> mainGetCircleNotes() {
        init();
        for (int i = 0; i < 5; i++) {
            Map<String, Object> map = new HashMap<>();
            // nextInt(9) yields 0 to 8, so the two appended digits never include 9. For example, 3
            // then 7 gives "N15121700000037". Ids can repeat among the five notes.
            map.put("noteId", "N151217000000" + random.nextInt(9) + random.nextInt(9));
            map.put("noteType", "N");
            // noteFlag comes out as N about half the time, and as T or A about a quarter of the
            // time each, because the else branch flips a second coin.
            if (random.nextInt() % 2 == 0) {
                map.put("noteFlag", "N");
            } else {
                if ((random.nextInt() % 2 == 0)) {
                    map.put("noteFlag", "T");
                } else {
                    map.put("noteFlag", "A");
                }
            }
            map.put("noteDesc", getRandomTitle());
            map.put("sendTime", SynUtils.getCurrentTime("yy年MM月dd HH:mm:ss"));
            map.put("tagNm", getRandomString(5));
            if (random.nextInt() % 2 == 0) {
                map.put("reviewFlag", "1");
            } else {
                map.put("reviewFlag", "0");
            }
            if (random.nextInt() % 2 == 0) {
                map.put("prisFlag", "1");
            } else {
                map.put("prisFlag", "0");
            }
            if (random.nextInt() % 2 == 0) {
                map.put("saveFlag", "1");
            } else {
                map.put("saveFlag", "0");
            }
            // Only T notes get topicNm, so consumers must treat that key as optional.
            if ("T".equals(map.get("noteFlag"))) {
                map.put("topicNm", getRandomTitle());
            }
            // 查看多少次
            map.put("viewTimes", random.nextInt(10000));
            // 评论多少次
            map.put("replyTimes", random.nextInt(1000));
            // 点赞多少次
            map.put("prisTimes", random.nextInt(1000));

            // Only A notes carry atUserId and atUserNm; every A note uses the same fixed id.
            if ("A".equals(map.get("noteFlag"))) {
                map.put("atUserId", "9130519391");
                map.put("atUserNm", getRandomName());
            }
            // The author is stored as a Users object, not as a nested map, unlike the other
            // builders' nested values. Its userId is fixed, while its name and area are random.
            Users author = new Users();
            author.setUserId("9130519391");
            author.setUserNm(getRandomName());
            if ((random.nextInt() % 2) == 0) {
                author.setArea("广东深圳");
            } else {
                author.setArea("中国台湾");
            }
            author.setTitleNm("Gamer");
            map.put("author", author);

            vlist.add(map);
        }

        result.put(KEY_DATA, vlist);
        return result;
    }

    public static Map<String, Object> eventSignedEvents() {
        init();
        // Ten entries. eventStatus is 0, 1 or 2, and eventStatusName is an unrelated random
        // string, so the two do not correspond.
        for (int i = 0; i < 10; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("eventNo", getRandomString(10));
            map.put("title", getRandomTitle());
            map.put("eventStatus", random.nextInt(3));
            map.put("eventStatusName", getRandomString(10));
            vlist.add(map);
        }

        result.put(KEY_DATA, vlist);
        return result;
    }

    public static Map<String, Object> eventCommentEvents() {
        init();
        // Same shape as eventSignedEvents, plus commentedNum in 0 to 999 and waitCommentNum in 0
        // to 499.
        for (int i = 0; i < 10; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("eventNo", getRandomString(10));
            map.put("title", getRandomTitle());
            map.put("eventStatus", random.nextInt(3));
            map.put("eventStatusName", getRandomString(10));
            map.put("commentedNum", random.nextInt(1000));
            map.put("waitCommentNum", random.nextInt(500));
            vlist.add(map);
        }

        result.put(KEY_DATA, vlist);
        return result;
    }

    public static Map<String, Object> events() {
        init();
        // Combines the fields of both event builders, adding status 0 or 1 and random signer and
        // commenter ids.
        for (int i = 0; i < 10; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("eventNo", getRandomString(10));
            map.put("title", getRandomTitle());
            map.put("signerId", getRandomString(10));
            map.put("commenterId", getRandomString(10));
            map.put("status", random.nextInt(2));
            map.put("eventStatus", random.nextInt(3));
            map.put("eventStatusName", getRandomString(10));
            map.put("commentedNum", random.nextInt(1000));
            map.put("waitCommentNum", random.nextInt(500));
            vlist.add(map);
        }

        result.put(KEY_DATA, vlist);
        return result;
    }

    public static Map<String, Object> videoList() {
        init();
        // Five videos per call. Each one takes uploadTime from the current clock, so all of them
        // show about the same time.
        for (int i = 0; i < 5; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", getRandomString(10));
            map.put("playTimes", random.nextInt(100000));
            map.put("uploader", getRandomName());
            map.put("uploadTime", SynUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
            vlist.add(map);
        }
        result.put(KEY_DATA, vlist);
        return result;
    }

    public static Map<String, Object> videoSearch() {
        init();
        for (int i = 0; i < 3; i++) {
            Map<String, Object> map = new HashMap<>();
            // videoId is drawn from 0 to 3, so the three results can share an id.
            map.put("videoId", random.nextInt(4));
            map.put("title", getRandomString(10));
            map.put("playTimes", random.nextInt(100000));
            map.put("uploader", getRandomName());
            map.put("uploadTime", SynUtils.getCurrentTime("yyyy-MM-dd HH:mm:ss"));
            vlist.add(map);
        }
        result.put(KEY_DATA, vlist);
        return result;
    }

    public static Map<String, Object> videoGetTypes() {
        init();
        Map<String, Object> res = new HashMap<>();
        Map<String, Object> map;
        Map<String, Object> tmpMap;
        List<Map<String, Object>> list;
        //速写
        {
            // Each type block allocates its own map and subType list so the types share no nested
            // objects. tmpMap is reassigned before each add so that every sub-type is a separate
            // map.
            map = new HashMap<>();
            list = new ArrayList<>();
            map.put("typeId", "1");
            map.put("typeNm", "速写");
            map.put("iconUid", "15121600000003");
            // 下辖
            tmpMap = new HashMap<>();
            // subTypeId values 10, 11 and 12 repeat under every type, so a sub-type id is unique
            // only within one type's list.
            tmpMap.put("subTypeId", "10");
            tmpMap.put("subTypeNm", "人物速写");
            list.add(tmpMap);
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "11");
            tmpMap.put("subTypeNm", "动物速写");
            list.add(tmpMap);
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "12");
            tmpMap.put("subTypeNm", "场景速写");
            list.add(tmpMap);
            map.put("subType", list);

            vlist.add(map);
        }
        //头像
        {
            res = new HashMap<>();
            map = new HashMap<>();
            list = new ArrayList<>();
            map.put("typeId", "2");
            map.put("typeNm", "头像");
            map.put("iconUid", "15121600000001");
            // 下辖
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "10");
            tmpMap.put("subTypeNm", "人物");
            list.add(tmpMap);
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "11");
            tmpMap.put("subTypeNm", "动物");
            list.add(tmpMap);
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "12");
            tmpMap.put("subTypeNm", "场景");
            list.add(tmpMap);
            map.put("subType", list);

            vlist.add(map);
        }
        //油画
        {
            res = new HashMap<>();
            map = new HashMap<>();
            list = new ArrayList<>();
            map.put("typeId", "3");
            map.put("typeNm", "油画");
            map.put("iconUid", "15121600000004");

            // 下辖
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "10");
            tmpMap.put("subTypeNm", "人物");
            list.add(tmpMap);
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "11");
            tmpMap.put("subTypeNm", "动物");
            list.add(tmpMap);
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "12");
            tmpMap.put("subTypeNm", "场景");
            list.add(tmpMap);
            map.put("subType", list);
            vlist.add(map);
        }

        //水粉
        {
            res = new HashMap<>();
            map = new HashMap<>();
            list = new ArrayList<>();
            map.put("typeId", "4");
            map.put("typeNm", "水粉");
            map.put("iconUid", "15121600000005");

            // 下辖
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "10");
            tmpMap.put("subTypeNm", "人物");
            list.add(tmpMap);
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "11");
            tmpMap.put("subTypeNm", "动物");
            list.add(tmpMap);
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "12");
            tmpMap.put("subTypeNm", "场景");
            list.add(tmpMap);
            map.put("subType", list);
            vlist.add(map);
        }
        //水彩
        {
            res = new HashMap<>();
            map = new HashMap<>();
            list = new ArrayList<>();
            map.put("typeId", "5");
            map.put("typeNm", "水彩");
            map.put("iconUid", "15121600000006");

            // 下辖
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "10");
            tmpMap.put("subTypeNm", "人物");
            list.add(tmpMap);
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "11");
            tmpMap.put("subTypeNm", "动物");
            list.add(tmpMap);
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "12");
            tmpMap.put("subTypeNm", "场景");
            list.add(tmpMap);
            map.put("subType", list);
            vlist.add(map);
        }
        //器乐
        {
            res = new HashMap<>();
            map = new HashMap<>();
            list = new ArrayList<>();
            map.put("typeId", "6");
            map.put("typeNm", "器乐");
            map.put("iconUid", "15121600000007");

            // 下辖
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "10");
            tmpMap.put("subTypeNm", "人物");
            list.add(tmpMap);
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "11");
            tmpMap.put("subTypeNm", "动物");
            list.add(tmpMap);
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "12");
            tmpMap.put("subTypeNm", "场景");
            list.add(tmpMap);
            map.put("subType", list);
            vlist.add(map);
        }

        //音乐
        {
            res = new HashMap<>();
            map = new HashMap<>();
            list = new ArrayList<>();
            map.put("typeId", "7");
            map.put("typeNm", "音乐");
            map.put("iconUid", "15121600000008");

            // 下辖
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "10");
            tmpMap.put("subTypeNm", "人物");
            list.add(tmpMap);
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "11");
            tmpMap.put("subTypeNm", "动物");
            list.add(tmpMap);
            tmpMap = new HashMap<>();
            tmpMap.put("subTypeId", "12");
            tmpMap.put("subTypeNm", "场景");
            list.add(tmpMap);
            map.put("subType", list);
            vlist.add(map);
        }
        // vlist now holds seven type entries with typeId "1" to "7", each with three sub-types.
        result.put(KEY_DATA, vlist);
        return result;
    }

    public static Map<String, Object> findSearchTeachers(){
        init();
        // Three teacher entries. userId is 0 to 3 and may repeat, and every entry shares the same
        // avatarUid.
        for(int i=0;i<3;i++){
            Map<String,Object> map=new HashMap<>();
            map.put("userId",random.nextInt(4));
            map.put("userNm",getRandomName());
            map.put("avatarUid","15121600000008");
            map.put("distance",random.nextInt(10000));
            map.put("goodat",getRandomTitle());
            map.put("fansNum",random.nextInt(10000));
            vlist.add(map);
        }
        result.put(KEY_DATA, vlist);
        return result;
    }

    /**
     * Resets both shared fields. A builder called after setConfig therefore discards the
     * configured map, and get and post then deliver the builder's envelope.
     */
    private static void init() {
        result = new HashMap<>();
        result.put(KEY_STATUS, 0);
        result.put(KEY_ERROR_CODE, "");
        result.put(KEY_ERROR_MSG, "");
        vlist = new ArrayList<>();
    }

    /**
     * Draws each character independently from the 52 ASCII letters, so the result has exactly
     * length letters and no digits. A length of 0 gives "".
     */
    private static String getRandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(str.length());
            stringBuffer.append(str.charAt(number));
        }
        return stringBuffer.toString();
    }

    /**
     * 姓名的长度，在2-3之间，用于汉字，但不是非常的合乎实际
     *
     * @return
     */
    private static String getRandomName() {
        // Characters are picked independently from this string and can repeat within one name.
        String names = "赵钱孙李周吴郑王冯陈楮卫蒋沈韩杨孔曹严华金魏陶姜戚谢邹喻柏水窦章云苏潘葛奚范彭郎鲁韦昌马苗凤花方俞任袁柳酆鲍史唐池乔阴郁胥能苍双";
        StringBuffer name = new StringBuffer();
        int length = 0;
        // As in the other coin flips, an even nextInt() (remainder 0) selects three characters and
        // an odd one, whose remainder is 1 or -1, selects two.
        if ((random.nextInt() % 2) == 0) {
            length = 3;
        } else {
            length = 2;
        }
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(names.length());
            // substring(number, number + 1) takes the single character at the drawn index. number
            // is below names.length(), so the end index stays in range.
            name.append(names.substring(number, number + 1));
        }
        return name.toString();
    }

    /**
     * 随机返回标题
     * @return
     */
    private static String getRandomTitle() {
        // The first title appears twice in the array, at indexes 0 and 3, so it is drawn about
        // twice as often as each of the others.
        String[] str = {"向艺葵已成功上线", "成功的选择，从向艺葵开始", "欢迎名教张三老师加入向艺葵", "向艺葵已成功上线", "向艺葵，明智的选择"};
        return str[random.nextInt(str.length)];
    }
}
