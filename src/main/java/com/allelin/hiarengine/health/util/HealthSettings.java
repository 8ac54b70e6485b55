/*
 * Turns health-measurement records into localized status text and drawable or color resource ids,
 * and chooses images by age, sex and heart status. It keeps three boolean flags and up to 30
 * history records per mode (finger or face) in shared preferences, and maintains a sliding
 * 200-sample wave buffer. It also matches the device model against resource string arrays. One
 * instance is created on the first getInstance call, and every lookup goes through the context it
 * holds. Record fields are matched by substring against localized label strings, so the results
 * follow the current locale's resources.
 */
package com.allelin.hiarengine.health.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.allelin.hiarengine.health.bean.HealthRecord;
import com.allelin.hiarengine.health.demo.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthSettings {
    private Context context;
    /**
     * Created lazily by getInstance and shared by every caller for the life of the process.
     */
    private static HealthSettings instance = null;
    private final static String TAG = HealthSettings.class.getSimpleName();

    /**
     * Only the context from the first call is stored; contexts passed on later calls are ignored.
     * The synchronized block with a second null check lets only one thread construct the instance
     * when several race on the first call.
     */
    public static HealthSettings getInstance(Context context) {
        if (instance == null) {
            synchronized (HealthSettings.class) {
                if (instance == null) {
                    instance = new HealthSettings(context);
                }
            }
        }
        return instance;
    }

    private HealthSettings(Context context) {
        this.context = context;
    }

    /**
     * 数据过滤，超出[-2, 2]范围的值置为0
     *
     * @param data 数据
     * @return 过滤后的数据
     */
    private float filterValue(float data) {
        // Values outside the range are replaced by 0, not clamped: 2.5 becomes 0, while -1.9 and
        // exactly 2 are kept. NaN fails both comparisons, so it passes through unchanged.
        if (data < -2 || data > 2) {
            data = 0;
        }
        return data;
    }

    /**
     * 获取卡片资源ID
     *
     * @param record 结果数据
     * @return 资源ID
     */
    public int getCardResource(HealthRecord record) {
        // The match below compares the sex label against the localized male and female labels.
        String sex = record.getSex();
        String heart = record.getHeartStatus();
        String male = context.getString(R.string.string_sex_male);
        String female = context.getString(R.string.string_sex_female);
        String low = context.getString(R.string.string_low);
        String normal = context.getString(R.string.string_normal);
        String high = context.getString(R.string.string_high);
        // Male cases are tested before female ones, and low before normal before high. A sex or
        // status text that contains several labels therefore takes the first match in that order.
        if (containsKeyword(sex, male) && containsKeyword(heart, low)) {
            return R.drawable.ic_card_male_low;
        } else if (containsKeyword(sex, male) && containsKeyword(heart, normal)) {
            return R.drawable.ic_card_male_normal;
        } else if (containsKeyword(sex, male) && containsKeyword(heart, high)) {
            return R.drawable.ic_card_male_high;
        } else if (containsKeyword(sex, female) && containsKeyword(heart, low)) {
            return R.drawable.ic_card_female_low;
        } else if (containsKeyword(sex, female) && containsKeyword(heart, normal)) {
            return R.drawable.ic_card_female_normal;
        } else if (containsKeyword(sex, female) && containsKeyword(heart, high)) {
            return R.drawable.ic_card_female_high;
        } else {
            // Used when the sex or status text contains none of the localized labels, for example
            // when the record was made under another locale.
            return R.drawable.ic_card_male_normal;
        }
    }

    /**
     * 判断包括关键字
     *
     * @param text    所有字符串
     * @param keyword 关键字
     * @return<p>{@code true or false}
     */
    public boolean containsKeyword(String text, String keyword) {
        // Throws NullPointerException if text is null; an empty keyword always matches.
        if (text.contains(keyword)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取颜色资源ID
     *
     * @param record 结果数据
     * @return 资源ID
     */
    public int getColorResource(HealthRecord record) {
        // Uses the same matching order and fallback as getCardResource but returns color ids. Keep
        // the two methods in step when adding a case.
        String sex = record.getSex();
        String heart = record.getHeartStatus();
        String male = context.getString(R.string.string_sex_male);
        String female = context.getString(R.string.string_sex_female);
        String low = context.getString(R.string.string_low);
        String normal = context.getString(R.string.string_normal);
        String high = context.getString(R.string.string_high);
        if (containsKeyword(sex, male) && containsKeyword(heart, low)) {
            return R.color.color_small_title_male_low;
        } else if (containsKeyword(sex, male) && containsKeyword(heart, normal)) {
            return R.color.color_small_title_male_normal;
        } else if (containsKeyword(sex, male) && containsKeyword(heart, high)) {
            return R.color.color_small_title_male_high;
        } else if (containsKeyword(sex, female) && containsKeyword(heart, low)) {
            return R.color.color_small_title_female_low;
        } else if (containsKeyword(sex, female) && containsKeyword(heart, normal)) {
            return R.color.color_small_title_female_normal;
        } else if (containsKeyword(sex, female) && containsKeyword(heart, high)) {
            return R.color.color_small_title_female_high;
        } else {
            return R.color.color_small_title_male_normal;
        }
    }

    /**
     * 去除非数字字符
     *
     * @param numStr 字符串
     * @return 仅包含数字的字符串
     */
    public String stripNonDigits(String numStr) {
        // Every character outside 0-9 is removed, so "ab 1x23" gives "123" and text with no digits
        // gives an empty string. A null argument throws NullPointerException from Pattern.matcher.
        Pattern pattern = Pattern.compile("[^0-9]");
        Matcher matcher = pattern.matcher(numStr);
        return matcher.replaceAll("");
    }


    /**
     * 获取心率状态
     *
     * @param heartRate 心率
     */
    public String getHeartRateLevel(String heartRate) {
        // Integer.valueOf throws NumberFormatException for empty or non-numeric text. The normal
        // band is 60 to 100 inclusive: 59 is low, 60 and 100 are normal, and 101 is high.
        int heart = Integer.valueOf(heartRate);
        if (heart < 60) {
            return context.getString(R.string.string_heart_low);
        } else if (heart > 100) {
            return context.getString(R.string.string_heart_high);
        } else {
            return context.getString(R.string.string_heart_normal);
        }
    }

    /**
     * 获取呼吸或血氧状态
     *
     * @param breathSpo2  呼吸或血氧
     * @param spo2Support 血氧支持
     * @param isSpo2Mode  是否是血氧模式
     */
    public String getBreathSpo2Level(String breathSpo2, String spo2Support, boolean isSpo2Mode) {
        // Both arguments are parsed before the mode is checked, so an unparseable support value
        // throws even in breath mode.
        int breath = Integer.valueOf(breathSpo2);
        int support = Integer.valueOf(spo2Support);
        if (isSpo2Mode) {
            // In SpO2 mode a support value of 0 wins over the reading. Otherwise 95 is low and 96
            // or more is normal.
            if (support == 0) {
                return context.getString(R.string.string_spo2_not_support);
            } else if (breath < 96) {
                return context.getString(R.string.string_spo2_low);
            } else {
                return context.getString(R.string.string_spo2_normal);
            }
        } else {
            // In breath mode 12 to 24 inclusive is normal: 11 is low and 25 is high.
            if (breath < 12) {
                return context.getString(R.string.string_breath_low);
            } else if (breath > 24) {
                return context.getString(R.string.string_breath_high);
            } else {
                return context.getString(R.string.string_breath_normal);
            }
        }
    }

    /**
     * 引导页显示
     *
     * @param value 是否显示
     */
    public void setGuidePageShown(boolean value) {
        // All three flags live in the "health_home_table" file. apply updates the in-memory copy
        // at once and writes to disk in the background, so a following isGuidePageShown call in
        // this process already sees the new value.
        SharedPreferences.Editor editor = context.getSharedPreferences("health_home_table", Context.MODE_PRIVATE).edit();
        editor.putBoolean("health_guide_page_key", value);
        editor.apply();
    }

    /**
     * 是否显示过引导页面
     *
     * @return<p>{@code false} 未显示过</p>
     * <p>{@code true} 显示过</p>
     */
    public boolean isGuidePageShown() {
        // Returns false until setGuidePageShown has stored a value.
        return context.getSharedPreferences("health_home_table", Context.MODE_PRIVATE).getBoolean("health_guide_page_key", false);
    }

    /**
     * 设置是否接受了同意书
     *
     * @param value 是否接受
     */
    public void setPrivacyAccepted(boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("health_home_table", Context.MODE_PRIVATE).edit();
        editor.putBoolean("health_privacy_statement_key", value);
        editor.apply();
    }

    /**
     * 是否是第一次进入血氧
     *
     * @param value 是否第一次进入
     */
    public void setSpo2FirstEntry(boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("health_home_table", Context.MODE_PRIVATE).edit();
        editor.putBoolean("health_spo2_first_entry_key", value);
        editor.apply();
    }

    /**
     * 是否是第一次进入血氧
     *
     * @return<p>{@code false}</p>
     * <p>{@code true}</p>
     */
    public boolean isSpo2FirstEntry() {
        // Returns false until setSpo2FirstEntry has stored a value, so a fresh install reads as
        // not a first entry.
        return context.getSharedPreferences("health_home_table", Context.MODE_PRIVATE).getBoolean("health_spo2_first_entry_key", false);
    }

    /**
     * 是否接受了同意书
     *
     * @return<p>{@code false}</p>
     * <p>{@code true}</p>
     */
    public boolean isPrivacyAccepted() {
        // Returns false until setPrivacyAccepted has stored a value.
        return context.getSharedPreferences("health_home_table", Context.MODE_PRIVATE).getBoolean("health_privacy_statement_key", false);
    }

    /**
     * 获取CPU名称
     *
     * @return CPU名称
     */
    public String getCpuName() {
        // Stays empty, and is returned as such, when /proc/cpuinfo cannot be read or has no
        // matching line.
        String cpuName = "";
        // Only the first line containing "Hardware" is used, reduced to its digits. The reader is
        // closed on every path. A matching line with no colon throws
        // ArrayIndexOutOfBoundsException, which is not caught here.
        try (FileReader fileReader = new FileReader("/proc/cpuinfo");
                BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            String text = "";
            while ((text = bufferedReader.readLine()) != null) {
                if (text.contains("Hardware")) {
                    // For "Hardware : abc 990" the part after the first colon is " abc 990", and
                    // stripNonDigits then reduces it to "990".
                    cpuName = text.split(":")[1];
                    cpuName = stripNonDigits(cpuName);
                    return cpuName;
                }
            }
        } catch (IOException ioException) {
            Logger.logError(TAG, "getCpuName: " + ioException.getMessage());
        }
        return cpuName;
    }

    /**
     * 判断是否支持分享的手机
     *
     * @return<p>{@code true} 支持</p>
     * <p>{@code false} 不支持</p>'
     */
    public boolean isSupportShare() {
        // Build.MODEL is tested against each entry of the share array in order, and the first
        // entry that it contains returns true.
        String phoneType = Build.MODEL;
        Logger.logDebug(TAG, "isSupportShare phoneType: " + phoneType);
        String[] phoneSeriesName = context.getResources().getStringArray(R.array.string_array_support_share_phone);
        for (String name : phoneSeriesName) {
            if (containsKeyword(phoneType, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否支持带有指尖检测的手机
     *
     * @return<p>{@code true} 支持</p>
     * <p>{@code false} 不支持</p>
     */
    public boolean isSupportFingerDetect() {
        // Uses the same substring scan as isSupportShare, but against the finger-detection model
        // array.
        String phoneType = Build.MODEL;
        Logger.logDebug(TAG, "isSupportFingerDetect phoneType: " + phoneType);
        String[] phoneSeriesName = context.getResources().getStringArray(R.array.string_array_p40series_phone);
        for (String name : phoneSeriesName) {
            if (containsKeyword(phoneType, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The model-code groups are tested in order and the first group found in Build.MODEL picks an
     * index into the series-name array. Any other model falls to index 5, so the array needs at
     * least six entries or ArrayIndexOutOfBoundsException is thrown.
     */
    public String getPhoneSeriesName() {
        String phoneType = Build.MODEL;
        Logger.logDebug(TAG, "getPhoneSeriesName phoneType: " + phoneType);
        String[] phoneSeriesName = context.getResources().getStringArray(R.array.string_array_phone_series_name);
        String series = null;
        if (containsKeyword(phoneType, "TAS") ||
                containsKeyword(phoneType, "AMZ") ||
                containsKeyword(phoneType, "LIO") ||
                containsKeyword(phoneType, "NLE")) {
            series = phoneSeriesName[0];
        } else if (containsKeyword(phoneType, "OXF") ||
                containsKeyword(phoneType, "ORE")) {
            series = phoneSeriesName[1];
        } else if (containsKeyword(phoneType, "WLZ") ||
                containsKeyword(phoneType, "WIN")) {
            series = phoneSeriesName[2];
        } else if (containsKeyword(phoneType, "ANA") ||
                containsKeyword(phoneType, "FRO") ||
                containsKeyword(phoneType, "ELS") ||
                containsKeyword(phoneType, "NEY") ||
                containsKeyword(phoneType, "YSL")) {
            series = phoneSeriesName[3];
        } else if (containsKeyword(phoneType, "BMH") ||
                containsKeyword(phoneType, "HNB") ||
                containsKeyword(phoneType, "CDY") ||
                containsKeyword(phoneType, "FIN") ||
                containsKeyword(phoneType, "EBG")) {
            series = phoneSeriesName[4];
        } else {
            series = phoneSeriesName[5];
        }
        return series;
    }

    /**
     * 创建波形
     *
     * @return 波形
     */
    public List<Float> createEmptyWave() {
        // Gives a flat baseline of 200 zero samples, the window length that appendWaveValue keeps.
        List<Float> waveValueList = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            waveValueList.add(0f);
        }
        return waveValueList;
    }

    /**
     * 添加波形数据
     *
     * @param waveValueList 波形
     * @param dataValue     新数据
     * @return 波形
     */
    public List<Float> appendWaveValue(List<Float> waveValueList, float dataValue) {
        // A null or empty list is replaced by a fresh 200-sample baseline. Callers must use the
        // returned list, because in that case it is a different object from the argument.
        if (waveValueList == null || waveValueList.isEmpty()) {
            waveValueList = createEmptyWave();
        }
        // Drops the oldest sample and appends the filtered new one, so the list length never
        // changes. A list of 200 stays at 200, with each sample shifted one place toward index 0.
        // The list is changed in place.
        waveValueList.remove(0);
        waveValueList.add(filterValue(dataValue));
        return waveValueList;
    }

    /**
     * 保存历史记录
     *
     * @param hisRecordList 历史记录
     * @param isFinger      是否是指尖
     */
    public void saveHistory(List<Map<String, String>> hisRecordList, boolean isFinger) {
        JSONArray jsonArray = new JSONArray();
        // Only the first 30 records are written, so a list of 45 stores items 0 to 29. The stored
        // value replaces whatever was saved before for that mode.
        int historyCount = Math.min(hisRecordList.size(), 30);
        for (int i = 0; i < historyCount; i++) {
            Iterator<Map.Entry<String, String>> iterator = hisRecordList.get(i).entrySet().iterator();
            JSONObject object = new JSONObject();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // A pair that org.json rejects is skipped; the remaining pairs of the same record
                // are still stored.
                try {
                    object.put(entry.getKey(), entry.getValue());
                } catch (JSONException jsonException) {
                    Logger.logError(TAG, "saveHistoryInfo: " + jsonException.getMessage());
                }
            }
            jsonArray.put(object);
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("health_history_table", Context.MODE_PRIVATE).edit();
        editor.putString(isFinger ? "health_finger_history_key" : "health_face_history_key", jsonArray.toString());
        editor.apply();
    }

    /**
     * 获取历史记录
     *
     * @param isFinger 是否是指尖
     * @return 记录
     */
    public ArrayList<Map<String, String>> getHistory(boolean isFinger) {
        ArrayList<Map<String, String>> hisRecordInfo = new ArrayList<>();
        // The default is an empty string when nothing has been saved. new JSONArray("") then
        // throws JSONException, which is caught, so the method returns an empty list.
        String jsonString = context.getSharedPreferences("health_history_table",
                Context.MODE_PRIVATE).getString(isFinger ? "health_finger_history_key"
                : "health_face_history_key", "");
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            // If a later element fails to parse, the records already added are kept and returned.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                Map<String, String> map = new HashMap<>();
                JSONArray names = object.names();
                // names() returns null for an empty object. An empty map is still added, so record
                // count and order match the stored array.
                if (null != names) {
                    for (int j = 0; j < names.length(); j++) {
                        String key = names.getString(j);
                        String value = object.getString(key);
                        map.put(key, value);
                    }
                }
                hisRecordInfo.add(map);
            }
        } catch (JSONException jsonException) {
            Logger.logError(TAG, "getHistoryInfo: " + jsonException.getMessage());
        }
        return hisRecordInfo;
    }

    public void clearHistory() {
        // Removes the history of both modes at once. The flags in "health_home_table" are left
        // untouched.
        SharedPreferences.Editor editor = context.getSharedPreferences("health_history_table", Context.MODE_PRIVATE).edit();
        editor.remove("health_finger_history_key");
        editor.remove("health_face_history_key");
        editor.apply();
    }

    /**
     * 根据年龄、性别和状态获取背景资源ID
     *
     * @param record 评估结果
     * @return 资源ID
     */
    public int getCpwImageResource(HealthRecord record) {
        // The age must parse as an integer, or NumberFormatException is thrown. Five age bands of
        // ten years, each with six sex/heart images.
        int age = Integer.parseInt(record.getAge());
        String sex = record.getSex();
        String heart = record.getHeartStatus();
        String male = context.getString(R.string.string_sex_male);
        String female = context.getString(R.string.string_sex_female);
        String low = context.getString(R.string.string_low);
        String normal = context.getString(R.string.string_normal);
        String high = context.getString(R.string.string_high);
        // The bands are under 20, 20 to 29, 30 to 39, 40 to 49, and 50 or more, and each uses the
        // sex and status order of getCardResource. For example, age 35, male, normal gives
        // ic_cpw_14, and age 20 falls into the second band. Negative ages fall into the first
        // band.
        if (age < 20) {
            if (containsKeyword(sex, male) && containsKeyword(heart, low)) {
                return R.drawable.ic_cpw_1;
            } else if (containsKeyword(sex, male) && containsKeyword(heart, normal)) {
                return R.drawable.ic_cpw_2;
            } else if (containsKeyword(sex, male) && containsKeyword(heart, high)) {
                return R.drawable.ic_cpw_3;
            } else if (containsKeyword(sex, female) && containsKeyword(heart, low)) {
                return R.drawable.ic_cpw_4;
            } else if (containsKeyword(sex, female) && containsKeyword(heart, normal)) {
                return R.drawable.ic_cpw_5;
            } else if (containsKeyword(sex, female) && containsKeyword(heart, high)) {
                return R.drawable.ic_cpw_6;
            }
        } else if (age >= 20 && age < 30) {
            if (containsKeyword(sex, male) && containsKeyword(heart, low)) {
                return R.drawable.ic_cpw_7;
            } else if (containsKeyword(sex, male) && containsKeyword(heart, normal)) {
                return R.drawable.ic_cpw_8;
            } else if (containsKeyword(sex, male) && containsKeyword(heart, high)) {
                return R.drawable.ic_cpw_9;
            } else if (containsKeyword(sex, female) && containsKeyword(heart, low)) {
                return R.drawable.ic_cpw_10;
            } else if (containsKeyword(sex, female) && containsKeyword(heart, normal)) {
                return R.drawable.ic_cpw_11;
            } else if (containsKeyword(sex, female) && containsKeyword(heart, high)) {
                return R.drawable.ic_cpw_12;
            }
        } else if (age >= 30 && age < 40) {
            if (containsKeyword(sex, male) && containsKeyword(heart, low)) {
                return R.drawable.ic_cpw_13;
            } else if (containsKeyword(sex, male) && containsKeyword(heart, normal)) {
                return R.drawable.ic_cpw_14;
            } else if (containsKeyword(sex, male) && containsKeyword(heart, high)) {
                return R.drawable.ic_cpw_15;
            } else if (containsKeyword(sex, female) && containsKeyword(heart, low)) {
                return R.drawable.ic_cpw_16;
            } else if (containsKeyword(sex, female) && containsKeyword(heart, normal)) {
                return R.drawable.ic_cpw_17;
            } else if (containsKeyword(sex, female) && containsKeyword(heart, high)) {
                return R.drawable.ic_cpw_18;
            }
        } else if (age >= 40 && age < 50) {
            if (containsKeyword(sex, male) && containsKeyword(heart, low)) {
                return R.drawable.ic_cpw_19;
            } else if (containsKeyword(sex, male) && containsKeyword(heart, normal)) {
                return R.drawable.ic_cpw_20;
            } else if (containsKeyword(sex, male) && containsKeyword(heart, high)) {
                return R.drawable.ic_cpw_21;
            } else if (containsKeyword(sex, female) && containsKeyword(heart, low)) {
                return R.drawable.ic_cpw_22;
            } else if (containsKeyword(sex, female) && containsKeyword(heart, normal)) {
                return R.drawable.ic_cpw_23;
            } else if (containsKeyword(sex, female) && containsKeyword(heart, high)) {
                return R.drawable.ic_cpw_24;
            }
        } else if (age >= 50) {
            if (containsKeyword(sex, male) && containsKeyword(heart, low)) {
                return R.drawable.ic_cpw_25;
            } else if (containsKeyword(sex, male) && containsKeyword(heart, normal)) {
                return R.drawable.ic_cpw_26;
            } else if (containsKeyword(sex, male) && containsKeyword(heart, high)) {
                return R.drawable.ic_cpw_27;
            } else if (containsKeyword(sex, female) && containsKeyword(heart, low)) {
                return R.drawable.ic_cpw_28;
            } else if (containsKeyword(sex, female) && containsKeyword(heart, normal)) {
                return R.drawable.ic_cpw_29;
            } else if (containsKeyword(sex, female) && containsKeyword(heart, high)) {
                return R.drawable.ic_cpw_30;
            }
        }
        // Reached when no sex and status pair matches inside the chosen band, whatever the age, so
        // an unmatched 45-year-old also gets ic_cpw_1.
        return R.drawable.ic_cpw_1;
    }
}
