/*
 * Lets the user pick an audio file and returns its path to the caller as the "param" extra with
 * RESULT_OK. initData queries the MediaStore audio table on a background thread, sorted by title
 * key. It skips paths containing "/jallenex/" and splits each display name into a name and an
 * upper-case extension. Rows that have an extension and no Audio record with the same path in the
 * LitePal database are kept, and the list goes to the adapter on the UI thread. Tapping a row or
 * its select control, or choosing a file in the external file manager, finishes with that path.
 */
package com.jallenex.audiobranch.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jallenex.audiobranch.R;
import com.jallenex.audiobranch.adapter.base.AudioAdapter;
import com.jallenex.audiobranch.adapter.entity.AudioFile;
import com.jallenex.audiobranch.dao.Audio;
import com.xuexiang.xui.adapter.recyclerview.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.litepal.LitePal;

public class SelectAudioActivity extends SelectFileActivity {

    private static final String TAG = "SelectAudioActivity";
    private AudioAdapter mAudioAdapter;
    private List<String> supportedExtensions = Arrays.asList("WAV", "PCM", "MP3");
    /**
     * Filled on the background thread and read only by the UI runnable posted after filling ends.
     */
    private List<AudioFile> fileList;

    @Override
    protected void initRecyclerView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setNestedScrollingEnabled(false);

        mAudioAdapter = new AudioAdapter(mRecyclerView);
        mAudioAdapter.setCheckClickListener(new RecyclerViewHolder.OnItemClickListener<AudioFile>() {
            @Override
            public void onItemClick(View v, AudioFile item, int position) {
                // Clicks on other views inside an item are ignored.
                if (v.getId() == R.id.layout_audio_adapter_item || v.getId() == R.id.id_fileselect_fun) {
                    Intent intent = new Intent();
                    intent.putExtra("param", item.getPath());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        mRecyclerView.setAdapter(mAudioAdapter);
    }

    @Override
    protected void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh list for each load, so a rerun does not append to the previous results.
                fileList = new ArrayList<AudioFile>();
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                String[] mediaColumns = new String[]{
                        MediaStore.Audio.AudioColumns._ID,
                        MediaStore.Audio.AudioColumns.TITLE,
                        MediaStore.Audio.AudioColumns.ALBUM,
                        MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                        MediaStore.Audio.AudioColumns.YEAR,
                        MediaStore.Audio.AudioColumns.ARTIST,
                        MediaStore.Audio.AudioColumns.DURATION,
                        MediaStore.Audio.AudioColumns.SIZE,
                        MediaStore.Audio.AudioColumns.DATA
                };
                String sortOrder = MediaStore.Audio.AudioColumns.TITLE_KEY;
                // A null cursor leaves the list empty, and the UI step below still runs, showing
                // an empty list.
                Cursor cursor = getContentResolver().query(uri, mediaColumns, null, null, sortOrder);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
                        String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                        // 跳过应用自身目录下的文件
                        if (filePath.indexOf("/jallenex/") > 0) {
                            continue;
                        }

                        int duration = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
                        long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                        String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
                        String year = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.YEAR));
                        // A name with no dot, such as "voice", leaves the extension empty, so the
                        // row is left out below.
                        String extension = "";
                        if (!TextUtils.isEmpty(fileName)) {
                            // The extension is the piece after the last dot and the name is what
                            // comes before it, so "song.mp3" gives "song" and "MP3", and
                            // "a.b.mp3" gives "a.b" and "MP3".
                            String[] names = fileName.split("\\.");
                            if (names.length >= 2) {
                                extension = names[names.length - 1].toUpperCase();
                                fileName = fileName.substring(0, fileName.lastIndexOf("."));
                            }
                        }
                        // One database count per row: a file already stored as an Audio record
                        // under exactly this path is not offered again.
                        if (!TextUtils.isEmpty(extension) && LitePal.where("FilePath= ? ", filePath).count(Audio.class) == 0) {
                            fileList.add(new AudioFile(id, fileName, year, extension, filePath, duration, size));
                        }
                    }
                    // Closed only after the loop, so the per-row database queries run while the
                    // cursor is still open.
                    cursor.close();
                }
                // The adapter and views must be touched on the UI thread, so the results are
                // handed over through runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAudioAdapter.loadMore(fileList);
                        loading.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                    }
                });

            }
        }).start();
    }

    @Override
    protected void openManager() {
        openFileExplorer(2071);
    }

    @Override
    protected void closeManager(String filePath) {
        // Same result contract as a tap in the list: the path in "param" and RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("param", filePath);
        setResult(RESULT_OK, intent);
        finish();
    }
}
