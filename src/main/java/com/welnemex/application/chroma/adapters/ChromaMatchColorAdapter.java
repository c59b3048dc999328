/*
 * Turns a list of colour-library match results into list rows, each showing the swatch name,
 * vendor and library, the ΔE distance and a colour thumbnail. getView inflates a row layout only
 * when no recycled row is offered, caches its four child views in a ViewHolder kept as the row's
 * tag, and on later recycles reuses that holder so update only rewrites texts and the background.
 * setData refills the list given to the constructor in place, so that list must be mutable, and
 * getData hands back that same list.
 */
package com.welnemex.application.chroma.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnemex.application.chroma.R;
import com.welnemex.framework.chroma.service.datamodel.ChromaMatchColor;

import java.text.DecimalFormat;
import java.util.List;

public class ChromaMatchColorAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ChromaMatchColor> mColors;
    /**
     * The pattern prefixes the Greek capital delta and "E" and keeps exactly two decimals, so 1.5
     * formats as "ΔE 1.50" and 0.004 as "ΔE 0.00".
     */
    private final static DecimalFormat FORMATTER = new DecimalFormat("\u0394E 0.00");
    public ChromaMatchColorAdapter(Context context, List<ChromaMatchColor> objects) {
        super();

        this.mContext = context;
        this.mColors = objects;
    }

    public void setData(List<ChromaMatchColor> object) {
        // The list is cleared and refilled rather than replaced, so anyone holding it from getData
        // or the constructor sees the new contents; the invalidation then makes attached views
        // rebuild their rows.
        mColors.clear();
        mColors.addAll(object);
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return mColors.size();
    }

    @Override
    public ChromaMatchColor getItem(int position) {
        return mColors.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;

        ChromaMatchColor matchColor = getItem(position);

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // children are looked up once.
        if(convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.list_item_chroma_match, null);

            holder = new ViewHolder(
                    (TextView)view.findViewById(R.id.txtColorName),
                    (TextView)view.findViewById(R.id.txtVendor),
                    (TextView)view.findViewById(R.id.txtDeltaE),
                    (ImageView)view.findViewById(R.id.color_thumbnail)
            );

            // Storing the holder as the tag lets recycled rows skip the findViewById lookups in
            // the else branch.
            view.setTag(holder);
        }
        else {
            view = convertView;
            holder = (ViewHolder)view.getTag();
        }

        holder.update(matchColor);

        return view;
    }

    /**
     * Gets the underlying data source that populates this adapter
     */
    public List<ChromaMatchColor> getData() {
        return mColors;
    }

    private final class ViewHolder{
        private final TextView txtColorName;
        private final TextView txtVendor;
        private final TextView txtDeltaE;
        private final ImageView color;

        private ViewHolder(TextView txtColorName, TextView txtVendor, TextView txtDeltaE, ImageView color) {
            this.txtColorName = txtColorName;
            this.txtVendor = txtVendor;
            this.txtDeltaE = txtDeltaE;
            this.color = color;
        }

        public void update(ChromaMatchColor matchColor){
            txtDeltaE.setText(FORMATTER.format(matchColor.getDeltaE()));
            txtColorName.setText(matchColor.getSwatch().getFriendlyName());
            // Vendor and library name are joined as "vendor - library".
            txtVendor.setText(matchColor.getLibrary().getColorVendor() + " - " + matchColor.getLibrary().getName());
            color.setBackgroundColor(matchColor.getColor());
        }
    }
}
