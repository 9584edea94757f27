/*
 * Installs itself as the process-wide default uncaught-exception handler. For each crash it writes
 * the stack trace, plus device and session details, to a text file and stores that path in shared
 * preferences under "carsh-file-name". The next time it is constructed, a stored path means a
 * pending crash: a dialog may be shown and the file is uploaded by HTTP PUT. A successful reply
 * deletes the file and clears the preference. After saving, the handler that was installed before
 * still runs, so normal crash handling continues. The Activity given at construction is used later
 * for both the file location and the preferences.
 */
package com.zalnotra.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.talmeno.Config;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cz.msebera.android.httpclient.Header;
import org.apache.commons.lang3.StringUtils;
import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.utils.DataUtil;
import com.zalnotra.utils.SharePreferenceUtil;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Captured before this object replaces the default. Reading it afterwards would return this
     * handler and loop forever.
     */
    private final Thread.UncaughtExceptionHandler mDefaultHandler;// 系统默认的UncaughtException处理类

    private Activity activity;

    public CrashHandler(Activity ac) {
        activity = ac;

        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        String carsh = SharePreferenceUtil.getString(ac, "carsh-file-name", "");
        if (!TextUtils.isEmpty(carsh)) {

            // The dialog appears only when isSkip is true. The upload below starts in either case.
            if (FunctionSetManage.getInstance().isSkip()) {
                showDialog(ac, carsh);
            }

            UploadCarshFile(carsh, ac);
        }


        // 让本异常处理器成为系统默认异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The file is saved first because the previous handler usually ends the process.
        saveCrashInfoToFile(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfoToFile(Throwable ex) {
        Writer info = new StringWriter();
        try {
            info.write("");
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        // After the full trace, each cause in the chain is also printed on its own, walking
        // getCause until it returns null.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();

        // An empty path is stored when writing fails. The constructor treats an empty value as no
        // pending crash.
        String filePath = saveCrashInfoToFile(activity, info.toString());
        SharePreferenceUtil.putString(activity, "carsh-file-name", filePath);
    }

    /**
     * The header holds the UI version, the Android release, the SDK version, the room serial and
     * peer id when they are non-empty, and brand--model, followed by "CrashLog:" and the log.
     * Returns the full file path, or "" for an empty log, unmounted storage or an IO failure.
     */
    public static String saveCrashInfoToFile(Activity context, String crashLog) {

        if (TextUtils.isEmpty(crashLog)) return "";

        String fileName = "";

        StringBuffer sb = new StringBuffer();

        sb.append("\n" + "Ui-Version:" + Tools.getVersion() + "\n");

        sb.append("Android-Version:" + android.os.Build.VERSION.RELEASE + "\n");
        sb.append("TalkSdk-Version:" + TKRoomManager.getInstance().SDKVERSION + "\n");

        if (StringUtils.isNotEmpty(RoomInfo.getInstance().getSerial())) {
            sb.append("TalkSerial:" + RoomInfo.getInstance().getSerial() + "\n");
        }
        
        if (StringUtils.isNotEmpty(TKUserUtil.mySelf().getPeerId())) {
            sb.append("TalkPeeId:" + TKUserUtil.mySelf().getPeerId() + "\n");
        }

        sb.append("AndroidPhone-Model:" + android.os.Build.BRAND + "--" + android.os.Build.MODEL + "\n\n");

        sb.append("CrashLog:");


        // Names the file crash-<date>--<serial>.txt when a room serial exists, and
        // crash-<date>.txt otherwise.
        if (StringUtils.isNotEmpty(RoomInfo.getInstance().getSerial())) {
            fileName = "crash-" + DataUtil.getSimpleDate() + "--" + RoomInfo.getInstance().getSerial() + ".txt";
        } else {
            fileName = "crash-" + DataUtil.getSimpleDate() + ".txt";
        }

        if (Environment.getExternalStorageState().equals(
                                                         Environment.MEDIA_MOUNTED)) {

            String path = FileUtils.getFilePath(context.getApplicationContext(), "/talk/crash/");

            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            try {
                sb.append(crashLog);
                String crash = sb.toString();

                // Trims the text to 35 * 1024 = 35840 characters, header included, so the end of a
                // long log is dropped. The limit counts characters, not bytes, so multi-byte text
                // can produce a larger file.
                if (crash.length() > 35 * 1024) {
                    crash = crash.substring(0, 35 * 1024);
                }

                FileOutputStream fos = new FileOutputStream(path + fileName);
                try {
                    fos.write(crash.getBytes());
                } finally {
                    // The stream is closed even when write throws. The IOException is then caught
                    // below.
                    fos.close();
                }

                return path + fileName;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Builds a centred dialog with no title and a transparent background. Each button dismisses
     * the dialog if it is showing.
     */
    public void showDialog(final Activity activity, final String filename) {
        final Dialog dialog = new Dialog(activity);
        // requestFeature must run before setContentView, which is called further down.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.nothing);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mView = inflater.inflate(R.layout.tk_layout_crash_dialog, null);

        mView.findViewById(R.id.rl_temp1).setVisibility(View.VISIBLE);

        mView.findViewById(R.id.bt_cancel_crash_message).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        mView.findViewById(R.id.bt_send_crash_message).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setContentView(mView);
        Window mWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        mWindow.setGravity(Gravity.CENTER);
        // The width is 400dp on pads and 300dp otherwise, and the height is 220dp, each converted
        // to pixels.
        lp.width = KeyBoardUtil.dp2px(activity, Tools.isPad() ? 400f : 300f);
        lp.height = KeyBoardUtil.dp2px(activity, 220f);
        mWindow.setAttributes(lp);
        dialog.show();

    }


    //上传日志文件到服务器
    public static void UploadCarshFile(final String filename, final Activity activity) {
        RequestParams params = new RequestParams();
        params.setContentEncoding("UTF-8");

        try {
            File file = new File(filename);
            // The part name is the text after the last '/', e.g. ".../crash/crash-x.txt" gives
            // "crash-x.txt". If the file is missing, the exception is printed and the request goes
            // out without this part.
            params.put("carsh-files", file, "text/plan", filename.substring(filename.lastIndexOf("/") + 1));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // 设置线程池
        ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
                                                               2, 20, 60L, TimeUnit.SECONDS,
                                                               new LinkedBlockingQueue<Runnable>(64), new ThreadPoolExecutor.DiscardOldestPolicy());
        // Lets core threads time out as well, so an idle pool releases all its threads.
        threadPool.allowCoreThreadTimeOut(true);
        client.setThreadPool(threadPool);

        // The URL is CRASH_URL, then the enterprise value, then "/" and the file's base name.
        client.put(activity, Config.CRASH_URL + FunctionSetManage.getInstance().getCarshEnterprise()
                           + "/" + filename.substring(filename.lastIndexOf("/") + 1), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Removing the file and clearing the key stops the next construction from
                // uploading it again.
                new File(filename).delete();
                SharePreferenceUtil.putString(activity, "carsh-file-name", "");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // A 201 status arriving in this failure callback counts as a completed upload. Any
                // other failure keeps the file and the key, so the upload is retried on the next
                // construction.
                if(statusCode == 201){
                    new File(filename).delete();
                    SharePreferenceUtil.putString(activity, "carsh-file-name", "");
                }
            }
        });
    }


}
