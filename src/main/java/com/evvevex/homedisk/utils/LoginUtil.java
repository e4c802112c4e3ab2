/*
 * Static helpers for login and registration screens. They check network availability through
 * ConnectivityManager and server reachability through HttpUtil.getRequest, and validate an
 * email-shaped account with a regex. The form checks show a toast for the first rule that fails
 * and return false, or return true when all rules pass. loginPro and query post the credentials
 * through HttpUtil and read the reply as JSON.
 */
package com.evvevex.homedisk.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("ShowToast")
public class LoginUtil {  
	/**
	 * 网络连接测试
	 * @param mContext
	 * @return
	 */
    public static boolean detector(Context mContext) {
    	boolean netstatus = false;
    	
		ConnectivityManager connectivity = (ConnectivityManager) mContext
			.getApplicationContext().getSystemService(
					Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which leaves netstatus
		// false.
		NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
		
		if (connectivity != null && networkinfo != null && networkinfo.isAvailable()) {
			netstatus = true;
		}
		
		return netstatus;
    } 
    
	/**
	 * 判断是否连接服务器   
     * @param path 
     * @return 
     */  
    public static boolean isConnect(String path)
    {  
        boolean flag = false;  
       
        try {
        
            // Any exception from the request counts as unreachable, the same as a null response.
            if (HttpUtil.getRequest(path)!=null) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();  
        }  
      
        return flag;  
    }  
    
    /**
     * 判断格式
     * @param strEmail
     * @return
     */
    public static boolean isEmail(String strEmail) 
    {
    	boolean flag = false;
    	String strPat="^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
    	Pattern p = Pattern.compile(strPat);
    	Matcher m = p.matcher(strEmail);
    	flag = m.matches();
    	return flag;
    }   
    /**
     * 判断注册格式
     * @param act         
     * @param nickName   
     * @return 
     */

    @SuppressLint("ShowToast")
	public static boolean isEmailorNick(Activity act,String pName,String nickName){

    	boolean flag = false;
    	// pName must be non-null; the checks run in order and the first failure shows its toast
    	// and returns false.
    	if (pName.equals("")) {
    		Toast.makeText(act, "账号不能为空", 2000).show();
    		return flag;
    	}else{
    		if (!isEmail(pName)) {
    		     Toast.makeText(act, "账号不符合邮箱格式", 2000).show();
    		     return flag;
    		}    		
    	} 		
		
		
    	if(nickName.equals("")){
    		Toast.makeText(act, "昵称不能为空", 2000).show();
    		return flag;
    	 }   	
    
    	flag = true;
    	
    
    	return flag;
    	
    }
    
    /**
     * 判断登录格式
     * @param act         
     * @param pPwd   
     * @return 
     */

    @SuppressLint("ShowToast")
	public static boolean isNameorpsw(Activity act,String pName,String pPwd){

    	boolean flag = false;
    	// The rule order is empty account, email format, empty password, then length.
    	if (pName.equals("")) {
    		Toast.makeText(act, "账号不能为空", 2000).show();
    		return flag;
    	}else{
    		if (!isEmail(pName)) {
    		     Toast.makeText(act, "账号不符合邮箱格式", 2000).show();
    		     return flag;
    		}    		
    	} 		
		
		
    	if(pPwd.equals("")){
    		Toast.makeText(act, "密码不能为空", 2000).show();
    		return flag;
    	 }
    	// Lengths 6 to 16 inclusive pass; 5 or 17 characters are rejected.
    	if(pPwd.length()>16||pPwd.length()<6){
    		Toast.makeText(act, "密码需大于6位，小于16位", 2000).show();
    		return flag;
    	}
    	flag = true;
    	
    
    	return flag;
    	
    }
    
    
    
    /**
     * 登录
     */
    public static boolean loginPro(String pName,String pPwd){
		
		boolean flag = false;
		JSONObject jObject = null;
		try {
			jObject = query(pName,pPwd);
		
			// Success needs a JSON reply with a userId greater than 0; a missing key, a non-JSON
			// reply or a network error is caught and yields false.
			int userId = jObject.getInt("userId");
		
			if (userId>0) {
		
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}
    
    /**
     * 登录查询
     * @param userCode
     * @param pwd
     * @return
     * @throws Exception
     */
    public static JSONObject query(String userCode,String pwd) throws Exception{
		
		// The credentials go as userName and passWord fields; the reply text must parse as JSON or
		// the constructor throws to the caller.
		Map<String, String> map = new HashMap<String, String>();
		map.put("userName", userCode);
		map.put("passWord", pwd);
		String path = "http://localhost:8080/examples/";
		//在map里面放参，在用HttpUtils和post方法封装来获取回传的JSON
		return new JSONObject(HttpUtil.postRequest(path, map));
	}
    
    /**
     * 注册
     */
    public static boolean sendPro(String pName,String pPwd){
		
		JSONObject jObject = null;
		try {
			jObject=query(pName,pPwd);
		} catch (Exception e) {
			e.printStackTrace();

		}
		
    	return false;
    }
   
}
