/*
 * Reads, fetches and submits a chapter score through the apiCode9085 and apiCode9084 interfaces.
 * One cache file per book and chapter, at /temp/<buildCacheKey>.dat, is shared by all of these.
 * fetchChapterScore has CommonInterfaceManager turn a Chooser holding the parameters and API code
 * into a URL, then pulls the response with that cache path, and loadCachedScore reads the same
 * file back. After a successful submit, the cached response is patched with the chosen score and
 * tag and saved again, so a later loadCachedScore reflects it without a new fetch. parseScoreMap
 * and toScoreMap turn tab data into maps keyed by score string.
 */
package com.tormelin.bookread.text;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.tormelin.apilib.data.DataCallback;
import com.tormelin.apilib.parser.Parser;
import com.tormelin.beandata.base.BaseData;
import com.tormelin.bookread.text.scorechapter.Response9085Data;
import com.tormelin.bookread.text.scorechapter.ScoreChapterData;
import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;
import com.tormelin.commonlib.data.DataPuller;
import com.tormelin.commonlib.net.ApiCodes;
import com.tormelin.commonlib.storage.StoragePaths;
import com.tormelin.commonlib.utils.AppMetaUtils;
import com.tormelin.content.response.Response9085;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreChapterApi {
    /**
     * String.hashCode can be negative or collide. The file name may therefore start with a minus
     * sign, and two chapters can share one cache file.
     */
    public static String buildCacheKey(String bookId, String chapterId) {
        return String.valueOf((ApiCodes.apiCode9085 + "_" + bookId + "_" + chapterId).hashCode());
    }

    public interface ScoreCallback {
        void onScoreLoaded(Response9085Data data);
    }

    public static Response9085Data loadCachedScore(String bookId, String chapterId) {
        Parser<Response9085> parser = new Parser<Response9085>() {
            @Override
            public Response9085 analysis(byte[] bytes) {
                // A parse failure yields null, which makes loadCachedScore return null instead of
                // throwing.
                Response9085 response = null;
                try {
                    response = JSON.parseObject(new String(bytes), Response9085.class);
                } catch (Throwable e) {
                }
                return response;
            }
        };
        String path = StoragePaths.toFullPath(String.format("/temp/%1$s.dat", buildCacheKey(bookId, chapterId)));
        Response9085 response9085 = DataPuller.getInstance().getCacheData(path, parser);
        // Only a successful status with at least one entry counts as a cached score, and the first
        // entry is returned.
        if (response9085 != null && response9085.StatusCode == BaseData.SUCCESS_CODE && response9085.ResponseObject != null && response9085.ResponseObject != null && response9085.ResponseObject.size() > 0) {
            return response9085.ResponseObject.get(0);
        }
        return null;
    }

    public static void fetchChapterScore(String bookId, String chapterId, ScoreCallback callback) {
        // When this check fails, the method returns without a request and the callback is never
        // called.
        if (!AppMetaUtils.matchesMask(bookId + "_" + chapterId, 2000)) return;
        Map<String, Object> input = new HashMap<>();
        input.put("bookid", bookId);
        input.put("chapterid", chapterId);
        Chooser chooser = new Chooser();
        // Chooser works both ways: result goes in as the API code. After the call, a String result
        // is used as the request URL, and anything else ends the method with no request.
        chooser.params = input;
        chooser.result = ApiCodes.apiCode9085;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10002, chooser);
        if (chooser.result instanceof String) {
            String url = (String) chooser.result;
            Parser<Response9085> parser = new Parser<Response9085>() {
                @Override
                public Response9085 analysis(byte[] bytes) {
                    return JSON.parseObject(new String(bytes), Response9085.class);
                }
            };
            // A second check, on the built URL, can also end the method here with no request.
            if (!AppMetaUtils.matchesMask(url, 1000)) return;
            final String path = StoragePaths.toFullPath(String.format("/temp/%1$s.dat", buildCacheKey(bookId, chapterId)));
            // pullData gets the same cache path that loadCachedScore and submitScore read.
            DataPuller.getInstance().pullData(url, new DataCallback() {
                @Override
                public void onPulled(String s, Object o) {
                    handleResponse(s, (Response9085) o);
                }

                // Errors are dropped, so the callback fires only on success.
                @Override
                public void onError(String s, int errorCode) {
                }

                public void handleResponse(String url, Response9085 response) {
                    // Only a successful response with at least one score entry reaches the
                    // callback; ResponseObject is read at index 0.
                    if (response != null && response.StatusCode == BaseData.SUCCESS_CODE && response.ResponseObject != null && response.ResponseObject.size() > 0) {
                        if (callback != null) {
                            callback.onScoreLoaded(response.ResponseObject.get(0));
                        }
                    }
                }
            }, path, true, parser);
        }
    }

    /**
     * Keys that are not non-empty Strings are skipped, as are values that fail to convert. Each
     * value is re-serialised to JSON and parsed as ScoreChapterData. Example: {"5": {...}, 3:
     * {...}} keeps only "5".
     */
    public static Map<String, ScoreChapterData> parseScoreMap(Map scoreMap) {
        Map<String, ScoreChapterData> data = new HashMap<>();
        if (scoreMap == null) return data;
        for (Object item : scoreMap.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Object key = entry.getKey();
            String scoreValue = "";
            if (key instanceof String) {
                scoreValue = (String) key;
            }
            ScoreChapterData tabItem = JSON.parseObject(JSON.toJSONString(entry.getValue()), ScoreChapterData.class);
            if (TextUtils.isEmpty(scoreValue) || tabItem == null) continue;
            data.put(scoreValue, tabItem);
        }
        return data;
    }

    public static Map<String, ScoreChapterData> toScoreMap(List<ScoreChapterData> list) {
        Map<String, ScoreChapterData> data = new HashMap<>();
        if (list != null) {
            for (ScoreChapterData item : list) {
                // Items are keyed by Score, so a later item with the same score replaces an
                // earlier one.
                data.put(item.Score, item);
            }
        }
        return data;
    }

    public static void submitScore(String bookId, String chapterId, int selectScore, int tagId) {
        Map<String, Object> input = new HashMap<>();
        input.put("bookid", bookId);
        input.put("chapterid", chapterId);
        input.put("Score", selectScore);
        // TagId is sent only for positive ids; 0 or less means no tag.
        if (tagId > 0) {
            input.put("TagId", tagId);
        }
        Chooser chooser = new Chooser();
        chooser.params = input;
        chooser.result = ApiCodes.apiCode9084;
        CommonInterfaceManager.INSTANCE.CommonInterfaceID(1, 10002, chooser);
        if (chooser.result instanceof String) {
            final String url = (String) chooser.result;
            DataPuller.getInstance().pullData(url, new DataCallback() {
                @Override
                public void onPulled(String s, Object o) {
                    handleSubmit(s, (BaseData) o);
                }

                @Override
                public void onError(String s, int errorCode) {
                }

                public void handleSubmit(String url, BaseData baseData) {
                    // The cached response is patched only after a successful submit. If there is
                    // no cached file or no entry, nothing is written.
                    if (baseData != null && baseData.StatusCode == BaseData.SUCCESS_CODE) {
                        final String path = StoragePaths.toFullPath(String.format("/temp/%1$s.dat", buildCacheKey(bookId, chapterId)));
                        Parser<Response9085> parser = new Parser<Response9085>() {
                            @Override
                            public Response9085 analysis(byte[] bytes) {
                                Response9085 response = null;
                                try {
                                    response = JSON.parseObject(new String(bytes), Response9085.class);
                                } catch (Throwable e) {
                                }
                                return response;
                            }
                        };
                        Response9085 response9085 = DataPuller.getInstance().getCacheData(path, parser);
                        if (response9085 != null && response9085.ResponseObject != null && response9085.ResponseObject.size() > 0) {
                            Response9085Data scoreData = response9085.ResponseObject.get(0);
                            // Example: selectScore 4 is stored as "4", the same string form used
                            // to match tabs below.
                            scoreData.Score = String.valueOf(selectScore);
                            scoreData.HasComment = true;
                            if (tagId > 0) {
                                // Finds the first tab whose Score equals the chosen score,
                                // ignoring case, and marks the matching tag selected. Tags already
                                // marked selected are left as they are.
                                out:
                                for (ScoreChapterData item : scoreData.Tabs) {
                                    if (item.Score.equalsIgnoreCase(String.valueOf(selectScore))) {
                                        for (ScoreChapterData.Tag tag : item.Tags) {
                                            if (tag.id == tagId) {
                                                tag.IsSelected = true;
                                                break out;
                                            }
                                        }
                                        // only the first tab with the selected score is searched
                                        break out;
                                    }
                                }
                            }
                            // The whole patched response is written back to the same path that
                            // loadCachedScore reads.
                            DataPuller.getInstance().saveCache(JSON.toJSONBytes(response9085), path);
                        }
                    }
                }
            }, new Parser<BaseData>() {
                @Override
                public BaseData analysis(byte[] bytes) {
                    return JSON.parseObject(new String(bytes), BaseData.class);
                }
            });
        }
    }

}
