/*
 * Finds mounted storage roots and then removes the device's internal ones to leave the external
 * drives. getAvailableStorageList calls StorageManager's getVolumePaths by reflection, keeps only
 * paths that exist and adds leading and trailing slashes. getAvailableExtendStorageList filters
 * that list in one of two ways. If the model is registered, it drops the paths that UsbPathList
 * holds for Build.MODEL. Otherwise it drops only the primary external storage directory.
 */
package com.android.smart.terminal.ims.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class UsbPathUtil {
    /** 通过反射调用获取内置存储和外置sd卡根路径
     * {"/storage/emulated/0/","/storage/external_storage/sdcard1/"}
     * "/storage/emulated/0/" 内置SD卡路径
     *  "/storage/external_storage/sdcard1/" 外置SD卡路径
     * @param con ApplicationContext
     * @return 存在的路径列表，均以"/"开头和结尾
     */
    public static ArrayList<String> getAvailableStorageList(Context con) {
        // 获取存储服务对象
        StorageManager storageManager = (StorageManager) con.getSystemService(Context.STORAGE_SERVICE);
        // Stays empty if the reflective lookup or call throws, so callers get an empty list rather
        // than null.
        ArrayList<String> result=new ArrayList<>();
        try {
            // 获取StorageManager中对应的方法名
            Method method = StorageManager.class.getMethod("getVolumePaths");
            method.setAccessible(true);
            // 调用getVolumePaths方法
            String[] volumePaths = (String[]) method.invoke(storageManager);
            for (int i = 0; i < volumePaths.length; i++) {
                String path=volumePaths[i];
                File file = new File(path);
                // Volume paths that do not exist on disk are skipped.
                if(file.exists()){
                    // Normalises, for example, "/storage/sdcard1" to "/storage/sdcard1/" so that
                    // equals() matches the slash-terminated entries in UsbPathList.
                    if (!path.endsWith("/"))
                        path=path+"/";
                    if (!path.startsWith("/"))
                        path="/"+path;
                    result.add(path);
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return result;
    }

    /** 通过UsbPathList中的关键字获取对应设备SD卡下可用的外置u盘路径
     *  对于在UsbPathList中没有注册的设备，则返回移除内置sd卡路径的其余可用路径
     * @param con ApplicationContext
     * @return 外置存储路径列表
     */
    public static ArrayList<String> getAvailableExtendStorageList(Context con){
        ArrayList<String> storageList=UsbPathUtil.getAvailableStorageList(con);
        ArrayList<String> result=new ArrayList<>();
        // The list from getAvailableStorageList is never null. When it is empty, the result stays
        // empty.
        if (storageList!=null && storageList.size()>0){
            String[] keyPath =UsbPathList.getUsbPathList(Build.MODEL);
            boolean isExtend;
            if (keyPath!=null && keyPath.length>0){
                for (String string : storageList) {
                    isExtend=true;
                    for (String key : keyPath) {
                        // Registered keys are normalised the same way as the storage paths, and
                        // null entries are skipped.
                        if (key != null &&!key.startsWith("/"))
                            key="/"+key;
                        if (key != null &&!key.endsWith("/"))
                            key=key+"/";
                        // Exact match. For model "MagicBox", storage ["/storage/emulated/0/",
                        // "/storage/external_storage/sdcard1/", "/storage/udisk/"] leaves only
                        // "/storage/udisk/".
                        if (string.equals(key))
                            isExtend=false;
                    }
                    if (isExtend)
                        result.add(string);
                }
            }else{//未注册当前设备，移除内置sd卡路径
                // Fallback for an unregistered model: only the primary external storage directory
                // counts as internal.
                String sdPath= Environment.getExternalStorageDirectory().getAbsolutePath();
                if (sdPath!=null&& !sdPath.startsWith("/"))
                    sdPath = ("/"+sdPath);
                if (sdPath!=null&& !sdPath.endsWith("/"))
                    sdPath = (sdPath+"/");
                // Removes the first equal entry, if any, from the local list and keeps all the
                // other roots as external.
                storageList.remove(sdPath);
                result.addAll(storageList);
            }
        }
        return result;
    }
}
