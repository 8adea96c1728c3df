/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification that opens
 * MainActivity with the message fields as extras. onMessageReceived logs the payloads and hands
 * every message to sendNotification. That method merges the notification payload with data-payload
 * keys, fetches an optional picture and posts on the MainActivity.NOTI_CHANNEL_ID channel. For
 * TOPIC_TYPE "3" it also appends the message as a JSON object to the FCM_LIST array in the
 * "sfaHybrid" preferences. scheduleJob and handleNow only log.
 */
package kr.co.ixsaro.hybrid.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URL;
import java.util.Map;

import kr.co.ixsaro.sfa.MainActivity;
import kr.co.samsungsvc.moffice.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "[NEKO]FCM_MsgService";

    /**
     * Per-instance state written and read only inside sendNotification, so a value survives
     * between messages until cleared there.
     */
    Bitmap picture;

    /**
     * Called when message is received.
     *
     * @param message Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
		Log.d(TAG, "From: " + message.getFrom());

        // Check if message contains a data payload.
        if (message.getData().size() > 0) {
        	Log.d(TAG, "onMessageReceived :: "+message);
        	Log.d(TAG, "Message data payload: " + message.getData());
            // scheduleJob only writes a log line; no work is queued.
            scheduleJob();
        }

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + message.getNotification().getBody());
        }

        // Runs for data-only and notification messages alike while this service receives them; FCM
        // shows notification-payload messages itself when the app is in the background, without
        // calling onMessageReceived.
        sendNotification(message);
    }

    /**
     * Called when the registration token is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        Log.e(TAG, "Refreshed token");

        // The refreshed token is logged without its value and passed on to
        // sendRegistrationToServer.
        sendRegistrationToServer(token);
    }

    private void scheduleJob() {
        Log.d(TAG, "scheduling the job.");
    }

    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    private void sendRegistrationToServer(String token) {
    }

    /**
     * 푸시수신시 제목, 본문에 대한 세팅
     */
    private void sendNotification(RemoteMessage message) {
        
        long currentTime = System.currentTimeMillis();
        
        RemoteMessage.Notification notification = message.getNotification();

        // Title, body and image are read from the notification payload first; the data keys below
        // may overwrite title and body, while the payload image stays separate from the data
        // IMAGE_URL.
        String NOTI_PUSH_TITLE = null;
        String NOTI_PUSH_BODY = null;
        String NOTI_COMMON_ACTION = null;
        String NOTI_COMMON_PAGE_TMP = null;
        Uri NOTI_IMAGE_URL = null;

        // 알림 페이로드가 없을 수 있으므로 null 확인
        if(notification != null) {

            NOTI_PUSH_TITLE = notification.getTitle();
            NOTI_PUSH_BODY = notification.getBody();
            NOTI_IMAGE_URL = notification.getImageUrl();

        }

        Map<String, String> data = message.getData();

        Log.d(TAG, "sendNotification() >> data : " + data);

        // 서버에서 JSON Data를 통해 아규먼트 받는 부분
        String NOTI_COMMON_GBN = null; // 메시지 종류 코드
        String NOTI_COMMON_MSG_ID = null; // 메시지 고유 아이디
        String NOTI_COMMON_MESSAGE_ID = null; // 메시지 고유 아이디
        String NOTI_COMMON_IMAGE_URL = null; // 표시 이미지

        String NOTI_COMMON_PAGE = null;	// 페이지 정보
        String NOTI_COMMON_PAGE_ID = null; //
        String NOTI_COMMON_PAGE_DATA = null; // 전문 전송 데이터
        String NOTI_COMMON_PAGE_VALUE = null;
        String NOTI_COMMON_TOPIC_TYPE = null; // 토픽타입 (3: 메시지는 FCM_LIST에 저장)

		// Each key overwrites only when present: a notification title "A" with data TITLE "B"
		// gives "B", and with no data TITLE it stays "A".
		if ( data != null ) {

            if (data.get("GBN") != null) NOTI_COMMON_GBN = data.get("GBN");
            if (data.get("MSG_ID") != null) NOTI_COMMON_MSG_ID = data.get("MSG_ID");
            if (data.get("MESSAGE_ID") != null) NOTI_COMMON_MESSAGE_ID = data.get("MESSAGE_ID");

            if (data.get("TITLE") != null) NOTI_PUSH_TITLE = data.get("TITLE");
            if (data.get("BODY") != null) NOTI_PUSH_BODY = data.get("BODY");

            if (data.get("IMAGE_URL") != null) NOTI_COMMON_IMAGE_URL = data.get("IMAGE_URL");
            if (data.get("ACTION") != null) NOTI_COMMON_ACTION = data.get("ACTION");

            if (data.get("PAGE") != null) NOTI_COMMON_PAGE = data.get("PAGE");
            if (data.get("PAGE_ID") != null) NOTI_COMMON_PAGE_ID = data.get("PAGE_ID");
            if (data.get("PAGE_URL") != null) NOTI_COMMON_PAGE_TMP = data.get("PAGE_URL");
            if (data.get("PAGE_DATA") != null) NOTI_COMMON_PAGE_DATA = data.get("PAGE_DATA");
            if (data.get("PAGE_VALUE") != null) NOTI_COMMON_PAGE_VALUE = data.get("PAGE_VALUE");

            if (data.get("TOPIC_TYPE") != null) NOTI_COMMON_TOPIC_TYPE = data.get("TOPIC_TYPE");

        }

        // 메시지 파싱 결과 로그
        Log.d(TAG, "[NEKO][FCM]sendNotification() >> GBN : "+NOTI_COMMON_GBN);
        Log.d(TAG, "[NEKO][FCM]sendNotification() >> MSG_ID : "+NOTI_COMMON_MSG_ID);
        Log.d(TAG, "[NEKO][FCM]sendNotification() >> MESSAGE_ID : "+NOTI_COMMON_MESSAGE_ID);
        Log.d(TAG, "[NEKO][FCM]sendNotification() >> TITLE : "+NOTI_PUSH_TITLE);
        Log.d(TAG, "[NEKO][FCM]sendNotification() >> BODY : "+NOTI_PUSH_BODY);
        Log.d(TAG, "[NEKO][FCM]sendNotification() >> IMAGE_URL : "+NOTI_COMMON_IMAGE_URL);
        Log.d(TAG, "[NEKO][FCM]sendNotification() >> ACTION : "+NOTI_COMMON_ACTION);
        Log.d(TAG, "[NEKO][FCM]sendNotification() >> PAGE : "+NOTI_COMMON_PAGE);
        Log.d(TAG, "[NEKO][FCM]sendNotification() >> PAGE_ID : "+NOTI_COMMON_PAGE_ID);
        Log.d(TAG, "[NEKO][FCM]sendNotification() >> PAGE_URL : "+NOTI_COMMON_PAGE_TMP);
        Log.d(TAG, "[NEKO][FCM]sendNotification() >> PAGE_DATA : "+NOTI_COMMON_PAGE_DATA);
        Log.d(TAG, "[NEKO][FCM]sendNotification() >> PAGE_VALUE : "+NOTI_COMMON_PAGE_VALUE);
        Log.d(TAG, "[NEKO][FCM]sendNotification() >> TOPIC_TYPE : "+NOTI_COMMON_TOPIC_TYPE);
        Log.d(TAG, "[NEKO][FCM]sendNotification() >> currentTime : "+currentTime);

        // The narrowing cast keeps only the low 32 bits and can be negative; for example
        // 4,294,967,297 ms becomes 1. This value is the notification id, so two messages with the
        // same low bits replace each other's notification.
        int reception_time = (int) currentTime;

        Log.d(TAG, "[NEKO][FCM]sendNotification() >> currentTime(int) : "+reception_time);

        // CLEAR_TOP removes activities above an existing MainActivity so it comes to the top with
        // these extras; absent fields are put as null, and RECEPTION_TIME is the long time, not
        // the int id.
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("GBN", NOTI_COMMON_GBN);
        intent.putExtra("MSG_ID", NOTI_COMMON_MSG_ID);
        intent.putExtra("MESSAGE_ID", NOTI_COMMON_MESSAGE_ID);
        intent.putExtra("TITLE", NOTI_PUSH_TITLE);
        intent.putExtra("BODY", NOTI_PUSH_BODY);
        intent.putExtra("IMAGE_URL", NOTI_COMMON_IMAGE_URL);
        intent.putExtra("ACTION", NOTI_COMMON_ACTION);
        intent.putExtra("PAGE", NOTI_COMMON_PAGE);
        intent.putExtra("PAGE_ID", NOTI_COMMON_PAGE_ID);
        intent.putExtra("PAGE_URL", NOTI_COMMON_PAGE_TMP);
        intent.putExtra("PAGE_DATA", NOTI_COMMON_PAGE_DATA);
        intent.putExtra("PAGE_VALUE", NOTI_COMMON_PAGE_VALUE);
        intent.putExtra("TOPIC_TYPE", NOTI_COMMON_TOPIC_TYPE);
        intent.putExtra("RECEPTION_TIME", currentTime);



        // Using the reception time as request code gives each message its own PendingIntent, so
        // later messages do not overwrite earlier extras; FLAG_ONE_SHOT lets it fire once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this /* Context */, (int)currentTime /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // 이전 메시지의 이미지가 남지 않도록 초기화
        picture = null;

        // The payload image wins over the data IMAGE_URL. The download runs synchronously on this
        // thread; a bad URL, network error or undecodable data leaves picture null, and the
        // notification goes out as plain text.
        if(NOTI_IMAGE_URL != null || NOTI_COMMON_IMAGE_URL != null) {

            URL url = null;

            try {
                if (NOTI_IMAGE_URL != null) {
                    url = new URL(NOTI_IMAGE_URL.toString());
                } else if (NOTI_COMMON_IMAGE_URL != null) {
                    url = new URL(NOTI_COMMON_IMAGE_URL);
                }
                picture = BitmapFactory.decodeStream(url.openConnection().getInputStream());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        String channelId = MainActivity.NOTI_CHANNEL_ID;
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = null;

            // Priority 1 is PRIORITY_HIGH and defaults 3 combine DEFAULT_SOUND and
            // DEFAULT_VIBRATE; auto-cancel removes the notification when tapped.
            notificationBuilder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.moffice)
                    .setColor(Color.parseColor("#30adfc"))
                    .setContentTitle(NOTI_PUSH_TITLE)
                    .setContentText(NOTI_PUSH_BODY)
                    .setAutoCancel(true)
                    .setPriority(1)
                    .setDefaults(3)
                    .setContentIntent(pendingIntent);

            // 이미지가 있으면 빅픽처 스타일 적용
            if (picture != null) {
                notificationBuilder.setLargeIcon(picture);
                // Passing null to bigLargeIcon hides the large icon while expanded, so the picture
                // is not shown twice.
                notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).bigLargeIcon((Bitmap) null));
            }



        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Moffice Channel",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        // Posts under the int id from reception_time; on Android 8.0 and later the channel must
        // exist before this, which the block above ensures.
        notificationManager.notify(reception_time /* ID of notification */, notificationBuilder.build());

        // Only the exact string "3" stores the message; the null check comes first so equals is
        // never called on null.
        if (NOTI_COMMON_TOPIC_TYPE != null && NOTI_COMMON_TOPIC_TYPE.equals("3")) {

            try {

            Context m_baseContext = getBaseContext();
            Context m_appContext = MainActivity.nContext;

            // FCM 데이터를 FCM_LIST에 저장한다.
            SharedPreferences sharedPreferences = m_baseContext.getSharedPreferences("sfaHybrid", MODE_PRIVATE);
            // A missing entry yields "" and starts a new array; stored text that is not a JSON
            // array throws JSONException, caught below, and then this message is not saved.
            String fcm_data = sharedPreferences.getString("FCM_LIST", "");
            Log.d(TAG, "getPreferences(\"FCM_LIST\") : "+fcm_data);

            JSONArray sarry = new JSONArray();

            if (!TextUtils.isEmpty(fcm_data)) {
                sarry = new JSONArray(fcm_data);
            }

                // Only non-null fields are stored, and GBN, MESSAGE_ID, PAGE_ID and PAGE_VALUE are
                // not copied; RECEPTION_TIME is always added as the long millisecond time.
                JSONObject obj = new JSONObject();
                if(NOTI_COMMON_MSG_ID!=null) obj.put("MSG_ID", NOTI_COMMON_MSG_ID);
                if(NOTI_PUSH_TITLE!=null) obj.put("TITLE", NOTI_PUSH_TITLE);
                if(NOTI_PUSH_BODY!=null) obj.put("BODY", NOTI_PUSH_BODY);
                if(NOTI_COMMON_IMAGE_URL!=null) obj.put("IMAGE_URL", NOTI_COMMON_IMAGE_URL);
                if(NOTI_COMMON_ACTION!=null) obj.put("ACTION", NOTI_COMMON_ACTION);
                if(NOTI_COMMON_PAGE!=null) obj.put("PAGE", NOTI_COMMON_PAGE);
                if(NOTI_COMMON_PAGE_TMP!=null) obj.put("PAGE_URL", NOTI_COMMON_PAGE_TMP);
                if(NOTI_COMMON_PAGE_DATA!=null) obj.put("PAGE_DATA", NOTI_COMMON_PAGE_DATA);
                if(NOTI_COMMON_TOPIC_TYPE!=null) obj.put("TOPIC_TYPE", NOTI_COMMON_TOPIC_TYPE);
                obj.put("RECEPTION_TIME", currentTime);
                // The new object goes at the end, so the array keeps arrival order, oldest first.
                sarry.put(obj);

                // FCM_LIST 저장
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("FCM_LIST", sarry.toString());
                // commit writes the whole rewritten array to disk before returning, on this
                // service thread.
                editor.commit();

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }
}
