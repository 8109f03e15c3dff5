/*
 * Wraps the Facebook SDK behind a facade whose parameters and return values hide SDK types, so SDK
 * objects such as callback managers and dialogs travel as plain Object and are cast back only
 * after instanceof checks. Analytics calls all go through the one AppEventsLogger built in the
 * constructor. Results reach the caller by reflection: each SDK callback looks up public methods
 * named onSuccess, onError, onCancel or fetchDeferredAppLinkData_callBack on a caller-supplied
 * object, invokes them with strings, and prints but swallows any failure. The manager from
 * getCallbackManager must be given both to the dialog and login registration methods and to
 * onActivityResult, or results from launched screens never reach the registered callbacks.
 */
package com.talvavia.dysdk.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.internal.LikeButton;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FacebookSdk2 {
	/**
	 * Null only when an instance is built through the private constructor; every logging method
	 * checks it and returns without doing anything in that case.
	 */
	private AppEventsLogger logger;
	private FacebookSdk2() {
	}

	/**
	 * Throws at once on a null context, so a logger is never requested for null.
	 */
	public FacebookSdk2(Context context) {
		if (context == null) {
			throw new NullPointerException("context is null");
		}
		logger = AppEventsLogger.newLogger(context);
	}

	/**
	 * facebook开始
	 */
	public void activateApp(Application app) {
		// Uses the static SDK entry point, so it does not depend on logger and runs even when
		// logger is null.
		AppEventsLogger.activateApp(app);
	}

	/**
	 * 开始初始化
	 * 
	 * @param eventName
	 */
	public void begainInit(final String eventName) {
		// Logs eventName as a bare event with no parameters; the begainLogin, begainRegister,
		// initSuccess and uploadLogin methods have the same body, so the caller-supplied name
		// alone decides which event is recorded.
		if (logger == null)
			return;

		logger.logEvent(eventName);
	}

	/**
	 * 初始化成功
	 * 
	 * @param eventName
	 */
	public void initSuccess(final String eventName) {
		if (logger == null)
			return;

		logger.logEvent(eventName);
	}

	/**
	 * 开始登陆
	 * 
	 * @param eventName
	 */
	public void begainLogin(final String eventName) {
		if (logger == null)
			return;

		logger.logEvent(eventName);
	}

	/**
	 * 开始注册
	 * 
	 * @param eventName
	 */
	public void begainRegister(final String eventName) {
		if (logger == null)
			return;

		logger.logEvent(eventName);
	}

	/**
	 * 用户登陆成功
	 * 
	 * @param eventName
	 */
	public void uploadLogin(final String eventName) {
		if (logger == null)
			return;

		logger.logEvent(eventName);
	}

	/**
	 * 注册成功
	 * 
	 * @param method
	 *            正常注册为“normal”,一键注册为“oneKey”
	 */
	private void uploadRegister(String method) {
		if (logger == null)
			return;

		// uploadNormalRegister and uploadOneKeyRegister both end here, so every registration is
		// logged under one event name and only this parameter tells "normal" from "oneKey".
		Bundle params = new Bundle();
		params.putString("fb_registration_method",
				method);
		logger.logEvent("fb_mobile_complete_registration",
				params);
	}

	/**
	 * 正常注册成功
	 */
	public void uploadNormalRegister() {
		uploadRegister("normal");
	}

	/**
	 * 一键注册成功
	 */
	public void uploadOneKeyRegister() {
		uploadRegister("oneKey");
	}

	/**
	 * 上传订单信息
	 * 
	 * @param currency
	 *            货币类型
	 * @param fee
	 * 
	 */
	public void uploadOrder(String currency, final double fee) {
		if (logger == null)
			return;

		// fee goes in only as a Bundle parameter; unlike uploadSpentCredits, no value to sum is
		// attached to the event itself.
		Bundle params = new Bundle();
		params.putString(
				"currency", currency);
		params.putDouble("fee", fee);

		logger.logEvent("order", params);
	}

	/**
	 * 上传购买信息
	 * 
	 * @param amount
	 * @param currency
	 *            货币类型
	 */
	public void uploadPurchase(final double amount, final String currency) {
		if (logger == null)
			return;

		// Currency.getInstance accepts only ISO 4217 codes and is not guarded here, so "USD" works
		// while "usd" or null throws to the caller; BigDecimal.valueOf goes through
		// Double.toString, so 9.99 is sent as 9.99 rather than its long binary expansion.
		logger.logPurchase(BigDecimal.valueOf(amount),
				Currency.getInstance(currency), null);
	}
	
	public void uploadInvite() {
		if (logger == null)
			return;
		// None of the dialog callbacks in this class calls uploadInvite or uploadShare, so callers
		// must log these events themselves after a dialog succeeds.
		logger.logEvent("invite");
	}
	
	public void uploadShare() {
		if (logger == null)
			return;
		logger.logEvent("share");
	}

	/**
	 * 上传完成教程的信息
	 * 
	 * @param tutorialName
	 *            教程名字
	 * @param method
	 *            完成教程的方式
	 * @param completeResult
	 *            是否完成
	 */
	public void uploadCompletedTutorial(String tutorialName, String method,
			boolean completeResult) {
		if (logger == null)
			return;

		// tutorialName is stored under the content key and method under the content id key, and
		// the boolean becomes an int, e.g. true gives fb_success=1 and false gives 0.
		Bundle params = new Bundle();
		params.putString("fb_mobile_content_view",
				tutorialName);
		params.putString("fb_content_id", method);
		params.putInt("fb_success",
				completeResult ? 1 : 0);
		logger.logEvent("fb_mobile_tutorial_completion",
				params);
	}

	/**
	 * 上传达到的level
	 * 
	 * @param level
	 */
	public void uploadAchievedLevel(String level) {
		if (logger == null)
			return;

		Bundle params = new Bundle();
		// The level is sent as a string parameter, so a numeric level must be converted by the
		// caller.
		params.putString("fb_level", level);

		logger.logEvent("fb_mobile_level_achieved", params);
	}

	/**
	 * 上传花掉的钻石
	 * 
	 * @param contentType
	 *            点券类型
	 * @param contentId
	 *            ID
	 * @param chargeTime
	 *            时间类型
	 * @param spentCredits
	 *            花费
	 */
	public void uploadSpentCredits(String contentType, String contentId,
			String chargeTime, double spentCredits) {
		if (logger == null)
			return;

		// contentType goes under the content key and chargeTime under the content-type key, so the
		// key names do not match the parameter names.
		Bundle params = new Bundle();
		params.putString("fb_mobile_content_view",
				contentType);
		params.putString("fb_content_id", contentId);
		params.putString("fb_content_type",
				chargeTime);

		// spentCredits is passed as the event's value to sum, so it is aggregated as the event
		// amount rather than stored as a parameter.
		logger.logEvent("fb_mobile_spent_credits",
				spentCredits, params);
	}

	/**
	 * 上传解锁的成就
	 * 
	 * @param description
	 *            成就描述
	 */
	public void uploadUnlockedAchievement(String description) {
		if (logger == null)
			return;

		Bundle params = new Bundle();
		
		params.putString(
				"fb_description",
				description);

		logger.logEvent("fb_mobile_achievement_unlocked", params);
	}
	
	/**
	 * 上传支付通道
	 * @param type 支付类型
	 * @param content 内容
	 * @param id 支付ID
	 * @param currency 用户所使用的的货币名称，例如“USD”或“JPY”
	 * @param amount 支付金额
	 */
	public void uploadViewedContent(String type, String content, String id, String currency, double amount){
		if (logger == null)
			return;

		Bundle params = new Bundle();
		
		params.putString(
				"fb_content_type",
				type);
		
		params.putString(
				"fb_mobile_content_view",
				content);
		
		params.putString(
				"fb_content_id",
				id);
		
		params.putString(
				"fb_currency",
				currency);

		// amount is the value to sum, and content is stored under a key identical to the event
		// name.
		logger.logEvent("fb_mobile_content_view", amount, params);
	}
	
	/**
	 * 上传关卡数
	 * @param passNum
	 */
	public void uploadPassNum(int passNum) {
		if (logger == null)
			return;
	}

	/**
	 * 为用户获取延迟的应用程序链接数据
	 * 
	 * @param activity
	 * @param callback
	 * 
	 *            fetchDeferredAppLinkData_callBack(String url) 接口
	 */
	public void fetchDeferredAppLinkData(final Activity activity, final Object callback) {
		// The SDK runs the fetch and calls the handler later, after this method has already
		// returned, so the caller gets the result only through callback.
		AppLinkData.fetchDeferredAppLinkData(activity,
				new AppLinkData.CompletionHandler() {
					@Override
					public void onDeferredAppLinkDataFetched(
							AppLinkData appLinkData) {
						// With no callback the fetched link data is simply dropped.
						if (null == callback) {
							return;
						}
						try {
							// getMethod finds only public methods, inherited ones included, so
							// callback must expose a public
							// fetchDeferredAppLinkData_callBack(String); if it is absent, the
							// exception is caught and only a stack trace is printed.
							Method callbackMethod = callback
									.getClass()
									.getMethod("fetchDeferredAppLinkData_callBack",
											new Class[] { String.class });
							callbackMethod.setAccessible(true);
							// Missing link data and a missing target URI both become "", so the
							// callback always gets a non-null string and an empty one means there
							// was no deferred link.
							callbackMethod.invoke(callback, appLinkData == null ? ""
									: (appLinkData.getTargetUri() == null ? "" : appLinkData.getTargetUri().toString()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * fb注销登陆账号
	 */
	public void logOut() {
		// Clears the SDK's current login, after which isExpiredOfCurrentAccessToken reports true
		// and getCurrentUserId and getCurrentToken return "".
		LoginManager.getInstance().logOut();
	}
	
	/**
	 * 获取“喜欢”的按钮
	 * @param context
	 * @return
	 */
	public FrameLayout getLikeView(Context context) {
		// The LikeView is returned typed as FrameLayout; callers pass that same object back to
		// setObjectIdAndType to choose what it likes.
		LikeView view = new LikeView(context);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		view.setLikeViewStyle(LikeView.Style.BUTTON);
		((LikeButton)((LinearLayout)view.getChildAt(0)).getChildAt(0)).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		return view;
	}
	
	/**
	 * 设置"喜欢"的按钮的type和id
	 * @param frameLayout
	 * @param id
	 */
	public void setObjectIdAndType(FrameLayout frameLayout,String id) {
		// Anything that is not a LikeView, null included, is ignored silently, and id is always
		// registered as a Page.
		if (frameLayout != null && frameLayout instanceof LikeView) {
			((LikeView)frameLayout).setObjectIdAndType(
					id, 
					LikeView.ObjectType.PAGE);
		}
	}
	
	/**
	 * 获取一个callbackmanager
	 * @return
	 */
	public Object getCallbackManager(){
		// Keep this one instance and pass it to getShareDialog, getInviteDialog,
		// registerLoginCallback and onActivityResult alike.
		return CallbackManager.Factory.create();
	}
	
	/**
	 * onActivityResult中的onActivityResult方法调用
	 * @param callbackManager 不能为空
	 */
	public void onActivityResult(Object callbackManager,int requestCode, int responseCode, Intent data){
		// An object that is not a CallbackManager is ignored instead of throwing, so passing the
		// wrong object silently loses the result.
		if (callbackManager == null || !(callbackManager instanceof CallbackManager)) {
			return;
		}
		
		((CallbackManager)callbackManager).onActivityResult(requestCode, responseCode, data);
	}
	
	/**
	 * 创建分享对话框并注册回调
	 * @param activity
	 * @return
	 */
	public Object getShareDialog(Activity activity,Object callbackManager, final Object callback) {
		// Returns null for a missing or wrong manager, and shareLink then ignores that null
		// dialog.
		if (callbackManager == null || !(callbackManager instanceof CallbackManager)) {
			return null;
		}
		
		ShareDialog shareDialog = new ShareDialog(activity);
		
		// The callback object is matched by name: onSuccess(String) receives the post id,
		// onError(String) the error text and onCancel() nothing.
		shareDialog.registerCallback((CallbackManager)callbackManager,  new FacebookCallback<Sharer.Result>() {
			
			@Override
			public void onSuccess(Sharer.Result result) {

				if (callback != null) {
					try {
						Method call = callback.getClass().getMethod("onSuccess",new Class[] { String.class });
						call.setAccessible(true);
						call.invoke(callback,result.getPostId());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(FacebookException error) {
				if (error != null) {
					error.printStackTrace();
				}
				if (callback != null) {
					try {
						Method call = callback.getClass().getMethod("onError",new Class[] { String.class });
						call.setAccessible(true);
						// A null error is replaced by fixed text, so onError always receives a
						// string.
						call.invoke(callback,error == null ? " FacebookException is null" : error.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onCancel() {
				if (callback != null) {
					try {
						Method call = callback.getClass().getMethod("onCancel");
						call.setAccessible(true);
						call.invoke(callback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		return shareDialog;
	}

	/**
	 * 分享链接
	 * @param shareDialog
	 * @param url
	 */
	public void shareLink(Context context, Object shareDialog, String url, String message) {
		if (shareDialog == null || !(shareDialog instanceof ShareDialog)) {
			return;
		}
		
		// canShow is checked for the content class, not for this dialog instance; when it is
		// false, message is shown as a short toast if context is non-null, and nothing happens
		// otherwise.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent content = new ShareLinkContent.Builder()
			.setContentUrl(Uri.parse(url))
			.build();
			((ShareDialog) shareDialog).show(content, ShareDialog.Mode.FEED);
		} else if (context != null){
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 创建邀请对话框并注册回调
	 * @param activity
	 * @return
	 */
	public Object getInviteDialog(final Activity activity, Object callbackManager, final Object callback) {
		// Unlike getShareDialog, this also returns null for a null activity.
		if (activity == null || callbackManager == null || !(callbackManager instanceof CallbackManager)) {
			return null;
		}
		
		GameRequestDialog inviteDialog = new GameRequestDialog(activity);
		
		inviteDialog.registerCallback((CallbackManager)callbackManager,  new FacebookCallback<GameRequestDialog.Result>() {
			@Override
			public void onSuccess(GameRequestDialog.Result result) {
				
				// Builds a JSON string such as {"request":"42","to":["a","b"]}; "to" is an empty
				// array when the recipient list is null or empty.
				String requestId = result.getRequestId();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("request", requestId);
					JSONArray jsonArray = new JSONArray();
					List<String> tos = result.getRequestRecipients();
					if (tos != null && tos.size() > 0) {
						for (int i = 0; i < tos.size(); i++) {
							jsonArray.put(tos.get(i));
						}
					}
					jsonObject.put("to", jsonArray);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (callback != null) {
					try {
						Method call = callback.getClass().getMethod("onSuccess",new Class[] { String.class });
						call.setAccessible(true);
						call.invoke(callback,jsonObject.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onError(FacebookException error) {
				if (error != null) {
					error.printStackTrace();
				}
				if (callback != null) {
					try {
						Method call = callback.getClass().getMethod("onError",new Class[] { String.class });
						call.setAccessible(true);
						call.invoke(callback,error == null ? " FacebookException is null" : error.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onCancel() {
				if (callback != null) {
					try {
						Method call = callback.getClass().getMethod("onCancel");
						call.setAccessible(true);
						call.invoke(callback);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		return inviteDialog;
	}
	
	/**
	 * 显示邀请对话
	 * @param inviteDialog
	 * @param message 消息内容
	 */
	public void showInvite(Object inviteDialog, String message) {
		// Anything that is not a GameRequestDialog, such as the null returned by getInviteDialog,
		// is ignored.
		if (inviteDialog == null || !(inviteDialog instanceof GameRequestDialog)) {
			return;
		}
		
		GameRequestContent content = new GameRequestContent.Builder()
        .setMessage(message)
        .build();
		((GameRequestDialog)inviteDialog).show(content);
	}
	
	/**
	 * 判断token是否过期
	 * @return
	 */
	public boolean isExpiredOfCurrentAccessToken(){
		// A missing token counts as expired, so logged-out and expired sessions look the same to
		// every caller.
		return AccessToken.getCurrentAccessToken() == null ||AccessToken.getCurrentAccessToken().isExpired(); 
	}
	
	/**
	 * 获取用户的ID
	 * @return
	 */
	public String getCurrentUserId() {
		// Returns "" rather than null for a logged-out or expired session, so callers must test
		// for an empty string.
		return isExpiredOfCurrentAccessToken() ? "" :  AccessToken.getCurrentAccessToken().getUserId();
	}
	
	/**
	 * 获取当前用户的token
	 * @return
	 */
	public String getCurrentToken() {
		return isExpiredOfCurrentAccessToken() ? "" :  AccessToken.getCurrentAccessToken().getToken();
	}
	
	/**
     *  完整的facebook登陆
     */
    public void toFBLogin(Activity activity){
    	if (activity == null) {
    		return;
    	}
    	
    	// Asks for public_profile and email read permissions; the outcome arrives only through the
    	// manager set up with registerLoginCallback once onActivityResult forwards the result to
    	// it.
    	List<String> permissionNeeds = new ArrayList<String>(); 
    	permissionNeeds.addAll(Arrays.asList("public_profile")); 
        permissionNeeds.add("email");
        
        //登录时，把需要的权限放进去
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
                .logInWithReadPermissions(activity, permissionNeeds);
    }
    
    /**
     * 注册登陆回调
     * @param callback_register
     */
    public void registerLoginCallback(Object callbackManager,final Object callback_register){
    	// LoginManager is a process-wide singleton, so this callback is tied to the manager passed
    	// in, not to this FacebookSdk2 instance.
    	if (callbackManager == null || !(callbackManager instanceof CallbackManager)) {
    		return;
    	}
    	
    	//当用户登录成功，取消登录或登录错误时回调。
        LoginManager.getInstance().registerCallback((CallbackManager)callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                    	// Writes the user id to the log at error level on every successful login.
                    	Log.e("userid", "=========>>"+loginResult.getAccessToken().getUserId());
                    	if (callback_register != null) {
							try {
								// The login callback's onSuccess takes two strings, the token
								// first and the user id second, unlike the single-string onSuccess
								// of the share and invite callbacks.
								Method call = callback_register.getClass().getMethod("onSuccess",new Class[] { String.class, String.class });
								call.setAccessible(true);
								call.invoke(callback_register,loginResult.getAccessToken().getToken(), loginResult.getAccessToken().getUserId());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
                    }

                    @Override
                    public void onCancel() {
                    	if (callback_register != null) {
							try {
								// Looked up with no parameters, so the callback object needs a
								// public onCancel() method that takes no arguments.
								Method call = callback_register.getClass().getMethod("onCancel");
								call.setAccessible(true);
								call.invoke(callback_register);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
                    }

                    @Override
                    public void onError(FacebookException exception) {
						if (exception != null) {
							exception.printStackTrace();
						}
                    	if (callback_register != null) {
							try {
								Method call = callback_register.getClass().getMethod("onError",new Class[] { String.class });
								call.setAccessible(true);
								// Same null-error fallback text as the share and invite callbacks,
								// so onError always gets a string.
								call.invoke(callback_register,exception == null ? " FacebookException is null" : exception.getMessage());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
                    }
                });
    }
}
