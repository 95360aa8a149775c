/*
 * Lists the fonts from FontList in a grid, drawing each label in its own font, and applies the
 * chosen font to the puzzle view. onCreate splits the font map into parallel path and name lists,
 * which the adapter and the click handler both index by position. A click loads the typeface from
 * the chosen file and stores it on the view held by Main.puzzleViewHolder. It passes the typeface
 * to that view's selected item and finishes with result code 2.
 */
package bradezo.dress.easter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;

import data.FontList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class choose_font extends Activity
{
    private List<String> fontPaths;
    private List<String> fontNames;

    public class FontAdapter extends BaseAdapter
    {
        private final Context context;

        public FontAdapter(Context context)
        {
            this.context = context;
        }

        public int getCount()
        {
            return choose_font.this.fontNames.size();
        }

        public Object getItem(int i)
        {
            return choose_font.this.fontNames.get(i);
        }

        public long getItemId(int i)
        {
            return i;
        }

        /**
         * Reuses convertView when one is given; otherwise it inflates the platform single-choice
         * row. Every call loads the typeface from its file again, so each row bound while
         * scrolling reads its font file anew.
         */
        public View getView(int position, View view, ViewGroup viewgroup)
        {
            if (view == null)
            {
                view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.select_dialog_singlechoice, viewgroup, false);
            }
            if (view != null)
            {
                CheckedTextView checkedTextView = view.findViewById(android.R.id.text1);
                checkedTextView.setTypeface(Typeface.createFromFile(choose_font.this.fontPaths.get(position)));
                // White text keeps the labels readable against the grid background.
                checkedTextView.setTextColor(Color.WHITE);
                checkedTextView.setText(choose_font.this.fontNames.get(position));
            }
            return view;
        }
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        HashMap<String, String> fonts = FontList.getFonts();
        this.fontPaths = new ArrayList<String>();
        this.fontNames = new ArrayList<String>();
        // Both lists are filled in one pass, so index i names the same map entry in each. Keys go
        // to fontPaths and are loaded as font files. Values go to fontNames and are shown as
        // labels. The order follows HashMap iteration, which is unspecified.
        for (String path : fonts.keySet())
        {
            this.fontPaths.add(path);
            this.fontNames.add(fonts.get(path));
        }
        setContentView(R.layout.choose_font);
        GridView gridView = findViewById(R.id.gridview);
        gridView.setAdapter(new FontAdapter(this));
        gridView.setOnItemClickListener((adapterView,  view,  i,  l) -> onFontSelected(adapterView,  view,  i,  l));
    }

    /**
     * position indexes fontPaths in the same order the adapter used.
     */
    private void onFontSelected(AdapterView adapterView, View view, int position, long id)
    {
        // Main.puzzleViewHolder must hold a view on this thread, and that view must have a
        // non-null selected item; otherwise these lines throw before the result is set.
        Main.puzzleViewHolder.get().typeface = Typeface.createFromFile(this.fontPaths.get(position));
        Main.puzzleViewHolder.get().selected.setTypeface(Main.puzzleViewHolder.get().typeface);
        // Result code 2 with an empty Intent is handed back to the calling activity, and finish
        // closes this screen.
        setResult(2, new Intent());
        finish();
    }
}
