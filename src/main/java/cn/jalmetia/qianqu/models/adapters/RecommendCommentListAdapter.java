/*
 * Renders a CursoredList of TimeLine entries as comment rows. Each getView call inflates a new row
 * showing the author's avatar, nick, reason, relative time and HTML content. Links in the HTML are
 * replaced by MyURLSpan spans. Tapping a link treats its href as a numeric user id and opens that
 * user's discover list. Tapping the avatar opens the same screen for the row's author. add appends
 * to the shared list without notifying, so the caller must call notifyDataSetChanged.
 */
package cn.jalmetia.qianqu.models.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.json.mixins.CursoredList;
import cn.jalmetia.qianqu.models.TimeLine;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.ui.activity.discover.UserDiscoversActivity;
import cn.jalmetia.qianqu.ui.components.VuserImgView;
import cn.jalmetia.qianqu.utils.DateUtil;

@SuppressLint("ParserError")
public class RecommendCommentListAdapter extends BaseAdapter {
    protected static final String TAG = RecommendCommentListAdapter.class
            .getSimpleName();
    protected static final String DiscoverListActivity = null;
    private Context ctx;
    private CursoredList<TimeLine> timeLineList;

    public RecommendCommentListAdapter(Context ctx, CursoredList<TimeLine> timeLineList) {
        super();
        this.ctx = ctx;
        this.timeLineList = timeLineList;
    }

    public CursoredList<TimeLine> getTimeLineList() {
        return timeLineList;
    }

    public void add(TimeLine t) {
        timeLineList.add(t);
    }

    @Override
    public int getCount() {
        return timeLineList.size();
    }

    @Override
    public TimeLine getItem(int position) {
        return timeLineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TimeLine timeline = timeLineList.get(position);
        final User user = timeline.getUser();
        // A new view is inflated on every call and the recycled convertView is ignored.
        convertView = View.inflate(ctx, R.layout.recommend_comment_list_item, null);
        TextView userNick = (TextView) convertView.findViewById(R.id.m_user_nick);

        TextView userReason = (TextView) convertView.findViewById(R.id.m_user_reason);
        TextView messageCreatedAt = (TextView) convertView.findViewById(R.id.m_created_at);
        messageCreatedAt.setText(DateUtil.friendlyTime(timeline.getCreatedAt()));
        VuserImgView userImg = (VuserImgView) convertView.findViewById(R.id.user_image);
        TextView content = (TextView) convertView.findViewById(R.id.content);
        // With empty content the text view keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(timeline.getContent())) {
            content.setText(Html.fromHtml(timeline.getContent()));
            // LinkMovementMethod is what routes taps on the TextView to ClickableSpan.onClick;
            // without it the links would not respond.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            CharSequence text = content.getText();
            if (text instanceof Spannable) {
                // replace the HTML links with spans that open the linked user's page
                int end = text.length();
                Spannable sp = (Spannable) content.getText();
                // The link spans are collected from the original text before the copy below has
                // its spans cleared.
                URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // clearSpans removes every span, including bold, italics or other styling produced
                // by Html.fromHtml, so only the link spans added below survive.
                style.clearSpans();
                for (URLSpan url : urls) {
                    MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                    // Each replacement span covers exactly the character range of the link it
                    // replaces.
                    style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                content.setText(style);
            }
        }
        userImg.setUser(user);
        if (user != null) {
            userNick.setText(user.getNick());
            // The reason text and the avatar click are set only for users with a positive id. For
            // other users the reason view keeps its layout text and the avatar does nothing on
            // tap.
            if (user.getId() > 0) {
                userReason.setText(timeline.getReasonTextIntitle());
                userImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("user", user);
                        Intent intent = new Intent();
                        intent.setClass(ctx, UserDiscoversActivity.class);
                        intent.putExtras(bundle);
                        ctx.startActivity(intent);
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * A clickable span that stores the raw href of one HTML link and opens that user's discover
     * list when tapped.
     */
    private class MyURLSpan extends ClickableSpan {

        private String id;

        public MyURLSpan(String url) {
            this.id = url;
        }

        @Override
        public void onClick(View widget) {
            User user = new User();
            // The href must be a plain decimal integer, e.g. "42"; anything else makes
            // Integer.parseInt throw NumberFormatException when the link is tapped.
            user.setId(Integer.parseInt(id));
            // The User passed to the screen carries only the id; no other fields are set.
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            Intent intent = new Intent();
            intent.setClass(ctx, UserDiscoversActivity.class);
            intent.putExtras(bundle);
            ctx.startActivity(intent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Links are drawn in opaque blue (0x3F7FEB) without the default underline.
            ds.setARGB(0xFF, 0x3F, 0x7F, 0xEB);
            ds.setUnderlineText(false);
        }

    }
}
