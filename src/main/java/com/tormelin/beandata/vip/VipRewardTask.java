/*
 * Holds a reward task's title, subtitle and link, and turns a two-part title into styled text.
 */
package com.tormelin.beandata.vip;

import android.text.Html;

public class VipRewardTask {
    private String title;
    private String titleFormat = "<font color='#ed424a'>%s</font>%s";
    public CharSequence _title;
    public String subTitle;
    public String link;

    public void setTitle(String title) {
        if (title == null) {
            return;
        }
        // Example: "3|days" gives a _title with "3" in red followed by "days". A title without a
        // bar leaves _title unchanged.
        String[] ts = title.split("\\|");
        this.title = title;
        if (ts.length > 1) {
            this._title = Html.fromHtml(String.format(titleFormat, ts[0], ts[1]));
        }
    }

    public String getTitle(){
        return title;
    }

}
