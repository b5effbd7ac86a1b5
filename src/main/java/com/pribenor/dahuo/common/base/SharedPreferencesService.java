/*
 * Gives access to three private SharedPreferences files by fixed name: user info, configuration
 * and an activity cache. Callers of the same accessor get the same underlying file, so keys
 * written in one place are read everywhere.
 */
package com.pribenor.dahuo.common.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences服务
 */
public class SharedPreferencesService {
    /**
     * Renaming any of these points the app at a new, empty file and leaves the stored values
     * behind.
     */
    private static final String USER_INFO_PREFERENCES 	= "grace_lady_user_info";
    private static final String CONFIG_PROPERTIES		= "grace_lady_config";
    private static final String ACTIVITY_CACHE			= "activity_cache";
    /**获取用户信息配置文件
     * @param context
     * @return
     */
    public synchronized static SharedPreferences getUserInfoPreferences(Context context){
        return context.getSharedPreferences(USER_INFO_PREFERENCES, Context.MODE_PRIVATE);
    }
    /**获取配置文件
     * @param context
     * @return
     */
    public synchronized static SharedPreferences getConfigPreferences(Context context){
        return context.getSharedPreferences(CONFIG_PROPERTIES, Context.MODE_PRIVATE);
    }
  /**获取缓存活动文件
     * @param context
     * @return
     */
    public synchronized static SharedPreferences getActivityCache(Context context){
        return context.getSharedPreferences(ACTIVITY_CACHE, Context.MODE_PRIVATE);
    }
}
