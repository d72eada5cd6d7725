/*
 * Wraps one shared afinal FinalHttp client and turns each app action into an asynchronous POST or
 * GET whose reply goes to the caller's AjaxCallBack. Most actions go to the common server through
 * doPost, which sends two form fields: FUNC naming the server function and PARAS holding the
 * arguments as JSON text. Login, registration, image upload and the insurance calls instead post
 * plain named form fields to their own URLs. Callers reach the single instance through
 * getInstance, so a token added with addHeader sits on the one client that every later request
 * here goes through.
 */
package com.brisavik.muji.httputils;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements HttpConstants only to use its URL and function-name constants without qualification.
 */
public class HttpUtils implements HttpConstants {

    /**
     * Created on the first getInstance call; every later call returns this same object, so all
     * callers share one FinalHttp and whatever headers were added to it.
     */
    private static HttpUtils mHttpUtils;
    private Context mContext;
    private FinalHttp mFinalHttp;

    private HttpUtils() {
        mFinalHttp = new FinalHttp();
    }

    public static HttpUtils getInstance() {
        if (mHttpUtils == null) {
            mHttpUtils = new HttpUtils();
        }
        return mHttpUtils;
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Registers the token header on the shared FinalHttp; because there is only one instance,
     * requests sent after this call by any caller go through the client that holds it.
     */
    public void addHeader(String token) {
        mFinalHttp.addHeader("X-YF-Token", token);
    }

    /**
     * 请求回调
     *
     * @param url      请求地址
     * @param function 函数名
     * @param params   参数Json
     * @param callBack 回调
     */
    private void doPost(String url, String function, JSONObject params, AjaxCallBack<? extends Object> callBack) {
        // Builds the envelope the common server dispatches on. Example: editName("7", "Trips")
        // posts FUNC=EditGalleryCategory and a PARAS value that is the text of a JSON object with
        // i_id "7" and i_Name "Trips".
        AjaxParams params1 = new AjaxParams();
        params1.put(FUNC, function);
        // A null params object still sends a PARAS field, holding the empty string; logout relies
        // on this.
        params1.put(PARAS, params == null ? "" : params.toString());
        // Asynchronous: the method returns at once and the outcome reaches callBack later.
        mFinalHttp.post(url, params1, callBack);
    }

    /**
     * 登录
     *
     * @param phoneStr    电话
     * @param passWordStr 密码
     * @param callBack    回调
     */
    public void login(String phoneStr, String passWordStr, AjaxCallBack<? extends Object> callBack) {
        // Login skips the FUNC/PARAS envelope; the credentials are plain form fields posted to the
        // base URL plus LOGIN.
        AjaxParams params = new AjaxParams();
        params.put("UserName", phoneStr);
        params.put("Passwd", passWordStr);
        mFinalHttp.post(BASE_IP + LOGIN, params, callBack);
    }

    /**
     * 文件夹改名
     */
    public void editName(String id, String folderName, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        // The catch only logs and doPost still runs afterwards, so a failing put sends the request
        // with the keys added so far; a null argument leaves its key out of PARAS instead of
        // sending JSON null. The same pattern repeats in every JSON-building method below.
        try {
            jsonObject.put("i_id", id);
            // Spelled i_id here, unlike the i_Id used by deleteImg and the memo methods; the
            // server matches key spelling exactly.
            jsonObject.put("i_Name", folderName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doPost(IP, EDITGALLERYCATEGORY, jsonObject, callBack);
    }

    /**
     * 新增文件夹
     *
     * @param folderName 文件夹名字
     * @param callBack   回调
     */
    public void addGalleryCategory(String folderName, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i_Name", folderName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doPost(IP, ADDGALLERYCATEGORY, jsonObject, callBack);
    }

    /**
     * 获取子机列表
     *
     * @param callBack 回调
     */
    public void loadChildrenMachine(AjaxCallBack<? extends Object> callBack) {
        // Sends only the FUNC field; unlike doPost with null params, no PARAS field is present at
        // all.
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put(FUNC, GETSLAVELIST);
        mFinalHttp.post(IP, ajaxParams, callBack);
    }

    /**
     * 修改电子围栏
     *
     * @param userid   子用户id
     * @param mLines   电子围栏
     * @param callBack 回调
     */
    public void updateLines(String userid, String mLines, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i_SlaveUserid", userid);
            // mLines is stored as a JSON string value, so whatever structure it encodes reaches
            // the server as quoted text inside PARAS, not as nested JSON.
            jsonObject.put("i_Lines", mLines);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doPost(IP, MASTEREDITELECTRONICFENCELINES, jsonObject, callBack);
    }

    /**
     * 获取子机地址
     *
     * @param userid   子用户id
     * @param callBack 回调
     */
    public void getSlaveLocation(String userid, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i_SlaveUserid", userid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doPost(IP, GETSLAVELOCATION, jsonObject, callBack);
    }


    /**
     * 修改个人信息
     *
     * @param photoStr    头像Url地址
     * @param nameStr     主机名称
     * @param callBack    回调
     */
    public void editPersonalMeans(String photoStr, String nameStr, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i_Photo", photoStr);
            jsonObject.put("i_NickName", nameStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doPost(IP, MASTERUSERINFO, jsonObject, callBack);
    }

    /**
     * 修改子用户信息
     *
     * @param userId      用户id
     * @param photoStr    头像Url地址
     * @param userNameStr 子用户名字
     * @param callBack    回调
     */
    public void editPersonalName(String userId, String photoStr, String userNameStr, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i_SlaveUserid", userId);
            jsonObject.put("i_Photo", photoStr);
            jsonObject.put("i_NickName", userNameStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doPost(IP, MASTEREDITSLAVEUSERINFO, jsonObject, callBack);
    }

    /**
     * 上传图片
     *
     * @param path     文件路径
     * @param callBack 回调
     */
    public void upLoadImage(String path, AjaxCallBack<? extends Object> callBack) {
        AjaxParams ajaxParams = new AjaxParams();
        try {
            // AjaxParams reports a missing or unreadable file with FileNotFoundException as soon
            // as the File is added, before any request exists.
            ajaxParams.put("fileName", new File(path));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // The failure is delivered synchronously on the calling thread with errorNo 0 and
            // nothing is posted; with a YFAjaxCallBack this becomes onReceiveError(0, the
            // exception message).
            callBack.onFailure(e, 0, e.getMessage());
            return;
        }
        // The file goes to the separate UPLOAD address as a form part named fileName, outside the
        // common-server envelope.
        mFinalHttp.post(UPLOAD, ajaxParams, callBack);
    }


    /**
     * 保存图片地址
     *
     * @param folderCategoryId 文件夹ID
     * @param folderName       图片名字
     * @param path             Url地址
     * @param callBack         回调
     */
    public void upLoadImageByUrl(String folderCategoryId, String folderName, String path, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only metadata is sent, never file bytes; i_Type is always the string "1".
            jsonObject.put("i_Type", "1");
            jsonObject.put("i_CategoryId", folderCategoryId);
            jsonObject.put("i_Name", folderName);
            jsonObject.put("i_Path", path);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doPost(IP, ADDGALLERYFILE, jsonObject, callBack);
    }


    /**
     * 获取文件夹文件列表
     *
     * @param folderCategoryId 文件夹ID
     * @param callBack         回调
     */
    public void getGalleryFileList(String folderCategoryId, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i_CategoryId", folderCategoryId);
            // The page number is fixed at "0", so every call asks the server for the same page.
            jsonObject.put("i_PageNum", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doPost(IP, GETGALLERYFILELIST, jsonObject, callBack);
    }


    /**
     * 获取文件夹列表
     *
     * @param callBack 回调
     */
    public void getGalleryCategoryList(AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        // An empty JSON object, so PARAS is sent as {} rather than the empty string used when
        // params is null.
        doPost(IP, GETGALLERYCATEGORYLIST, jsonObject, callBack);
    }

    /**
     * 删除文件
     *
     * @param imgFileId 文件ID
     * @param callBack  回调
     */
    public void deleteImg(Integer imgFileId, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            // imgFileId is an Integer, so i_Id goes out as a JSON number, whereas deleteMemory
            // sends its i_Id as a string.
            jsonObject.put("i_Id", imgFileId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doPost(IP, DELGALLERYFILE, jsonObject, callBack);
    }

    /**
     * 移动文件至文件夹
     *
     * @param fileId     文件ID
     * @param categoryId 文件夹ID
     * @param callBack   回调
     */
    public void moveFileToFolder(String fileId, String categoryId, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i_FileId", fileId);
            jsonObject.put("i_CategoryId", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doPost(IP, MOVEGALLERYFILE, jsonObject, callBack);
    }


    /**
     * 保险状态
     *
     * @param imeiNum  imei号
     * @param callBack 回调
     */
    public void updateInsurance(String imeiNum, AjaxCallBack<? extends Object> callBack) {
        AjaxParams ajaxParams = new AjaxParams();
        // Posts a plain ImeiNum form field to the insurance host, outside the common-server
        // envelope.
        ajaxParams.put("ImeiNum", imeiNum);
        mFinalHttp.post(UPDATE_INSURANCE, ajaxParams, callBack);
    }

    /**
     * 提交保险
     *
     * @param name     姓名
     * @param carId    身份证号码
     * @param phone    手机号码
     * @param imei     Imei号码
     * @param callBack 回调
     */
    public void submitInsurance(String name, String carId, String phone, String imei, AjaxCallBack<? extends Object> callBack) {
        AjaxParams p = new AjaxParams();
        p.put("Name", name);
        p.put("CarId", carId);
        p.put("Phone", phone);
        p.put("Imei", imei);
        // State is always sent as "0"; callers have no way to set it.
        p.put("State", "0");
        mFinalHttp.post(INSURANCE, p, callBack);
    }

    /**
     * 删除备忘录
     *
     * @param memoryId 备忘录ID
     * @param callBack 回调
     */
    public void deleteMemory(String memoryId, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i_Id", memoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doPost(IP, DELMEMO, jsonObject, callBack);
    }

    /**
     * 编辑备忘录
     *
     * @param startDate      开始时间
     * @param endDate        结束时间
     * @param reminderTime   时间
     * @param id             备忘录id
     * @param reminderUserId 提醒的人
     * @param content        内容
     * @param callBack       回调
     */
    public void editMemory(String startDate, String endDate, String reminderTime, String id, String reminderUserId, String content, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i_StartDate", startDate);
            jsonObject.put("i_EndDate", endDate);
            jsonObject.put("i_ReminderTime", reminderTime);
            // The payload differs from addMemory only by this i_Id entry.
            jsonObject.put("i_Id", id);
            jsonObject.put("i_ReminderUserId", reminderUserId);
            jsonObject.put("i_Content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doPost(IP, EDITMEMO, jsonObject, callBack);
    }

    /**
     * 新增备忘录
     *
     * @param startDate      开始时间
     * @param endDate        结束时间
     * @param reminderTime   时间
     * @param reminderUserId 提醒的人
     * @param content        内容
     * @param callBack       回调
     */
    public void addMemory(String startDate, String endDate, String reminderTime, String reminderUserId, String content, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i_StartDate", startDate);
            jsonObject.put("i_EndDate", endDate);
            jsonObject.put("i_ReminderTime", reminderTime);
            jsonObject.put("i_ReminderUserId", reminderUserId);
            jsonObject.put("i_Content", content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doPost(IP, ADDMEMO, jsonObject, callBack);
    }

    /**
     * 退出登录
     *
     * @param callBack 回调
     */
    public void logout(AjaxCallBack<? extends Object> callBack) {
        // Passing null params yields a request with FUNC=UserLogout and an empty PARAS.
        doPost(IP, LOGIN_OUT, null, callBack);
    }

    /**
     * 获取子机绑定密钥
     *
     * @param userId   用户id
     * @param callBack 回调
     */
    public void getBindQuar(String userId, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i_SlaveUserid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doPost(IP, MASTERGETSLAVEKEY, jsonObject, callBack);
    }

    /**
     * 获取子机绑定列表
     *
     * @param userId   用户id
     * @param callBack 回调
     */
    public void getSlaveBindList(String userId, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i_SlaveUserid", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doPost(IP, GETSLAVEBINDLIST, jsonObject, callBack);
    }


    /**
     * 配置用户的号码
     *
     * @param slaveUserid 子用户id
     * @param sonId       儿子电话
     * @param daughterId  女儿电话
     * @param callBack    回调
     */
    public void addQuarNum(String slaveUserid, String sonId, String daughterId, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i_SlaveUserid", slaveUserid);
            jsonObject.put("i_Son", sonId);
            jsonObject.put("i_Daughter", daughterId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The function name is a literal here rather than an HttpConstants value, and it is
        // neither SETKEYSON nor SETKEYDAUGHTER; both numbers travel in this one request.
        doPost(IP, "SetKeySonAndDaughter", jsonObject, callBack);
    }

    /**
     * 检查验证码
     *
     * @param phoneStr 电话
     * @param etcode   验证码
     * @param callBack 返回
     */
    public void checkVcode(String phoneStr, int etcode, AjaxCallBack<? extends Object> callBack) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("i_phone", phoneStr);
            // etcode is an int, so i_vcode is a JSON number, while resetPassword sends i_vcode as
            // a string.
            jsonObject.put("i_vcode", etcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent to IP1, the same endpoint resetPassword uses, not to IP.
        doPost(IP1, CHECKVCODE, jsonObject, callBack);
    }

    /**
     * get调取
     *
     * @param url      url
     * @param callBack 回调
     */
    public void doGet(String url, AjaxCallBack<? extends Object> callBack) {
        // A plain GET of the full URL as given; no envelope or extra parameters are added, so any
        // query string must already be part of url.
        mFinalHttp.get(url, callBack);
    }

    /**
     * 注册
     *
     * @param phoneStr    电话
     * @param passWordStr 密码
     * @param nickNameStr 昵称
     * @param codeStr     验证码
     * @param callBack    返回
     */
    public void register(String phoneStr, String passWordStr, String nickNameStr, String codeStr, AjaxCallBack<? extends Object> callBack) {
        AjaxParams object = new AjaxParams();
        // Registration, like login, posts plain form fields to the base URL plus REGIST rather
        // than going through doPost.
        object.put("Phone", phoneStr);
        object.put("Pwd", passWordStr);
        object.put("Nickname", nickNameStr);
        object.put("Vcode", codeStr);
        mFinalHttp.post(BASE_IP + REGIST, object, callBack);
    }

    /**
     * 绑定子机
     *
     * @param phoneStr   子机电话
     * @param beizhuStr  子机备注
     * @param callBack   回调
     */
    public void bindSlave(String phoneStr, String beizhuStr, AjaxCallBack<? extends Object> callBack) {
        JSONObject object = new JSONObject();
        try {
            object.put("i_Slave", phoneStr);
            // The photo is always sent as an empty string; the nickname field carries the
            // beizhuStr argument.
            object.put("i_SlavePhoto", "");
            object.put("i_SlaveNickName", beizhuStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        doPost(IP, BINDSLAVE, object, callBack);
    }

    /**
     * 重置密码
     *
     * @param i_phone 电话
     * @param pwd     密码
     * @param i_vcode 验证码
     * @param callBack     返回
     */
    public void resetPassword(String i_phone, String pwd, String i_vcode, AjaxCallBack<? extends Object> callBack) {
        JSONObject object = new JSONObject();
        try {
            object.put("i_phone", i_phone);
            object.put("i_pass", pwd);
            object.put("i_vcode", i_vcode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Goes to IP1 under the RESETPASSWORD function name.
        doPost(IP1, RESETPASSWORD, object, callBack);
    }
}
