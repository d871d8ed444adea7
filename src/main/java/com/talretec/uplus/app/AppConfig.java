/*
 * Stores string settings in a properties file named "config" inside the app's private "config"
 * directory, reached through one shared instance. Every read reloads the whole file, and every
 * write first reads it, changes that copy and then rewrites the whole file, so keys not touched
 * are kept. Read and write failures are printed and swallowed. A missing or unreadable file reads
 * as an empty set, and a failed write leaves the file as it was or partly written.
 */
package com.talretec.uplus.app;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 程序配置类
 */
public class AppConfig {
	
	
	/**
	 * Lazily built single instance; it keeps the Context from the first call to getAppConfig.
	 */
	private static AppConfig appConfig;
	private Context mContext;
	
	private final static String APP_CONFIG = "config";
	
	/**
	 * Key name that callers can pass to get and set.
	 */
	public final static String CONF_COOKIE = "cookie";
	 
	/**
	 * 获取AppConfig
	 * 
	 * @param context
	 * @return
	 */
	public static AppConfig getAppConfig(Context context) {
		// Only the first call stores a context; later calls return the same instance whatever
		// context they pass.
		if(appConfig == null){
			appConfig = new AppConfig();
			appConfig.mContext = context;
		}
		return appConfig; 
	}
	/**
	 * 删除属性
	 * 
	 * @param key
	 */
	public void remove(String... key) {
		// Keys that are absent are ignored, but the file is rewritten even when nothing was
		// removed.
		Properties props = get();
		for (String k : key)
			props.remove(k);
		setProps(props);
	}

	/**
	 * 获取属性
	 * 
	 * @param key
	 * @return
	 */
	public String get(String key) {
		Properties props = get();
		// Returns null when the key is absent, which includes the case where the file could not be
		// read.
		return (props != null) ? props.getProperty(key) : null;
	}

	/**
	 * 获取所有属性
	 * 
	 * @return
	 */
	public Properties get() {
		FileInputStream fis = null;
		Properties props = new Properties();
		try {
			// getDir creates the private directory if it does not exist yet.
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			fis = new FileInputStream(dirConf.getPath() + File.separator + APP_CONFIG);
			props.load(fis);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				if(fis!=null)
					fis.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return props; 
	}

	private void setProps(Properties p) {
		FileOutputStream fos = null;
		try { 
			File dirConf = mContext.getDir(APP_CONFIG, Context.MODE_PRIVATE);
			File conf = new File(dirConf, APP_CONFIG);
			// Opening the stream truncates the file, so it ends up holding exactly the entries in
			// p; callers pass the full merged set.
			fos = new FileOutputStream(conf);
			p.store(fos, null);
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				if(fos!=null)
					fos.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置属性
	 * 
	 * @param ps
	 */
	public void set(Properties ps) {
		Properties props = get();
		// putAll overwrites existing keys with the values from ps.
		props.putAll(ps);      
		setProps(props);
	}

	/**
	 * 设置属性
	 * 
	 * @param key
	 * @param value
	 */
	public void set(String key, String value) {  
		Properties props = get();
		props.setProperty(key, value);
		setProps(props);
	}
}
