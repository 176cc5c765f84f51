/*
 * Video picker that lists media-store videos with a preview frame and duration, and returns the
 * chosen path, whether tapped in the list or picked through the system picker, as the "param"
 * extra of a RESULT_OK intent.
 */
package com.jallenex.audiobranch.activity;

import android.content.Intent;
import android.database.Cursor;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.adapter.base.VideoAdapter;
import com.jallenex.audiobranch.adapter.entity.VideoFile;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SelectVideoActivity extends SelectFileActivity {

    private VideoAdapter mVideoAdapter;
    /**
     * Compared against the upper-cased text after the last dot of each path.
     */
    private List<String> supportedExtensions = Arrays.asList("MP4", "3GP", "MKV", "MOV", "AVI", "FLV", "WEBM", "TS");

    @Override
    protected void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setNestedScrollingEnabled(false);

        // Starts empty; initData fills it once the background scan is done.
        mVideoAdapter = new VideoAdapter(new ArrayList<VideoFile>(), this, mRecyclerView);
        mVideoAdapter.setCheckClickListener(new RecyclerViewHolder.OnItemClickListener<VideoFile>() {
            @Override
            public void onItemClick(View v, VideoFile item, int position) {
                // Tapping the row or ticking its box returns that video's path under "param".
                closeManager(item.getPath());
            }
        });
        mRecyclerView.setAdapter(mVideoAdapter);
    }

    @Override
    protected void initData() {
        // The MediaStore query and the preview frames run off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Built only on the worker thread and handed over in one piece, so the adapter is
                // never touched off the UI thread.
                final List<VideoFile> fileList = new ArrayList<VideoFile>();
                String[] columns = {MediaStore.Video.VideoColumns.DATA, MediaStore.Video.VideoColumns.DURATION};
                Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns,
                        null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                        // Files of the app's own folder and unknown extensions are skipped.
                        String ext = filePath.substring(filePath.lastIndexOf('.') + 1).toUpperCase();
                        // indexOf > 0 skips paths containing /jallenex/ anywhere after the first
                        // character.
                        if (filePath.indexOf("/jallenex/") > 0 || !supportedExtensions.contains(ext)) {
                            continue;
                        }
                        int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                        // A thumbnail is decoded for every kept file before anything is shown, so
                        // the loading view stays until the whole scan ends.
                        fileList.add(new VideoFile(filePath, duration,
                                ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND)));
                    }
                    // A null cursor leaves the list empty; the UI update below still runs and
                    // hides the loading view.
                    cursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mVideoAdapter.loadMore(fileList);
                        loading.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }).start();
    }

    @Override
    protected String getMimeType() {
        return "video/*";
    }

    @Override
    protected void openManager() {
        // This code is passed to the picker, though the base result handler accepts any code.
        openFileExplorer(2072);
    }

    @Override
    protected void closeManager(String filePath) {
        Intent intent = new Intent();
        intent.putExtra("param", filePath);
        setResult(RESULT_OK, intent);
        finish();
    }
}
