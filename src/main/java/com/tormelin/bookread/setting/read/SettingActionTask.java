/*
 * Reports one settings event. run packs value, eventCode and the type key into a Chooser parameter
 * map under action "setting" and passes it to CommonInterfaceManager with the codes 1 and 10008.
 */
package com.tormelin.bookread.setting.read;

import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;

import java.util.HashMap;

public class SettingActionTask implements Runnable {
    /**
     * Read by ReadSettingPop.scheduleCommand to match pending tasks.
     */
    String type;
    String value;
    String eventCode;

    public SettingActionTask(String value, String eventCode, String type) {
        this.type = type;
        this.value = value;
        this.eventCode = eventCode;
    }

    @Override
    public void run() {
        Chooser chooser = new Chooser();
        HashMap map = new HashMap<>();
        chooser.params = map;
        map.put("action", "setting");
        map.put("s0", value);
        map.put("s1", eventCode);
        map.put("f0", type);
        CommonInterfaceManager.INSTANCE
                .CommonInterfaceID(1, 10008, chooser);
    }
}
