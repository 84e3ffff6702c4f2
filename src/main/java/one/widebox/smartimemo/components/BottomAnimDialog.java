/*
 * Builds a dialog pinned near the bottom of the window with an optional title row, up to five
 * optional option rows and a sixth text item, and passes taps on to one listener. The constructor
 * stores every label, colour string and icon, then at once inflates the layout. It hides rows
 * whose label is blank, applies colours and icons, wires click handlers and fills in the texts.
 * Callers register a BottomAnimDialogListener through setClickListener. The click handler reads
 * that listener only when a tap happens, so it can be set at any point before the first tap.
 */
package one.widebox.smartimemo.components;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import one.widebox.smartimemo.R;

public class BottomAnimDialog extends Dialog {

    private final Context mContext;
    /**
     * Colours arrive as strings and are parsed with Color.parseColor. A blank string keeps the
     * layout's colour, and a string that is not blank but unparseable throws an
     * IllegalArgumentException during construction.
     */
    private final String itemTextColor1;
    private final String itemTextColor2;
    private final String itemTextColor3;
    private final String itemTextColor4;
    private final String itemTextColor5;
    private final String itemTextColor6;
    /**
     * Null until setClickListener is called; taps that arrive while it is null are silently
     * ignored.
     */
    private BottomAnimDialogListener mListener;
    /**
     * A null title leaves the title row as the layout defines it. Any non-null value, even an
     * empty one, forces the row visible.
     */
    private final String title;

    private TextView mTvItem1;
    private TextView mTvItem2;
    private TextView mTvItem3;
    private TextView mTvItem4;
    private TextView mTvItem5;
    private TextView mTvItem6;
    private RelativeLayout item1;
    private RelativeLayout item2;
    private RelativeLayout item3;
    private RelativeLayout item4;
    private RelativeLayout item5;
    private RelativeLayout item0;
    /**
     * A blank name for items 1 to 5 removes that row and its divider. Item 6 is always shown,
     * whatever its name.
     */
    private final String mItem1Name;
    private final String mItem2Name;
    private final String mItem3Name;
    private final String mItem4Name;
    private final String mItem5Name;
    private final String mItem6Name;
    private View item1Line;
    private View item2Line;
    private View item3Line;
    private View item4Line;
    private View item5Line;
    private TextView tv_item0;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private ImageView imageView5;
    /**
     * Optional icons for rows 1 to 5. Null leaves the row's image view in its layout state.
     */
    private Drawable drawable1;
    private Drawable drawable2;
    private Drawable drawable3;
    private Drawable drawable4;
    private Drawable drawable5;

    public BottomAnimDialog(Context context,
                            String title,
                            String item1Name,
                            String item2Name,
                            String item3Name,
                            String item4Name,
                            String item5Name,
                            String item6Name,
                            String itemTextColor1,
                            String itemTextColor2,
                            String itemTextColor3,
                            String itemTextColor4,
                            String itemTextColor5,
                            String itemTextColor6,
                            Drawable drawable1,
                            Drawable drawable2,
                            Drawable drawable3,
                            Drawable drawable4,
                            Drawable drawable5) {
        // Uses the app's dialog style. All view work happens in initView, so the dialog is fully
        // built as soon as the constructor returns.
        super(context, R.style.dialog);
        mContext = context;
        this.title = title;
        this.mItem1Name = item1Name;
        this.mItem2Name = item2Name;
        this.mItem3Name = item3Name;
        this.mItem4Name = item4Name;
        this.mItem5Name = item5Name;
        this.mItem6Name = item6Name;
        this.itemTextColor1 = itemTextColor1;
        this.itemTextColor2 = itemTextColor2;
        this.itemTextColor3 = itemTextColor3;
        this.itemTextColor4 = itemTextColor4;
        this.itemTextColor5 = itemTextColor5;
        this.itemTextColor6 = itemTextColor6;
        this.drawable1 = drawable1;
        this.drawable2 = drawable2;
        this.drawable3 = drawable3;
        this.drawable4 = drawable4;
        this.drawable5 = drawable5;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.bottom_anim_dialog_layout, null);
        // Asks for a minimum width far wider than any screen, so the content takes as much width
        // as the window allows instead of wrapping to its text.
        view.setMinimumWidth(10000);

