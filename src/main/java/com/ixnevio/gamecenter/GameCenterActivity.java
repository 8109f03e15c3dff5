/*
 * Bridges game-side calls to SDK operations inherited from BaseMainActivity, covering login
 * variants, account switching, server and goods lists, purchases, dynamic resource updates,
 * sharing, role and step reporting, maintenance notices and exit. Most public methods pass their
 * arguments unchanged to one inherited method and return nothing. In debug mode that call runs on
 * the caller's thread. Otherwise it is wrapped in a Runnable for
 * UnityPlayer.currentActivity.runOnUiThread, so that field must be set before any non-debug call.
 * Debug mode also makes onCreate show a test layout whose buttons drive these wrappers with fixed
 * arguments.
 */
package com.ixnevio.gamecenter;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

public class GameCenterActivity extends BaseMainActivity {
	/**
	 * These button references are assigned only in onCreate's debug branch and stay null
	 * otherwise. No other method in this class reads them.
	 */
	private Button updatedown;
	private Button dynamicupdate;//更新
	private Button serverBtn;//服务器列表
	private Button loginBtn;//第1次的登录框
	private Button quickLoginBtn;//一键登录
	private Button accountCenterBtn;//账号中心
	private Button paymentBtn;//充值
	private Button enterGameBtn;//进入游戏
	private Button maintainNoticeButton;//维护公告

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires super.onCreate to be called. An Activity whose onCreate skips it throws
		// when the system checks.
		super.onCreate(savedInstanceState);
		// Outside debug mode this method does nothing beyond super.onCreate: it sets no layout and
		// wires no buttons.
		if ( isDebugMode() ){
			// Views are looked up by resource name at runtime. If a name finds no view,
			// findViewById returns null and the matching setOnClickListener call below throws a
			// NullPointerException.
			setContentView(ResourceUtils.getLayoutId(ctx, "ixnevio_z_game_center"));
			dynamicupdate = (Button)findViewById(ResourceUtils.getId(ctx, "dynamicupdate"));
			updatedown = (Button)findViewById(ResourceUtils.getId(ctx, "updatedown"));
			serverBtn = (Button)findViewById(ResourceUtils.getId(ctx, "server"));
			loginBtn = (Button)findViewById(ResourceUtils.getId(ctx, "login"));
			quickLoginBtn = (Button)findViewById(ResourceUtils.getId(ctx, "quickLogin"));
			accountCenterBtn = (Button)findViewById(ResourceUtils.getId(ctx, "accountcenter"));
			paymentBtn = (Button)findViewById(ResourceUtils.getId(ctx, "payment"));
			enterGameBtn = (Button)findViewById(ResourceUtils.getId(ctx, "entergame"));
			maintainNoticeButton = (Button)findViewById(ResourceUtils.getId(ctx, "maintainNotice"));
			
			dynamicupdate.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// In debug mode getDynamicUpdate calls straight through, so this click runs
					// dynamicUpdate("GameRes") on the UI thread.
					getDynamicUpdate("GameRes");
				}
			});
			updatedown.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					downDynamicUpdate();
				}
			});

			serverBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getServerList();
				}
			});
			// This handler calls accountLogin directly with "13" rather than going through
			// loginEx, so it does not assign lastCallArgument itself.
			loginBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//第一次登录
					accountLogin("13");
				}
			});
			// Trace: the click runs on the UI thread with debug mode on, so loginServer stores
			// "20001" in lastCallArgument and calls accountLoginServer("20001") at once.
			quickLoginBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//一键登录
					loginServer("20001");
				}
			});
			accountCenterBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//打开账号中心
					showSocial();
				}
			});
			
			paymentBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//充值
					buy("com.game.ldlh.300");
				}
			});
			// Despite the entergame id, this button calls showExit, which reaches showExitGame.
			enterGameBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//退出
					showExit();
				}
			});
			// The maintainNotice button sends fixed values "1" to "6" straight to ykGameRoleInfo.
			// This skips gameRoleInfo and its log line, and it never calls getMaintainNotice.
			maintainNoticeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//上报角色信息
					ykGameRoleInfo("1", "2", "3", "4", "5", "6");
				}
			});
		}
	}


	/**
	 * 第二次登陆
	 * @param href
	 * @param uid
	 */
	public void loginEx(final String href, int uid){
		// lastCallArgument is one field shared by loginEx, loginServer, login and buy, so the posted
		// runnables use their own final argument: another of these calls in between changes only
		// the field.
		this.lastCallArgument = href;
		System.out.println("2次登陆框 loginEx");
		// This is the dispatch every wrapper below uses. runOnUiThread runs the Runnable at once
		// when already on the UI thread and queues it otherwise, so the wrapper may return before
		// the inherited method has run. The debug branch reads back the field just written on the
		// same thread, which still holds href.
		if ( isDebugMode() ){
			accountLogin(lastCallArgument);
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					accountLogin(href);
				}
			});	
		}
	}

	/**
	 * 一键登录
	 * @param href
	 */
	public void loginServer(final String href){
		// The field is written before dispatch, so it already holds href while the Runnable may
		// still be queued.
		this.lastCallArgument = href;
		if ( isDebugMode() ){
			accountLoginServer(lastCallArgument);
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					accountLoginServer(href);
				}
			});	
		}
	}

	/**
	 * Unlike the login wrappers, updateInfo takes no argument and writes no shared field.
	 */
	public void updateInfo() {
		if ( isDebugMode() ){
			updateInfoBasic();
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateInfoBasic();
				}
			});	
		}
	}

	/**
	 * 第一次登陆框
	 * @param href
	 */
	public void login(final String href){
		// This prints the same "2次登陆框" prefix as loginEx, so only the trailing word tells the two
		// apart in the log. Trace: login("x") stores "x" and reaches quickLogin("x").
		System.out.println("2次登陆框 login");
		this.lastCallArgument = href;
		if ( isDebugMode() ){
			quickLogin(lastCallArgument);
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					quickLogin(href);
				}
			});	
		}
	}


	/**
	 * 切换账号
	 */
	public void loginout(){
		// Routes to loginChange, which is separate from exit and showExit.
		if ( isDebugMode() ){
			loginChange();
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loginChange();
				}
			});	
		}
	}

	/**
	 * 退出游戏
	 */
	public void showExit(){
		// The entergame test button also reaches this method.
		if ( isDebugMode() ){
			showExitGame();
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showExitGame();
				}
			});	
		}
	}


	/**
	 * 判断是否登陆
	 */
	public void isLogin(){
		// The method is void, so callers get no login state from its return value.
		if ( isDebugMode() ){
			checkLoginStatus();
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					checkLoginStatus();
				}
			});	
		}
	}

	/**
	 * 获取服务器列表
	 */
	public void getServerList() {
		if ( isDebugMode() ){
			serverList();
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					serverList();
				}
			});	
		}
	}

	public void createRole() {
	}

	/**
	 * 获取更新列表
	 */
	public void getDynamicUpdate(final String foldName) {
		// foldName is final so the Runnable can capture it. Each call keeps its own folder name.
		if ( isDebugMode() ){
			dynamicUpdate(foldName);
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dynamicUpdate(foldName);
				}
			});	
		}
	}

	/**
	 * 下载更新文件
	 */
	public void downDynamicUpdate() {
		if ( isDebugMode() ){
			updateFiles();
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateFiles();
				}
			});	
		}
	}

	/**
	 * 开始游戏 
	 */
	public void startGame() {
		
	}

	/**
	 * 购买产品
	 * @param productId 商品id
	 */
	public void buy(final String productId){
		// Only the posted path stores the product id in lastCallArgument, but both paths buy their own
		// id, as a later call may change the field before the runnable runs.
		if ( isDebugMode() ){
			buyCommodityById(productId);
		} else {
			this.lastCallArgument = productId;
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					buyCommodityById(productId);
				}
			});	
		}
	}
	
	
	/**
	 * 购买产品(标准版SDK)
	 * @param productId 商品id
	 */
	public void buy_pro(final String productId,final String selfExt){
		// Like buy, this captures final parameters, so each posted call keeps its own productId
		// and selfExt.
		if ( isDebugMode() ){
			buyCommodityById_pro(productId,selfExt);
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					buyCommodityById_pro(productId,selfExt);
				}
			});	
		}
	}
	
	/**
	 * 获取商品列表(标准版SDK)
	 */
	public void getGoodsList_pro(){
		// This is a separate inherited call from getGoodsList below. Each of the two reaches its
		// own list method.
		if ( isDebugMode() ){
			getShopPropsList_pro();
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getShopPropsList_pro();
				}
			});	
		}
	}


	/**
	 * 打开社区
	 */
	public void enterSocial(){
		// The accountcenter test button calls showSocial directly instead of this wrapper.
		if ( isDebugMode() ){
			showSocial();
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showSocial();
				}
			});	
		}
	}

	/**
	 * 获取平台
	 */
	public void getPlatform(){
		// There is no debug check here, so this always goes through runOnUiThread, even in debug
		// mode.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platform();
			}
		});
	}

	/**
	 * 在服务器中 uid
	 */
	public void getPlatformUserId(){
		// Like getPlatform, this always dispatches through runOnUiThread whatever the mode.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				platformUserId();
			}
		});		
	}


	public void getGoodsList(){
		if ( isDebugMode() ){
			getShopPropsList();
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getShopPropsList();
				}
			});	
		}
	}

	/**
	 * Reaches exitPlatform, which is a different inherited method from showExit's showExitGame.
	 */
	public void exit(){
		if ( isDebugMode() ){
			exitPlatform();
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					exitPlatform();
				}
			});	
		}
	}

	/**
	 * No debug check: ykEnterGame always runs via runOnUiThread.
	 */
	public void enterGame(){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ykEnterGame();
			}
		});	
	}


	public void sharePlatform(final int imgId,final String title,final String text)
	{
		if (isDebugMode())
		{
			// mShare takes the int last, so imgId moves from first to third position.
			mShare(title, text, imgId);
		} else
		{
			UnityPlayer.currentActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mShare(title, text, imgId);
				}
			});
		}
	}
	/**
	 * 进入游戏之后调用
	 * @param roleId:角色id
	 * @param roleName:角色名字
	 * @param roleLevel:角色等级
	 * @param zoneId:服务器id
	 * @param zoneName:服务器名字
	 * @param extra
	 */
	public void gameRoleInfo(final String roleId,final String roleName,final String roleLevel,final String zoneId,final String zoneName,final String extra){
		// The six strings are passed in the same order they arrive, after a log line.
		System.out.println("enter gameRoleInfo");
		if ( isDebugMode() ){
			ykGameRoleInfo(roleId,roleName,roleLevel,zoneId,zoneName,extra);
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ykGameRoleInfo(roleId,roleName,roleLevel,zoneId,zoneName,extra);
				}
			});	
		}
	}
	
	/**
	 * The three values pass to ykPayGameRoleInfo in the order they arrive.
	 */
	public void payGameRoleInfo(final String money,final String vip,final String payExtra){
		System.out.println("enter payGameRoleInfo");
		if ( isDebugMode() ){
			ykPayGameRoleInfo(money,vip,payExtra);
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ykPayGameRoleInfo(money,vip,payExtra);
				}
			});	
		}
	}
	
	
	/**
	 * There are two overloads of gameStepInfo, and Java picks by argument count. Two strings reach
	 * stepInfo(step, stepDesc).
	 */
	public void gameStepInfo(final String step,final String stepDesc){
		if ( isDebugMode() ){
			stepInfo(step, stepDesc);
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stepInfo(step, stepDesc);
				}
			});	
		}
	}
	
	/**
	 * With one argument, only stepType reaches the single-argument stepInfo.
	 */
	public void gameStepInfo(final String stepType){
		if ( isDebugMode() ){
			stepInfo(stepType);
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stepInfo(stepType);
				}
			});	
		}
	}
	/**
	 * 获取维护公告
	 */
	public void getMaintainNotice(){
		// This is the only wrapper that reaches maintainNotice. The maintainNotice test button
		// does not call it.
		if ( isDebugMode() ){
			maintainNotice();
		} else {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					maintainNotice();
				}
			});	
		}
	}
	
	
}
