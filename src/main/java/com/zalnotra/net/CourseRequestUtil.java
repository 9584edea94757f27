/*
 * Wraps the room's course-file HTTP calls: listing room files, paging through a searchable
 * catalog, binding files and catalogs to the room, unbinding one document and renaming a file.
 * Each method builds its URL from the room's base URL, adds the room serial or company id from
 * RoomInfo, and posts form parameters through HttpHelp, with replies arriving asynchronously.
 * Catalog pages and bind confirmations go to the single listener set with setOnResponseCall. The
 * file-list, unbind and rename replies instead post a notification, publish a room message or
 * update the shared whiteboard documents.
 */
package com.zalnotra.net;

import android.text.TextUtils;

import com.talmeno.bean.ShareDoc;
import com.talmeno.common.Packager;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardConfig;
import com.talmeno.manage.WhiteBoardManager;
import com.talmeno.utils.ChangeCourseFileUtil;
import com.loopj.android.http.RequestParams;
import com.zalnotra.entity.SearchCourseBean;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;
import com.velmeren.room.TKNotificationCenter;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseRequestUtil {

    /**
     * Shared instance created on the first getmInstance call; the field is public, so it can be
     * read or replaced directly.
     */
    public static CourseRequestUtil mInstance = null;

    /**
     * The null check and creation run under the class lock, so concurrent first calls still create
     * only one instance.
     */
    public static CourseRequestUtil getmInstance() {
        synchronized (CourseRequestUtil.class) {
            if (mInstance == null) {
                mInstance = new CourseRequestUtil();
            }
        }
        return mInstance;
    }

    /**
     * Requests the room's file list, keyed only by the room serial; nothing goes to the listener
     * from this call.
     */
    public void onGetFileList() {
        String requestUrl = "/ClientAPI/getroomfile";
        String url = RoomVariable.getInstance().getBaseUrl() + requestUrl;
        RequestParams params = new RequestParams();
        params.add("serial", RoomInfo.getInstance().getSerial());
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                // On result 0 the roomfile array is broadcast through TKNotificationCenter under
                // id 1003, and only after that is ChangeCourseFileUtil.sind run; other results and
                // transport failures do nothing.
                if (response.optInt("result") == 0) {
                    TKNotificationCenter.getInstance().postNotificationName(1003, response.optJSONArray("roomfile"));
                    ChangeCourseFileUtil.sind();
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
            }
        });
    }

    /**
     * Fetches one page of catalog entries under parent id, filtered by keyword key. index is sent
     * as given, and the reply's own index is handed to the listener, so a caller can pass it into
     * the next request.
     */
    public void onGetCourse(String key, String index, int pageSize, String id, int isSelf) {
        String requestUrl = "/ClientAPI/getCatalogV2";
        String url = RoomVariable.getInstance().getBaseUrl() + requestUrl;
        RequestParams params = new RequestParams();
        params.add("serial", RoomInfo.getInstance().getSerial());
        params.add("companyid", RoomInfo.getInstance().getCompanyid());
        params.add("index", index);
        params.add("userid", RoomVariable.userid);
        params.add("pid", id);
        params.add("keyword", key);
        params.add("pagesize", String.valueOf(pageSize));
        // isSelf is mapped, not copied: 1 becomes "2" and every other value, including 0, becomes
        // "1".
        params.add("isself", isSelf == 1 ? "2" : "1");
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                if (response.optInt("code") == 0) {
                    try {
                        // getJSONArray throws when data is missing or not an array, which the
                        // catch below reports as a failure; the per-field reads use opt methods,
                        // so absent fields become empty strings, 0 or false rather than errors.
                        JSONArray array = response.getJSONArray("data");
                        List<SearchCourseBean> list = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            // Each element is reparsed from its string form into a fresh
                            // JSONObject; an element that is not an object throws JSONException,
                            // which abandons the whole page rather than skipping that entry.
                            JSONObject object = new JSONObject(array.get(i).toString());
                            SearchCourseBean tempBean = new SearchCourseBean(
                                    object.optString("id")
                                    , object.optString("title")
                                    , object.optString("pid")
                                    , object.optString("type")
                                    , object.optString("filetype")
                                    , object.optString("name")
                                    , object.optString("uploadtime")
                                    , object.optLong("size")
                                    , object.optString("swfpath")
                                    , object.optString("fileCount")
                                    , object.optInt("fileprop")
                                    , object.optString("downloadpath")
                                    , object.optString("tailor")
                                    , object.optString("companyid")
                                    , false
                                    , object.optString("pagenum")
                                    , object.optString("dynamicppt")
                                    , object.optString("fileid")
                                    , object.optString("isContentDocument")
                                    , object.optInt("isshareuse")
                                    , object.optInt("dynamicppt_thumb")
                                    , true
                                    , object.optString("data_type"));
                            // fileprop 0 marks a general file; optInt returns 0 for a missing
                            // fileprop, so entries without it count as general too.
                            tempBean.setGeneralFile(object.optInt("fileprop") == 0 ? true : false);
                            list.add(tempBean);
                        }
                        if (onResponseCall != null) {
                            // The page is delivered only after every entry parsed; isLastPage and
                            // fileCount come from the reply as ints, 0 when absent.
                            onResponseCall.onSuccess(list, response.optString("index"), response.optInt("isLastPage"), response.optInt("fileCount"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (onResponseCall != null) {
                            // The first argument is true when a keyword was given, letting the
                            // listener tell a failed search from a failed browse; this method
                            // always sends an empty error text.
                            onResponseCall.onFailure(!TextUtils.isEmpty(key), "");
                        }
                    }
                } else {
                    // A non-zero code is reported exactly like a parse error.
                    if (onResponseCall != null) {
                        onResponseCall.onFailure(!TextUtils.isEmpty(key), "");
                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
                // Transport failures are reported the same way, with no status code or message
                // passed on.
                if (onResponseCall != null) {
                    onResponseCall.onFailure(!TextUtils.isEmpty(key), "");
                }
            }
        });
    }

    /**
     * Older bind call: the fileids and catalogs arrays go to RequestParams as they are, and only a
     * code 0 reply triggers onBindSuccess; other codes and transport failures are silent.
     */
    public void onBindCourseV1(Object[] fileids, Object[] catalogs) {
        String requestUrl = "/ClientAPI/bandDucument";
        String url = RoomVariable.getInstance().getBaseUrl() + requestUrl;
        RequestParams params = new RequestParams();
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.put("fileids", fileids);
        params.put("catalogs", catalogs);
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                if (response.optInt("code") == 0) {
                    if (onResponseCall != null) {
                        onResponseCall.onBindSuccess();
                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {

            }
        });
    }

    /**
     * Binds files and catalogs through the V2 endpoint. Each input object is reduced to a map
     * holding just its id and companyid, so any other keys are not sent. isSelf maps as in
     * onGetCourse: 1 sends "2", anything else "1".
     */
    public void onBindCourse(List<JSONObject> fileids, List<JSONObject> catalogs, int isSelf) {
        String requestUrl = "/ClientAPI/bandDucumentV2";
        String url = RoomVariable.getInstance().getBaseUrl() + requestUrl;
        RequestParams params = new RequestParams();
        List<Object> fileids_tmp = new ArrayList<>();
        List<Object> catalogs_tmp = new ArrayList<>();
        for (JSONObject object : fileids) {
            // A missing fileid or companyid becomes an empty string through optString instead of
            // throwing.
            Map map = new HashMap();
            map.put("fileid", object.optString("fileid"));
            map.put("companyid", object.optString("companyid"));
            fileids_tmp.add(map);
        }
        for (JSONObject object : catalogs) {
            Map map = new HashMap();
            map.put("catalogid", object.optString("catalogid"));
            map.put("companyid", object.optString("companyid"));
            catalogs_tmp.add(map);
        }
        params.put("serial", RoomInfo.getInstance().getSerial());
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.put("fileids", fileids_tmp);
        params.put("isself", isSelf == 1 ? "2" : "1");
        params.put("catalogs", catalogs_tmp);
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                // As with the older bind, the listener hears only about a code 0 reply.
                if (response.optInt("code") == 0) {
                    if (onResponseCall != null) {
                        onResponseCall.onBindSuccess();
                    }
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {

            }
        });
    }

    /**
     * Unbinds one shared document: data_type "1" sends its id under fileid, and any other value,
     * including null, sends it under catalogId.
     */
    public void onCancleBindCourse(ShareDoc shareDoc) {
        String requestUrl = "/ClientAPI/delBandDucumentV2";
        String url = RoomVariable.getInstance().getBaseUrl() + requestUrl;
        String type = TextUtils.equals("1", shareDoc.getData_type()) ? "fileid" : "catalogId";
        RequestParams params = new RequestParams();
        params.add("serial", RoomInfo.getInstance().getSerial());
        params.add(type, shareDoc.getFileid());
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                // The reply's content is not checked: any successful HTTP response publishes a
                // DocumentChange message built from the document with isDel set to true, addressed
                // through RoomPubMsgToIdUtil.getToExauditor.
                try {
                    JSONObject object = Packager.pageSendData(shareDoc);
                    object.put("isDel", true);
                    TKRoomManager.getInstance().pubMsg("DocumentChange", "DocumentChange", RoomPubMsgToIdUtil.getInstance().getToExauditor(), object.toString(), false, null, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {

            }
        });
    }

    /**
     * Renames a file on the server by company id and file id; the local changes below run once the
     * request succeeds, whatever the reply contains.
     */
    public void onRenameCourse(String fileid, String filename) {
        //共享课件重命名
        String requestUrl = "/ClientAPI/setFileName";
        String url = RoomVariable.getInstance().getBaseUrl() + requestUrl;
        RequestParams params = new RequestParams();
        params.put("companyid", RoomInfo.getInstance().getCompanyid());
        params.put("filename", filename);
        params.put("fileid", fileid);
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject response) {
                //更新本地课件列表中的文件名，并通知房间内其他人
                for (ShareDoc shareDoc : WhiteBoardConfig.getsInstance().getDocList()) {
                    if (TextUtils.equals(shareDoc.getFileid(), fileid)) {
                        shareDoc.setFilename(filename);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("fileid", fileid);
                            object.put("filename", filename);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The message is published only when the file is in the local list, so
                        // renaming a file absent from it sends nothing to the room.
                        TKRoomManager.getInstance().pubMsg("FileRename", "FileRename", RoomPubMsgToIdUtil.getInstance().getToAll(), object.toString(), false, "ClassBegin", "");
                        break;
                    }
                }
                // The current file and media documents are updated independently of the list
                // match, so an open document shows the new name even when the list lacks it.
                if (TextUtils.equals(WhiteBoardManager.getInstance().getCurrentFileDoc().getFileid(), fileid)) {
                    WhiteBoardManager.getInstance().getCurrentFileDoc().setFilename(filename);
                }
                if (TextUtils.equals(WhiteBoardManager.getInstance().getCurrentMediaDoc().getFileid(), fileid)) {
                    WhiteBoardManager.getInstance().getCurrentMediaDoc().setFilename(filename);
                }
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject errorResponse) {

            }
        });
    }

    /**
     * Callback contract for catalog paging and binding; onFailure's isSearch says whether a
     * keyword was supplied.
     */
    public interface onResponseCall {
        void onSuccess(List<SearchCourseBean> list, String index, int isLastPage, int fileCount);

        void onBindSuccess();

        void onFailure(boolean isSearch, String error);
    }

    /**
     * One listener shared by every request on the instance; setting a new one redirects the
     * replies of requests still in flight.
     */
    private onResponseCall onResponseCall;

    public void setOnResponseCall(CourseRequestUtil.onResponseCall onResponseCall) {
        this.onResponseCall = onResponseCall;
    }
}
