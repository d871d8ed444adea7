package com.talretec.uplus;

/**
 * 全局常量
 */
public class Constants {

	/** 接口地址：本机上的服务端（端口与服务端替代品一致），结尾不带斜杠 */
	public static final String API_URL = "http://127.0.0.1:18086";

	/** 加载视图的状态 */
	public enum LoadingAnimationStyle {
		/** 首次加载，显示“加载中...” */
		LOAD_TYPE_FIRST,
		/** 加载完成，隐藏加载视图 */
		LOAD_TYPE_SUCC_FINISH,
		/** 没有记录 */
		LOAD_TYPE_NO_REC,
		/** 网络错误，点击重新加载 */
		LOAD_TYPE_NET_ERROR
	}
}
