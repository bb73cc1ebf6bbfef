// Stand-in for the Google Drive folder picker that OpenFileActivityBuilder opens: lists "My Drive" (the
// drive folder itself, see Drive) and those of its folders whose names a DriveId keeps; a tap returns
// RESULT_OK with the folder's DriveId in OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID, back cancels.
package com.google.android.gms.drive;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OpenFileActivity extends ListActivity {

    private final List<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> names = new ArrayList<>();
        names.add("My Drive");
        paths.add(".");
        File[] files = Drive.root().listFiles();
        for (File file : files == null ? new File[0] : files) {
            // Only top-level folders whose names come back unchanged from DriveId.decodeFromString
            // are offered, e.g. "my docs" is skipped, since it would become "my_docs".
            if (file.isDirectory() && DriveId.decodeFromString(file.getName()).encodeToString().equals(file.getName())) {
                names.add(file.getName());
                paths.add(file.getName());
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        setResult(RESULT_OK, new Intent().putExtra(OpenFileActivityBuilder.EXTRA_RESPONSE_DRIVE_ID, new DriveId(paths.get(position))));
        finish();
    }
}
