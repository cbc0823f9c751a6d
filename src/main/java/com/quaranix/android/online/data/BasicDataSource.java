/*
 * Static client for one remote JSON API. Each public method builds a JSONObject whose "method" key
 * names the remote operation and adds its arguments, often the logged-in user's id from
 * Basic.UserID. getWebService posts that object to Basic.Server + "/data/version/api.aspx" and
 * returns the reply text, or "" on failure. Action methods hand that raw text back to the caller.
 * List and detail methods parse a reply shaped as {state, data, errorMsg} and map each element of
 * data into a ListItemModel or HorizontalSlideModel. Basic.msg is shared state: each request
 * clears it, and a failed connection or a state other than "yes" overwrites it, so callers must
 * read it right after the call and before the next one.
 */
package com.quaranix.android.online.data;

import android.util.Base64;
import android.util.Log;

import com.quaranix.android.lib.AndroidCommonHelper;
import com.quaranix.android.model.HorizontalSlideModel;
import com.quaranix.android.model.ListItemModel;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static and each call runs one blocking HTTP round trip,
 * so results depend only on the arguments, Basic.UserID, Basic.Server and the server reply.
 */
public class BasicDataSource {
	
	/**添加分享留言
	 * @throws JSONException 
	 */
	public static String AddShareCommentBySId(String SId,String Content) throws JSONException
	{
		// The "method" key picks the remote operation. The comment author is taken from
		// Basic.UserID, so the caller must be logged in before this runs. The reply text is
		// returned unparsed.
		JSONObject params = new JSONObject();
		params.put("method", "AddShareCommentBySId");
		params.put("SId", SId);
		params.put("UserId", Basic.UserID);
		params.put("Content", Content);
		return getWebService(params);
	}
	/**获取分享留言
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> GetShareCommentBySId(String SId) throws JSONException
	{
		// The list is created before the request so an unreachable server or a failed state yields
		// an empty list rather than null.
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		JSONObject params = new JSONObject();
		params.put("method", "GetShareCommentBySId");
		params.put("SId", SId);
		params.put("UserId", Basic.UserID);
		String json = getWebService(params);
		// A reply of "" means getWebService already set Basic.msg to its connection message, so
		// parsing is skipped.
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			// getString throws JSONException when "state" is absent, so a reply without it
			// propagates to the caller instead of returning a list.
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 // The "data" value is read as a string and re-parsed, which works whether the
				 // server sends the array inline or as a JSON-encoded string.
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					// These three values come from the top-level reply (JSON), not from the
					// element, so every item in the returned list carries the same like count,
					// comment count and IsZhan flag; for three comments, all three items hold the
					// same ZhanCount.
					item.setCount(JSON.getString("ZhanCount"));
					item.setBmCount(JSON.getString("CommentCount"));
					item.setUnitName(JSON.getString("IsZhan"));
					// getString throws when an element lacks any of these keys, which aborts the
					// whole call and discards the items already added.
					item.setId(jsonObject.getString("Id"));
					item.setName(jsonObject.getString("TrueName"));
					item.setCreatedt(AndroidCommonHelper.subStringDateTimeToT(jsonObject.getString("CreateTime")));
					item.setImgUrl(jsonObject.getString("Logo"));
					item.setRemark(jsonObject.getString("Content"));
					listItems.add(item);
				}
			}else{
				// On a refused request the list stays empty and the server's errorMsg replaces the
				// cleared Basic.msg for the UI to show.
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	/**返回分享留言数量
	 * @throws JSONException 
	 */
	public static String GetShareCommentCount(String SId) throws JSONException
	{
		// Sends the same remote method and parameters as GetShareCommentBySId but returns the
		// unparsed reply, leaving the caller to extract whatever count it needs from the text.
		JSONObject params = new JSONObject();
		params.put("method", "GetShareCommentBySId");
		params.put("SId", SId);
		params.put("UserId", Basic.UserID);
		return getWebService(params);
	}
	/**咱分享的文章
	 * @throws JSONException 
	 */
	public static String AddZhanBySId(String SId) throws JSONException
	{
		// Records a like on the shared item for the current Basic.UserID; the raw reply is
		// returned for the caller to check.
		JSONObject params = new JSONObject();
		params.put("method", "AddZhanBySId");
		params.put("SId", SId);
		params.put("UserId", Basic.UserID);
		return getWebService(params);
	}
	/**返回该用户已经报名的工作
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> CompanyComentBaoMing(String UserId,int pageIndex,int pageSize) throws JSONException
	{
		// Request and parsing follow the same paged-list pattern as the other job lists; the user
		// sent is always Basic.UserID.
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		JSONObject params = new JSONObject();
		params.put("method", "CompanyComentBaoMing");
		params.put("UserId", Basic.UserID);
		// pageIndex and pageSize are passed through unchanged; their base (0 or 1) is decided by
		// the server.
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					item.setId(jsonObject.getString("Id"));
					item.setTitle(jsonObject.getString("Title"));
					// getDouble also accepts a numeric string, so both 0 and "0.00" select the
					// fixed negotiable-salary label; any other value builds
					// "<Salary>元/<UnitName>", for example Salary "80" with UnitName "X" gives
					// "80元/X".
					if (jsonObject.getDouble("Salary")==0)
					{
						item.setUnitName("薪资面议");
					}else{
						item.setUnitName(jsonObject.getString("Salary") +"元/"+ jsonObject.getString("UnitName"));
					}
					
					// The created-date field is reused as a display line: the class name, two
					// full-width spaces, then the value AndroidCommonHelper.subStringDateTimeToT
					// returns for CreateTime.
					item.setCreatedt(jsonObject.getString("ClassName") +"　　"+ AndroidCommonHelper.subStringDateTimeToT(jsonObject.getString("CreateTime")));
					item.setImgUrl(jsonObject.getString("Pic"));
					item.setAddress(jsonObject.getString("Address"));
					item.setClassPic(jsonObject.getString("ClassPic"));
					listItems.add(item);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	/**添加评价
	 * @throws JSONException 
	 */
	public static String AddComments(String UserId,String JobId,String TypeId,String CompanyId,String Content,String DYSFRS,String GZHJ,String GZLRRS,String GZSFAS,String GZTD,String GZXL,String SFSS,String YB) throws JSONException
	{
		// All thirteen values are forwarded as given, including UserId, which here comes from the
		// caller rather than from Basic.UserID; the string arguments are sent under their own
		// names as keys.
		JSONObject params = new JSONObject();
		params.put("method", "AddComments");
		params.put("JobId", JobId);
		params.put("UserId", UserId);
		params.put("TypeId", TypeId);
		params.put("CompanyId", CompanyId);
		params.put("Content", Content);
		params.put("DYSFRS", DYSFRS);
		params.put("GZHJ", GZHJ);
		params.put("GZLRRS", GZLRRS);
		params.put("GZSFAS", GZSFAS);
		params.put("GZTD", GZTD);
		params.put("GZXL", GZXL);
		params.put("SFSS", SFSS);
		params.put("YB", YB);
		return getWebService(params);
	}
	/**emp付款
	 * @throws JSONException 
	 */
	public static String CompanyUserPayday(String JobId,String UserId) throws JSONException
	{
		// Pays one worker (UserId) for one job; the raw reply tells the caller whether the server
		// accepted it.
		JSONObject params = new JSONObject();
		params.put("method", "CompanyUserPayday");
		params.put("JobId", JobId);
		params.put("UserId", UserId);
		
		return getWebService(params);
	}
	/**emp付款全部
	 * @throws JSONException 
	 */
	public static String CompanyUserPaydayAll(String JobId) throws JSONException
	{
		// Same operation as CompanyUserPayday but keyed only by JobId, so the server applies it to
		// the whole job.
		JSONObject params = new JSONObject();
		params.put("method", "CompanyUserPaydayAll");
		params.put("JobId", JobId);
		
		return getWebService(params);
	}
	/**emp未付款的工作
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> Company_WaitPrice(int pageIndex,int pageSize) throws JSONException
	{
		// The list is keyed to the logged-in account through Basic.UserID and is paged.
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		JSONObject params = new JSONObject();
		params.put("method", "Company_WaitPrice");
		params.put("UserId", Basic.UserID);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					item.setId(jsonObject.getString("Id"));
					item.setTitle(jsonObject.getString("Title"));
					// Salary text is built by the same rule as the other job lists: zero gives the
					// fixed label, otherwise the amount, "元/" and the unit.
					if (jsonObject.getDouble("Salary")==0)
					{
						item.setUnitName("薪资面议");
					}else{
						item.setUnitName(jsonObject.getString("Salary") +"元/"+ jsonObject.getString("UnitName"));
					}
					
					item.setCreatedt(jsonObject.getString("ClassName") +"　　"+ AndroidCommonHelper.subStringDateTimeToT(jsonObject.getString("CreateTime")));
					item.setImgUrl(jsonObject.getString("Pic"));
					item.setAddress(jsonObject.getString("Address"));
					item.setClassPic(jsonObject.getString("ClassPic"));
					listItems.add(item);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	/**emp签到
	 * @throws JSONException 
	 */
	public static String CompanySign(String JobId,String Sl,String CreateTime,String UserId) throws JSONException
	{
		// Sl and CreateTime are forwarded as the caller formatted them; no conversion happens
		// here.
		JSONObject params = new JSONObject();
		params.put("method", "CompanySign");
		params.put("JobId", JobId);
		params.put("Sl", Sl);
		params.put("CreateTime", CreateTime);
		params.put("UserId", UserId);
		return getWebService(params);
	}
	/**emp签到
	 * @throws JSONException 
	 */
	public static String CompanySigns(String JobId,String Sl,String CreateTime,String UserId) throws JSONException
	{
		JSONObject params = new JSONObject();
		params.put("method", "CompanySigns");
		params.put("JobId", JobId);
		params.put("Sl", Sl);
		params.put("CreateTime", CreateTime);
		// Unlike CompanySign, the user value is sent under the plural key "UserIds", so the caller
		// passes whatever multi-user form the server reads from that key.
		params.put("UserIds", UserId);
		return getWebService(params);
	}
	/**获取紧急联系方式
	 * @throws JSONException 
	 */
	public static String GetTel() throws JSONException
	{
		// Takes no arguments; the reply is returned raw for the caller to parse.
		JSONObject params = new JSONObject();
		params.put("method", "GetTel");
		return getWebService(params);
	}
	/**获取服务器上的最新版本
	 * @throws JSONException 
	 */
	public static String GetVersion() throws JSONException
	{
		// Only the method name is sent, so the result does not depend on the logged-in user.
		JSONObject params = new JSONObject();
		params.put("method", "GetVersion");
		return getWebService(params);
	}
	
