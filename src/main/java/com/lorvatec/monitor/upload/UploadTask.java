/*
 * Runs one device-info upload on an AsyncTask background thread. It sends the cached JSON if any,
 * otherwise freshly collected device info, encoded by DeviceInfoManager.encode, as the "facility"
 * form field. The URL is HTTPS or HTTP depending on the ConfigPrefs switch, and the key comes from
 * ConfigPrefs. The raw result string is passed to DeviceInfoManager.saveUploadResult.
 * ReportScheduler.uploadIfIdle starts it after setting the upload state to 1.
 */
package com.lorvatec.monitor.upload;

import android.content.Context;
import android.os.AsyncTask;

import com.lorvatec.monitor.AppConstants;
import com.lorvatec.monitor.device.DeviceInfoManager;
import com.lorvatec.monitor.util.ConfigPrefs;

/**
 * 上传任务
 */
public final class UploadTask extends AsyncTask {

    /**
     * Held for ConfigPrefs.init and DeviceInfoManager.getInstance during the background run.
     */
    private Context context;

    public UploadTask(Context context) {
        super();
        this.context = context;
    }

    private String upload() {
        ConfigPrefs.init(context);
        DeviceInfoManager deviceInfoManager = DeviceInfoManager.getInstance(context);
        // 第一次进行上传,判断缓存的JSONdata是否为空(jsonData为空时,则对本次数据进行收集.)
        String uploadData;
        // An empty cache means nothing is pending, so current device info is collected; otherwise
        // the cached JSON is resent unchanged.
        if (ConfigPrefs.getCachedJson().equals("")) {
            uploadData = deviceInfoManager.collectDeviceInfo();
        } else {
            uploadData = ConfigPrefs.getCachedJson();
        }
        ConfigPrefs.init(context);
        boolean useHttps = ConfigPrefs.useHttps();
        String result = "";
        try {
            ConfigPrefs.init(context);
            String mAPPKey = ConfigPrefs.getAppKey();
            // 如果HTTPS开关是开,采用HTTPS协议上传,否则默认仍然按HTTP协议上传.
            if (useHttps) {
                result = HttpRequestUtil.httpPost(AppConstants.HTTPS_UPLOAD_URL, "facility", DeviceInfoManager.encode(uploadData), mAPPKey);
            } else {
                result = HttpRequestUtil.httpPost(AppConstants.HTTP_UPLOAD_URL, "facility", DeviceInfoManager.encode(uploadData), mAPPKey);
            }
        } catch (Exception e) {
            // If anything throws before the post returns, result stays "".
            e.printStackTrace();
        }
        if (!"timeout".equals(result) && !"".equals(result)) {
            result.contains("200");
        }
        // Every outcome, including "" after a failure, is handed to saveUploadResult.
        deviceInfoManager.saveUploadResult(result);
        return null;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        // The task's input values are ignored; all inputs come from ConfigPrefs and
        // DeviceInfoManager.
        return upload();
    }

}
