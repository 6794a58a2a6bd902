/*
 * Turns incoming push broadcasts into app actions, choosing the branch by the intent action
 * string. A register-id broadcast is passed to KKPushUtil, which caches the id and syncs push
 * state with the server. A message broadcast is parsed by MessageHandler and given silent
 * handling. A notification click is parsed, recorded as a tracking event and then dispatched by
 * MessageHandler to open a screen.
 */
package com.cyvetec.comic.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvetec.comic.push.entity.KKPushMessage;
import com.cyvetec.comic.util.LogUtil;
import com.cyvetec.comic.util.WakeLock;
import com.cyvetec.library.tracker.entity.ClickPushMessageModel;
import com.cyvetec.library.tracker.entity.EventType;
import com.cyvetec.library.tracker.manager.KKTrackAgent;

public class KKPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The wake lock is taken before the null check, so every broadcast acquires it, including
        // one with a null intent.
        WakeLock.acquire(context);
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        if ("com.cyvetec.push.REGISTER_ID".equals(action)) {
            String registerId = intent.getStringExtra("key_register_id");
            // setRegisterId ignores an empty id; a non-empty one replaces the cached id and starts
            // a server sync.
            KKPushUtil.setRegisterId(registerId);
        } else if ("com.cyvetec.push.PUSH_MESSAGE".equals(action)) {
            String pushMsg = intent.getStringExtra("key_kkpush_msg");
            LogUtil.log("KKPUSH arrive msg: " + pushMsg);

            // parseMessage returns null for an empty string, malformed JSON or a missing
            // banner_info, so such payloads are silently dropped here.
            KKPushMessage pushMessage = MessageHandler.parseMessage(pushMsg);
            if (pushMessage != null) {
                pushMessage.logDetails();
                // Only message type 7 has a silent effect, which is restarting the polling service
                // at most once per 10 seconds.
                MessageHandler.handleSilentMessage(context, pushMessage);
            }
        } else if ("com.cyvetec.push.CLICK_PUSH_NOTIFICATION".equals(action)) {
            // 系统通知栏点击事件
            String msgFrom = intent.getStringExtra("key_kkpush_type");
            String pushMsg = intent.getStringExtra("key_kkpush_noti_msg");
            LogUtil.log("KKPUSH From: " + msgFrom + " click msg: " + pushMsg);

            KKPushMessage pushMessage = MessageHandler.parseMessage(pushMsg);
            if (pushMessage != null) {
                // The shared model is filled in before track is called. Type 3 sets the comic
                // fields, type 2 sets the topic fields, and other types set only TargetPage.
                ClickPushMessageModel model = (ClickPushMessageModel) KKTrackAgent.getInstance().getModel(EventType.ClickPushMessage);
                model.TargetPage = ClickPushMessageModel.getTargetPage(pushMessage.type);
                if (pushMessage.type == 3) {
                    model.ComicID = pushMessage.targetId;
                    model.ComicName = pushMessage.targetTitle;
                } else if (pushMessage.type == 2) {
                    model.TopicID = pushMessage.targetId;
                    model.TopicName = pushMessage.targetTitle;
                }
                KKTrackAgent.getInstance().track(context, EventType.ClickPushMessage);
                pushMessage.logDetails();
                // Dispatch runs after tracking, so the click event is recorded even if opening the
                // target screen fails.
                MessageHandler.dispatchClickAction(context, pushMessage);
            }
        }
    }

}