	/**
	 * Submits an amount for the current Basic.UserID; Money is sent as a string exactly as the
	 * caller formatted it.
	 */
	public static String UserApply(String Money) throws JSONException
	{
		JSONObject params = new JSONObject();
		params.put("method", "UserApply");
		params.put("UserId", Basic.UserID);
		params.put("Money", Money);
		return getWebService(params);
	}
	/**获取用户金钱
	 * @throws JSONException 
	 */
	public static String GetUserInfoMoney() throws JSONException
	{
		// Returns the unparsed reply; the caller extracts the balance fields itself.
		JSONObject params = new JSONObject();
		params.put("method", "GetUserInfoMoney");
		params.put("UserId", Basic.UserID);
		return getWebService(params);
	}

	/**验证短信验证码
	 * @throws JSONException 
	 */
	public static String CheckValidateCode(String phone,String code) throws JSONException
	{
		// Checks a phone/code pair; no login is needed because Basic.UserID is not sent.
		JSONObject params = new JSONObject();
		params.put("method", "CheckValidateCode");
		params.put("phone", phone);
		params.put("code", code);
		return getWebService(params);
	}
	/**找回密码
	 * @throws JSONException 
	 */
	public static String GetPassWordByCode(String phone,String code) throws JSONException
	{
		// Sends the same phone/code pair as CheckValidateCode but to a different remote method.
		JSONObject params = new JSONObject();
		params.put("method", "GetPassWordByCode");
		params.put("phone", phone);
		params.put("code", code);
		return getWebService(params);
	}
	/**注册
	 * @throws JSONException 
	 */
	public static String Register(String phone,String passWord,String code,String pUserID) throws JSONException
	{
		// The referrer id argument is sent under the key "PUserId"; all four values go as given.
		JSONObject params = new JSONObject();
		params.put("method", "Register");
		params.put("phone", phone);
		params.put("passWord", passWord);
		params.put("code", code);
		params.put("PUserId", pUserID);
		return getWebService(params);
	}
	/**验证用户是否注册
	 * @throws JSONException 
	 */
	public static String CheckRegister(String phone) throws JSONException
	{
		// Only the phone number is sent; the raw reply indicates whether it is already registered.
		JSONObject params = new JSONObject();
		params.put("method", "CheckRegister");
		params.put("phone", phone);
		
		return getWebService(params);
	}
	/**找回密码，发送验证码
	 * @throws JSONException 
	 */
	public static String SendMsg(String phone) throws JSONException
	{
		JSONObject params = new JSONObject();
		// The remote method name here is "GetPassWord", which differs from the Java method name,
		// so searching server logs by the Java name will not find these calls.
		params.put("method", "GetPassWord");
		params.put("phone", phone);
		
		return getWebService(params);
	}
	/**获取区域列表
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> GetAreaList(String ParentID) throws JSONException
	{
		// A first entry with an empty id and a fixed "any area" label is always inserted, so even
		// a failed request returns a one-item list the UI can show.
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		ListItemModel area = new ListItemModel();
		area.setId("");
		area.setName("区域不限");
		listItems.add(area);
		
		JSONObject params = new JSONObject();
		params.put("method", "GetAreaListByPId");
		params.put("ParentID", ParentID);
		String json = getWebService(params);
		// Unlike most parsers here, a state other than "yes" is ignored silently: Basic.msg is not
		// set from errorMsg and only the placeholder entry is returned.
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					// The area id key is upper-case "ID" here, unlike the "Id" used by most other
					// replies.
					item.setId(jsonObject.getString("ID"));
					item.setName(jsonObject.getString("AreaName"));
					listItems.add(item);
				}
			}
		}
		return listItems;
	}
	/**获取职位类型列表
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> GetJobType(String ParentID) throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		// A leading "all categories" entry with an empty id is always present, so the caller can
		// treat index 0 as "no filter".
		ListItemModel item = new ListItemModel();
		item.setId("");
		item.setTitle("所有类别");
		listItems.add(item);
		
		JSONObject params = new JSONObject();
		params.put("method", "GetJobType");
		params.put("ParentID", ParentID);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item1 = new ListItemModel();
					// Category ids and names come from ClassId and ClassName and are stored in Id
					// and Title, not in Name as the area lists do.
					item1.setId(jsonObject.getString("ClassId"));
					item1.setTitle(jsonObject.getString("ClassName"));
					listItems.add(item1);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}	
	/**查询工作列表
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> SearchJobInfo(int pageIndex,int pageSize,String CityId,String AreaId,String ClassId,String Sex,String ISVIP,String latitude,String longitude) throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		
		JSONObject params = new JSONObject();
		params.put("method", "SearchJobInfo");
		// Every filter is sent even when empty; how empty strings are treated (no filter or exact
		// match) is up to the server.
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("CityId", CityId);
		params.put("AreaId", AreaId);
		params.put("ClassId", ClassId);
		params.put("Sex", Sex);
		params.put("ISVIP", ISVIP);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		String json = getWebService(params);
		// The request is logged after it has completed, and the log includes the coordinates and
		// every other parameter.
		Log.i("mlog", "params:"+params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					item.setId(jsonObject.getString("Id"));
					item.setTitle(jsonObject.getString("Title"));
					if (jsonObject.getDouble("Salary")==0)
					{
						item.setUnitName("薪资面议");
					}else{
						item.setUnitName(jsonObject.getString("Salary") +"元/"+ jsonObject.getString("UnitName"));
					}
					
					// This search shows UpdateTime, while most other job lists here show
					// CreateTime.
					item.setCreatedt(jsonObject.getString("ClassName") +"　　"+ AndroidCommonHelper.subStringDateTimeToT(jsonObject.getString("UpdateTime")));
					item.setImgUrl(jsonObject.getString("Pic"));
					item.setAddress(jsonObject.getString("Address"));
					item.setClassPic(jsonObject.getString("ClassPic"));
					listItems.add(item);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	
	/**查询工作列表
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> SearchJobInfoNear(int pageIndex,int pageSize,String CityId,String AreaId,String ClassId,String Sex,String ISVIP,String latitude,String longitude) throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		
		JSONObject params = new JSONObject();
		// Sends exactly the same request as SearchJobInfo; the only difference is in how each item
		// is displayed.
		params.put("method", "SearchJobInfo");
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("CityId", CityId);
		params.put("AreaId", AreaId);
		params.put("ClassId", ClassId);
		params.put("Sex", Sex);
		params.put("ISVIP", ISVIP);
		params.put("latitude", latitude);
		params.put("longitude", longitude);
		String json = getWebService(params);
		Log.i("mlog", "params:"+params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					item.setId(jsonObject.getString("Id"));
					item.setTitle(jsonObject.getString("Title"));
					if (jsonObject.getDouble("Salary")==0)
					{
						item.setUnitName("薪资面议");
					}else{
						item.setUnitName(jsonObject.getString("Salary") +"元/"+ jsonObject.getString("UnitName"));
					}
					
					// The display line starts with the reply's Distances value instead of the
					// class name, which is what makes this the "nearby" variant.
					item.setCreatedt(jsonObject.getString("Distances") +"　　"+ AndroidCommonHelper.subStringDateTimeToT(jsonObject.getString("UpdateTime")));
					item.setImgUrl(jsonObject.getString("Pic"));
					item.setAddress(jsonObject.getString("Address"));
					item.setClassPic(jsonObject.getString("ClassPic"));
					listItems.add(item);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	/**查询emp给我的职位
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> SearchReleaseJobInfo(int pageIndex,int pageSize,String CityId,String AreaId,String ClassId,String Sex,String ISVIP) throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		
		JSONObject params = new JSONObject();
		// Also calls the remote "SearchJobInfo" but adds Basic.UserID and sends no coordinates, so
		// the server can narrow the results to that user.
		params.put("method", "SearchJobInfo");
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("CityId", CityId);
		params.put("AreaId", AreaId);
		params.put("ClassId", ClassId);
		params.put("Sex", Sex);
		params.put("ISVIP", ISVIP);
		params.put("UserId", Basic.UserID);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					item.setId(jsonObject.getString("Id"));
					item.setTitle(jsonObject.getString("Title"));
					if (jsonObject.getDouble("Salary")==0)
					{
						item.setUnitName("薪资面议");
					}else{
						item.setUnitName(jsonObject.getString("Salary") +"元/"+ jsonObject.getString("UnitName"));
					}
					
					// The date shown comes from CreateTime rather than the UpdateTime used by the
					// other SearchJobInfo callers.
					item.setCreatedt(jsonObject.getString("ClassName") +"　　"+ AndroidCommonHelper.subStringDateTimeToT(jsonObject.getString("CreateTime")));
					item.setImgUrl(jsonObject.getString("Pic"));
					item.setAddress(jsonObject.getString("Address"));
					item.setClassPic(jsonObject.getString("ClassPic"));
					listItems.add(item);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	/**公司等待打分
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> Company_WaitVerify(int pageIndex,int pageSize) throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		
		JSONObject params = new JSONObject();
		// Paged list for the logged-in company account; each element is mapped with the same
		// job-item layout used by SearchReleaseJobInfo.
		params.put("method", "Company_WaitVerify");
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		params.put("UserId", Basic.UserID);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					item.setId(jsonObject.getString("Id"));
					item.setTitle(jsonObject.getString("Title"));
					if (jsonObject.getDouble("Salary")==0)
					{
						item.setUnitName("薪资面议");
					}else{
						item.setUnitName(jsonObject.getString("Salary") +"元/"+ jsonObject.getString("UnitName"));
					}
					
					item.setCreatedt(jsonObject.getString("ClassName") +"　　"+ AndroidCommonHelper.subStringDateTimeToT(jsonObject.getString("CreateTime")));
					item.setImgUrl(jsonObject.getString("Pic"));
					item.setAddress(jsonObject.getString("Address"));
					item.setClassPic(jsonObject.getString("ClassPic"));
					listItems.add(item);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	/**emp等待结算的用户列表
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> WaitSettlementUserListByJobId(String JobId,int pageIndex,int pageSize) throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		
		JSONObject params = new JSONObject();
		// The user list is keyed by job, not by the logged-in account; Basic.UserID is not sent.
		params.put("method", "WaitSettlementUserListByJobId");
		params.put("JobId", JobId);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					// Id holds the worker's UserId here, so callers that pass item ids to payment
					// or sign-in calls receive user ids.
					item.setId(jsonObject.getString("UserId"));
					item.setTrueName(jsonObject.getString("TrueName"));
					// The server key is spelled "BaoCount" for the count and "Moblie" for the
					// phone, and both must match exactly or getString throws.
					item.setBmCount(jsonObject.getString("BaoCount"));
					item.setAge(jsonObject.getString("Age"));
					item.setSex(jsonObject.getString("Sex"));
					item.setImgUrl(jsonObject.getString("Logo"));
					item.setMobile(jsonObject.getString("Moblie"));
					listItems.add(item);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	/**用户报名的列表
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> UserListByJobId(String JobId,int pageIndex,int pageSize) throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		
		JSONObject params = new JSONObject();
		params.put("method", "UserListByJobId");
		params.put("JobId", JobId);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					// Here Id holds the JobId and the worker id goes to the separate UserId field,
					// unlike WaitSettlementUserListByJobId where Id is the user.
					item.setId(jsonObject.getString("JobId"));
					item.setTrueName(jsonObject.getString("TrueName"));
					item.setBmCount(jsonObject.getString("BaoCount"));
					item.setAge(jsonObject.getString("Age"));
					item.setSex(jsonObject.getString("Sex"));
					item.setImgUrl(jsonObject.getString("Logo"));
					item.setMobile(jsonObject.getString("Moblie"));
					item.setUserId(jsonObject.getString("UserId"));
					listItems.add(item);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	/**用户等待结算的工作列表
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> WaitSalaryListByUserId() throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		
		JSONObject params = new JSONObject();
		// Not paged: the whole list for Basic.UserID comes back in one reply.
		params.put("method", "WaitSalaryListByUserId");
		params.put("UserId", Basic.UserID);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					item.setId(jsonObject.getString("Id"));
					item.setTitle(jsonObject.getString("Title"));
					if (jsonObject.getDouble("Salary")==0)
					{
						item.setUnitName("薪资面议");
					}else{
						item.setUnitName(jsonObject.getString("Salary") +"元/"+ jsonObject.getString("UnitName"));
					}
					
					// ClassPic is not set for these items, so list views that read it get whatever
					// ListItemModel holds by default.
					item.setCreatedt(jsonObject.getString("ClassName") +"　　"+ AndroidCommonHelper.subStringDateTimeToT(jsonObject.getString("CreateTime")));
					item.setImgUrl(jsonObject.getString("Pic"));
					item.setAddress(jsonObject.getString("Address"));
					
					listItems.add(item);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	
	/**返回用户所有工作的收藏
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> GetUserCollection(int pageIndex,int pageSize) throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		
		JSONObject params = new JSONObject();
		// Favourites of the current Basic.UserID, paged by the caller's index and size.
		params.put("method", "GetUserCollection");
		params.put("UserId", Basic.UserID);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					item.setId(jsonObject.getString("Id"));
					item.setTitle(jsonObject.getString("Title"));
					if (jsonObject.getDouble("Salary")==0)
					{
						item.setUnitName("薪资面议");
					}else{
						item.setUnitName(jsonObject.getString("Salary") +"元/"+ jsonObject.getString("UnitName"));
					}
					
					// Same display line as the other job lists; ClassPic is not filled in.
					item.setCreatedt(jsonObject.getString("ClassName") +"　　"+ AndroidCommonHelper.subStringDateTimeToT(jsonObject.getString("CreateTime")));
					item.setImgUrl(jsonObject.getString("Pic"));
					item.setAddress(jsonObject.getString("Address"));
					listItems.add(item);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	/**公司1.1等待签到
	 * @throws JSONException 
	 */
	public static String CompanyVerify(String UserId,String JobId) throws JSONException
	{
		// The worker and job ids come from the caller; the raw reply reports the outcome.
		JSONObject params = new JSONObject();
		params.put("method", "CompanyVerify");
		params.put("JobId", JobId);
		params.put("UserId", UserId);
		return getWebService(params);
	}
	/**公司1.2忽略
	 * @throws JSONException 
	 */
	public static String CompanyIgnore(String UserId,String JobId) throws JSONException
	{
		// Takes the same arguments as CompanyVerify but calls the ignore operation.
		JSONObject params = new JSONObject();
		params.put("method", "CompanyIgnore");
		params.put("JobId", JobId);
		params.put("UserId", UserId);
		return getWebService(params);
	}
	/**emp返回等待审核的数据
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> UserListByBaoMingUserId(int pageIndex,String JobId) throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		
		JSONObject params = new JSONObject();
		// The remote method name differs from the Java name, and pageSize is fixed at 20, so
		// callers can only choose the page index.
		params.put("method", "WaitVerifyUserListByJobId");
		params.put("UserId", Basic.UserID);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", 20);
		params.put("JobId", JobId);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					// As in UserListByJobId, Id holds the job and UserId holds the worker.
					item.setId(jsonObject.getString("JobId"));
					item.setTrueName(jsonObject.getString("TrueName"));
					item.setBmCount(jsonObject.getString("BaoCount"));
					item.setAge(jsonObject.getString("Age"));
					item.setSex(jsonObject.getString("Sex"));
					item.setImgUrl(jsonObject.getString("Logo"));
					item.setMobile(jsonObject.getString("Moblie"));
					item.setUserId(jsonObject.getString("UserId"));
					listItems.add(item);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	/**emp返回所有的数据
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> UserList(int pageIndex,int pageSize) throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		
		JSONObject params = new JSONObject();
		// Paged list for the logged-in company; Id holds the worker's UserId.
		params.put("method", "UserList");
		params.put("UserId", Basic.UserID);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					item.setId(jsonObject.getString("UserId"));
					item.setTrueName(jsonObject.getString("TrueName"));
					item.setBmCount(jsonObject.getString("BaoCount"));
					item.setAge(jsonObject.getString("Age"));
					item.setSex(jsonObject.getString("Sex"));
					item.setImgUrl(jsonObject.getString("Logo"));
					item.setMobile(jsonObject.getString("Moblie"));
					listItems.add(item);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	/**公司等待评价工人
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> CompanyWaitComentBaoMing(String JobId,int pageIndex,int pageSize) throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		
		JSONObject params = new JSONObject();
		// Keyed only by JobId; Id of each item is the worker's UserId.
		params.put("method", "CompanyWaitComentBaoMing");
		params.put("JobId", JobId);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					item.setId(jsonObject.getString("UserId"));
					item.setTrueName(jsonObject.getString("TrueName"));
					item.setBmCount(jsonObject.getString("BaoCount"));
					item.setAge(jsonObject.getString("Age"));
					item.setSex(jsonObject.getString("Sex"));
					item.setImgUrl(jsonObject.getString("Logo"));
					item.setMobile(jsonObject.getString("Moblie"));
					listItems.add(item);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	/**返回图片
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> GetPhotosIndex(int pageIndex,int pageSize) throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		
		JSONObject params = new JSONObject();
		// The photo feed is not tied to the logged-in user, so no user id is sent.
		params.put("method", "GetPhotosIndex");
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					item.setId(jsonObject.getString("Id"));
					item.setTrueName(jsonObject.getString("TrueName"));
					// CreateTime is stored unformatted here, without the subStringDateTimeToT step
					// the job lists apply.
					item.setCreatedt(jsonObject.getString("CreateTime"));
					item.setUserId(jsonObject.getString("UserId"));
					item.setCount(jsonObject.getString("Count"));
					String photos = jsonObject.getString("Photos");
					// String.split returns at least one element for any non-null string, so this
					// branch always runs: "a,b" sets ImgUrl to "a", and an empty Photos value sets
					// it to "".
					if (photos.split(",").length>0)
					{
						item.setImgUrl(photos.split(",")[0]);
					}
					item.setRemark(jsonObject.getString("Descrip"));
					item.setClassPic(jsonObject.getString("Logo"));
					// The complete comma-separated Photos string is kept in the Address field so a
					// detail screen can split it again.
					item.setAddress(jsonObject.getString("Photos"));
					listItems.add(item);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	/**返回该用户已经报名的工作
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> myBaoMing(int pageIndex,int pageSize,int BState) throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		JSONObject params = new JSONObject();
		params.put("method", "MYBaoMing");
		params.put("UserId", Basic.UserID);
		// BState is forwarded as an int so the server can return only sign-ups in that state; its
		// values are defined by the server.
		params.put("BState", BState);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					item.setId(jsonObject.getString("Id"));
					item.setTitle(jsonObject.getString("Title"));
					if (jsonObject.getDouble("Salary")==0)
					{
						item.setUnitName("薪资面议");
					}else{
						item.setUnitName(jsonObject.getString("Salary") +"元/"+ jsonObject.getString("UnitName"));
					}
					
					// Items use the same job display layout as the search results, with CreateTime
					// as the date.
					item.setCreatedt(jsonObject.getString("ClassName") +"　　"+ AndroidCommonHelper.subStringDateTimeToT(jsonObject.getString("CreateTime")));
					item.setImgUrl(jsonObject.getString("Pic"));
					item.setAddress(jsonObject.getString("Address"));
					item.setClassPic(jsonObject.getString("ClassPic"));
					listItems.add(item);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	/**更新用户资料信息
	 * @throws JSONException 
	 */
	public static String UpdateUserInfo(String TrueName,String Sex,String Birthday,String Height,String Weight,String Address,String Introduction,String Mobile,String CardId,String QQ,String schoolId) throws JSONException
	{
		JSONObject params = new JSONObject();
		params.put("method", "UpdateUserInfo");
		params.put("UserId", Basic.UserID);
		params.put("TrueName", TrueName);
		params.put("Sex", Sex);
		params.put("Birthday", Birthday);
		// Keys are sent as written, "Hight" and "Moblie", which are the same spellings GetUserInfo
		// reads back, so a change here must change both.
		params.put("Hight", Height);
		params.put("Weight", Weight);
		params.put("Address", Address);
		params.put("Introduction", Introduction);
		params.put("Moblie", Mobile);
		params.put("CardId", CardId);
		params.put("QQ", QQ);
		params.put("schoolId", schoolId);
		return getWebService(params);
	}
	/**
	 * Only city and area are changed for Basic.UserID; the other profile fields are left alone.
	 */
	public static String UpdateUserArea(String CityId,String AreaId) throws JSONException
	{
		JSONObject params = new JSONObject();
		params.put("method", "UpdateUserArea");
		params.put("UserId", Basic.UserID);
		params.put("CityId", CityId);
		params.put("AreaId", AreaId);
		return getWebService(params);
	}
	/**更新支付宝信息
	 * @throws JSONException 
	 */
	public static String UpdateAlipay(String AlipayId,String AlipayName) throws JSONException
	{
		// Sends the account id and holder name for Basic.UserID and returns the raw reply.
		JSONObject params = new JSONObject();
		params.put("method", "UpdateAlipay");
		params.put("UserId", Basic.UserID);
		params.put("AlipayId", AlipayId);
		params.put("AlipayName", AlipayName);
		return getWebService(params);
	}
	/**更新银行卡信息
	 * @throws JSONException 
	 */
	public static String UpdateBankInfo(String BankUserName,String BankAddress,String CardNum) throws JSONException
	{
		JSONObject params = new JSONObject();
		// The remote method is "UpdateBank", and the card number is sent under "BankCard", the key
		// GetUserInfo reads back.
		params.put("method", "UpdateBank");
		params.put("UserId", Basic.UserID);
		params.put("BankUserName", BankUserName);
		params.put("BankAddress", BankAddress);
		params.put("BankCard", CardNum);
		return getWebService(params);
	}
	/**返回用户的公司信息
	 * @throws JSONException 
	 */
	public static ListItemModel GetCompanyInfo() throws JSONException
	{
		// The result is never null: on failure the caller gets an empty ListItemModel and must
		// check Basic.msg to tell the difference.
		ListItemModel item = new ListItemModel();
		JSONObject params = new JSONObject();
		params.put("method", "GetCompanyInfo");
		params.put("UserId", Basic.UserID);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				// Only the first element of data is read; getJSONObject(0) throws JSONException
				// when the array is empty.
				JSONObject jsonObject = new JSONArray(data).getJSONObject(0);
				
				item.setId(jsonObject.getString("UserId"));
				// Company figures are packed into general fields: PCOUNT goes to BmCount and IsVip
				// to Remark.
				item.setBmCount(jsonObject.getString("PCOUNT"));
				item.setTrueName(jsonObject.getString("TrueName"));
				item.setLogo(jsonObject.getString("Logo"));
				item.setAlreadyMoney(jsonObject.getString("AlreadyMoney"));
				item.setWaitMoney(jsonObject.getString("WaitMoney"));
				item.setCompany(jsonObject.getString("Company"));
				item.setRemark(jsonObject.getString("IsVip"));
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return item;
	}
	/**返回当前用户的信息
	 * @throws JSONException 
	 */
	public static ListItemModel GetUserInfo() throws JSONException
	{
		// Starts as null and is created only when state is "yes", so a null return means the
		// request or the server refused it, with the reason in Basic.msg.
		ListItemModel item = null;
		JSONObject params = new JSONObject();
		params.put("method", "GetUserInfo");
		params.put("UserId", Basic.UserID);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				item = new ListItemModel();
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
					// The reply wraps the single user in an array; an empty array throws
					// JSONException here.
					JSONObject jsonObject = jsonArray.getJSONObject(0);
					
					item.setId(jsonObject.getString("UserId"));
					item.setSalary(jsonObject.getString("SalaryCount"));
					item.setBmCount(jsonObject.getString("BMCount"));
					item.setTrueName(jsonObject.getString("TrueName"));
					item.setSex(jsonObject.getString("Sex"));
					item.setBirthday(jsonObject.getString("Birthday"));
					item.setHeight(jsonObject.getString("Hight"));
					item.setWeight(jsonObject.getString("Weight"));
					item.setAddress(jsonObject.getString("Address"));
					item.setLogo(jsonObject.getString("Logo"));
					item.setCreatedt(jsonObject.getString("CreateTime"));
					item.setAlipayId(jsonObject.getString("AlipayId"));
					item.setAlipayName(jsonObject.getString("AlipayName"));
					item.setAge(jsonObject.getString("Age"));
					item.setMobile(jsonObject.getString("Moblie"));
					item.setCardId(jsonObject.getString("CardId"));
					item.setRemark(jsonObject.getString("Introduction"));
					// The lower-case "qq" value is stored in Name, and Introduction in Remark, so
					// readers of this model must use those fields.
					item.setName(jsonObject.getString("qq"));
					item.setBankUserName(jsonObject.getString("BankUserName"));
					item.setBankCard(jsonObject.getString("BankCard"));
					item.setBankAddress(jsonObject.getString("BankAddress"));
					item.setSchoolId(jsonObject.getString("schoolId"));
					item.setSchoolname(jsonObject.getString("SchoolName"));
					item.setAreaId(jsonObject.getString("AreaId"));
					item.setCityId(jsonObject.getString("CityId"));
					
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return item;
	}
	
