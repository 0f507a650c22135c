/*
 * Shows the prizes from the photo_bingo_prizes string array as a plain list, one text row per
 * prize, on the prizes background color. The adapter is built once in onCreate and reads the array
 * it was given. A row is inflated only when no recycled view is supplied.
 */
package com.bridania.master.photobingo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;

public class PhotoBingoPrizesFragment extends BaseListFragment{

    private PrizesAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.photo_bingo_prizes_title));
        String[] prizes = getResources().getStringArray(R.array.photo_bingo_prizes);
        adapter = new PrizesAdapter(getActivity(), prizes);
        setListAdapter(adapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.photo_bingo_prizes_bg));
    }

    private static final class PrizesAdapter extends BaseAdapter{

        private Context context;
        private String[] items;

        PrizesAdapter(Context context, String[] items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the row position.
            return position;
        }

        @Override
        public int getCount() {
            return items != null ? items.length : 0;
        }

        /**
         * Returns null when there are no items or the index is at or past the end, so getItem and
         * getView never read beyond the array for high positions.
         */
        private String itemAt(int index) {
            String item = null;
            if (!(items == null || index >= items.length)) {
                item = items[index];
            }
            return item;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.photo_bingo_prizes_item,null);
            }

            // A new holder looks up the text view on every call; none is kept on the row view.
            ViewHolder holder = new ViewHolder(convertView);
            final String prize = itemAt(position);

            holder.prize.setText(prize);

            return convertView;
        }
    }

    private static final class ViewHolder{
        public final View view;
        public final TextView prize;

        public ViewHolder(View view){
            this.view = view;
            prize = (TextView) view.findViewById(R.id.photo_bingo_prizes_item_prize);
        }
    }

}