        Window window = getWindow();
        if (window != null) {
            // With BOTTOM gravity, lp.y counts upward from the bottom edge. For example, 10 dp on
            // a 3x density screen lifts the dialog 30 pixels.
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.y = DensityUtil.dp2px(mContext, 10);
            window.setAttributes(lp);
        }

        imageView1 = view.findViewById(R.id.imageView1);
        imageView2 = view.findViewById(R.id.imageView2);
        imageView3 = view.findViewById(R.id.imageView3);
        imageView4 = view.findViewById(R.id.imageView4);
        imageView5 = view.findViewById(R.id.imageView5);


        item0 = view.findViewById(R.id.item0);
        tv_item0 = view.findViewById(R.id.tv_item0);

        mTvItem1 = view.findViewById(R.id.tv_item1);
        mTvItem2 = view.findViewById(R.id.tv_item2);
        mTvItem3 = view.findViewById(R.id.tv_item3);
        mTvItem4 = view.findViewById(R.id.tv_item4);
        mTvItem5 = view.findViewById(R.id.tv_item5);
        mTvItem6 = view.findViewById(R.id.tv_item6);

        item1 = view.findViewById(R.id.item1);
        item2 = view.findViewById(R.id.item2);
        item3 = view.findViewById(R.id.item3);
        item4 = view.findViewById(R.id.item4);
        item5 = view.findViewById(R.id.item5);

        item1Line = view.findViewById(R.id.item1Line);
        item2Line = view.findViewById(R.id.item2Line);
        item3Line = view.findViewById(R.id.item3Line);
        item4Line = view.findViewById(R.id.item4Line);
        item5Line = view.findViewById(R.id.item5Line);

        // A hidden row also hides its separator line. Otherwise a blank item would leave a stray
        // divider in the list.
        if (StringHelper.isBlank(mItem1Name)) {
            item1.setVisibility(View.GONE);
            item1Line.setVisibility(View.GONE);
        }

        if (StringHelper.isBlank(mItem2Name)) {
            item2.setVisibility(View.GONE);
            item2Line.setVisibility(View.GONE);
        }

        if (StringHelper.isBlank(mItem3Name)) {
            item3.setVisibility(View.GONE);
            item3Line.setVisibility(View.GONE);
        }

        if (StringHelper.isBlank(mItem4Name)) {
            item4.setVisibility(View.GONE);
            item4Line.setVisibility(View.GONE);
        }

        if (StringHelper.isBlank(mItem5Name)) {
            item5.setVisibility(View.GONE);
            item5Line.setVisibility(View.GONE);
        }

        // The title row is only ever switched on here, never off. Its hidden state when title is
        // null comes from the layout.
        if (title != null) {
            item0.setVisibility(View.VISIBLE);
        }


        // Colours are applied before setData runs. Changing only the colour does not depend on the
        // text, so the order between these two steps is free.
        if (StringHelper.isNotBlank(itemTextColor1)) {
            mTvItem1.setTextColor(Color.parseColor(itemTextColor1));
        }

        if (StringHelper.isNotBlank(itemTextColor2)) {
            mTvItem2.setTextColor(Color.parseColor(itemTextColor2));
        }

        if (StringHelper.isNotBlank(itemTextColor3)) {
            mTvItem3.setTextColor(Color.parseColor(itemTextColor3));
        }

        if (StringHelper.isNotBlank(itemTextColor4)) {
            mTvItem4.setTextColor(Color.parseColor(itemTextColor4));
        }

        if (StringHelper.isNotBlank(itemTextColor5)) {
            mTvItem5.setTextColor(Color.parseColor(itemTextColor5));
        }

        // An icon makes its image visible and clears the image view's padding. It also moves the
        // label to the left, vertically centred, so the text sits beside the icon rather than
        // centred across the row.
        if (drawable1 != null) {
            imageView1.setVisibility(View.VISIBLE);
            imageView1.setImageDrawable(null);
            imageView1.setImageDrawable(drawable1);
            imageView1.setPadding(0, 0, 0, 0);
            mTvItem1.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        }

