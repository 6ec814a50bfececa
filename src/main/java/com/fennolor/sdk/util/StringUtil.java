/*
 * Static helpers for the SDK's input fields and requests. Key listeners restrict which characters
 * a text field accepts, and null-to-default and emptiness checks come first in most validators.
 * Regex validators check digits, IPs and single characters. Builders turn alternating key and
 * value arguments into a map, and other helpers read a stream, hash a string with MD5 or
 * URL-encode parameters. No state is shared between methods.
 */
package com.fennolor.sdk.util;

import android.text.InputType;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;

import com.fennolor.sdk.plugin.FennoLorSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理工具类
 *
 */
public class StringUtil {
    private static final String TAG = StringUtil.class.getSimpleName();

    /**
     * 验证字符合法性
     *
     * @param str
     */
    public static void compileExChar(String str) {
        // One listed ASCII or full-width punctuation character anywhere in str is enough. The
        // method returns nothing, so its only effect is the toast and the caller cannot branch on
        // the result.
        String limitEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；"
                + "：”“’。，、？]";

        Pattern pattern = Pattern.compile(limitEx);
        Matcher m = pattern.matcher(str);
        if (m.find()) {
            FennoLorSDK.showShortToast(FennoLorSDK
                    .getResourceString("error_input_character_invalid"));
        }
    }

    /**
     * 邮箱/用户名输入框过滤器
     *
     * @return 过滤器
     */
    public static KeyListener createEmailKeyFilter() {
        // Letters, digits and '.', '@', '_', '-', '+' only.
        return new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                // NumberKeyListener drops every typed character not in this set, so spaces and
                // other punctuation never reach the field; '+' is what separates this set from the
                // account filter.
                final String filter = "1234567890qwertyuiopasdfghjkl"
                        + "zxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM.@_-+";
                return filter.toCharArray();
            }

