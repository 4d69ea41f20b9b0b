package com.misarel.everisk.checkers.userdata;

import com.misarel.everisk.checkers.BaseChecker;
import com.misarel.everisk.util.EnvInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报用户指定的数据
 */
public class UserDataChecker extends BaseChecker {
    private static Map<String,List<?>> objectEntries = null;
    private static Map<String,List<?>> jsonEntries = null;
    private static Map<String,List<?>> stringEntries = null;
    public static volatile JSONObject lastUserData = null;

    public UserDataChecker() {
        super("user_data", 10);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void check() {
        synchronized (this) {
            try {
                if (stringEntries == null)  stringEntries = (Map) EnvInfo.getUserStrings();
                if (objectEntries == null)  objectEntries = (Map) EnvInfo.getUserObjects();
                if (jsonEntries == null)    jsonEntries   = (Map) EnvInfo.getUserMessages();
                // 若 jsonEntries 有值且与上次上报的数据不同，则上报
                if (jsonEntries != null && !jsonEntries.isEmpty()) {
                    new StringBuilder("userdata = ").append(jsonEntries.toString());
                    for (Iterator<? extends String> it = jsonEntries.keySet().iterator(); it.hasNext(); ) {
                        String key = it.next();
                        List<JSONObject> allUserData = (List<JSONObject>) jsonEntries.remove(key);
                        for (JSONObject userDataMsg : allUserData) {
                            // 如果是第一次上报则记录下上报的数据
                            if (lastUserData == null) {
                                send(userDataMsg);
                                lastUserData = userDataMsg;
                                // 若 userDataMsg 与上次上报的内容不同即不去重，则上报服务端并更新 lastUserData
                            } else if (!isSameData(lastUserData, userDataMsg)) {
                                send(userDataMsg);
                                lastUserData = userDataMsg;
                            }
                        }
                    }
                }
                // 组装上报信息
                JSONArray userDataArray = new JSONArray();
                JSONObject userDataMsg = new JSONObject();
                // 将 objectEntries 中的 JSONObject 数据封装上报
                if (objectEntries != null && !objectEntries.isEmpty()) {
                    new StringBuilder("userdata = ").append(objectEntries.toString());
                    for (Iterator<? extends String> it = objectEntries.keySet().iterator(); it.hasNext(); ) {
                        JSONObject envRecord = new JSONObject();
                        String key = it.next();
                        List<JSONObject> values = (List<JSONObject>) objectEntries.remove(key);
                        JSONArray envArray = new JSONArray();
                        for (JSONObject jsonObject : values) {
                            envArray.put(jsonObject);
                        }
                        envRecord.put(key, envArray);
                        userDataArray.put(envRecord);
                    }
                }
                // 将 String 类型数据: stringEntries 封装上报
                if (stringEntries != null && !stringEntries.isEmpty()) {
                    new StringBuilder("userdata = ").append(stringEntries.toString());
                    for (Iterator<? extends String> it = stringEntries.keySet().iterator(); it.hasNext(); ) {
                        JSONObject envRecord = new JSONObject();
                        String key = it.next();
                        List<String> values = (List<String>) stringEntries.remove(key);
                        JSONArray envArray = new JSONArray();
                        for (String value : values) {
                            envArray.put(value);
                        }
                        envRecord.put(key, envArray);
                        userDataArray.put(envRecord);
                    }
                }
                // 上报数据
                if (userDataArray.length() > 0) {
                    userDataMsg.put("user_data", userDataArray);
                    send(userDataMsg);
                }
            } catch (JSONException e) {
                new StringBuilder("send userdataMsg JSONException ").append(e.toString());
            }
        }
    }

    /**
     * 比较上一次上报的内容是否与当前上报的内容一致
     * @param lastUserData 上一次上报的内容
     * @param currentUserData 当前上报的内容
     * @return 相同返回true, 不同返回false
     */
    private static boolean isSameData(JSONObject lastUserData, JSONObject currentUserData) {
        try {
            // 通过 value 来比较是否一致,用 lastUserData 的 key 分别比较 currentUserData 的 value 的值
            // 如果完全相同, 则返回true即不上报消息, 否则返回false
            for (Iterator<String> keys = lastUserData.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // 如果currentUserData没有当前key,则上次和这次的相同key对应的值肯定不同
                if (!currentUserData.has(key)) return false;

                Object lastVal = lastUserData.get(key);
                Object newVal = currentUserData.get(key);
                // 判断是否相等
                if (!lastVal.equals(newVal)) return false;
            }
            // 接下来还需要和上面相反过来判断一次
            for (Iterator<String> keys = currentUserData.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // 如果lastUserData没有当前key的记录,则上次这次肯定不同
                if (!lastUserData.has(key)) return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    private void send(JSONObject message) {
        report("upload", getName(), message.toString());
    }
}
