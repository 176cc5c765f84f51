/*
 * Turns the update server's JSON into an UpdateEntity for the update library. It reads the "data"
 * object and builds a version code from currentVersion. That code is compared with the installed
 * package's versionCode to set hasUpdate, and the URL, description and force flag are copied
 * across. A response without "data", or any exception while parsing, yields null.
 */
package com.jallenex.audiobranch.update;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.jallenex.audiobranch.AppGlobal;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.proxy.impl.AbstractUpdateParser;
import com.xuexiang.xutil.common.StringUtils;
import com.xuexiang.xutil.common.logger.Logger;
import com.xuexiang.xutil.net.JsonUtil;

public class CustomUpdateParser extends AbstractUpdateParser {
    @Override
    public UpdateEntity parseJson(String json) throws Exception {
        try{
            // 以下为自定义的json数据
            Logger.iTag("ssssssssssssss", json);
            JsonObject jsonObject = JsonUtil.fromJson(json, JsonObject.class);

            if(jsonObject.has("data")){
                JsonObject data = jsonObject.getAsJsonObject("data");
                if(data != null){
                    PackageManager pm = AppGlobal.getInstance().getPackageManager();
                    PackageInfo pi = pm.getPackageInfo(AppGlobal.getInstance().getPackageName(), 0);

                    // toString gives "null" only for a JSON null value, because a quoted string
                    // keeps its quotes, so both a missing key and a JSON null give an empty
                    // version.
                    String currentVersion = data.get("currentVersion")!=null && !data.get("currentVersion").toString().toLowerCase().equals("null") ?
                            data.get("currentVersion").getAsString() : "";
                    String downloadUrl = data.get("downloadUrl")!=null ?
                            data.get("downloadUrl").getAsString() : "";
                    int versionCode = 0;
                    String versionName = currentVersion;
                    // A version code is made by deleting every dot, so "1.2.3" becomes 123. A
                    // version with no dot keeps 0, and non-digit parts throw, which ends in null.
                    if(!StringUtils.isEmpty(currentVersion) && currentVersion.indexOf(".") >= 0){
                        versionCode = Integer.valueOf(currentVersion.replace(".", ""));
                    }
                    // This is true only when the derived code is strictly greater; for example,
                    // 123 against an installed 122 gives true.
                    boolean appUpdate = versionCode > pi.versionCode;

                    String updateLog = data.get("updateDescription")!=null ?
                            data.get("updateDescription").getAsString() : "";
                    // A missing key means false. A JSON null throws and ends in null.
                    boolean forceUpdate = data.get("forceUpdate")!= null ? data.get("forceUpdate").getAsBoolean() : false;
                    boolean isIgnorable = false;
                    boolean hasUpdate = appUpdate;
                    return new UpdateEntity()
                            .setHasUpdate(hasUpdate)
                            .setForce(forceUpdate)
                            .setIsIgnorable(isIgnorable)
                            .setVersionCode(versionCode)
                            .setVersionName(versionName)
                            .setUpdateContent(updateLog)
                            .setDownloadUrl(downloadUrl);
                }
            }
        }catch (Exception e){
            Log.e("CustomUpdateParser", "parseJson", e);
        }
        // This is reached when there is no "data" object or an exception was logged above.
        return null;
    }

}
