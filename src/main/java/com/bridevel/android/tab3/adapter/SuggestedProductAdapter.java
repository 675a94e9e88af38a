/*
 * Binds a list of ProductItem objects to rows that show a name, an image fetched through imgldr,
 * and a bar sized by the item's share of positive counts. A new row is inflated only when no
 * recycled view is given. At that point its sizes are set once from Utils.width, or from fixed
 * pixel values, and a ViewHolder is stored in its tag. Every call, recycled or not, then rebinds
 * the text, the image and the bar.
 */
package com.bridevel.android.tab3.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridevel.android.R;
import com.bridevel.android.bean.ProductItem;
import com.bridevel.android.constant.Utils;
import com.bridevel.android.imageloader.imgldr;

import java.util.ArrayList;

/*******
 * Class Name : SuggestedProductAdapter.java
 * Functionality : This class use for design list items
 * *********/
public class SuggestedProductAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ProductItem> dataList;
    private imgldr imageLoader;
    private Typeface typeface;

    public SuggestedProductAdapter(Context pContext,
                                   ArrayList<ProductItem> pDataList) {

        mContext = pContext;
        dataList = pDataList;
        imageLoader = new imgldr(mContext);
        typeface = Typeface.createFromAsset(pContext.getResources()
                .getAssets(), "Biko_Light.otf");
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The inflater is fetched on every call, though it is only used when a new row is
        // inflated.
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.raw_prdct, parent, false);
            holder.Title = (TextView) convertView
                    .findViewById(R.id.raw_product_title);
            holder.raw = (RelativeLayout) convertView
                    .findViewById(R.id.raw_prdct1);
            holder.bar = (RelativeLayout) convertView.findViewById(R.id.green);
            holder.Icon = (ImageView) convertView
                    .findViewById(R.id.raw_product_img);


            // Sizes scale with Utils.width only when both screen dimensions exceed 10. For a width
            // of 1080, the row is 540 high and 480 wide, and the icon is 260 wide and 265 high.
            // Otherwise fixed values of 180 by 240 and 110 by 115 are used.
            if (Utils.width > 10 && Utils.height > 10) {
                holder.raw.getLayoutParams().height = Utils.width / 2;
                holder.raw.getLayoutParams().width = (Utils.width / 2) - 60;
                holder.Icon.getLayoutParams().width = ((Utils.width / 2) - 20) / 2;
                holder.Icon.getLayoutParams().height = ((Utils.width / 2) - 10) / 2;
            } else {
                holder.raw.getLayoutParams().height = 240;
                holder.raw.getLayoutParams().width = 180;
                holder.Icon.getLayoutParams().height = 115;
                holder.Icon.getLayoutParams().width = 110;

            }

            holder.Title.setTypeface(typeface);
            // Recycled rows take their holder from the tag and skip the lookups and resizing
            // above.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ProductItem itemholder = dataList.get(position);
        holder.Title.setText(itemholder.getName());

        imageLoader.DisplayImage(itemholder.getImage_url(), holder.Icon);


        // Counts are compared as strings. When both are "0" the bar turns grey and spans the row
        // width plus 40, for example 480 + 40 = 520.
        if (itemholder.getNegative_count().toString().equals("0")
                && itemholder.getPositive_count().toString().equals("0")) {
            holder.bar.setBackgroundColor(Color.parseColor("#d3d3d3"));
            holder.bar.getLayoutParams().width = holder.raw.getLayoutParams().width + 40;

        } else {
            // Integer.parseInt throws NumberFormatException if either count is not a plain integer
            // string.
            int p = Integer.parseInt(itemholder.getPositive_count());
            int n = Integer.parseInt(itemholder.getNegative_count());
            int t = 0;
            t = p + n;
            // The green bar width is the positive share of the row width (width/2 - 60 when
            // scaled), using integer division
            // at each step. For p=3, n=1 and a width of 1080: 300/4 = 75 percent, and 480*75/100 =
            // 360 px.
            p = p * 100 / t;
            // Uses the row width set at inflation, so in the fallback case a 75 percent share
            // gives 180*75/100 = 135.
            p = holder.raw.getLayoutParams().width * p / 100;
            holder.bar.setBackgroundColor(Color.parseColor("#48B9A7"));
            holder.bar.getLayoutParams().width = (p);

        }

        return convertView;
    }

    /********
     * Functionality : This class use for holder instance
     ****************/
    class ViewHolder {
        /**
         * Each field caches a view found once per inflated row, so binding does not repeat
         * findViewById.
         */
        TextView Title;
        RelativeLayout bar;
        RelativeLayout raw;
        ImageView Icon;

    }
}