	/**更改密码
	 * @throws JSONException 
	 */
	public static String UpdatePassWord(String UserId,String passWord) throws JSONException
	{
		// The id argument is sent under the key "userName", not "UserId".
		JSONObject params = new JSONObject();
		params.put("method", "UpdatePassWord");
		params.put("userName", UserId);
		params.put("passWord", passWord);
		return getWebService(params);
	}
	/**报名
	 * @throws JSONException 
	 */
	public static String BaoMing(String JobId) throws JSONException
	{
		// Signs the logged-in Basic.UserID up for JobId; the raw reply carries the outcome.
		JSONObject params = new JSONObject();
		params.put("method", "BaoMing");
		params.put("UserId", Basic.UserID);
		params.put("JobId", JobId);
		return getWebService(params);
	}
	/**验证收藏
	 * @throws JSONException 
	 */
	public static String CheckUserCollection(String JobId) throws JSONException
	{
		// Checking, adding and removing favourites all send the same Basic.UserID and JobId pair,
		// differing only in the remote method.
		JSONObject params = new JSONObject();
		params.put("method", "CheckUserCollection");
		params.put("UserId", Basic.UserID);
		params.put("JobId", JobId);
		return getWebService(params);
	}
	/**添加收藏
	 * @throws JSONException 
	 */
	public static String AddUserCollection(String JobId) throws JSONException
	{
		// Adds JobId to the favourites of Basic.UserID.
		JSONObject params = new JSONObject();
		params.put("method", "AddUserCollection");
		params.put("UserId", Basic.UserID);
		params.put("JobId", JobId);
		return getWebService(params);
	}
	/**删除收藏
	 * @throws JSONException 
	 */
	public static String DelUserCollection(String JobId) throws JSONException
	{
		// Removes JobId from the favourites of Basic.UserID.
		JSONObject params = new JSONObject();
		params.put("method", "DelUserCollection");
		params.put("UserId", Basic.UserID);
		params.put("JobId", JobId);
		return getWebService(params);
	}
	/**用户登录
	 * @throws JSONException 
	 */
	public static String UserLogin(String phone,String passWord) throws JSONException
	{
		// Returns the raw reply; saving the returned user id into Basic.UserID is left to the
		// caller.
		JSONObject params = new JSONObject();
		params.put("method", "UserLogin");
		params.put("phone", phone);
		params.put("passWord", passWord);
		return getWebService(params);
	}
	/**
	 * Same request shape as UserLogin but against the company login operation.
	 */
	public static String CompanyLogin(String phone,String passWord) throws JSONException
	{
		JSONObject params = new JSONObject();
		params.put("method", "CompanyLogin");
		params.put("phone", phone);
		params.put("passWord", passWord);
		return getWebService(params);
	}
	/**获取职位详细信息
	 * @throws JSONException 
	 */
	public static ListItemModel GetJobDetail(String JobId) throws JSONException
	{
		// Never null; on failure an empty model is returned and Basic.msg holds the reason.
		ListItemModel item = new ListItemModel();
		JSONObject params = new JSONObject();
		params.put("method", "GetJobDetail");
		params.put("JobId", JobId);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				
				String data = JSON.getString("data");
				JSONObject jsonObject = new JSONArray(data).getJSONObject(0);
				item.setId(jsonObject.getString("Id"));
				// Detail fields are packed into unrelated model fields: Title into Company, the
				// salary text into CardId, Free into Remark, JSLX into Address.
				item.setCompany(jsonObject.getString("Title"));
				// bmCount is read from the top level of the reply, beside state, not from the job
				// object.
				item.setBmCount(JSON.getString("bmCount"));
				Log.i("mlog", ":"+jsonObject.getString("Salary") +"元/"+ jsonObject.getString("UnitName"));
				// The same zero-salary rule as the lists applies, but the result goes to CardId
				// while the bare unit name is kept separately in UnitName.
				if (jsonObject.getDouble("Salary")==0)
				{
					item.setCardId("薪资面议");
				}else{
					item.setCardId(jsonObject.getString("Salary") +"元/"+ jsonObject.getString("UnitName"));
				}
				
				item.setCreatedt(AndroidCommonHelper.subStringDateTimeToT(jsonObject.getString("CreateTime")));
				// HttpUrl is always set to "" for job details.
				item.setHttpUrl("");
				item.setUserId(jsonObject.getString("UserId"));
				item.setTel(jsonObject.getString("Tel"));
				item.setRemark(jsonObject.getString("Free"));
				item.setAddress(jsonObject.getString("JSLX"));
				item.setUnitName(jsonObject.getString("UnitName"));
				item.setImgUrl(jsonObject.getString("Pic"));
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return item;
	}
	/**获取工作列表
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> GetJobListByIndex(String CityID,int StateID,int pageIndex,int pageSize) throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		
		JSONObject params = new JSONObject();
		params.put("method", "GetJobListByIndex");
		params.put("CityId", CityID);
		// StateID is sent under the key "segmentedIndex"; its meaning is defined by the server.
		params.put("segmentedIndex", StateID);
		params.put("pageIndex", pageIndex);
		params.put("pageSize", pageSize);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					item.setId(jsonObject.getString("Id"));
					item.setTitle(jsonObject.getString("Title"));
					if (jsonObject.getDouble("Salary")==0)
					{
						item.setUnitName("薪资面议");
					}else{
						item.setUnitName(jsonObject.getString("Salary") +"元/"+ jsonObject.getString("UnitName"));
					}
					
					// This list separates class name and date with one full-width space, not the
					// two used elsewhere, and shows UpdateTime.
					item.setCreatedt(jsonObject.getString("ClassName") +"　"+ AndroidCommonHelper.subStringDateTimeToT(jsonObject.getString("UpdateTime")));
					item.setImgUrl(jsonObject.getString("Pic"));
					item.setAddress(jsonObject.getString("Address"));
					item.setClassPic(jsonObject.getString("ClassPic"));
					listItems.add(item);
				}
			}else{
				Basic.msg = JSON.getString("errorMsg");
			}
		}
		return listItems;
	}
	
	/**获取默认地区信息和工作相关信息
	 * @throws JSONException 
	 */
	public static ListItemModel GetDefaultArea() throws JSONException
	{
		// Starts as an empty model, so the caller gets a non-null result even when the request
		// fails.
		ListItemModel listItems = new ListItemModel();
		
		JSONObject params = new JSONObject();
		params.put("method", "GetDefaultArea");
		String json = getWebService(params);
		// Failure is silent here: no errorMsg is copied into Basic.msg, and only a connection
		// problem leaves a message.
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				// Unlike the list replies, data here is a single object, not an array.
				JSONObject jsonObject = new JSONObject(data);  
					ListItemModel item = new ListItemModel();
					item.setId(jsonObject.getString("ID"));
					item.setName(jsonObject.getString("AreaName"));
					// The three totals come from the top-level reply and are packed into Count,
					// BmCount and Address.
					item.setCount(JSON.getString("UserInfoCount"));
					item.setBmCount(JSON.getString("JobInfoCount"));
					item.setAddress(JSON.getString("WorkInfoCount"));
					listItems= item;
			}
		}
		return listItems;
	}
	
	/**返回工作的Banner数据
	 * @throws JSONException 
	 */
	public static ArrayList<HorizontalSlideModel> GetBannerList(String CId) throws JSONException
	{
		ArrayList<HorizontalSlideModel> listItems = new ArrayList<HorizontalSlideModel>();
		
		JSONObject params = new JSONObject();
		// CId is forwarded unchanged to pick the banner set.
		params.put("method", "GetBannerList");
		params.put("CId", CId);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
			// A refused request returns an empty list without setting Basic.msg.
			if (JSON.getString("state").equals("yes"))
			{
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					HorizontalSlideModel item = new HorizontalSlideModel();
					item.setId(jsonObject.getString("Id"));
					item.setUrl(jsonObject.getString("PicPath"));
					// PicPath is the image shown while Url is the page to open, kept in Url and
					// PageUrl respectively; JobId links the slide to a job.
					item.setPageUrl(jsonObject.getString("Url"));
					item.setJobid(jsonObject.getString("JobId"));
					item.setTitle(jsonObject.getString("Title"));
					listItems.add(item);
				}
			}
		}
		return listItems;
	}
	
	/**根据上级ID获取区域列表
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> GetAreaListByPId(String ParentID) throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		
		JSONObject params = new JSONObject();
		params.put("method", "GetAreaListByPId");
		params.put("ParentID", ParentID);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
				// No state check is made: "data" is read directly, so a refusal reply without a
				// data key throws JSONException instead of returning an empty list.
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// Unlike GetAreaList, no "any area" entry is inserted, so the list holds only
					// server rows.
					ListItemModel item = new ListItemModel();
					item.setId(jsonObject.getString("ID"));
					item.setName(jsonObject.getString("AreaName"));
					listItems.add(item);
				}
			}
		return listItems;
	}
	
	
	
	/**获取学校列表
	 * @throws JSONException 
	 */
	public static ArrayList<ListItemModel> GetSchoolByCId(String CId) throws JSONException
	{
		ArrayList<ListItemModel> listItems = new ArrayList<ListItemModel>();
		
		JSONObject params = new JSONObject();
		params.put("method", "GetSchoolByCId");
		params.put("CId", CId);
		String json = getWebService(params);
		if (json!=""){
			JSONObject JSON = new JSONObject(json);
				// Reads data without checking state, so a reply lacking data ends the call with
				// JSONException.
				String data = JSON.getString("data");
				 JSONArray jsonArray = new JSONArray(data);  
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					ListItemModel item = new ListItemModel();
					item.setId(jsonObject.getString("Id"));
					// School names come from the "School" key and ids from "Id".
					item.setName(jsonObject.getString("School"));
					listItems.add(item);
				}
			}
		return listItems;
	}
	
	/**获取WEBSERVICE数据
	 */
	public static String getWebServiceForBT(JSONObject params) {
		// Returns the reply body on HTTP 200 and "" otherwise; the params argument is not read, so
		// every call sends the same fixed body.
		String json = "";
		String url_path = "http://203.0.113.20:8000/";
		try {
			// Cleared first so a message left from an earlier request cannot be mistaken for this
			// one's failure.
			Basic.msg = "";
			URL url = new URL(url_path);
			Log.i("mlog", "url:http://203.0.113.10:8088/data/version/api.aspx");
			String par ="YOUR_PHONE:YOUR_PASSWORD";
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// Sets request headers, including Basic authorization built from the Base64 of the
			// same fixed text that is also written as the body.
			conn.setRequestProperty( "POST","/user/tokens HTTP/1.1"); 
			conn.setRequestProperty( "Accept", "application/json"); 
			conn.setRequestProperty( "Authorization", "Basic "+Base64.encodeToString(par.getBytes(), Base64.DEFAULT)); 
			conn.setRequestProperty("Content-Type", "multipart/form-data");			
			conn.setRequestProperty("Host", "203.0.113.20:8000");
			// Content-Length is the byte length of exactly the bytes written below, since both use
			// getBytes with the same default charset.
			conn.setRequestProperty("Content-Length", String.valueOf(par.getBytes().length));
			OutputStream os = conn.getOutputStream();
			os.write(par.getBytes());
			os.close();
			// Any status other than 200 is reported through Basic.msg with a fixed
			// connection-failure message, and "" is returned.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				json = readString(is);
				Log.i("mlog", "json:" + json.length());
			} else {
				Basic.msg = "服务器链接中断,请稍后再试";
				Log.i("mlog", "数据提交失败");
			}
		} catch (Exception ex) {
			// Every failure, including a bad URL, I/O and read errors, ends here, so the caller
			// sees "" plus the fixed message rather than an exception.
			Basic.msg = "服务器链接中断,请稍后再试";
			
			Log.i("mlog", "Exception异常：" + ex.getMessage());
		}
		return json;

	}

	/**获取WEBSERVICE数据
	 */
	private static String getWebService(JSONObject params) {
		// "" is the failure value every parser tests before parsing, so it must stay the default
		// when no body is read.
		String json = "";
		try {
			// Reset on every call; this is why parsers can write errorMsg into Basic.msg after
			// this returns without it being overwritten.
			Basic.msg = "";
			// The endpoint is rebuilt from Basic.Server on each call, so changing Basic.Server
			// takes effect on the next request.
			URL url = new URL(Basic.Server + "/data/version/api.aspx");
			Log.i("mlog", "url:" + Basic.Server + "/data/version/api.aspx");
			// The whole parameter object, including the "method" key, is serialized as JSON text
			// and becomes the entire request body.
			String par = String.valueOf(params);
			// only the method name is logged, the parameters may contain passwords
			Log.i("mlog", "参数:"+params.optString("method"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data");
			// The length is the byte count of the body written below; both use the platform
			// default charset, so they agree for non-ASCII text too.
			conn.setRequestProperty("Content-Length", par.getBytes().length+"");
			OutputStream os = conn.getOutputStream();
			os.write(par.getBytes());
			// The output stream must be closed before getResponseCode, which completes the request
			// and waits for the server's reply.
			os.close();
			// Only 200 counts as success; any other status leaves json as "" and sets the
			// connection-failure message.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				json = readString(is);
				is.close();
				// only the length is logged, the reply may hold the user's ID card and bank data
			    Log.i("mlog", "json:" + json.length());
			} else {
				Basic.msg = "服务器链接中断,请稍后再试";
				Log.i("mlog", "数据提交失败");
			}
			// Releases the connection after a normal reply or a non-200 status.
			conn.disconnect();
		} catch (Exception ex) {
			// A failure on this thread, such as a timeout or a refused connection, is turned into
			// the fixed message and an empty return instead of an exception.
			Basic.msg = "服务器链接中断,请稍后再试";
			
			Log.i("mlog", "Exception异常：" + ex.getMessage());
		}
		return json;

	}

	/**
	 * InputStream转化为byte[]
	 * 
	 * @param is
	 * @return 读取失败时为null
	 */
	public static byte[] readBytes(InputStream is) {
		try {
			// Reads in 1024-byte chunks until read returns -1, so the whole stream is consumed; a
			// 2500-byte body takes three reads of 1024, 1024 and 452 bytes.
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);

			}
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
			// collected bytes.
			baos.close();

			return baos.toByteArray();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;

	}

	/**
	 * Decodes with the platform default charset; when readBytes returns null the String
	 * constructor throws NullPointerException, which getWebService's catch block turns into the
	 * connection-failure message.
	 */
	public static String readString(InputStream is) {
		return new String(readBytes(is));

	}
}
