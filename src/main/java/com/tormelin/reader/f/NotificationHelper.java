/*
 * Turns a push message into a system notification that opens MainActivity with the message's act
 * string as proxy parameters. A message with no act, or whose act doesn't parse into a supported
 * NdAction, is dropped and no notification is shown.
 */
package com.tormelin.reader.f;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.fenberen.pay.base.R;
import com.fenberen.push.base.PushMessage;
import com.tormelin.commonlib.action.NdAction;
import com.tormelin.commonlib.action.NdAction.NdActionRequest;
import com.tormelin.commonlib.common.ResourceUtils;
import com.tormelin.reader.activity.MainActivity;

public class NotificationHelper {
    public static void showNotification(Context context, PushMessage message){
        if(message == null || TextUtils.isEmpty(message.act)){
            return;
        }
        NdActionRequest req = NdActionRequest.parse(message.act);
        if(req == null || !NdAction.isSupportNdAction(req.getActionName())){
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("proxy", "true");
        intent.putExtra("proxy_params", message.act);

        // msgId serves as both the PendingIntent request code and the notification id; a missing
        // or non-numeric msgId falls back to this fixed value, so such messages replace one
        // another's notification.
        int msgId = 10086;
        try {
            msgId = Integer.parseInt(message.msgId);
        }catch (Throwable e){

        }
        // FLAG_UPDATE_CURRENT lets a repeated id reuse the existing PendingIntent while taking
        // this message's extras.
        PendingIntent pi = PendingIntent.getActivity(context, msgId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // An empty msg falls back to newMsg, and an empty title falls back to a string resource.
        String content = TextUtils.isEmpty(message.msg) ? message.newMsg : message.msg;

        // The package name is used as the notification channel id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,context.getPackageName())
                .setSmallIcon(com.jr.changduxiaoshuo.R.mipmap.icon)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentText(content)
                .setContentTitle(TextUtils.isEmpty(message.title) ? ResourceUtils.getString(R.string.note_have_a_msg) : message.title)
                .setContentIntent(pi);
        Notification notification = builder.build();
        // Auto-cancel removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;

        manager.notify(msgId, notification);
    }
}
