/*
 * Static helpers that read device data for the NLU model: the launcher apps as a JSON object of
 * package names and labels, and the contact names read from the phone-number rows of the contacts
 * provider. No state is shared between calls, and the private constructor throws, so even
 * reflection cannot create an instance.
 */
package com.xiaomi.ai.edge.android.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemUtils {
    private static final String TAG = "SystemUtils";

    /**
     * Throwing here, rather than just being private, also stops reflective instantiation.
     */
    private SystemUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 加载安装的app对应的包名和应用名称
     *
     * @param context
     * @return
     */
    public static JSONObject getAppJsonData(Context context) {
        // The result has the form {"apps":[{"package_name":..., "display_name":...}]}. If anything
        // throws, the exception is swallowed and the object comes back without the "apps" key,
        // because that key is only put after the loop finishes.
        JSONObject deviceAppData = new JSONObject();
        JSONArray apps = new JSONArray();
        try {
            PackageManager manager = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The query returns one entry per launcher activity, so an app with two launcher
            // activities is listed twice; nothing removes duplicates.
            List<ResolveInfo> apps_tmp = manager.queryIntentActivities(mainIntent, 0);
            for (int i = 0; i < apps_tmp.size(); i++) {
                ResolveInfo info = apps_tmp.get(i);
                String packageName = info.activityInfo.packageName;
                String displayName = info.loadLabel(manager).toString();
                // Entries with an empty package name or label are skipped, so every JSON entry has
                // both fields filled.
                if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(displayName)) {
                    continue;
                }
                JSONObject appJson = new JSONObject();
                appJson.put("package_name", packageName);
                appJson.put("display_name", displayName);
                apps.put(appJson);

            }
            deviceAppData.put("apps", apps);
        } catch (Exception e) {
        }
        return deviceAppData;
    }

    public static String[] getUserContactsJsonData(Context context) {
        // Without the READ_CONTACTS permission the method returns an empty array. A JSONException
        // further down returns null instead, so callers can get either one.
        if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "getUserContactsJsonData failed");
            return new String[0];
        }
        List<String> userLists = new ArrayList<>();
        JSONObject contactsData = new JSONObject();
        try {

            // In the phone data kind, column data4 is the normalized number and data2 is the phone
            // type.
            Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{"contact_id", "display_name", "data4", "data2"}, null, null, null);
            // Both maps are keyed by contact id. The first holds each user's phone JSON array, so
            // later rows can append to it; the second holds the numbers already added, so repeats
            // can be detected.
            Map<String, JSONArray> phoneNumberListPerUser = new HashMap<>();
            Map<String, Set<String>> phoneNumberSetPerUser = new HashMap<>();
            JSONArray users = new JSONArray();
            while (cursor != null && cursor.moveToNext()) {
                String user_id = cursor.getString(cursor.getColumnIndex("contact_id")); // 获取联系人的ID号
                String user_name = cursor.getString(cursor.getColumnIndex("display_name")); // 获取联系人的姓名
                Log.d(TAG, "getUserContactsJsonData: read contact row");
                String number = cursor.getString(cursor.getColumnIndex("data4")); // 电话号码
                int phone_type = cursor.getInt(cursor.getColumnIndex("data2")); // 电话类型
                // The first row for an id creates the user entry; later rows only add numbers. For
                // example, rows (7,"+1"), (7,"+1"), (7,"+2") give one user with phones +1 and +2.
                if (phoneNumberListPerUser.containsKey(user_id)) { // 说明对应的user_id已经存在树中
                    Set<String> phoneSet = phoneNumberSetPerUser.get(user_id);
                    if (phoneSet.contains(number)) { // 号码重复则跳过
                        continue;
                    } else {
                        phoneSet.add(number);
                    }
                    JSONObject phoneJson = new JSONObject();
                    phoneJson.put("number", number);
                    phoneJson.put("type", phone_type);
                    phoneNumberListPerUser.get(user_id).put(phoneJson);
                } else { // 这个id对应的节点在当前树内没有
                    JSONObject user = new JSONObject();
                    users.put(user);

                    user.put("user_id", user_id);
                    user.put("name", user_name);
                    // A name is added only on the first row for each contact id. The returned
                    // array therefore has one name per contact, and two contacts with the same
                    // name both appear.
                    userLists.add(user_name);

                    JSONArray phones = new JSONArray();
                    user.put("phone_list", phones);

                    JSONObject phone = new JSONObject();
                    phones.put(phone);

                    phone.put("number", number);
                    phone.put("type", phone_type);

                    phoneNumberSetPerUser.put(user_id, new HashSet<>(Arrays.asList(number)));
                    phoneNumberListPerUser.put(user_id, phones);
                }
            }
            // The cursor is closed only after the loop completes; if a JSONException escapes the
            // loop, the method returns null before reaching this point.
            if (cursor != null) {
                cursor.close();
            }
            contactsData.put("contacts", users);

        } catch (JSONException e) {
            return null;
        }
        return userLists.toArray(new String[]{});
    }

}
