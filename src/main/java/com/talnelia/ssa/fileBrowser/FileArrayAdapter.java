/*
 * Binds FileBrowserItem entries to list rows inflated from one layout and fills a name, data, date
 * and icon view in each row. The icon is chosen from the item's image text, and any other value,
 * null included, gets the file icon.
 */
package com.talnelia.ssa.fileBrowser;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelia.ssa.R;
import com.talnelia.ssa.lib.entries.FileBrowserItem;

import java.util.List;

/**
 * Lists folders and files in the given row layout: name, data (item count or size), date, and the
 * icon named by the item's image, "directory_icon", "directory_up" or else the file icon.
 */
public class FileArrayAdapter extends ArrayAdapter<FileBrowserItem> {
    /**
     * The row layout given to the constructor. getView inflates it and expects it to contain the
     * four views it looks up by id.
     */
    private final int _layoutResourceId;

    public FileArrayAdapter(Context context, int layoutResourceId, List<FileBrowserItem> items) {
        super(context, layoutResourceId, items);
        _layoutResourceId = layoutResourceId;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as it is, and only its texts and icon are overwritten, so rows
        // keep no other per-item state.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(_layoutResourceId, parent, false);
        }
        FileBrowserItem item = getItem(position);
        // A null item leaves the row untouched, so a recycled row would still show the item it
        // last held.
        if (item != null) {
            ((TextView) row.findViewById(R.id.fileViewName)).setText(item.getName());
            ((TextView) row.findViewById(R.id.fileViewData)).setText(item.getData());
            ((TextView) row.findViewById(R.id.fileViewDate)).setText(item.getDate());
            ((ImageView) row.findViewById(R.id.fileViewIcon)).setImageResource(getIconResource(item.getImage()));
        }
        return row;
    }

    /**
     * equals is called on the literal, so a null image falls through to the file icon instead of
     * throwing.
     */
    private static int getIconResource(String image) {
        if ("directory_icon".equals(image)) {
            return R.drawable.directory_icon;
        } else if ("directory_up".equals(image)) {
            return R.drawable.directory_up;
        }
        return R.drawable.file_icon;
    }
}