            @Override
            public int getInputType() {
                // TYPE_CLASS_TEXT keeps a full text keyboard even though the input is filtered.
                return InputType.TYPE_CLASS_TEXT;
            }
        };
    }

    /**
     * 二次认证输入验证码的过滤器 只能输入数字
     *
     * @return 过滤器
     */
    public static KeyListener createCaptchaKeyFilter() {
        return new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                // Only digits pass, but the input type below still shows a text keyboard rather
                // than a numeric one.
                final String filter = "1234567890";
                return filter.toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        };
    }

    /**
     * 密码过滤器
     *
     * @return 过滤器
     */
    public static KeyListener createPasswordKeyFilter() {
        return new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                // Letters, digits and most ASCII punctuation are allowed; space is not in the set,
                // so it cannot be typed.
                final String filter = "1234567890qwertyuiopasdfghjkl"
                        + "zxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM" + "`-=[]\\;,./~!@#$%"
                        + "^*()_+}{:?&;><'\"";
                return filter.toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        };
    }

    /**
     * 邮箱/用户名输入框过滤器
     *
     * @return 过滤器
     */
    public static KeyListener createAccountKeyFilter() {
        return new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                // Same set as the email filter minus '+'.
                final String filter = "1234567890qwertyuiopasdfghjkl"
                        + "zxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM.@_-";
                return filter.toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        };
    }

    /**
     * 将字符串1除空 如果是空返回默认值
     *
     * @param str      要处理的字符串
     * @param replaced 默认值
     * @return 处理后的字符串
     */
    public static String formatString(String str, String replaced) {
        // Only null is replaced; an empty or blank string is returned unchanged.
        return str == null ? replaced : str;
    }

    /**
     * 将字符串1除空 如果是空返回默认值
     *
     * @param str 要处理的字符串
     * @return 处理后的字符串
     */
    public static String formatString(String str) {
        return str == null ? "" : str;
    }

    /**
     * 判断字符串是否是数字
     *
     * @param str
     * @return
     */
    public static boolean isNumberic(String str) {
        if (isEmpty(str)) {
            return false;
        }
        // With matches the whole string must be ASCII digits, so "12a" and " 12" fail; isEmpty
        // above rejects the empty and blank strings that [0-9]* would otherwise accept.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * 判断字符串是否是手机号
     *
     * @param mobiles
     * @return
     */
    public static boolean isPhoneNumber(String mobiles) {
        // Any non-empty run of digits counts, with no length or prefix check.
        return isNumberic(mobiles);
    }

    /**
     * 判断字符串是否为email
     *
     * @param email
     * @return
     */
    public static boolean isEmailAddr(String email) {
        // Only the presence of '@' is checked, so "a@" passes.
        return email.contains("@");
    }

    /**
     * 封装参数
     *
     * @param entries 键值对参数
     * @return Map
     */
    public static Map<String, String> ofMap(String... entries) {
        Map<String, String> map = new HashMap<>();
        if (entries == null || entries.length == 0) {
            LogUtil.LogE(TAG + "RSAEncode ofMap params is null or " +
                    " size = 0!");
            return map;
        }
        // Entries are read in pairs, key then value, with each null turned into "". An odd count
        // drops the last element, so ofMap("a","1","b") gives {a=1}, and a repeated key keeps its
        // last value.
        for (int i = 0; i < entries.length / 2; i++) {
            map.put(StringUtil.formatString(entries[i * 2]),
                    StringUtil.formatString(entries[i * 2 + 1]));
        }
        return map;
    }

    /**
     * 封装参数
     *
     * @param entries 键值对参数
     * @return Map
     */
    public static Hashtable<String, String> ofTable(String... entries) {
        Hashtable<String, String> table = new Hashtable<>();
        if (entries == null || entries.length == 0) {
            LogUtil.LogE(TAG + "ofTable params is null or " +
                    " size = 0!");
            return table;
        }
        // Same pairing as ofMap; formatString matters here because Hashtable rejects null keys and
        // values.
        for (int i = 0; i < entries.length / 2; i++) {
            table.put(StringUtil.formatString(entries[i * 2]),
                    StringUtil.formatString(entries[i * 2 + 1]));
        }
        return table;
    }

    /**
     * 字符串转换
     *
     * @param inputStream
     * @return String
     */
    public static String inputStreamToString(InputStream inputStream) {
        if (inputStream == null) {
            LogUtil.LogE(TAG + "inputStreamToString inputStream is null !");
            return null;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                inputStream));
        StringBuilder sb = new StringBuilder();
        String line = "";
        try {
            // readLine strips line endings and nothing is appended between lines, so "a\nb" comes
            // back as "ab".
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            // On a read error the text read so far is dropped and null is returned.
            e.printStackTrace();
            return null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.LogE(TAG + "convertStreamToString", e);
            }
        }

        return sb.toString();
    }

    /**
     * 判断字符串是否为空
     *
     * @param string
     * @return
     */
    public static boolean isEmpty(String string) {
        // A whitespace-only string counts as empty because of trim.
        return string == null || string.trim().equals("");
    }

    /**
     * 判断字符串字符合法性
     *
     * @param param
     * @return
     */
    public static boolean checkLegal(String param) {
        if (isEmpty(param)) {
            return false;
        }
        // Anchored and limited to {1}, so only a string of exactly one character in U+4E00..U+9FA5
        // passes; any two-character string fails.
        String regex = "^[\\u4E00-\\u9FA5]{1}$";
        // 创建 Pattern 对象
        Pattern p = Pattern.compile(regex);
        // 给定输入创建 matcher
        Matcher m = p.matcher(param);
        return m.find();
    }

    /**
     * 判断是否是ip
     *
     * @param urlStr
     * @return
     */
    public static boolean isIP(String urlStr) {
        String rexp = ("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|" +
                "([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|" +
                "((1\\d{2})|([1-9]?\\d))))");
        Pattern pat = Pattern.compile(rexp);
        Matcher mat = pat.matcher(urlStr);
        return mat.matches();
    }

    /**
     * 判断字符串长度
     *
     * @param str
     * @param least
     * @param greatest
     * @return
     */
    public static boolean checkLength(String str, int least, int greatest) {
        if (isEmpty(str)) {
            return false;
        }
        // Length is taken before trimming, so surrounding spaces count toward the bounds. A blank
        // string is still rejected even when least is 0.
        int length = str.length();
        if ((length < least) || (length > greatest)) {
            return false;
        }
        return true;
    }

    /**
     * MD5加密
     *
     * @param s 需加密的字符串
     * @return 加密后的字符串
     */
    public static String md5(String s) {
        try {
            // null hashes the same as "".
            String text = s == null ? "" : s;
            MessageDigest mdTemp = MessageDigest.getInstance("MD5");
            mdTemp.update(text.getBytes("UTF-8"));
            return new String(Hex.encodeHex(mdTemp.digest()));
        } catch (Exception e) {
            // Checked exceptions from the digest lookup or the UTF-8 encoding are rethrown
            // unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    /**
     * 转换http参数
     *
     * @param httpParams
     * @return
     */
    public static String formatParams(Hashtable<String, String> httpParams)
            throws UnsupportedEncodingException {
        // An empty table returns "" before the trailing-'&' removal below, which would fail on an
        // empty buffer.
        if (httpParams.isEmpty()) {
            return "";
        }
        Set<Entry<String, String>> kvSet = httpParams.entrySet();
        StringBuffer stringBuffer = new StringBuffer("");

        // Hashtable iteration order is unspecified, so pair order in the output can vary; only
        // values are URL-encoded, and keys are appended as they are.
        for (Entry<String, String> entry : kvSet) {
            stringBuffer.append(entry.getKey()).append("=");

            String value = entry.getValue();
            if (value != null) {
                // URLEncoder turns a space into '+', so {q="a b"} becomes "q=a+b".
                stringBuffer.append(URLEncoder.encode(value, "UTF-8")).append(
                        "&");
            } else {
                stringBuffer.append("").append("&");
            }
        }
        // Removes the '&' left after the last pair.
        stringBuffer.deleteCharAt(stringBuffer.length() - 1);

        return stringBuffer.toString();
    }
}
