/*
 * Translates between several numeric login-platform code tables and builds a flat user record from
 * the key/value map a login SDK returns. toLoginType uses two parallel arrays, while toSdkPlatform
 * and toPlatformCode are separate switch tables with their own defaults of 0 and -1.
 * parsePlatformList turns a server's comma-separated list into codes through toPlatformCode, and
 * buildUserInfo stamps its record with the toLoginType result.
 */
package com.tormelin.commonlib.utils;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginPlatformUtils {
    /**
     * Parallel to sdkTypes: the code at index i maps to the type at the same index, so both arrays
     * must keep the same length and order.
     */
    public static final int[] platformCodes = { 1, 2, 3, 901, 902, 905, 903, 99 };
    public static final int[] sdkTypes = { 1, 2, 3, 4, 5, 6, 7, 8 };

    /**
     * Linear search by position; for example, 901 sits at index 3 and returns sdkTypes[3] = 4. An
     * unknown code returns 0.
     */
    public static int toLoginType(int platform) {
        int index = 0;
        for (int code : platformCodes) {
            if (code == platform) {
                return sdkTypes[index];
            }
            index++;
        }
        return 0;
    }

    /**
     * Parses each token and maps it through toPlatformCode, dropping tokens that end up as -1. For
     * example, "1, 3,x" gives {2, 1}. Returns null, not an empty array, for empty input or when no
     * token maps.
     */
    public static int[] parsePlatformList(String accountsList) {
        if (!TextUtils.isEmpty(accountsList)) {
            // Splits on either an ASCII comma or a full-width comma.
            String[] temp = accountsList.split(",|，");
            if (temp.length > 0) {
                List<Integer> listTemp = new ArrayList<>();
                for (String platformStr : temp) {
                    int code = -1;
                    try {
                        // A non-numeric token leaves code at -1, which toPlatformCode also maps to
                        // -1, so the token is dropped.
                        code = Integer.valueOf(platformStr.trim());
                    } catch (Throwable e) {
                    }
                    code = toPlatformCode(code);
                    if (code != -1) {
                        listTemp.add(code);
                    }
                }
                int count = listTemp.size();
                if (count > 0) {
                    int[] result = new int[count];
                    for (int i = 0; i < count; i++) {
                        result[i] = listTemp.get(i);
                    }
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Each field tries alternative map keys in order and takes the first non-empty one; for
     * example, uid falls back to "openid". Missing keys leave the field null. secondaryId and
     * reservedFlag are never set here.
     */
    public static LoginUserInfo buildUserInfo(int platform, Map<String, String>  map) {
        int sdkType = toLoginType(platform);
        String openId = map.get("uid");
        if (TextUtils.isEmpty(openId)) {
            openId = map.get("openid");
        }
        String accessToken = map.get("accessToken");
        if (TextUtils.isEmpty(accessToken)) {
            accessToken = map.get("access_token");
        }
        // For platform 903, the token becomes the URL-encoded "<token>|<secret>" string. If
        // encoding throws, the plain token is kept.
        if (platform == 903) {
            String tokenSecret = map.get("access_token_secret");
            try {
                accessToken = URLEncoder.encode(accessToken + "|" + tokenSecret, "UTF-8");
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        String avatarUrl = map.get("iconurl");
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarUrl = map.get("iconUrl");
        }
        if (TextUtils.isEmpty(avatarUrl)) {
            avatarUrl = map.get("profile_image_url");
        }
        String nickname = map.get("name");
        if (TextUtils.isEmpty(nickname)) {
            nickname = map.get("screen_name");
        }
        String city = map.get("city");
        if (TextUtils.isEmpty(city)) {
            city = map.get("location");
        }
        String province = map.get("province");
        String country = map.get("country");
        LoginUserInfo userInfo = new LoginUserInfo();
        userInfo.city = city;
        userInfo.uid = openId;
        userInfo.accessToken = accessToken;
        userInfo.nickname = nickname;
        userInfo.avatarUrl = avatarUrl;
        userInfo.province = province;
        userInfo.country = country;
        userInfo.sdkType = sdkType;
        return userInfo;
    }

    /**
     * Unlisted values return 0; for example, 111 gives 2 and 11 gives 3.
     */
    public static int toSdkPlatform(int sdkType) {
        int result = 0;
        switch (sdkType) {
            case 1:
                result = 4;
                break;
            case 2:
                result = 1;
                break;
            case 3:
                result = 5;
                break;
            case 4:
                result = 9;
                break;
            case 11:
                result = 3;
                break;
            case 31:
                result = 6;
                break;
            case 111:
                result = 2;
                break;
            default:
                break;
        }
        return result;
    }

    public static void initPlatform(int platform) {
        switch (platform) {
            default:
                return;
        }
    }

    public static void releasePlatform(int platform) {
        switch (platform) {
            default:
                return;
        }
    }

    /**
     * Only inputs 1 to 6 are mapped, for example 4 gives 11; everything else returns -1, which
     * parsePlatformList uses as its drop marker.
     */
    public static int toPlatformCode(int sdkPlatform) {
        int result = -1;
        switch (sdkPlatform) {
            case 1:
                result = 2;
                break;
            case 2:
                result = 111;
                break;
            case 3:
                result = 1;
                break;
            case 4:
                result = 11;
                break;
            case 5:
                result = 3;
                break;
            case 6:
                result = 31;
                break;
            default:
                break;
        }
        return result;
    }

    public static class LoginUserInfo {
        public int sdkType;
        public String uid;
        public String accessToken;
        public String nickname;
        public String avatarUrl;
        public String city;
        public String province;
        public String country;
        public String secondaryId;
        public int reservedFlag;
    }
}
