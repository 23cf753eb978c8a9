/*
 * Turns selected query parameters of a URL into a JSON string with a millisecond timestamp added;
 * it returns an empty string when the URL has no query or anything throws.
 */
package com.tormelin.download;

import android.net.Uri;

import org.json.JSONObject;

public class UrlChecker {
    private UrlChecker()
    {
        // empty constructor
    }
    
    public static String getHeadProperties(String url)
    {
        String handleString = "";
        try
        {
            handleString = Uri.parse(url).getQuery();
            if(null == handleString)
            {
                return "";
            }
            
            // Each pair is split on '=' and only the first two parts are used: "appver=3.1" gives
            // key appver and value 3.1, "x=a=b" keeps only a, and "sw=" splits into one part and
            // is skipped.
            String[] params = handleString.split("&");
            String[] keyValue;
            //简易使用JSON
            JSONObject jsonObject = new JSONObject();
            String key;
            for(String param: params)
            {
                if(null == param)
                {
                    continue;
                }
                
                keyValue = param.split("=");
                if(keyValue.length > 1)
                {
                    // Keys are matched case-insensitively and stored in lower case; a repeated key
                    // keeps its last value.
                    key = keyValue[0].toLowerCase();
                    if("sw".equalsIgnoreCase(key) || "sh".equalsIgnoreCase(key)
                        || "appver".equalsIgnoreCase(key) || "corever".equalsIgnoreCase(key)
                        || "mt".equalsIgnoreCase(key) || "x".equalsIgnoreCase(key) 
                        || "appid".equalsIgnoreCase(key) || "langid".equalsIgnoreCase(key)
                        || "chl".equalsIgnoreCase(key) || "sid".equalsIgnoreCase(key)
                        || "guid".equalsIgnoreCase(key) || "userid".equalsIgnoreCase(key)
                        || "device".equalsIgnoreCase(key) || "utcoffset".equalsIgnoreCase(key))
                    {
                        jsonObject.put(key.toLowerCase(), keyValue[1]);
                    }
                    
                    // Two keys are renamed: sysreleasever is stored as osver and
                    // AndroidIdForDeviceGUID as androidid. For "?SysReleaseVer=9&foo=1" the result
                    // is {"osver":"9","timestamp":...}, with foo dropped.
                    if ("sysreleasever".equalsIgnoreCase(key))
                    {
                        jsonObject.put("osver", keyValue[1]);
                    }
                    
                    if ("AndroidIdForDeviceGUID".equalsIgnoreCase(key))
                    {
                        jsonObject.put("androidid", keyValue[1]);
                    }
                }
            }
            // 时间戳
            jsonObject.put("timestamp", System.currentTimeMillis());
            handleString = jsonObject.toString();
        }
        catch(Throwable e)
        {
            e.printStackTrace();
            handleString = "";
        }

        return handleString;
    }
}
