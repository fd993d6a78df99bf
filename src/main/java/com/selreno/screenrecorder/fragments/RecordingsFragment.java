/*
 * Shows the files in the recordings folder in a RecyclerView. The list is rebuilt on every resume
 * and whenever the page becomes visible in the pager, so new recordings and trimmed files appear
 * without a restart.
 */
package com.selreno.screenrecorder.fragments;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selreno.screenrecorder.R;
import com.selreno.screenrecorder.adapters.RecyclerViewAdapter;
import com.selreno.screenrecorder.helper.Constants;
import com.selreno.screenrecorder.models.VideoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class RecordingsFragment extends Fragment {
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recordings, container, false);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRecordings();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before onCreateView, when the list view does not exist
        // yet.
        if (isVisibleToUser && recyclerView != null) {
            loadRecordings();
        }
    }

    // Lists every file in the recordings folder, newest first.
    private void loadRecordings() {
        List<VideoModel> videos = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read, which leaves an
        // empty list.
        File[] files = new File(Environment.getExternalStorageDirectory(), Constants.dirName).listFiles();
        if (files != null) {
            // Sorts by last-modified time in descending order, so the most recent file comes
            // first.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // Subfolders are skipped; every other file is listed, whatever its type.
                if (file.isFile()) {
                    videos.add(new VideoModel(file.getName(), file.getAbsolutePath()));
                }
            }
        }
        // A new adapter is set on each load instead of updating the old one.
        recyclerView.setAdapter(new RecyclerViewAdapter(getActivity(), videos));
    }
}