        if (drawable2 != null) {
            imageView2.setVisibility(View.VISIBLE);
            imageView2.setImageDrawable(null);
            imageView2.setImageDrawable(drawable2);
            imageView2.setPadding(0, 0, 0, 0);
            mTvItem2.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        if (drawable3 != null) {
            imageView3.setVisibility(View.VISIBLE);
            imageView3.setImageDrawable(null);
            imageView3.setImageDrawable(drawable3);
            imageView3.setPadding(0, 0, 0, 0);
            mTvItem3.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        if (drawable4 != null) {
            imageView4.setVisibility(View.VISIBLE);
            imageView4.setImageDrawable(null);
            imageView4.setImageDrawable(drawable4);
            imageView4.setPadding(0, 0, 0, 0);
            mTvItem4.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        if (drawable5 != null) {
            imageView5.setVisibility(View.VISIBLE);
            imageView5.setImageDrawable(null);
            imageView5.setImageDrawable(drawable5);
            imageView5.setPadding(0, 0, 0, 0);
            mTvItem5.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        // Each row gets its own handler instance, but all of them dispatch on the clicked view's
        // id. Rows 1 to 5 respond on the whole RelativeLayout, while item 6 responds only on its
        // TextView.
        item1.setOnClickListener(new clickListener());
        item2.setOnClickListener(new clickListener());
        item3.setOnClickListener(new clickListener());
        item4.setOnClickListener(new clickListener());
        item5.setOnClickListener(new clickListener());
        mTvItem6.setOnClickListener(new clickListener());

        // The content must be attached before setData fills it. The views found above belong to
        // this inflated tree, so texts set later appear in the shown dialog.
        setContentView(view);
        setData();
    }

    /**
     * Copies the stored labels into their TextViews, including labels of rows already hidden as
     * blank. Those labels stay invisible because the row is GONE.
     */
    private void setData() {
        tv_item0.setText(title);
        mTvItem1.setText(mItem1Name);
        mTvItem2.setText(mItem2Name);
        mTvItem3.setText(mItem3Name);
        mTvItem4.setText(mItem4Name);
        mTvItem5.setText(mItem5Name);
        mTvItem6.setText(mItem6Name);
    }

    /**
     * Overrides any colour parsed from itemTextColor1. It is applied straight to the view and
     * takes effect even while the dialog is showing. The null check only matters if the layout
     * lacks the tv_item1 id.
     */
    public void setItem1TextColor(int color) {
        if (mTvItem1 != null) {
            mTvItem1.setTextColor(color);
        }
    }

    public void setItem2TextColor(int color) {
        if (mTvItem2 != null) {
            mTvItem2.setTextColor(color);
        }
    }

    public void setItem3TextColor(int color) {
        if (mTvItem3 != null) {
            mTvItem3.setTextColor(color);
        }
    }

    public void setItem4TextColor(int color) {
        if (mTvItem4 != null) {
            mTvItem4.setTextColor(color);
        }
    }

    public void setItem5TextColor(int color) {
        if (mTvItem5 != null) {
            mTvItem5.setTextColor(color);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns off all tap callbacks.
     */
    public void setClickListener(BottomAnimDialogListener listener) {
        this.mListener = listener;
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only one callback runs per tap, and the dialog is never dismissed here. A listener
            // that wants the dialog to close after a choice must do that itself.
            switch (v.getId()) {
                case R.id.item1:
                    if (mListener != null) {
                        mListener.onItem1Listener();
                    }
                    break;
                case R.id.item2:
                    if (mListener != null) {
                        mListener.onItem2Listener();
                    }
                    break;
                case R.id.item3:
                    if (mListener != null) {
                        mListener.onItem3Listener();
                    }
                    break;
                case R.id.item4:
                    if (mListener != null) {
                        mListener.onItem4Listener();
                    }
                    break;
                case R.id.item5:
                    if (mListener != null) {
                        mListener.onItem5Listener();
                    }
                    break;
                // Item 6 is matched on the TextView id tv_item6 rather than a row id, because its
                // handler was attached to mTvItem6 directly.
                case R.id.tv_item6:
                    if (mListener != null) {
                        mListener.onItem6Listener();
                    }
                    break;
            }
        }
    }


    /**
     * One callback per item position. Implementations must define all six methods even when fewer
     * rows are shown, since hidden rows simply never fire theirs.
     */
    public interface BottomAnimDialogListener {
        void onItem1Listener();

        void onItem2Listener();

        void onItem3Listener();

        void onItem4Listener();

        void onItem5Listener();

        void onItem6Listener();
    }
}
