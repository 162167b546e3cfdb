/*
 * Maps a device model string to the storage root paths that this device uses for internal storage,
 * so those roots are not treated as external USB drives. The map is a static HashMap that is built
 * on the first call to getUsbPathList, which runs loadData. Later calls reuse the same map. Lookup
 * is an exact, case-sensitive string match, and an unregistered model gives null. Each registered
 * path starts and ends with "/", so it can be compared directly with the normalised storage paths.
 */
package com.android.smart.terminal.ims.util;

import java.util.HashMap;

public class UsbPathList {
    //注册U盘设备的关键字（设备型号）
    public static final String KEY_USB_COCOO_DEVICE_A = "Skyworth 8A16 K1";
    public static final String KEY_USB_ALIBABA_DEVICE_A = "MagicBox2";
    public static final String KEY_USB_ALIBABA_DEVICE_B = "MagicBox";
    public static final String KEY_USB_ZTE_DEVICE_A="B760E";
    public static final String KEY_USB_HUAWEI_DEVICE_A="M321";
    public static final String KEY_USB_HUAWEI_DEVICE_B="EC6108V9";
    /**
     * Two spellings, with and without the space, are registered as separate keys because no
     * trimming or fuzzy matching is done. Both map to the same paths.
     */
    public static final String KEY_USB_LETV_DEVICE_A="LetvT1S";
    public static final String KEY_USB_LETV_DEVICE_B="Letv T1S";
    public static final String KEY_USB_DM_DEVICE_A="DM1001";
    public static final String KEY_USB_SKYWORTH_DEVICE_A="E8205";
    public static final String KEY_USB_SKYWORTH_DEVICE_B="E910";
    public static final String KEY_USB_XIAOMI_DEVICE_A="MiBOX_iCNTV";


    //注册不同U盘设备的key
    private static HashMap<String, String[]> mUsbList;

    //各设备的内置存储路径，这些路径不视为外置U盘
    public static final String [] VALUE_USB_COCOO_PATH_A=new String[]{"/mnt/sdcard/","/mnt/sd/"};
    public static final String [] VALUE_USB_ALIBABA_PATH_A=new String[]{"/storage/emulated/0/"};
    public static final String [] VALUE_USB_ALIBABA_PATH_B=new String[]{"/storage/emulated/0/","/storage/external_storage/sdcard1/"};
    public static final String [] VALUE_USB_ZTE_PATH_A=new String[]{"/mnt/sdcard/","/mnt/vold/usbdisk1/","/mnt/vold/usbdisk2/","/mnt/vold/usbdisk3/","/mnt/vold/satahdd/","/mnt/vold/sdcard_ext/"};
    public static final String [] VALUE_USB_HUAWEI_PATH_A=new String[]{"/storage/emulated/0/"};
    public static final String [] VALUE_USB_HUAWEI_PATH_B=new String[]{"/mnt/sdcard/"};
    public static final String [] VALUE_USB_LETV_PATH_A=new String[]{"/storage/emulated/0/","/storage/sdcard0/"};
    public static final String [] VALUE_USB_LETV_PATH_B=new String[]{"/storage/emulated/0/","/storage/sdcard0/"};
    public static final String [] VALUE_USB_DM_PATH_A=new String[]{"/storage/emulated/0/","/storage/external_storage/sdcard1/"};
    public static final String [] VALUE_USB_SKYWORTH_PATH_A=new String[]{"/mnt/sdcard/","/mnt/vold/usbdisk1/","/mnt/vold/usbdisk2/","/mnt/vold/usbdisk3/","/mnt/vold/satahdd/","/mnt/sdcard_ext/"};
    public static final String [] VALUE_USB_SKYWORTH_PATH_B=new String[]{"/storage/emulated/0/","/storage/sdcard1/"};
    public static final String [] VALUE_USB_XIAOMI_PATH_A=new String[]{"/mnt/sdcard/","/storage/emulated/0/","/storage/sdcard1/"};
    /**
     *
     * @param deviceCode 设备代号
     * @return 该设备注册的路径数组，未注册则为null
     */
    public static String[] getUsbPathList(String deviceCode){
        // The map is filled lazily on the first lookup and is never rebuilt after that.
        if(mUsbList==null)
            loadData();
        // HashMap.get returns null for any model that loadData did not register, including a null
        // deviceCode.
        return mUsbList.get(deviceCode);
    }

    /**
     * Creates the map if it is missing, then puts every model key with its internal-path array.
     * Calling it again would only overwrite the same entries.
     */
    private static void loadData(){
        if(mUsbList==null)
            mUsbList=new HashMap<>();
        mUsbList.put(KEY_USB_COCOO_DEVICE_A,VALUE_USB_COCOO_PATH_A);
        mUsbList.put(KEY_USB_ALIBABA_DEVICE_A,VALUE_USB_ALIBABA_PATH_A);
        mUsbList.put(KEY_USB_ALIBABA_DEVICE_B,VALUE_USB_ALIBABA_PATH_B);
        mUsbList.put(KEY_USB_ZTE_DEVICE_A,VALUE_USB_ZTE_PATH_A);
        mUsbList.put(KEY_USB_HUAWEI_DEVICE_A,VALUE_USB_HUAWEI_PATH_A);
        mUsbList.put(KEY_USB_HUAWEI_DEVICE_B,VALUE_USB_HUAWEI_PATH_B);
        mUsbList.put(KEY_USB_LETV_DEVICE_A,VALUE_USB_LETV_PATH_A);
        mUsbList.put(KEY_USB_LETV_DEVICE_B,VALUE_USB_LETV_PATH_B);
        mUsbList.put(KEY_USB_DM_DEVICE_A,VALUE_USB_DM_PATH_A);
        mUsbList.put(KEY_USB_SKYWORTH_DEVICE_A,VALUE_USB_SKYWORTH_PATH_A);
        mUsbList.put(KEY_USB_SKYWORTH_DEVICE_B,VALUE_USB_SKYWORTH_PATH_B);
        mUsbList.put(KEY_USB_XIAOMI_DEVICE_A,VALUE_USB_XIAOMI_PATH_A);
    }
}
