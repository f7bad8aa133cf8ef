/*
 * Renders a CursoredList of Discover items as list rows. Each getView call inflates a new row and
 * never reuses convertView. It chooses between a full layout with a user header and a compact
 * layout, depending on which activity the adapter's Context is. The row is then filled with title,
 * either a 16:9 thumbnail or a summary, the first tag, the reason text and a relative time. Click
 * listeners start the detail, tag or user activities, passing the clicked object as a Serializable
 * extra. add and insert change the shared list directly and do not call notifyDataSetChanged, so
 * the caller must do that for the list to refresh.
 */
package cn.jalmetia.qianqu.models.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.json.mixins.CursoredList;
import cn.jalmetia.qianqu.models.Discover;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.TimeLine;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.ui.activity.MyDiscoversActivity;
import cn.jalmetia.qianqu.ui.activity.MyFavoritesActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverDetailActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverHomeActivity;
import cn.jalmetia.qianqu.ui.activity.discover.TagDiscoversActivity;
import cn.jalmetia.qianqu.ui.activity.discover.UserDiscoversActivity;
import cn.jalmetia.qianqu.ui.components.VuserImgView;
import cn.jalmetia.qianqu.utils.DateUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

@SuppressLint({"ParserError", "ParserError"})
public class DiscoverListAdapter extends BaseAdapter {

    protected static final String TAG = DiscoverListAdapter.class
            .getSimpleName();
    protected static final String DiscoverListActivity = null;
    private Context ctx;
    private ImageLoader imageLoader;
    private DisplayImageOptions option_discovery;
    private CursoredList<Discover> discoverList;

