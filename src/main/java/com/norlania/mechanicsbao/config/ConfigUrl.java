/*
 * Central constants for the client: server endpoints, a shared image loader, a few mutable global
 * values and literal helpers. Endpoints are full strings on one host, calling index.php with m, c
 * and a query parameters where c names a group such as member, sale or index and a names the
 * action. Account actions (login, register, password recovery and change) use https; the others
 * use http.
 */
package com.norlania.mechanicsbao.config;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ConfigUrl {

	/**
	 * Fetched once when the class first loads, so every user of this field shares one ImageLoader
	 * instance.
	 */
	public static ImageLoader loadingImg = ImageLoader.getInstance();

	/**
	 * The endpoint strings below spell the host out instead of building on this constant, so a
	 * host change must be made in each string.
	 */
	public static final String strwww = "http://app.example/";

	/**
	 * Read by name elsewhere; its value is the member group's getpro action.
	 */
	public static final String CHENGSHIJIEKOU_STRING = "http://app.example/index.php?m=mmapi&c=member&a=getpro";

	public static final String HUOQUYANZHENGMA_STRING = "http://app.example/api.php?op=sms";

	// 获得轮播图

	public static final String url_lunbotu = "http://app.example/index.php?m=mmapi&c=index&a=poster";
	// 获取所有的品牌信息地址
	public static final String urlpp = "http://app.example/index.php?m=mmapi&c=index&a=get_cat";

	// 发布租机的信息的地址
	public static final String urlreleszuli = "http://app.example/index.php?m=mmapi&c=sale&a=sell_publish";

	// 发布二手车的url
	public static final String urlrelesmaiche = "http://app.example";
	// 发布二手车出租的url
	public static final String urlreleserchuzu = "http://app.example";
	// 发布二手车车辆求购的url
	public static final String urlrelesemche = "http://app.example";
	// 修改个人资料
	public static final String urlchangedate = "http://app.example/index.php?m=mmapi&c=member&a=upd_info";
	// 删除和工人的关系
	public static final String delecollor = "http://app.example/index.php?m=mmapi&c=member&a=del_sol";

	/**
	 * Shares the member group with the profile and favourites endpoints.
	 */
	public static final String urlimageupdate = "http://app.example/index.php?m=mmapi&c=member&a=get_hd";
	// 删除一些东西。。
	public static final String delecar = "http://app.example/index.php?m=mmapi&c=sale&a=del_pub";
	/**
	 * del_zp and del_qizhi use the same sale group as delecar, differing only in the action name.
	 */
	public static final String del_zp = "http://app.example/index.php?m=mmapi&c=sale&a=del_zp";
	public static final String del_qizhi = "http://app.example/index.php?m=mmapi&c=sale&a=del_yp";
	// 登陆
	public static final String urllogin = "https://app.example/index.php?m=mmapi&c=member&a=login";
	// 2、注册
	public static final String urlregister = "https://app.example/index.php?m=mmapi&c=member&a=regin";
	// 3、找回密码
	public static final String urlfindpwd = "https://app.example/index.php?m=mmapi&c=member&a=findpwd";

	// 修改密码

	public static final String urlpersonxiugaimima = "https://app.example/index.php?m=mmapi&c=member&a=updpwd";
	// 我的发布中的列表
	public static final String urlpersonwodefabu = "http://app.example/index.php?m=mmapi&c=sale&a=get_pub";
	// 首页的机器
	public static final String indexAll = "http://app.example/index.php?m=mmapi&c=sale&a=get_pub";
	// 发布招聘的
	public static final String urlfabuzhaopi = "http://app.example/index.php?m=mmapi&c=sale&a=zp_publish";
	// 发布求职
	public static final String urlfabuqiuzhi = "http://app.example/index.php?m=mmapi&c=sale&a=yp_publish";
	// 版本

	public static final String banben = "http://app.example/index.php?m=mmapi&c=index&a=getversion";

	/******************************************** 分割线 ***************************/
	public static final String urlindexpp = "http://app.example/index.php?m=mmapi&c=index&a=get_cat";
	/**
	 * Both of these point to a host other than the one the remaining endpoints use.
	 */
	public static final String urlindextye = "http://www.baidu.com";
	public static final String urlindexsf = "http://www.baidu.com";
	/**
	 * The same URL as personzhaoping, and urlindexgetzhaoping matches personqiuzhi.
	 */
	public static final String urlindexqiuzhi = "http://app.example/index.php?m=mmapi&c=sale&a=get_zparc";
	public static final String urlindexgetzhaoping = "http://app.example/index.php?m=mmapi&c=sale&a=get_yp";
	/**
	 * Identical to urlpp and urlindexpp; all three call index's get_cat action.
	 */
	public static final String urlxh = "http://app.example/index.php?m=mmapi&c=index&a=get_cat";
	// 进入个人中心的时候的请求地址
	public static final String urlpersoninfo = "http://app.example/index.php?m=mmapi&c=member&a=userinfo";
	// 个人的收藏地址
	public static final String urlpersoncolloert = "http://app.example/index.php?m=mmapi&c=member&a=getsol";

	/***************************************************************/
	// 首页机械查询招聘或者求购的
	public static final String personqiuzhi = "http://app.example/index.php?m=mmapi&c=sale&a=get_yp";
	public static final String personzhaoping = "http://app.example/index.php?m=mmapi&c=sale&a=get_zparc";

	/**
	 * Neither of these is final, so any class can reassign them and every reader sees the change.
	 */
	public static String LOOK_INTRDOUCE_VERSION = "LOOK_INTRDOUCE";
	public static Integer PAGENUMHOW = 0;

	/**
	 * 常量工具类
	 */

	public static final boolean DEFAULT_BOOL = false;
	/**
	 * NULL_STRING is the four-letter text "null", not a null reference.
	 */
	public static final String EMPTY_STRING = "";
	/** null */
	public static final String NULL_STRING = "null";

	/** Integer Value 0 */
	public static final int ZERO_INT = 0;
	/** Integer Value -1 */
	public static final int NEGATIVE_ONE = -1;

	/**
	 * 配置
	 * 
	 */
	public static class Config {
		/** 是否为开发模式 */
		public static final boolean DEVELOPER_MODE = false;
	}

}
