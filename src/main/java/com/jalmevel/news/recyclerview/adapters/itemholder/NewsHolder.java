/*
 * Binds a news item into one of two layouts in the same row: a three-image layout when the item
 * has more than two images, otherwise a single left-image layout. A null item hides both layouts
 * and the bottom bar. Images load through Glide with a shared placeholder and center crop. Tapping
 * the row opens WebActivity with the item and stores it, with its click time, in the xUtils
 * database.
 */
package com.jalmevel.news.recyclerview.adapters.itemholder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalmevel.magicbox.R;
import com.jalmevel.news.model.NewsModel;
import com.jalmevel.news.ui.WebActivity;
import com.jalmevel.news.utils.XDbOpenHelper;

import org.xutils.ex.DbException;

public class NewsHolder extends BaseRecyclerHolder<NewsModel> {
    private View layot1;
    private ImageView iamge1;
    private ImageView iamge2;
    private ImageView iamge3;
    private TextView titleView;
    private TextView timeView;
    private TextView sortView;
    private View bottomLayout;

    private View layot2;
    private ImageView leftImage;
    private TextView titleView2;
    private TextView timeView2;
    private TextView sortView2;

    private RequestOptions requestOptions;

    public NewsHolder(int layout, ViewGroup parent, int mViewType, Context context) {
        super(layout, parent, mViewType, context);

        layot1 = itemView.findViewById(R.id.news_type1);
        iamge1 = itemView.findViewById(R.id.iv_binder1);
        iamge2 = itemView.findViewById(R.id.iv_binder2);
        iamge3 = itemView.findViewById(R.id.iv_binder3);
        titleView = itemView.findViewById(R.id.tv_title);
        timeView = itemView.findViewById(com.cx.base.R.id.tv_time);
        sortView = itemView.findViewById(R.id.tv_sort);
        bottomLayout = itemView.findViewById(R.id.bottom_layout);

        layot2 = itemView.findViewById(R.id.news_type2);
        leftImage = itemView.findViewById(R.id.iv_left);
        titleView2 = itemView.findViewById(R.id.tv_title2);
        timeView2 = itemView.findViewById(R.id.tv_time2);
        sortView2 = itemView.findViewById(R.id.tv_sort2);
        // Built once per holder and reused for every load; the image_bg color shows while loading
        // and on error.
        requestOptions = new RequestOptions();
        requestOptions.placeholder(R.color.image_bg)
                .error(R.color.image_bg)
                .centerCrop();

    }

    @Override
    public void refreshData(final NewsModel model, final int pos) {
        // MainAdapter passes null for items whose type is not 3, so those rows collapse to
        // nothing.
        if (model == null) {
            layot1.setVisibility(View.GONE);
            layot2.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            return;
        }
        bottomLayout.setVisibility(View.VISIBLE);
        // Every image is reset first because holders are recycled; without this, a reused row
        // could show the previous item's picture until Glide replaces it.
        iamge1.setImageResource(R.color.image_bg);
        iamge2.setImageResource(R.color.image_bg);
        iamge3.setImageResource(R.color.image_bg);
        leftImage.setImageResource(R.color.image_bg);
        // With 3 or more images, layout 1 shows the first three. With 1 or 2 images, layout 2
        // shows only the first. With 0 images, the left image keeps the placeholder color. The
        // images list must not be null.
        if (model.images.size() > 2) {
            layot1.setVisibility(View.VISIBLE);
            layot2.setVisibility(View.GONE);
            Glide.with(mContext).load(model.images.get(0)).apply(requestOptions).into(iamge1);
            Glide.with(mContext).load(model.images.get(1)).apply(requestOptions).into(iamge2);
            Glide.with(mContext).load(model.images.get(2)).apply(requestOptions).into(iamge3);
            titleView.setText(model.title);
            // The source label is hidden when empty, so no blank gap remains.
            if (TextUtils.isEmpty(model.sourceText)) {
                sortView.setVisibility(View.GONE);
            } else {
                sortView.setVisibility(View.VISIBLE);
                sortView.setText(model.sourceText);
            }
            timeView.setText(model.updateTime);
        } else {
            layot1.setVisibility(View.GONE);
            layot2.setVisibility(View.VISIBLE);
            if (model.images.size() > 0) {
                Glide.with(mContext).load(model.images.get(0)).apply(requestOptions).into(leftImage);
            }
            titleView2.setText(model.title);
            if (TextUtils.isEmpty(model.sourceText)) {
                sortView2.setVisibility(View.GONE);
            } else {
                sortView2.setVisibility(View.VISIBLE);
                sortView2.setText(model.sourceText);
            }
            timeView2.setText(model.updateTime);
        }
        // A new listener is set on each bind so it captures the current model rather than one from
        // an earlier bind of this recycled holder.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("data", model);
                mContext.startActivity(intent);
                // A DbException is only printed, so the activity is still started when saving
                // fails.
                try {
                    // saveTime records when the item was opened, and saveOrUpdate inserts the row
                    // or replaces the stored one.
                    model.saveTime = System.currentTimeMillis();
                    XDbOpenHelper.getDb().saveOrUpdate(model);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });


    }
}
