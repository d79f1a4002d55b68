package com.galroren.rebu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a file: lists the files of the device's shared storage and returns the one tapped as
 * the result's data (a file URI).
 */
public class FilePickerActivity extends Activity {

    private final List<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collect(Environment.getExternalStorageDirectory());
        List<String> names = new ArrayList<>();
        for (File file : files) names.add(file.getName());
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(files.get(position))));
            finish();
        });
        setContentView(list);
    }

    private void collect(File dir) {
        File[] entries = dir == null ? null : dir.listFiles();
        if (entries == null) return;
        for (File entry : entries) {
            if (entry.isDirectory()) collect(entry);
            else files.add(entry);
        }
    }
}
