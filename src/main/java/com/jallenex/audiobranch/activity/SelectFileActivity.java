/*
 * Base screen for picking a media file: onCreate wires the shared views, then calls the subclass
 * hooks initRecyclerView and initData in that order, while openManager and the result callback
 * route the system picker's answer through FileUtils.getPath into closeManager.
 */
package com.jallenex.audiobranch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.core.BaseActivity;
import com.jallenex.audiobranch.utils.FileUtils;

/**
 * Shared screen of the audio and video pickers: a title (the activity's label), a back button, a
 * "file manager" button that opens the system picker, a list that subclasses fill and a loading
 * view shown until they do. The chosen path goes back through closeManager.
 */
public abstract class SelectFileActivity extends BaseActivity {

    /**
     * Both views are assigned in onCreate before the hooks run, so subclasses can use them from
     * initRecyclerView on.
     */
    protected RecyclerView mRecyclerView;
    protected View loading;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_file;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No ViewBinding exists for this class, so the views are looked up here.
        mRecyclerView = findViewById(R.id.select_file_recycler);
        loading = findViewById(R.id.select_file_loading);
        ((TextView) findViewById(R.id.select_file_title)).setText(getTitle());
        findViewById(R.id.select_file_back).setOnClickListener(v -> finish());
        findViewById(R.id.select_file_manager).setOnClickListener(v -> openManager());
        // initRecyclerView comes first so the adapter exists before initData starts loading into
        // it.
        initRecyclerView();
        initData();
    }

    protected abstract void initRecyclerView();

    protected abstract void initData();

    protected abstract void openManager();

    protected abstract void closeManager(String filePath);

    /**
     * MIME filter of the system picker.
     */
    protected String getMimeType() {
        // Subclasses override this to change what the system picker offers.
        return "audio/*";
    }

    protected void openFileExplorer(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(getMimeType());
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            // Any launch failure, such as no app handling the picker intent, ends in a short
            // failure toast instead of a crash.
            startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            showToastShort(R.string.public_fail_tips);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, and a cancelled pick or empty result is ignored without
        // a message; only a URI that FileUtils cannot turn into a path shows the failure toast.
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = FileUtils.getPath(this, data.getData());
            if (path == null) {
                showToastShort(R.string.public_fail_tips);
            } else {
                closeManager(path);
            }
        }
    }
}
