package com.seltavik.ld.lang.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.seltavik.ld.lang.appsupport.AppHelper;
import com.seltavik.ld.lang.model.Word;
import com.seltavik.ld.lang.turkish.R;
import com.seltavik.ld.lang.utils.LanguageDatabase;

import java.io.File;
import java.util.HashMap;

/**
 * Feeds the potpourri table. Row 0 of the matrix is the header row (one language per column),
 * column 0 the header column (the base words); every other cell is a word's meaning in that
 * column's language with its phonetic text below. Tapping a cell plays its clip unless turbo play
 * has the table.
 */
public class PotpourriTableAdapter<T extends Word> extends BaseTableAdapter {

    /** Set by the turbo play controller while it plays the table. */
    public boolean playing = false;
    /** Set by the turbo play controller so that a tapped cell starts no audio of its own. */
    public boolean audioBlocked = false;

    private Context context;
    private T[][] items;
    private HashMap<String, String> labels;
    private MediaPlayer player;
    private final int cellWidth;
    private final int cellHeight;

    public PotpourriTableAdapter(Context context, T[][] items, HashMap<String, String> labels) {
        this.context = context;
        this.items = items;
        this.labels = labels;
        // Both sizes are converted to pixels once and used for every row and column. For example,
        // 120 dp is 360 px at density 3.
        cellWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, context.getResources().getDisplayMetrics());
        cellHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, context.getResources().getDisplayMetrics());
    }

    @Override
    public int getRowCount() {
        // The header row is excluded, so a 5-row matrix gives 4 body rows and an empty one gives
        // -1.
        return items.length - 1;
    }

    @Override
    public int getColumnCount() {
        // The header column is excluded. With no rows there are no columns either, so this gives
        // -1, as getRowCount does.
        return items.length == 0 ? -1 : items[0].length - 1;
    }

    /**
     * Row and column -1 are the headers, so the cell shown is items[row + 1][column + 1].
     */
    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {
        // A recycled cell is reused only if it is a TextView. Every property is set again below,
        // since reuse carries the old ones.
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(4, 4, 4, 4);
        // A null entry shows as a blank cell.
        final T word = items[row + 1][column + 1];
        if (row == -1 && column == -1) {
            cell.setText(labels.get("lblWord"));
        } else if (row == -1) {
            // A header cell shows categoryName, falling back to wordName.
            cell.setText(word == null ? "" : word.categoryName != null ? word.categoryName : word.wordName);
        } else if (column == -1) {
            cell.setText(word == null ? "" : word.wordName);
        } else {
            cell.setText(word == null ? "" : word.targetWord + "\n" + word.targetSample);
        }
        if (row == -1 || column == -1) {
            cell.setTypeface(null, Typeface.BOLD);
            cell.setBackgroundResource(R.color.bg_action_bar);
            cell.setTextColor(context.getResources().getColor(R.color.title_color));
            // Cleared so a recycled body cell does not keep its tap action once it becomes a
            // header.
            cell.setOnClickListener(null);
        } else {
            cell.setTypeface(null, Typeface.NORMAL);
            // Body rows alternate two colours by row parity.
            cell.setBackgroundResource(row % 2 == 1 ? R.color.listcolor1 : R.color.listcolor2);
            cell.setTextColor(context.getResources().getColor(R.color.black));
            cell.setOnClickListener(v -> playCell(word));
        }
        return cell;
    }

    /**
     * Plays the cell's clip from the extracted "voice/" folder; a missing clip asks for that
     * language's audio package instead.
     */
    private void playCell(T word) {
        // No clip plays while turbo play is running or blocking, nor for an empty cell.
        if (playing || audioBlocked || word == null) {
            return;
        }
        // The path is extractionPath, then "voice/", then targetExample, so extractionPath must
        // end with a separator.
        File audioFile = new File(context.getSharedPreferences("com.seltavik.ld.lang.german.myPref", Context.MODE_PRIVATE)
                .getString("extractionPath", "") + "voice/" + word.targetExample);
        if (audioFile.exists()) {
            // Only one clip plays at a time, so the previous player is freed first.
            if (player != null) {
                player.release();
                player = null;
            }
            player = MediaPlayer.create(context, Uri.fromFile(audioFile));
            // create returns null when the file cannot be played, and then nothing starts.
            if (player != null) {
                player.start();
            }
        } else {
            LanguageDatabase.getInstance(context);
            // The download prompt names the language by the word's baseWordLanguageId.
            AppHelper.promptLanguageDownload(context, LanguageDatabase.getLanguageName(word.baseWordLanguageId));
        }
    }

    @Override
    public int getWidth(int column) {
        return cellWidth;
    }

    @Override
    public int getHeight(int row) {
        return cellHeight;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // There is one view type, because every cell is a plain TextView.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }
}
