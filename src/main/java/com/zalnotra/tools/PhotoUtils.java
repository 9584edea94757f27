package com.zalnotra.tools;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import com.loopj.android.http.RequestParams;
import com.talmeno.bean.ShareDoc;
import com.talmeno.common.Packager;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardManager;
import com.talmeno.utils.TKLog;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.utils.ChatManager;
import com.zalnotra.utils.TKUserUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Taking or picking a picture (or a file) and uploading it to the room: type 101 goes into the
 * chat as an image message, the other types become a file of the room's courseware.
 */
public class PhotoUtils {

    /** Request code of the camera. */
    public static final int REQUEST_CAMERA = 1;
    /** Request code of the album. */
    public static final int REQUEST_ALBUM = 2;
    /** Upload type of a chat image. */
    public static final int TYPE_CHAT = 101;

    /** Where the camera writes the photo it takes. */
    public static Uri imageUri;

    /** 2 when camera and picture storage may be used, 1 when only the camera, 0 when not the camera. */
    public static int cameraIsCanUse(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }
        String storage = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                ? Manifest.permission.WRITE_EXTERNAL_STORAGE : Manifest.permission.READ_MEDIA_IMAGES;
        return ContextCompat.checkSelfPermission(activity, storage) == PackageManager.PERMISSION_GRANTED ? 2 : 1;
    }

    public static void openCamera(Activity activity) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "tk-" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        imageUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void openAlbum(Activity activity) {
        activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
    }

    /** Uploads the photo just taken (or the file picked) as courseware; without data, the one at imageUri. */
    public static void uploadCameraImage(Activity activity, int requestCode, Intent data) {
        upload(activity, data != null && data.getData() != null ? data.getData() : imageUri, requestCode);
    }

    public static void uploadAlbumImage(Activity activity, Intent data, int type) {
        if (data != null && data.getData() != null) {
            upload(activity, data.getData(), type);
        }
    }

    private static void upload(Activity activity, Uri uri, int type) {
        String path = uri == null ? null : PersonInfo_ImageUtils.getRealFilePath(activity, PersonInfo_ImageUtils.getFileUri(uri, activity));
        if (path == null) {
            TKToast.showToast(activity, R.string.tk_upload_fail);
            return;
        }
        RequestParams params = new RequestParams();
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("userid", TKUserUtil.mySelf_peerId());
        params.put("nickname", TKUserUtil.mySelf().getNickName());
        if (type == TYPE_CHAT) {
            params.put("source", "chat");
        }
        try {
            params.put("filedata", new File(path), "multipart/form-data");
        } catch (FileNotFoundException e) {
            TKToast.showToast(activity, R.string.tk_upload_fail);
            return;
        }
        String base = RoomVariable.getInstance().getBaseUrl();
        HttpHelp.getInstance().post(base + "/ClientAPI/upload", params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                if (response.optInt("result") != 0) {
                    failure(statusCode, null, response);
                    return;
                }
                if (type == TYPE_CHAT) {
                    // The receivers build the picture's address as cospath + name.
                    String swfpath = response.optString("swfpath");
                    int slash = swfpath.lastIndexOf('/') + 1;
                    ChatManager.getInstance().sendImageMessage(swfpath.substring(slash), base + swfpath.substring(0, slash));
                } else {
                    // The new file is announced as a deletion is: to the room in class, to this device before.
                    ShareDoc doc = Packager.pageDoc(response);
                    if (RoomSession.isClassBegin) {
                        JSONObject data = Packager.pageSendData(doc);
                        try {
                            data.put("isDel", false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        TKRoomManager.getInstance().pubMsg("DocumentChange", "DocumentChange",
                                RoomPubMsgToIdUtil.getInstance().getToExauditor(), data.toString(), false, null, null);
                    } else {
                        WhiteBoardManager.getInstance().onRoomFileChange(doc, false, doc.isMedia(), false);
                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
                TKLog.uploadLog("type=upload&message=failed " + statusCode);
                TKToast.showToast(activity, R.string.tk_upload_fail);
            }
        });
    }
}