    public DiscoverListAdapter(Context ctx, CursoredList<Discover> discoverList) {
        super();
        this.ctx = ctx;
        this.discoverList = discoverList;
        imageLoader = ImageLoader.getInstance();
        // Every thumbnail shows the default discovery image as a placeholder while loading and
        // when the URI is empty. Images are cached in memory and on disk and scaled with
        // ImageScaleType.EXACTLY; the view is reset before each load.
        option_discovery = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading().cacheInMemory()
                .showStubImage(R.drawable.discovery_img_default).showImageForEmptyUri(R.drawable.discovery_img_default)
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY).build();
    }

    public CursoredList<Discover> getDiscoverList() {
        return discoverList;
    }

    public void add(Discover discover) {
        discoverList.add(discover);
    }

    // Inserts at index i and shifts later items. An index outside 0..size throws, as for any
    // List.add(int, E).
    public void insert(int i, Discover discover) {
        discoverList.add(i, discover);
    }

    @Override
    public int getCount() {
        return discoverList.size();
    }

    @Override
    public Discover getItem(int position) {
        return discoverList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the Discover's own id rather than its position.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final Discover discover = discoverList.get(position);
        final TimeLine timeline = discover.getTimeline();
        final User user = timeline.getUser();
        final ArrayList<Tag> tagList = (ArrayList<Tag>) discover.getTags();
        // Home and tag-list activities get the full layout with the author header. The three
        // user-page activities get the compact layout. This relies on the adapter being built with
        // an Activity as its Context.
        if ((ctx instanceof DiscoverHomeActivity)
                || (ctx instanceof TagDiscoversActivity)) {
            // A new view is inflated on every call, so no state such as hidden views carries over
            // from a recycled row.
            convertView = View.inflate(ctx, R.layout.adapter_discover_list_item, null);
            TextView userNick = (TextView) convertView.findViewById(R.id.m_user_nick);
            TextView signature = (TextView) convertView.findViewById(R.id.signature);
            VuserImgView userImg = (VuserImgView) convertView.findViewById(R.id.user_image);
            TextView userReason = (TextView) convertView.findViewById(R.id.m_user_reason);
            TextView messageCreatedAt = (TextView) convertView.findViewById(R.id.m_created_at);
            TextView recommend = (TextView) convertView.findViewById(R.id.recommend);
            // The badge count is forwards plus share counts, e.g. 3 + 2 shows a red "5" above the
            // recommend label.
            Integer sum = discover.getForwardCount() + discover.getWeiboShareCounts();
            recommend.setText(Html.fromHtml("<font color='red'>" + sum + "</font>" + "<br> " + "推荐"));
            userReason.setText(timeline.getReasonTextIntitle());
            messageCreatedAt.setText(DateUtil.friendlyTime(timeline.getCreatedAt()));
            userImg.setUser(user);
            // The signature line prefers the verified reason, then the description. If both are
            // empty, the line is hidden.
            if (user != null) {
                userNick.setText(user.getNick());
                if (!TextUtils.isEmpty(user.getVerified_reason())) {
                    signature.setText(user.getVerified_reason().toString().trim());
                } else if (!TextUtils.isEmpty(user.getDescription())) {
                    signature.setText(user.getDescription().toString().trim());
                } else {
                    signature.setVisibility(View.GONE);
                }
            }

            View discoverUserLayout = convertView.findViewById(R.id.message_info_layout);
            View discoverLayout = convertView.findViewById(R.id.discover_layout);
            // The author header opens that user's discover list, except when the current screen is
            // already a UserDiscoversActivity.
            if (!(ctx instanceof UserDiscoversActivity))
                discoverUserLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", user);
                        Intent intent = new Intent();
                        intent.setClass(ctx, UserDiscoversActivity.class);
                        intent.putExtras(bundle);
                        ctx.startActivity(intent);
                    }
                });

        } else if ((ctx instanceof UserDiscoversActivity)
                || (ctx instanceof MyFavoritesActivity)
                || (ctx instanceof MyDiscoversActivity)) {
            convertView = View.inflate(ctx, R.layout.adapter_discover_list_item_userinfo_page, null);
        }

        // These lookups run for both layouts, so each layout must contain all of these view ids.
        TextView discoverTitle = (TextView) convertView.findViewById(R.id.discover_title);
        TextView discoverSummary = (TextView) convertView.findViewById(R.id.discover_summary);
        final ImageView discoverImg = (ImageView) convertView.findViewById(R.id.discover_img);
        TextView userReason = (TextView) convertView.findViewById(R.id.m_user_reason);
        TextView messageCreatedAt = (TextView) convertView.findViewById(R.id.m_created_at);
        View discoverLayout = convertView.findViewById(R.id.discover_layout);
        TextView tagView = (TextView) convertView.findViewById(R.id.discover_tag);

        // Only the first tag is shown, prefixed with '#', e.g. a tag named "travel" displays as
        // "#travel".
        if (tagList == null || tagList.isEmpty()) {
            tagView.setVisibility(View.GONE);
        } else {
            Tag tag = tagList.get(0);
            tagView.setText("#" + tag.getName());
        }

        // The tag is read from tagList at click time, not when the row is built.
        tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("tag", tagList.get(0));
                Intent intent = new Intent();
                intent.setClass(ctx, TagDiscoversActivity.class);
                intent.putExtras(bundle);
                ctx.startActivity(intent);
            }
        });

        // Tapping the item opens the detail screen only when the discover has a non-empty title.
        // With a null or empty title, the tap does nothing.
        discoverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (discover.getTitle() == null || discover.getTitle().equals("")) {
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("discover", discover);
                    Intent intent = new Intent();
                    intent.setClass(ctx, DiscoverDetailActivity.class);
                    intent.putExtras(bundle);
                    ctx.startActivity(intent);
                }
            }
        });

        if (discover != null) {
            discoverTitle.setText(discover.getTitle());

            // A thumbnail takes the place of the summary: with a thumbnail the summary is hidden,
            // and without one the image is hidden.
            if (!TextUtils.isEmpty(discover.getThumbnail())) {
                discoverSummary.setVisibility(View.GONE);
                ViewGroup.LayoutParams params = discoverImg.getLayoutParams();
                // 16:9 thumbnail spanning the list width
                params.height = parent.getWidth()*9/16;
                // Integer arithmetic truncates, e.g. a 1080 px wide list gives 1080*9/16 = 607 px.
                // If the parent has not been laid out yet, its width is 0 and the image height
                // becomes 0.
                discoverImg.setLayoutParams(params);
                // The thumbnail value is appended to a fixed image-server prefix, so it must be a
                // path beginning with '/'.
                imageLoader.displayImage("http://api.discover-images.example:8081" + discover.getThumbnail(), discoverImg, option_discovery, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // CENTER_CROP is applied only after a successful load. The placeholder
                        // keeps the layout's own scale type.
                        discoverImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            } else {
                discoverImg.setVisibility(View.GONE);
                if (TextUtils.isEmpty(discover.getSummary())) {
                    discoverSummary.setVisibility(View.GONE);
                } else {
                    // The summary is taken through the getSummary(50) overload rather than the
                    // plain getter.
                    discoverSummary.setText(discover.getSummary(50));
                    // Set explicitly so the summary shows even if the layout declares it hidden.
                    discoverSummary.setVisibility(View.VISIBLE);
                }
            }

            // Set again here so the compact layout, which skips the first branch, also gets the
            // reason and time.
            userReason.setText(timeline.getReasonTextIntitle());
            messageCreatedAt.setText(DateUtil.friendlyTime(timeline.getCreatedAt()));
        }
        return convertView;
    }
}
