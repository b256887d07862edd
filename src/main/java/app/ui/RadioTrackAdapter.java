/*
 * Lists MediaStore audio tracks from a cursor, showing each track's title and album next to a
 * radio button that marks a single selected row. The selection lives only in checkedPosition:
 * setSelectedIndex writes it, and bindView compares it with each row's cursor position when a row
 * is drawn. getSelectedItem reads the selected row through getItem, which turns the cursor row
 * into a title plus file URI pair.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.io.File;

import app.res2.LayoutResources;
import app.res2.ViewIdResources;

public class RadioTrackAdapter extends SimpleCursorAdapter implements SelectableList {

    /**
     * _ID is requested because the cursor adapter base needs a row id column; it is never bound to
     * a view, so bindView starts reading at index 1.
     */
    public static final String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA };

    /**
     * Entry i-1 here pairs with projection[i]: text1 shows TITLE, text2 shows ALBUM, and the radio
     * button is paired with DATA but only gets its checked state.
     */
    private static final int[] viewIds = { android.R.id.text1, android.R.id.text2, ViewIdResources.radio };

    /**
     * -1 means no selection; getSelectedItem then returns null and bindView leaves radio buttons
     * untouched.
     */
    private int checkedPosition = -1;

    public RadioTrackAdapter(Context context, Cursor cursor){
        super(context, LayoutResources.simple_list_item_2_single_choice, cursor, projection, viewIds, 0);
    }

    /**
     * With checkedPosition 2 this returns getItem(2), normally a {title, file URI} array.
     */
    @Override
    public Object getSelectedItem() { return checkedPosition < 0 ? null : getItem(checkedPosition); }

    /**
     * No range check and no data-set-changed notification, so rows already on screen show the new
     * selection only when they are rebound.
     */
    @Override
    public void setSelectedIndex(int index) { checkedPosition = index; }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

       return super.newView(context, cursor, parent);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int count = projection.length;
        final int position = cursor.getPosition();
        int i;
        for (i = 1; i < count; i++) {
            View v = view.findViewById(viewIds[i-1]);
            if (v != null) {
                String column = projection[i];
                int columnIndex = cursor.getColumnIndexOrThrow(column);
                String text = cursor.getString(columnIndex);
                // A null column value is shown as empty text.
                if (text == null) { text = ""; }
                // RadioButton is itself a TextView, so this test must come first or the radio
                // would get the file path as its text.
                if (v instanceof RadioButton){
                    RadioButton radioButton = (RadioButton)v;
                    // The checked state is written only when there is a selection and a valid
                    // cursor position; a row is then checked exactly when its position equals
                    // checkedPosition.
                    if (checkedPosition > -1 && position > -1){
                        radioButton.setChecked(position == checkedPosition);
                    }
                }
                else if (v instanceof TextView) {setViewText((TextView) v, text); }
                else { throw new IllegalStateException(v.getClass().getName() + " is not a  view that can be bounds by this SimpleCursorAdapter"); }
            }
        }
    }

    @Override
    public Object getItem(int position) {
        Object obj = super.getItem(position);
        if (obj instanceof Cursor) {

            Cursor cursor = (Cursor)obj;
            final String title = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
            final String data = cursor.getString(cursor.getColumnIndexOrThrow(projection[3]));
            if (data != null) {
                File file = new File(data);
                Uri uri = Uri.fromFile(file);
                return new CharSequence[] { title, uri.toString() };
            }
        }
        return obj;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }
}
