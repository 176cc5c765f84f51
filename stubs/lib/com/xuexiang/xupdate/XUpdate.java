/*
 * Stand-in for XUpdate (com.xuexiang.xupdate), which no package registry serves:
 * written from the app's calls.
 *
 * XUpdate.newBuild(context).updateUrl(url).updateParser(p).failureListener(l).update():
 * GETs the url through XHttp (so "xhttp.hosts" applies), parses the answer with the parser,
 * and on the main thread either prompts for the newer version (an AlertDialog whose "更新"
 * hands the download URL to the system) or reports an UpdateError to the failure listener.
 */
package com.xuexiang.xupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.xuexiang.xhttp2.XHttp;
import com.xuexiang.xhttp2.callback.SimpleCallBack;
import com.xuexiang.xhttp2.exception.ApiException;
import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.impl.AbstractUpdateParser;
import com.xuexiang.xutil.XUtil;

public final class XUpdate {
    private XUpdate() {
    }

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private String url;
        private AbstractUpdateParser parser;
        private OnUpdateFailureListener failureListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder updateParser(AbstractUpdateParser parser) {
            this.parser = parser;
            return this;
        }

        public Builder failureListener(OnUpdateFailureListener listener) {
            this.failureListener = listener;
            return this;
        }

        public void update() {
            XHttp.get(url).execute(new SimpleCallBack<String>() {
                @Override
                public void onSuccess(String response) {
                    UpdateEntity entity = null;
                    try {
                        entity = parser.parseJson(response);
                    } catch (Exception e) {
                        entity = null;
                    }
                    final UpdateEntity result = entity;
                    XUtil.runOnUiThread(() -> {
                        if (result == null) {
                            fail(UpdateError.CHECK_PARSE, "版本信息解析失败");
                        } else if (result.isHasUpdate()) {
                            prompt(result);
                        } else {
                            fail(UpdateError.CHECK_NO_NEW_VERSION, "已经是最新版本啦~");
                        }
                    });
                }

                @Override
                public void onError(ApiException e) {
                    XUtil.runOnUiThread(() -> fail(UpdateError.CHECK_FAILED, "查询更新失败：" + e.getMessage()));
                }
            });
        }

        private void fail(int code, String message) {
            if (failureListener != null) {
                failureListener.onFailure(new UpdateError(code, message));
            }
        }

        private void prompt(final UpdateEntity entity) {
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            String content = entity.getUpdateContent() == null ? "" : entity.getUpdateContent();
            AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                    .setTitle("是否升级到" + entity.getVersionName() + "版本？")
                    .setMessage(content)
                    .setCancelable(!entity.isForce())
                    .setPositiveButton("更新", (d, which) -> {
                        // Unlike XUpdate, which downloads and installs the new package itself,
                        // this stub only hands the download URL to whatever app handles
                        // ACTION_VIEW, so no progress is shown and nothing is installed by the
                        // app.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getDownloadUrl()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    });
            if (!entity.isForce()) {
                dialog.setNegativeButton("以后再说", null);
            }
            dialog.show();
        }
    }
}
