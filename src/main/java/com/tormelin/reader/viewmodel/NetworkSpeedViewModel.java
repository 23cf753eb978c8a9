/*
 * Measures how long action 9062 takes on the primary and the backup host, one after the other on
 * the thread pool, and sets UrlBuilder's global base URL to the one that answers HTTP 200 faster.
 * The callback runs on the main thread afterwards whatever the outcome, including after an
 * exception.
 */
package com.tormelin.reader.viewmodel;

import android.os.AsyncTask;

import androidx.lifecycle.ViewModel;

import com.tormelin.commonlib.common.AppConfig;
import com.tormelin.commonlib.net.UrlBuilder;
import com.tormelin.download.DownloadHelper;

import java.net.HttpURLConnection;

public class NetworkSpeedViewModel extends ViewModel {

    public void testNetworkSpeed(ActionCallback actionCallback){

        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... voids) {

                UrlBuilder urlBuilder1 = new UrlBuilder();
                urlBuilder1.setUrl(AppConfig.hostUrl);
                String url1 = urlBuilder1.buildUrlWithAction( 9062);

                UrlBuilder urlBuilder2 = new UrlBuilder();
                urlBuilder2.setUrl(AppConfig.hostUrlBackup);
                String url2 = urlBuilder2.buildUrlWithAction( 9062);

                // A host counts only when it returns HTTP 200; for any other status its time ends
                // up as 0 minus the start time, a negative number.
                long time1 = 0L;
                long time2 = 0L;

                boolean result1 = false;
                boolean result2 = false;

                try{
                    int statusCode = 0;

                    long start1 = System.currentTimeMillis();
                    statusCode = DownloadHelper.getHttpGetDownloadUtils().getConnectData(url1);
                    if (statusCode == HttpURLConnection.HTTP_OK){
                        time1 = System.currentTimeMillis();
                        result1 = true;
                    }
                    time1 = time1 - start1;

                    long start2 = System.currentTimeMillis();
                    statusCode = DownloadHelper.getHttpGetDownloadUtils().getConnectData(url2);
                    if (statusCode == HttpURLConnection.HTTP_OK){
                        time2 = System.currentTimeMillis();
                        result2 = true;
                    }
                    time2 = time2 - start2;

                    // With both hosts up, the strictly faster one is chosen, e.g. primary 300 ms
                    // and backup 500 ms selects the primary; equal times change nothing.
                    if (result1 && result2){
                        if (time2 > time1 && time1 > 0){
                            UrlBuilder.setBaseUrl(AppConfig.hostUrl);
                        }
                        if (time1 > time2 && time2 > 0){
                            UrlBuilder.setBaseUrl(AppConfig.hostUrlBackup);
                        }
                    }else{
                        // With at most one host up, the primary is used if it answered, otherwise
                        // the backup, even when neither answered.
                        if (result1){
                            UrlBuilder.setBaseUrl(AppConfig.hostUrl);
                        }else{
                            UrlBuilder.setBaseUrl(AppConfig.hostUrlBackup);
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                return null;
            }


            @Override
            protected void onPostExecute(Void unused) {
                super.onPostExecute(unused);
                if (actionCallback != null){
                    actionCallback.onSuccess();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
}
