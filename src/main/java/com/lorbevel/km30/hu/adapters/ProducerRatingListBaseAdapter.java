/*
 * Shows a producer's ratings as list rows with the rater's name, date, comment, profile picture
 * and a rating bar. Each new row gets a ViewHolder whose constructor hooks a layout listener on
 * the picture, so the comment block grows to at least the picture's height. Recycled rows reuse
 * the holder from their tag, and every getView call rebinds all fields from the rating at that
 * position.
 */
package com.lorbevel.km30.hu.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.km30.hu.UI.UIRatingLayout;
import com.lorbevel.km30.hu.helper.ImageLoader;
import com.lorbevel.km30.hu.interfaces.IConstants;
import com.lorbevel.km30.hu.objects.Rating;
import com.lorbevel.km30.hu.objects.UserProducer;

import hu.km30.R;

import java.util.List;

public class ProducerRatingListBaseAdapter extends BaseAdapter implements IConstants {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the list returned by _producer.getRatings() itself; getCount, getItem and getView all
     * read it by position.
     */
    private List<Rating> list;
    private ImageLoader imageLoader;

    protected class ViewHolder {
        TextView name, date, comment;
        ImageView picture;
        UIRatingLayout ratingBar;
        LinearLayout commentLayout;

        public ViewHolder(TextView _name, TextView _date, TextView _comment, ImageView _picture,
                          UIRatingLayout _ratingBar, LinearLayout _commentLayout) {
            this.name = _name;
            this.date = _date;
            this.comment = _comment;
            this.picture = _picture;
            this.ratingBar = _ratingBar;
            this.commentLayout = _commentLayout;
            setCommentLayoutMeasures();
        }

        private void setCommentLayoutMeasures() {
            // The listener stays registered and runs after every global layout pass. When the
            // picture measures taller than the comment layout, for example 120 px against 80 px,
            // the comment layout's height parameter is set to 120.
            picture.getViewTreeObserver().addOnGlobalLayoutListener
                    (new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (picture.getMeasuredHeight() > commentLayout.getMeasuredHeight())
                                commentLayout.getLayoutParams().height = picture.getMeasuredHeight();
                        }

                    });
        }

    }


    public ProducerRatingListBaseAdapter(Context _context, UserProducer _producer) {
        this.context = _context;
        this.list = _producer.getRatings();
        inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance(_context);
    }

    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the row ID.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // vi is the row to return: the recycled view, or a newly inflated one when convertView is
        // null.
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.layout_rating_list_item, null);

        // A recycled row keeps its holder, so its picture gets only the one layout listener.
        final ViewHolder holder = convertView != null ? (ViewHolder) convertView.getTag() : new ViewHolder(
                (TextView) vi.findViewById(R.id.fragment_producer_rating_item_name),
                (TextView) vi.findViewById(R.id.fragment_producer_rating_item_date),
                (TextView) vi.findViewById(R.id.fragment_producer_rating_item_comment),
                (ImageView) vi.findViewById(R.id.fragment_producer_rating_item_picture),
                (UIRatingLayout) vi.findViewById(R.id.fragment_producer_rating_item_rating_bar),
                (LinearLayout) vi.findViewById(R.id.fragment_producer_rating_item_comment_layout)
        );

        // Tagging a recycled row again is harmless, since its holder came from that same tag.
        vi.setTag(holder);

        holder.name.setText(list.get(position).getUser().getFullName());
        holder.date.setText(list.get(position).getCreated());
        holder.comment.setText(list.get(position).getMessage());
        imageLoader.displayImage(list.get(position).getUser().getProfilePicture(),
                holder.picture, DEFAULT_PROFILE_PICTURE);
        // intValue drops the fraction, so a rating of 4.5 sets progress 4.
        holder.ratingBar.setProgress(list.get(position).getRating().intValue());

        return vi;
    }
}
